package com.talrero.is.dynamicvariables;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * DynamicVariablesConfig class represents a configuration file linked to a template file.
 * If it is required to process multi-record configuration file, the multiple instances of
 * <code>DynamicVariablesRecord</code> representing the record information can be added and accessed.
 * This class can be inherited.
 */
public class DynamicVariablesConfig
{
	private File configFile;

	/**
	 * Null until the first addDynamicVariablesRecord or setDynamicVariablesRecords call, so
	 * getDynamicVariablesRecord throws NullPointerException before either runs.
	 */
	private Map<String, DynamicVariablesRecord> dynamicVariablesRecords;

	// Array config generated from IData array type parameter
	private boolean isArray = false;

	// Config generated from IData type parameter
	private boolean isIData = false;

	// Config generated from searchKey parameter
	private boolean isSearchIData = false;

	private String searchKey;

	private String arrayKey;

	// In case of IData type input, first key is used to identify a config record
	private String recordKey;

	private String passwordHandleKey;
	
	private String templateFileName;
	
	private String passPhrase;
	/**
	 * Starts empty and is never reassigned, so getNonTemplateProperties always has a set to wrap.
	 */
	private Set<String> nonTemplateProperties = new HashSet<>();
	
	public String getPassPhrase() {
		return passPhrase;
	}

	public void setPassPhrase(String passPhrase) {
		this.passPhrase = passPhrase;
	}

	/**
	 * Constructor.
	 * 
	 * @param configFile
	 *            - represents the configuration file.
	 */
	public DynamicVariablesConfig(File configFile)
	{
		this.configFile = configFile;
	}

	/**
	 *
	 * @return configuration file.
	 */
	public File getConfigFile()
	{
		return configFile;
	}

	/**
	 *
	 * @param configFile
	 *            - sets configuration file object
	 */
	public void setConfigFile(File configFile)
	{
		this.configFile = configFile;
	}

	/**
	 *
	 * @return map of DynamicVariablesRecord(s) associated with the DynamicVariablesConfig.
	 */
	public Map<String, DynamicVariablesRecord> getDynamicVariablesRecords()
	{
		return dynamicVariablesRecords;
	}

	/**
	 *
	 * @param dynamicVariablesRecords
	 *            - map of records keyed by record value.
	 */
	public void setDynamicVariablesRecords(Map<String, DynamicVariablesRecord> dynamicVariablesRecords)
	{
		// The given map is stored as is, not copied; later changes made by the caller show here.
		this.dynamicVariablesRecords = dynamicVariablesRecords;
	}

	/**
	 * Adds a new record to the internal map, keyed by its record value.
	 * 
	 * @param record
	 *            - dynamic variable record belonging to this configuration.
	 *
	 */
	public void addDynamicVariablesRecord(DynamicVariablesRecord record)
	{
		// Created lazily as a LinkedHashMap so records keep their insertion order.
		if (this.dynamicVariablesRecords == null)
			this.dynamicVariablesRecords = new LinkedHashMap<String, DynamicVariablesRecord>();
		// A record with the same record value replaces the earlier one and keeps that entry's
		// original position.
		this.dynamicVariablesRecords.put(record.getRecordValue(), record);
	}

	/**
	 * For a given key, returns the DynamicVariablesRecord.
	 * 
	 * @param key
	 *            - DynamicVariablesRecord map key.
	 */
	public DynamicVariablesRecord getDynamicVariablesRecord(String key)
	{
		// Returns null when no record has this key.
		return dynamicVariablesRecords.get(key);
	}

	/**
	 * @return the isArray
	 */
	public boolean isArray()
	{
		return isArray;
	}

	/**
	 * @param isArray
	 *            the isArray to set
	 */
	public void setArray(boolean isArray)
	{
		this.isArray = isArray;
	}

	/**
	 * @return the isIData
	 */
	public boolean isIData()
	{
		return isIData;
	}

	/**
	 * @param isIData
	 *            the isIData to set
	 */
	public void setIData(boolean isIData)
	{
		this.isIData = isIData;
	}

	/**
	 * @return the arrayKey
	 */
	public String getArrayKey()
	{
		return arrayKey;
	}

	/**
	 * @param arrayKey
	 *            the arrayKey to set
	 */
	public void setArrayKey(String arrayKey)
	{
		this.arrayKey = arrayKey;
	}

	/**
	 * @return the recordKey
	 */
	public String getRecordKey()
	{
		return recordKey;
	}

	/**
	 * @param recordKey
	 *            the recordKey to set
	 */
	public void setRecordKey(String recordKey)
	{
		this.recordKey = recordKey;
	}

	/**
	 * @return the isSearchIData
	 */
	public boolean isSearchIData()
	{
		return isSearchIData;
	}

	/**
	 * @param isSearchIData
	 *            the isSearchIData to set
	 */
	public void setSearchIData(boolean isSearchIData)
	{
		this.isSearchIData = isSearchIData;
	}

	/**
	 * @return the searchKey
	 */
	public String getSearchKey()
	{
		return searchKey;
	}

	/**
	 * @param searchKey
	 *            the searchKey to set
	 */
	public void setSearchKey(String searchKey)
	{
		this.searchKey = searchKey;
	}

	/**
	 * @return the passwordHandleKey
	 */
	public String getPasswordHandleKey()
	{
		return passwordHandleKey;
	}

	/**
	 * @param passwordHandleKey
	 *            the passwordHandleKey to set
	 */
	public void setPasswordHandleKey(String passwordHandleKey)
	{
		this.passwordHandleKey = passwordHandleKey;
	}

	/**
	 * @return the templateFileName
	 */
	public String getTemplateFileName()
	{
		return templateFileName;
	}

	/**
	 * @param templateFileName the templateFileName to set
	 */
	public void setTemplateFileName(String templateFileName)
	{
		this.templateFileName = templateFileName;
	}
	
	public void addNonTemplateProperty(String property)
	{
		this.nonTemplateProperties.add(property);
	}

	/**
	 * Removes a non template property
	 * 
	 * @param property
	 */
	public void removeNonTemplateProperty(String property)
	{
		// Removing a property that is not present does nothing.
		if (this.nonTemplateProperties.contains(property))
			this.nonTemplateProperties.remove(property);
	}

	/**
	 * Returns the non template properties as an unmodifiable set.
	 * 
	 * @return set of non template properties
	 */
	public Set<String> getNonTemplateProperties()
	{
		// A read-only view: later adds and removes show through it, but callers cannot change the
		// set.
		return Collections.unmodifiableSet(nonTemplateProperties);
	}
}
