/*
 * Keeps per-workspace registries of package-scoped variables, where each package maps keys to
 * GlobalVariableValue entries and a secure value is written to that package's PasswordManager
 * while only its handle stays in memory. getInstance hands out one shared object per workspace id.
 * Before any put call, the package must be registered with addEntryToPkgGlobalVariablesMap, and
 * for secure values a PasswordManager must sit in the outbound store map under the package name.
 * Reads and removals of secure entries go back through that same store using the kept handle.
 */
package com.wm.util;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.GlobalVariables.GlobalVariableValue;
import com.wm.util.security.WmSecureString;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PackageVariables 
{
	/**
	 * Plain HashMap guarded only by the synchronized static methods; shutdown swaps in a new one,
	 * so later lookups build fresh objects.
	 */
	private static Map<String, PackageVariables> instanceMap = new HashMap<String, PackageVariables>();
	/**
	 * Not synchronized; it is filled by callers through its getter, keyed by package name.
	 */
	private Map<String, PasswordManager> packageOutboundPasswordStores = new HashMap<String, PasswordManager>();
	/**
	 * Insertion-ordered and synchronized; each inner map added by addEntryToPkgGlobalVariablesMap
	 * is synchronized too.
	 */
	private Map<String, Map<String, GlobalVariableValue>> pkgGlobalVariables = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, GlobalVariableValue>>());
	
	
	private PackageVariables() {
 // cannot make instances of this class
	}

	public static synchronized PackageVariables getInstance() {
 return PackageVariables.getInstance("_ROOT");
	}

	/**
	 * An empty id falls back to "_ROOT", so getInstance("") and getInstance() return the same
	 * object.
	 */
	public static synchronized PackageVariables getInstance(String workspaceId) {
		if (Strings.isEmpty(workspaceId)) {
			workspaceId = "_ROOT";
		}

		if (!instanceMap.containsKey(workspaceId)) {
			instanceMap.put(workspaceId, new PackageVariables());
			}
		
		return instanceMap.get(workspaceId);
	}
	
	/**
	 * Returns the live map, so caller changes alter this object's state.
	 */
	public Map<String, Map<String, GlobalVariableValue>> getPkgGlobalVariables(){
		return this.pkgGlobalVariables;
		}
	
	 public Map<String, PasswordManager> getPackageOutboundPasswordStores(){
		 return this.packageOutboundPasswordStores;
		}
	
	public void put(String pkgName, String key, String value, boolean isSecure) throws PasswordManagerException {
		// add a value to the packages global variables map and, if secure, store value in the outbound password store under package-specific handle
		if(isSecure) {
			// The handle ignores pkgName: key "url" gives "gvhandle.url" for every package.
			String handle = createHandle(pkgName, key);
			PasswordManager passman = (PasswordManager) getPackageOutboundPasswordStores().get(pkgName);
			WmSecureString pass = new WmSecureString(value);
			passman.storePassword(handle, pass);
			// We don't store secure values in memory, so store handle instead
			value = handle;
		}
		// For a secure value, the stored value is now the handle, not the secret.
		pkgGlobalVariables.get(pkgName).put(key,GlobalVariables.getInstance().new GlobalVariableValue(value, isSecure));
		
	}

		/**
		 * With package "A" and key "url" the handle is "gvhandle.A.url".
		 */
		public void putWithNewHandle(String pkgName, String key, String value, boolean isSecure) throws PasswordManagerException { // differs from put() in that the handle also contains the package name
			// add a value to the packages global variables map and, if secure, store value in the outbound password store under package-specific handle
			
			if(isSecure) {
				String handle = createHandleFromPackageName(pkgName, key);
				PasswordManager passman = (PasswordManager) getPackageOutboundPasswordStores().get(pkgName);
				WmSecureString pass = new WmSecureString(value);
				passman.storePassword(handle, pass);
				// If secure, only store handle in memory
				value = handle;
			}
			pkgGlobalVariables.get(pkgName).put(key,GlobalVariables.getInstance().new GlobalVariableValue(value, isSecure));
			
		}


		public String createHandle(String pkgName, String key) {
			// create handle for the encrypted value (default)
			return "gvhandle."+key;
			
		}

		public String createHandleFromPackageName(String pkgName, String key) {
			// create handle for the encrypted value that also contains package name
			return "gvhandle."+pkgName+"."+key;
			
		}

		
	/**
	 * Stores the value as given, with no password store call even when isSecure is set, so a
	 * secure value here must already be a handle for the decrypt methods to resolve it.
	 */
	public void putFromPackageConfigFile(String pkgName, String key, String value, boolean isSecure) throws PasswordManagerException {
			Map pkgGlobalVariablesMap = pkgGlobalVariables.get(pkgName);
			pkgGlobalVariablesMap.put(key,GlobalVariables.getInstance().new GlobalVariableValue(value, isSecure));
			
		}
	
	/**
	 * Replaces any existing map for the package, dropping its entries without touching the
	 * password store.
	 */
	public void addEntryToPkgGlobalVariablesMap(String pkgName) {
		Map<String, GlobalVariableValue> pkgVariablesMap = Collections.synchronizedMap(new LinkedHashMap<String, GlobalVariableValue>());
		pkgGlobalVariables.put(pkgName, pkgVariablesMap);
		
	}
	
	/**
	 * Returns the removed entry, or null if the package or key is absent; the map entry is gone
	 * before removePassword runs, so a store failure leaves the secret but not the entry.
	 */
	public GlobalVariableValue remove(String pkgName, String key) throws PasswordManagerException {
		Map pkgGlobalVariablesMap = pkgGlobalVariables.get(pkgName);
		GlobalVariableValue gvValue = null;
		if(pkgGlobalVariablesMap != null) {
			gvValue = (GlobalVariableValue) pkgGlobalVariablesMap.remove(key);
		// if secure, destroy entry in password store
			if(gvValue != null && gvValue.isSecure()){
				String handle = (String) gvValue.getValue();
				PasswordManager passman = (PasswordManager) getPackageOutboundPasswordStores().get(pkgName);
				passman.removePassword(handle);
			}
		}
		return gvValue;
	}
	

	public void removeAll(String pkgName) throws PasswordManagerException {
		Map pkgGlobalVariablesMap = pkgGlobalVariables.get(pkgName);
		if(pkgGlobalVariablesMap != null) {
			Map.Entry<String,GlobalVariableValue> entry = null;
			GlobalVariableValue gvValue = null;
			// Iterating a synchronizedMap view needs its lock held by hand.
			synchronized (pkgGlobalVariablesMap) {
			for (Iterator<Map.Entry<String,GlobalVariableValue>> iterator = pkgGlobalVariablesMap.entrySet().iterator(); iterator.hasNext(); ) {
				
				entry = iterator.next();
				gvValue = (GlobalVariableValue) entry.getValue();
				// if secure, destroy entry in password store
			if(gvValue != null && gvValue.isSecure()){
					String handle = (String) gvValue.getValue();
					PasswordManager passman = (PasswordManager) getPackageOutboundPasswordStores().get(pkgName);
					passman.removePassword(handle);
				}
				// An exception from removePassword ends the loop, so that entry and any later ones
				// remain in the map.
				iterator.remove();
			}
			}
		}
	}
	
	/**
	 * A plain value is returned as stored; a secure one is looked up by handle, and a store
	 * failure or missing secret gives null instead of an exception.
	 */
	public String getDecryptedValue(String pkgName, String key) {
		Map pkgGlobalVariablesMap = pkgGlobalVariables.get(pkgName);
		if(pkgGlobalVariablesMap != null) {
			String value = null;
			GlobalVariableValue valObj = (GlobalVariableValue) pkgGlobalVariablesMap.get(key);
			
			// if secure, retrieve password and put in value
			if(null != valObj) {
				value = valObj.getValue();
		if(valObj.isSecure()){
					String handle = (String) valObj.getValue();
					PasswordManager passman = (PasswordManager) getPackageOutboundPasswordStores().get(pkgName);
					try {
						WmSecureString secret = passman.retrievePassword(handle);
						value = secret == null ? null : secret.toString();
					} catch (PasswordManagerException e) {
						value =  null;
					}
				}
			}
			return value;
		}
		return null;
	}

	/**
	 * Instances already handed out are not cleared and keep their maps.
	 */
	public static synchronized void shutdown() {
		instanceMap = new HashMap<String, PackageVariables>();
	}
	
	/** For a given package and key, return Value obj*/
	public GlobalVariableValue get (String packageName, String key) {
		// Gives null when the package is unregistered or the key is absent.
		if (this.pkgGlobalVariables.get(packageName)!= null)
			return this.pkgGlobalVariables.get(packageName).get(key);
		else
			return null;
	}

	/**
	 * Unlike the key overload, returns null for non-secure values and lets store exceptions
	 * propagate; valObj is not checked to belong to pkgName.
	 */
	public String getDecryptedValue(String pkgName, GlobalVariableValue valObj) throws PasswordManagerException {
		String value = null;
		GlobalVariableValue globalVariableValue = valObj;
		 
		if(globalVariableValue != null &&  globalVariableValue.isSecure()) {
		
				String handle = (String) globalVariableValue.getValue();
				PasswordManager passman = (PasswordManager) getPackageOutboundPasswordStores().get(pkgName);
				WmSecureString secString = passman.retrievePassword(handle);
				if(secString != null)
					value = secString.toString();
		 
		}
		return value;
	}

}
