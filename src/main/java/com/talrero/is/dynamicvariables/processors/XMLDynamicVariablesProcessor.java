package com.talrero.is.dynamicvariables.processors;

import com.talrero.is.dynamicvariables.DynamicVariable;
import com.talrero.is.dynamicvariables.DynamicVariablesConfig;
import com.talrero.is.dynamicvariables.DynamicVariablesException;
import com.talrero.is.dynamicvariables.DynamicVariablesHelper;
import com.talrero.is.dynamicvariables.DynamicVariablesLogger;
import com.talrero.is.dynamicvariables.DynamicVariablesRecord;
import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.text.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Processing XMLDynamicVariables. This class implements the processing for array and non-array IData XML.
 * For Non-records we have properties without keys. e.g <property name="is.props.url" value="$env{VALUE}"/>
 */
public abstract class XMLDynamicVariablesProcessor extends AbstractDynamicVariablesProcessor {

	/**
	 * Processing Dynamic Variable {@link DynamicVariablesRecord} on the IData XML.
	 * 
	 * @param data the Non Array IData inside XML maps directly to the Properties, hence storing in Properties.
	 * @param dynamicProperties dynamic Variables returned for the non-array XML.
	 * @param fileName XMLFile in concern. 
	 * @return true if any value was changed, false otherwise or if a password could not be updated
	 * @throws DynamicVariablesException
	 */
	protected boolean processVariables(IData data, Properties dynamicProperties, String fileName)
			throws DynamicVariablesException {
		
		// This cursor is released when the loop finishes and before the early return on a failed
		// password update.
		IDataCursor cursor = data.getCursor();
		//since the data values are already present in the properties. We can iterate over it and check and change if needed.
		Set<String> keys = dynamicProperties.stringPropertyNames(); 
		
		boolean modified = false;
		// Maps a property key to the name of the field that holds its password handle. Such keys
		// update the password manager and are never written into the data.
		Properties passwordFields = getPasswordFields();
		
		for (String key : keys) {
			String value = dynamicProperties.getProperty(key, "");
			
			//if key has entry in passwordFields, this key is a passwordKey with the <is:handle> as mapped value
			if (passwordFields.containsKey(key)) {
				// One failed password update makes the whole call return false, even if earlier
				// keys were already changed in the data.
				if (!handlePassword(passwordFields, key, value, cursor)) {
					cursor.destroy();
					return false;
				}
			} else {
				// Keys absent from the data are logged and skipped; this method never adds
				// entries.
				if (!cursor.first(key)) {
					DynamicVariablesLogger.logError(3, key, fileName);
					continue;
				}
				Object orgValue = cursor.getValue();
				
				//processVariable will resolve dynamic vars as well as extract the default if any. 
				//If no resolved variable and no default, the value returned [type:Object] will be null
				DynamicVariable variable = processVariable(value);
				
				//value & orgValue, after dynamic variables are resolved a need for data type reconciliation.
				Object newValue = DynamicVariablesHelper.checkDynamicVariablesType(variable.getValue(), orgValue); 
				// A null newValue means the variable did not resolve and had no default, so the
				// original stays. Equal values are left alone so that modified reports only real
				// changes.
				if (newValue != null && !newValue.equals(orgValue)) {
					cursor.setValue(newValue);
					modified = true;
					// Masked keys log placeholders instead of the old and new values.
					if (DynamicVariablesHelper.isKeyMasked(key)) {
						DynamicVariablesLogger.logInfo(7, fileName, "******", "******", key); //$NON-NLS-1$
					} else {
						DynamicVariablesLogger.logInfo(7, fileName, orgValue, newValue, key); //$NON-NLS-1$
					}
				}
			}
		}
		cursor.destroy();
		return modified;
	}
		
	/**
	 * Parses the IData and evaluates the dynamic values inside it based on the entries available in the
	 * dynamic properties.
	 * 
	 * @param data        the iData that contains Array inside Non-array sort of (<*Configuration>/<*Profile>/*Records)
	 * @param config      the object holding config information
	 * @return true if the data was modified
	 * @throws DynamicVariablesException 
	 */
	protected boolean processIDataXML(IData data, DynamicVariablesConfig config) throws DynamicVariablesException {
		if (config.isArray()) {
			return processArrayIDataXML(data, config);
		} else {
			return processNonArrayIDataXML(data, config);
		}
	}

	/**
	 * Transforms a record key before it is compared; returns it unchanged by default.
	 * 
	 * @param  passedKey the key read from the existing configuration
	 * @return the transformed key
	 */
	protected String transformKey(String passedKey) {
		// Subclasses may override this to normalise the stored record key before getExistingConfig
		// compares it with the incoming record key.
		return passedKey;
	}
	

	
	/**
	 * Searches the IData entries for the one whose search key value matches the record value.
	 * 
	 * @param config the config holding the search key
	 * @param values the incoming IData
	 * @param record the record whose value is searched for
	 * @return the matching entry, or null if none is found
	 */
	protected Values searchIData(DynamicVariablesConfig config, Values values, DynamicVariablesRecord record) {

		IData data = values.getIData();
		String searchKey = config.getSearchKey();
		Values searchValues = null;
		IDataCursor cursor = data.getCursor();

		// The first IData child whose search-key value equals the record value wins. Children that
		// are not IData, or that lack the search key, are skipped. Null is returned when nothing
		// matches.
		while (cursor.next()) {
			Object value = cursor.getValue();
			if (!(value instanceof IData)) {
				continue;
			}

			IData d = (IData) value;
			IDataCursor c = d.getCursor();
			if (!c.first(searchKey)) {
				c.destroy();
				continue;
			}

			// now search for the alias value - to match the record
			String alias = (String) c.getValue();
			c.destroy();
			// The search-key value is cast to String, so it must hold a String.
			if (alias.equals(record.getRecordValue())) {
				searchValues = Values.use(d);
				break;
			}
		}
		cursor.destroy();
		return searchValues;
	}
	
	/**
	 * takes the array of existing configurations, the recordKey and the value that need to be searched for and returns the matching existing configuration.
	 * @param arraysConfig
	 * @param recordKey
	 * @param key
	 * @return the matching configuration, or null if none is found
	 */
	private IData getExistingConfig(IData[] arraysConfig, String recordKey, String key) {
		return Arrays.stream(arraysConfig).filter(item -> {
			IDataCursor cursor = item.getCursor();
			// Only the stored value passes through transformKey; the incoming key is compared as
			// given.
			boolean matches = cursor.first(recordKey) && transformKey(cursor.getValue().toString()).equals(key);
			cursor.destroy();
			return matches;
		}).findFirst().orElse(null);
	}

	/**
	 * Processing Dynamic Variable {@link DynamicVariablesRecord} on the IData XML
	 * that is ArrayContent with NameValue pairs setup.
	 * 
	 * @param data   the iData that contains Array inside Non-array sort of
	 *               (<*Configuration>/<*Profile>/*Records)
	 * @param config the object holding config information
	 * @return true if the data was modified
	 * @throws DynamicVariablesException
	 */
	private boolean processArrayIDataXML(IData data, DynamicVariablesConfig config)
			throws DynamicVariablesException {
		boolean modified = false;
		IDataCursor cursor = data.getCursor();
		IData[] arraysConfig;
		// When the array key is missing, an empty array is inserted. insertAfter leaves the cursor
		// on the new entry, so the setValue at the end writes under the array key in both
		// branches.
		if (!cursor.first(config.getArrayKey())) {
			arraysConfig = new IData[] {};
			cursor.insertAfter(config.getArrayKey(), arraysConfig);
		} else {
			arraysConfig = (IData[]) cursor.getValue();
			if (arraysConfig == null)
				arraysConfig = new IData[] {};
		}
		// This is a mutable copy so that entries built from the template can be appended. Existing
		// entries are updated in place.
		List<IData> resultConfigs = Arrays.stream(arraysConfig).collect(Collectors.toList());

		String recordKey = config.getRecordKey();
		if (config.getDynamicVariablesRecords() != null) {
			for (String configRecordKey : config.getDynamicVariablesRecords().keySet()) {
				DynamicVariablesRecord incomingRecord = config.getDynamicVariablesRecord(configRecordKey);
				Properties properties = incomingRecord.getProperties();
				if (properties==null) {
					continue;
				}
				IData existingConfig = getExistingConfig(arraysConfig, recordKey,configRecordKey);
				// Non-template properties are dropped from this copy so they are neither
				// substituted into the template nor resolved. The record's own properties stay
				// intact for the comparison below.
				Properties templateProperties = new Properties();
				templateProperties.putAll(properties);
				config.getNonTemplateProperties().forEach(templateProperties::remove);
				if (existingConfig != null) {
					if (processVariables(existingConfig, templateProperties, config.getConfigFile().getName())) {
						modified = true;
					}
					IDataMap existingConfigMap = new IDataMap(existingConfig);
					for (String prop: config.getNonTemplateProperties())
					{
						// A differing non-template property only flags the data as modified;
						// nothing is written here.
						if (!Objects.equals(existingConfigMap.get(prop), properties.get(prop))) {
							modified = true;
						}
					}
						
					}else if (config.getTemplateFileName() != null) {
					
					IData templateData = getTemplateRecordData(config);
					// The record key is added only if absent, so the new entry carries its
					// identifier.
					templateProperties.putIfAbsent(config.getRecordKey(), configRecordKey);
					if (config.getPasswordHandleKey() != null) {
						setPasswordHandle(templateData, configRecordKey,
								config.getPasswordHandleKey(), templateProperties);
					}
					if (config.getPassPhrase() != null) {
						setPassPhraseHandle(templateData, configRecordKey, config.getPassPhrase(),
								templateProperties);
					}
					IData resultData = DynamicVariablesHelper.substituteRequiredValues(templateData, templateProperties);
					// As in the non-array path, the new entry is added whatever processVariables
					// returns: false also means that nothing further changed.
					processVariables(resultData, templateProperties, config.getConfigFile().getName());
					resultConfigs.add(resultData);
					modified = true;
				}
			}
		}
		// The array is replaced by the existing entries plus any added from the template.
		cursor.setValue(resultConfigs.toArray(new IData[] {}));
		cursor.destroy();
		return modified;
	}

	/**
	 * Processing Dynamic Variable {@link DynamicVariablesRecord} on the IData XML
	 * that is not ArrayContent, which is non-array.
	 * 
	 * @param data   the iData that contains Array inside Non-array sort of
	 *               (<*Configuration>/<*Profile>/*Records)
	 * @param config the object holding config information
	 * @return true if the data was modified
	 * @throws DynamicVariablesException
	 */
	private boolean  processNonArrayIDataXML(IData data, DynamicVariablesConfig config)
			throws DynamicVariablesException {
		boolean modified = false;
		Values values = Values.use(data);
		// With isIData, records live under the sub-IData at the record key. If that sub-IData is
		// absent, there is nothing to process.
		if (config.isIData()) {
			values = values.getValues(config.getRecordKey());
			if(values == null) {
				return false;
			}
		}
		Map<String, DynamicVariablesRecord> records = config.getDynamicVariablesRecords();
		// Unlike the array path, records is used without a null check, so it must be non-null
		// here.
		Set<String> keys = records.keySet();
		for (String key : keys) {
			Values aliasValue;
			DynamicVariablesRecord record = records.get(key);
			if (config.isSearchIData()) {
				aliasValue = searchIData(config, values, record);
			} else {
				aliasValue = values.getValues(key);
			}
			if(aliasValue == null && record == null) {
				continue;
			}
			// The record has no matching entry in the data, so one is built from the template.
			if(aliasValue == null) {
				if (processNewNonArrayEntry(config, record, key, values)) {
					modified = true;
				}
			}
			else {
				Properties dynamicProperties = record.getProperties();
				if (processVariables(aliasValue, dynamicProperties, config.getConfigFile().getName())) {
					modified = true;
				}
			}
		}
		return modified;
	}

	/**
	 * Processes an incoming configuration whose key is not found in the Configuration XML, adding it from the template.
	 * @param config
	 * @param record
	 * @param key
	 * @param dataValues
	 * @return true if an entry was added
	 * @throws DynamicVariablesException
	 */
	private boolean processNewNonArrayEntry(DynamicVariablesConfig config, DynamicVariablesRecord record, String key, Values dataValues) throws DynamicVariablesException {
		boolean modified = false;
		if (config.getTemplateFileName() != null) 
		{
			IData templateData = getXMLDataTemplate(config.getTemplateFileName());
			IDataCursor dc = templateData.getCursor();
			dc.first();
			Properties properties = record.getProperties();
			// This is the record's own Properties object, not a copy, so the added record key
			// stays on the record after the call.
			properties.putIfAbsent(config.getRecordKey(), key);
			if (config.getPasswordHandleKey() != null) {
				setPasswordHandle((IData) dc.getValue(), key, config.getPasswordHandleKey(), properties);
			}
			if (config.getPassPhrase() != null) {
				setPassPhraseHandle((IData) dc.getValue(),  key, config.getPassPhrase(), properties);
			}
			Properties templateProperties = new Properties();
			templateProperties.putAll(properties);
			config.getNonTemplateProperties().forEach(templateProperties::remove);
			IData resultData = DynamicVariablesHelper.substituteRequiredValues(templateData, templateProperties);
			IDataCursor resultDc = resultData.getCursor();
			resultDc.first();
			// Once a template is configured, the entry is added and modified is true, whatever
			// processVariables returns.
			processVariables((Values) resultDc.getValue(), templateProperties, config.getConfigFile().getName());
			modified = true;
			IData valData = dataValues.getIData();
			IDataCursor valCursor = valData.getCursor();
			// The template's first child is stored under the record key.
			valCursor.insertAfter(key, dc.getValue());
			valCursor.destroy();
			dc.destroy();
			resultDc.destroy();
		}
		return modified;
	}

	
	/**
	 * Updates the password referenced by the handle field in the password manager.
	 * 
	 * @param passwordFields
	 * @param key
	 * @param value
	 * @param cursor
	 * @return false if the password could not be updated
	 * @throws DynamicVariablesException
	 */
	private boolean handlePassword(Properties passwordFields, String key, String value, IDataCursor cursor) throws DynamicVariablesException {
		String handleField = passwordFields.getProperty(key);
		// If the handle field is absent, nothing is updated and true is returned.
		if (cursor.first(handleField)) {
			try {
				// The handle value is the password-manager key. Any failure is logged and reported
				// as false.
				dynamicVariablesEncryptor.updatePasswordInPassMan((String) cursor.getValue(), value);
			} catch (Exception e) {
				DynamicVariablesLogger.logError(9999, e.getMessage());
				DynamicVariablesLogger.logError(9999, Strings.getErrorText(e, false));
				return false;
			}
		}
		return true;
	}
}
