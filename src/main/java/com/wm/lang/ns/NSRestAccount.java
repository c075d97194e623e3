/*
 * Holds the settings of a REST account on top of NSAccount, reading them from an IData and writing
 * them back into one. The nested enum lists ten settings; the name() of each constant is the key
 * used both when reading in setFromData and when writing in getAsData, while its other fields
 * carry a label, a display group, a required flag and a secure flag. The constructor hands the
 * IData to the superclass and then calls setFromData with it. getAsData starts from the
 * superclass's IData, adds the ten setting values, and drops the "accountDetails" entry before
 * returning it.
 */
package com.wm.lang.ns;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

public class NSRestAccount extends NSAccount
{

    public static String subType = "restAccount";

    /**
     * The key for a setting is the constant name, for example "KEY_BASIC_PASSWORD", not its
     * templateProperty "PASSWORD"; this class reads templateProperty nowhere.
     */
    public enum RESTAccountParam
    {

        /**
         * Arguments in order are template property, group, display name, required, secure; only
         * the three descriptor entries are required, and only the password and API key entries are
         * marked secure.
         */
        SOURCE_VERSION("Source Version", Constants.GROUP_DISPLAY_REST_RESOURCE, "Source Version", true, false), API_DESCRIPTOR_AS(
                "Descriptor As", Constants.GROUP_DISPLAY_REST_RESOURCE, "Descriptor As", true, false),

        SOURCE_LOCATION("Source location", Constants.GROUP_DISPLAY_REST_RESOURCE, "Source location", true, false),

        KEY_BASIC_USERNAME("USERNAME", Constants.GROUP_DISPLAY_REST_BASIC_AUTH, "Username", false, false), KEY_BASIC_PASSWORD(
                "PASSWORD", Constants.GROUP_DISPLAY_REST_BASIC_AUTH, "Password", false, true), KEY_KS_ALIAS("keystore",
                Constants.GROUP_DISPLAY_SECURE, "Keystore Alias", false, false), KEY_TS_ALIAS("trustore",
                Constants.GROUP_DISPLAY_SECURE, "Truststore", false, false), KEY_KS_KEY_ALIAS("keyAlias",
                Constants.GROUP_DISPLAY_SECURE, "Key Alias", false, false), KEY_KS_API_KEY("API_KEY",
                Constants.GROUP_DISPLAY_REST_API_KEY, "API_key", false, true), KEY_KS_OAUTH("OAUTH",
                Constants.GROUP_DISPLAY_REST_OAUTH, "Oauth Token", false, false);

        private String templateProperty;
        private boolean isSecure;
        private java.lang.String group;
        private java.lang.String displayName;
        private boolean required;

        RESTAccountParam(String templateProperty, String group, String displayName, boolean required, boolean isSecure)
        {
            this.templateProperty = templateProperty;
            // The secure flag goes through a public setter, so unlike the other fields it can
            // change after creation, and any change is seen by every user of that shared constant.
            this.setSecure(isSecure);
            this.group = group;
            this.displayName = displayName;
            this.required = required;
        }

        public java.lang.String getDisplayName()
        {
            return displayName;
        }

        public java.lang.String getGroup()
        {
            return group;
        }

        public java.lang.String getTemplateProperty()
        {
            return templateProperty;
        }

        public boolean isRequired()
        {
            return required;
        }

        public boolean isSecure()
        {
            return isSecure;
        }

        public void setSecure(boolean isSecure)
        {
            this.isSecure = isSecure;
        }

        /**
         * Nested so the enum constants above can name these group labels as constructor arguments.
         */
        public static class Constants
        {

            public static final String GROUP_DISPLAY_REST_RESOURCE = "REST API Descriptor";

            /**
             * Constants representing the group "secure" for REST Account
             */
            public static final String GROUP_DISPLAY_SECURE = "REST Secure ";

            
            /**
             * Constants representing the group "basic auth" for REST Account
             */
            public static final String GROUP_DISPLAY_REST_BASIC_AUTH = "REST Basic Authentication";

            /**
             * Constants representing the group "oauth" for REST Account
             */
            public static final String GROUP_DISPLAY_REST_OAUTH = "REST OAuth Authentication";

            /**
             * Constants representing the group "key" for REST Account
             */
            public static final String GROUP_DISPLAY_REST_API_KEY = "REST API_KEY ";
        }

    }

    /**
     * Only the accessor pair below touches this field; setFromData does not read it and getAsData
     * does not write it.
     */
    private String connectorType;

    private String sourceVersion;

    // Optional, defaults to consumer
    private String apiDescriptorAs = "consumer";

    // Api key
    private String apikey;

    // OAuth token
    private String oauthtoken;

    // Source location
    private String sourceLocation;

    // Connection name
    private String connectionName;

    // Key Store Alias
    private String keyStore;

    // Trust Store Alias
    private String trustStore;
    
    // Key Alias
    private String keystoreAlias;

    /**
     * BASIC AUTH
     */
    // user name
    private String username;

    // Password
    private String password;

    /**
     * Whatever the superclass constructor does with values runs first, so the REST settings are
     * read afterwards.
     */
    public NSRestAccount(Namespace ns, IData values)
    {
        super(ns, values);
        setFromData(values);

    }

    @Override
    public void setFromData(IData values)
    {

        // The superclass gets the IData before the null check, so a null values still reaches it.
        super.setFromData(values);

        // With null input every REST field keeps its current value, which leaves apiDescriptorAs
        // at "consumer" and the rest null.
        if (values == null)
            return;

        // Each key below is read only when present, so a missing key leaves its field unchanged
        // rather than clearing it.
        IDataMap map = new IDataMap(values);

        // For example, an IData holding API_DESCRIPTOR_AS = "provider" replaces the default
        // "consumer"; one without that key keeps "consumer".
        if (map.containsKey(RESTAccountParam.API_DESCRIPTOR_AS.name()))
            setApiDescriptorAs(map.getAsString(RESTAccountParam.API_DESCRIPTOR_AS.name()));
        if (map.containsKey(RESTAccountParam.KEY_KS_API_KEY.name()))
            setApikey(map.getAsString(RESTAccountParam.KEY_KS_API_KEY.name()));

        if (map.containsKey(RESTAccountParam.KEY_KS_ALIAS.name()))
            setKeyStore(map.getAsString(RESTAccountParam.KEY_KS_ALIAS.name()));

        if (map.containsKey(RESTAccountParam.KEY_KS_KEY_ALIAS.name()))
            setKeystoreAlias(map.getAsString(RESTAccountParam.KEY_KS_KEY_ALIAS.name()));

        if (map.containsKey(RESTAccountParam.KEY_KS_OAUTH.name()))
            setOauthtoken(map.getAsString(RESTAccountParam.KEY_KS_OAUTH.name()));

        if (map.containsKey(RESTAccountParam.KEY_BASIC_PASSWORD.name()))
            setPassword(map.getAsString(RESTAccountParam.KEY_BASIC_PASSWORD.name()));

        if (map.containsKey(RESTAccountParam.SOURCE_LOCATION.name()))
            setSourceLocation(map.getAsString(RESTAccountParam.SOURCE_LOCATION.name()));

        if (map.containsKey(RESTAccountParam.SOURCE_VERSION.name()))
            setSourceVersion(map.getAsString(RESTAccountParam.SOURCE_VERSION.name()));

        if (map.containsKey(RESTAccountParam.KEY_TS_ALIAS.name()))
            setTrustStore(map.getAsString(RESTAccountParam.KEY_TS_ALIAS.name()));

        if (map.containsKey(RESTAccountParam.KEY_BASIC_USERNAME.name()))
            setUsername(map.getAsString(RESTAccountParam.KEY_BASIC_USERNAME.name()));

    }

    public String getConnectorType()
    {
        return connectorType;
    }

    public void setConnectorType(String connectorType)
    {
        this.connectorType = connectorType;
    }

    public String getSourceVersion()
    {
        return sourceVersion;
    }

    public void setSourceVersion(String sourceVersion)
    {
        this.sourceVersion = sourceVersion;
    }

    public String getApiDescriptorAs()
    {
        return apiDescriptorAs;
    }

    /**
     * Private, so after construction this value changes only through setFromData.
     */
    private void setApiDescriptorAs(String apiDescriptorAs)
    {
        this.apiDescriptorAs = apiDescriptorAs;
    }

    public String getApikey()
    {
        return apikey;
    }

    public void setApikey(String apikey)
    {
        this.apikey = apikey;
    }

    public String getOauthtoken()
    {
        return oauthtoken;
    }

    public void setOauthtoken(String oauthtoken)
    {
        this.oauthtoken = oauthtoken;
    }

    public String getSourceLocation()
    {
        return sourceLocation;
    }

    public void setSourceLocation(String sourceLocation)
    {
        this.sourceLocation = sourceLocation;
    }

    /**
     * Returns this class's own connectionName field, which only setConnectionName here writes;
     * setFromData and getAsData never touch it.
     */
    @Override
    public String getConnectionName()
    {
        return connectionName;
    }

    @Override
    public void setConnectionName(String connectionName)
    {
        this.connectionName = connectionName;
    }

    public String getKeyStore()
    {
        return keyStore;
    }

    public void setKeyStore(String keyStore)
    {
        this.keyStore = keyStore;
    }

    public String getTrustStore()
    {
        return trustStore;
    }

    public void setTrustStore(String trustStore)
    {
        this.trustStore = trustStore;
    }

    public String getKeystoreAlias()
    {
        return keystoreAlias;
    }

    public void setKeystoreAlias(String keystoreAlias)
    {
        this.keystoreAlias = keystoreAlias;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * The result is the superclass IData with the ten setting values added under the enum constant
     * names, so passing it to setFromData restores those same ten fields.
     */
    @Override
    public IData getAsData()
    {
        // The superclass output is the base, so its entries are kept except the one removed below.
        IData retval = super.getAsData();
        // One cursor is used for every put and the removal, and it is released before returning.
        IDataCursor cur = retval.getCursor();

        // connectorType and connectionName are not written here, so they do not survive a round
        // trip through getAsData and setFromData.
        IDataUtil.put(cur, RESTAccountParam.API_DESCRIPTOR_AS.name(), apiDescriptorAs);
        IDataUtil.put(cur, RESTAccountParam.KEY_BASIC_PASSWORD.name(), password);
        IDataUtil.put(cur, RESTAccountParam.KEY_BASIC_USERNAME.name(), username);
        IDataUtil.put(cur, RESTAccountParam.KEY_KS_ALIAS.name(), keyStore);
        IDataUtil.put(cur, RESTAccountParam.KEY_KS_API_KEY.name(), apikey);
        IDataUtil.put(cur, RESTAccountParam.KEY_KS_KEY_ALIAS.name(), keystoreAlias);
        IDataUtil.put(cur, RESTAccountParam.KEY_KS_OAUTH.name(), oauthtoken);
        IDataUtil.put(cur, RESTAccountParam.KEY_TS_ALIAS.name(), trustStore);
        IDataUtil.put(cur, RESTAccountParam.SOURCE_LOCATION.name(), sourceLocation);
        IDataUtil.put(cur, RESTAccountParam.SOURCE_VERSION.name(), sourceVersion);
        // Removing this key after the puts keeps any "accountDetails" entry from the superclass
        // out of the result.
        IDataUtil.remove(cur, "accountDetails");
        // Only the cursor is released; the IData it walked over is still returned.
        cur.destroy();

        return retval;
    }

}
