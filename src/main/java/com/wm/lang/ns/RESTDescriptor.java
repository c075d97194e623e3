/*
 * Holds the shared REST descriptor state (general info, application info, a name-keyed map of REST
 * definitions and an optional legacy-structure flag) on top of the base descriptor's data.
 * setFromData reads that state from IData and getAsData writes it back, so values set through the
 * accessors survive the round trip. Tag methods edit the tag map inherited from the base class,
 * creating it on the first add.
 */
package com.wm.lang.ns;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.rsd.BaseRestDescriptor;
import com.wm.lang.ns.rsd.RESTApplicationInfo;
import com.wm.lang.ns.rsd.RESTDefinition;
import com.wm.lang.ns.rsd.RESTGeneralInfo;
import com.wm.lang.ns.rsd.RestTag;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class for all RESTDescriptor types.  Provides shared
 * behavior across all sub-types.
 */
public abstract class RESTDescriptor extends BaseRestDescriptor {

	// Constants
	public static final String KEY_GENERAL_INFO = "generalInfo";
	public static final String KEY_APP_INFO = "appInfo";
	public static final String KEY_REST_DEFINITIONS = "restDefinitions";
	public static final String KEY_LEGACY_STRUCTURE = "legacyStructure";

	// Members
	protected Map<String, RESTDefinition> restDefinitions;
	protected RESTGeneralInfo generalInfo;
	protected RESTApplicationInfo appInfo;
	protected Boolean legacyStructure;
	
	/**
	 * Creates an rest descriptor with the given namespace name and info data.
	 * 
	 * @param ns namespace for this entry
	 * @param values info for this entry, as data
	 */
	protected RESTDescriptor(Namespace ns, IData values) {
		super(ns, values);
	}

	public RESTGeneralInfo getGeneralInfo() {
		return generalInfo;
	}
	
	public void setGeneralInfo(RESTGeneralInfo generalInfo) {
		this.generalInfo = generalInfo;
	}
	
	public RESTApplicationInfo getAppInfo() {
		return appInfo;
	}
	
	public void setAppInfo(RESTApplicationInfo appInfo) {
		this.appInfo = appInfo;
	}
	
	public Map<String, RESTDefinition> getRESTDefinitions() {
		return restDefinitions;
	}
	
	public void setRESTDefinitions(Map<String, RESTDefinition> restDefinitions) {
		this.restDefinitions = restDefinitions;
	}
	
	/**
	 * Keys the definition by its namespace name, so adding a second definition with the same name
	 * replaces the first.
	 */
	public void addRESTDefinition(RESTDefinition restDefinition) {
		restDefinitions.put(restDefinition.getNsName(), restDefinition);
	}
	
	protected RESTDefinition getRESTDefinition(String nsName) {
		return restDefinitions.get(nsName);
	}
		
	public IData getAsData() {

		// Starts from the base descriptor's data and appends this class's keys after it, in this
		// order: general info, app info, definitions, legacy flag.
		IData retval = super.getAsData();
		IDataCursor ic = retval.getCursor();
		
		if(generalInfo != null) {
			ic.insertAfter(KEY_GENERAL_INFO, generalInfo.getIData());
		}
		
		if(appInfo != null) {
			ic.insertAfter(KEY_APP_INFO, appInfo.getIData());
		}
		
		// Unlike the optional entries around it, this key is written on every call, whatever
		// createIData produces for the current map.
		ic.insertAfter(KEY_REST_DEFINITIONS, RESTDefinition.createIData(restDefinitions));
		
		if(legacyStructure != null) {
			ic.insertAfter(KEY_LEGACY_STRUCTURE, legacyStructure);
		}
		
		// Releases the cursor only after every insert is done; the returned IData keeps all
		// entries.
		ic.destroy();
		
		return retval;
	}
	
	public void setFromData(IData iData) {
		// A null input leaves every field, including the base-class state, unchanged.
		if (iData == null) return;

		super.setFromData(iData);

		IDataMap dataMap = new IDataMap(iData);
		IData generalInfoIData = dataMap.getAsIData(KEY_GENERAL_INFO);
		IData appInfoIData = dataMap.getAsIData(KEY_APP_INFO);
		IData restDefinitionsIData = dataMap.getAsIData(KEY_REST_DEFINITIONS);
		
		// Missing info blocks become empty objects, so after a load getGeneralInfo and getAppInfo
		// do not return null.
		if(generalInfoIData != null) {
			generalInfo = new RESTGeneralInfo(generalInfoIData);
		} else {
			generalInfo = new RESTGeneralInfo();
		}
		
		if(appInfoIData != null) {
			appInfo = new RESTApplicationInfo(appInfoIData);
		} else {
			appInfo = new RESTApplicationInfo();
		}
		
		restDefinitions = RESTDefinition.createRESTDefinitions(restDefinitionsIData);
		
		Object legacyStructureObj = dataMap.get(KEY_LEGACY_STRUCTURE);
		// When the key is absent the previous flag value is kept rather than cleared; a present
		// value must be a Boolean or the cast fails.
		if (legacyStructureObj != null) {
			legacyStructure = (Boolean)legacyStructureObj;
		}
	}
	
	/**
	 * To add a Tag to the REST Definition
	 */
	public void addRestTag(RestTag restTag) {
		if(restTags == null) {
			restTags = new LinkedHashMap<String, RestTag>();
		}
		// Tag names must be unique: a repeated name throws and leaves the existing tag in place.
		if(restTags.containsKey(restTag.getName())) {
			throw new IllegalArgumentException("The Tag name that you have provided already exists.");
		} else {
			restTags.put(restTag.getName(), restTag);
		}
	}
	
	public void updateRestTag(RestTag restTag) {
		// Only replaces a tag that already exists under the same name; unknown names are silently
		// ignored.
		if(restTags != null && restTags.containsKey(restTag.getName())) {
			restTags.put(restTag.getName(), restTag);
		}
	}
	
	public void removeRestTag(String tagName) {
		if(restTags != null) {
			restTags.remove(tagName);
		}
	}
	
	public RestTag getTagByName(String name) {
		if(restTags != null) {
			return restTags.get(name);
		}
		return null;
	}
	
	public Boolean getLegacyStructure() {
		return legacyStructure;
	}
	
	/**
	 * Sets the legacyStructure flag that getAsData writes and getLegacyStructure returns.
	 */
	public void setPreRefresh(Boolean legacyStructure) {
		this.legacyStructure = legacyStructure;
	}	
}
