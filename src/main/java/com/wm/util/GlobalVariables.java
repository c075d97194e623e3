package com.wm.util;

import com.talrero.sc.StringUtils;
import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;
import com.wm.util.security.WmSecureString;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is the Singleton manager class for maintaining the Global Variables.
 * The class contains prescribed methods for obtaining value of a variable and storing the value
 * for Global Variable in the map
 *
 */
public class GlobalVariables {

    /**
     * Created lazily. Only getInstance, which is synchronized, assigns it.
     */
    private static GlobalVariables instance;

    private Map<String,GlobalVariableValue> globalVariables;

    private GlobalVariables() {
        // Insertion order is kept, so listKeys returns keys in the order they were first put.
        globalVariables = Collections.synchronizedMap(new LinkedHashMap<String, GlobalVariableValue>());
    }

    public static synchronized GlobalVariables getInstance() {
        if (null == instance) {
            instance = new GlobalVariables();
        }
        return instance;
    }
    
    /**
     * For example, key "db" gives the handle "gvhandle.db".
     */
    public String createHandle(String key){
        return GlobalVariablesConstants.HANDLE_PREFIX + key;
    }

    /**
     * For a secure value the plain text goes to the password store, and the map keeps only the
     * handle. If storePassword throws, the map is left unchanged.
     */
    public void put(String key, String value, boolean isSecure) throws PasswordManagerException {
        if(isSecure){
            String handle = createHandle(key);
            PasswordManager passman = OutboundPasswordStore.getStore();
            WmSecureString pass = new WmSecureString(value);
            passman.storePassword(handle, pass);
            value = handle;
        }
        globalVariables.put(key, new GlobalVariableValue(value, isSecure));

    }
    
    /**
     * The value is stored as given. For a secure entry, getDecryptedValue treats it as the handle,
     * so it must already be one.
     */
    public void putFromFile(String key, String value, boolean isSecure) throws PasswordManagerException {
        globalVariables.put(key, new GlobalVariableValue(value, isSecure));

    }
    
    //Removes the variable from the map and, for secure values, the related handle from password manager.
    //An error from password manager is thrown after the entry has already been removed from the map.
    public GlobalVariableValue remove(String key) throws PasswordManagerException {
        GlobalVariableValue gvValue = globalVariables.remove(key);
        if(gvValue != null && gvValue.isSecure()){
            String handle = gvValue.getValue();
            PasswordManager passman = OutboundPasswordStore.getStore();
            passman.removePassword(handle);  
        }
        return gvValue;
    }

    public GlobalVariableValue getValue(String key) {
        return globalVariables.get(key);
    }

    public boolean keyExists(String key) {
        return globalVariables.containsKey(key);
    }

    /**
     * Returns null for an unknown key, and also for a secure key whose password cannot be
     * retrieved. Plain values are returned as stored.
     */
    public String getDecryptedValue(String key) {
        GlobalVariableValue valObj = globalVariables.get(key);
        String value = null;
        if(null != valObj) {
            value = valObj.getValue();
            if(valObj.isSecure()){
                String handle = valObj.getValue();
                PasswordManager passman = OutboundPasswordStore.getStore();
                try {
                    WmSecureString secret = passman.retrievePassword(handle);
                    value = secret == null ? null : secret.toString();
                }catch (PasswordManagerException e) {
                    value = null;
                }
            }
        }
        return value;
    }
    
    public String getDecryptedValue(String packageName, String key) {
        return getDecryptedValue(packageName, key, "_ROOT");
    }
    
    public String getDecryptedValue(String packageName, String key, String workspaceId) {
     // if key is prefixed with scope prefix public global variable value will be returned
        if (key.startsWith(GlobalVariablesConstants.SERVER_SCOPE_PREFIX)) {
            // For example, "server:db" looks up "db" among server variables only.
            String realKey = key.replaceFirst(GlobalVariablesConstants.SERVER_SCOPE_PREFIX, "");
            return getDecryptedValue(realKey);
        }

     // if key is prefixed with scope prefix package global variable value will be returned
        if (key.startsWith(GlobalVariablesConstants.PACKAGE_SCOPE_PREFIX)) {
            String realKey = key.replaceFirst(GlobalVariablesConstants.PACKAGE_SCOPE_PREFIX, "");
            return PackageVariables.getInstance(workspaceId).getDecryptedValue(packageName, realKey);
        }
        
        // package global variable has higher precedence than public global variable
        // If key exists in both global and package variable, package variable will be returned
        // will first fallback to package global variable value
        return getValueByFallbackMechanism(packageName, key, workspaceId);
    }
    
    /**
     * Uses the package value only when packageName is non-empty and that value is non-null.
     * Otherwise the server value is used.
     */
    private String getValueByFallbackMechanism(String packageName, String key, String workspaceId) {
        if (StringUtils.isNotEmpty(packageName)) {
            if (null != PackageVariables.getInstance(workspaceId).getDecryptedValue(packageName, key))
                return PackageVariables.getInstance(workspaceId).getDecryptedValue(packageName, key);
        }
        return getDecryptedValue(key);
    }

    /**
     * Releases the singleton instance and its variables.
     */
    public static synchronized void shutdown() {
        // After this, getInstance builds a fresh empty instance. Callers still holding the old
        // instance see a null map.
        instance.globalVariables = null;
        instance = null;
    }

    public int size() {
        return globalVariables.size();
    }

    public GlobalVariableValue get(String key) {
        return globalVariables.get(key);
    }

    public String[] listKeys() {
        // Returns a copy of the keys. Later changes to the map do not affect the array.
        return globalVariables.keySet().toArray(new String[size()]);
    }

    /**
     * Inner class, so every value is tied to an outer GlobalVariables instance. The one-argument
     * constructor leaves isSecure false.
     */
    public class GlobalVariableValue {
        private String value;
        private boolean isSecure;

        public GlobalVariableValue(String value, boolean isSecure) {
            this.value = value;
            this.isSecure = isSecure;
        }

        public GlobalVariableValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isSecure() {
            return isSecure;
        }

        public void setSecure(boolean isSecure) {
            this.isSecure = isSecure;
        }
    }
    
    /**
     * Each password is removed before its entry is removed from the map. If the store throws, that
     * entry and all later ones stay in the map.
     */
    public void removeAll() throws PasswordManagerException{
        synchronized (globalVariables) {
            Iterator<Map.Entry<String, GlobalVariableValue>> iterator = globalVariables.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, GlobalVariableValue> entry = iterator.next();
                GlobalVariableValue gvValue = entry.getValue();
                if(gvValue != null && gvValue.isSecure()){
                    String handle = gvValue.getValue();
                    PasswordManager passman = OutboundPasswordStore.getStore();
                    passman.removePassword(handle);  
                }
                iterator.remove();
            }
        }
    }

}
