/*
 * Manages the server's keystore and truststore definitions, each an XML config file in a server or
 * package directory, and serves their KeyStore objects, certificates, private keys and alias
 * passwords. Create and edit requests arrive as IData: _createStore checks that the store opens
 * with the given password, files passwords in a PasswordManager under handles, and passes a fresh
 * SecurityConfigParams to ISKeyStoresHelper, which keeps the wrappers. Lookups build a config file
 * name, take the helper's cached wrapper, and load from disk when none is cached. A password sent
 * early is parked under a temporary handle until _createStore claims it or a sweep expires it.
 */
package com.wm.security.keystore;

import com.talrero.is.util.IDataMap;
import com.talrero.sc.WmSecureString;
import com.talrero.sc.security.keystoreaccessor.api.KeyStoreAccessorException;
import com.talrero.sc.security.keystoreaccessor.api.config.KeyStoreConfig;
import com.talrero.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.talrero.sc.security.keystoreaccessor.api.config.TrustStoreConfig;
import com.talrero.sc.security.keystoreaccessor.api.config.XmlParamsConverter;
import com.talrero.sc.security.passman.PasswordManager;
import com.talrero.sc.xml.DocHelper;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.security.keystore.resources.ISKeyStoreBundle;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Strings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.w3c.dom.Node;

/**
 * The <code>ISKeyStoreManager</code> class manages all the KeyStore and TrustStore objects in the current IS.
 *
 */
public final class ISKeyStoreManager {
    /**
     * File name that createDefaultTrustStoreAlias joins to the common config directory to place
     * the default truststore.
     */
    public static final String DEFAULT_TRUSTSTORE_FILE = "platform_truststore.jks";
    /**
     * Name of the JVM's CA certificate file under java.home/lib/security, read by
     * createDefaultJVMTrustStoreAlias.
     */
    private static final String DEFAULT_JVM_TRUSTSTORE_FILE = "cacerts";
    private final static String DEFAULT_JVM_TRUSTSTORE_PASSWORD = "changeit";

    /**
     * File name of the default keystore, joined to the common config directory by
     * createDefaultKeyStoreAlias.
     */
    public static final String DEFAULT_KEYSTORE_FILE = "keystore.jks";
    private final static String STORE_TYPE_JKS = "JKS";

    /**
     * Fixed store names used as keyStoreName for the three default stores.
     * createDefaultKeyStoreTrustStoreAliases also deletes by these same names when creating a
     * default store fails.
     */
    public static final String DEFAULT_IS_TRUSTSTORE = "DEFAULT_IS_TRUSTSTORE";
    public static final String DEFAULT_IS_KEYSTORE = "DEFAULT_IS_KEYSTORE";
    public static final String DEFAULT_JVM_TRUSTSTORE = "DEFAULT_JVM_TRUSTSTORE";
    /**
     * Placed between the store prefix and the store name to form the temporary password handle.
     * _createStore and _loadStore each build the handle the same way, so a keystore named abc gets
     * the handle wm.security.keystore..temp.abc, with two dots. Both spellings must stay
     * identical, or the parked password is never found.
     */
    private final static String TEMP_PASSWORD_INFIX = ".temp.";
    /**
     * Message bundle used by getString. It is declared before ksManager, so static initialization
     * in textual order has already set it when the constructor runs.
     */
    private static final ResourceBundle KEYSTORE_BUNDLE = ResourceBundle.getBundle(
            "com.wm.security.keystore.resources.ISKeyStoreBundle");

    /**
     * Config files are recognised by these combined suffixes. A keystore config ends in
     * _ks_config.xml and a truststore config ends in _ts_config.xml, as both the listing filters
     * and _createKeyStore assemble them.
     */
    public final static String KEYSTORE_CONFIG_FILE_NAME_SUFFIX = "_config.xml";
    public final static String KEYSTORE_PART = "_ks";
    public final static String TRUSTSTORE_PART = "_ts";
    /**
     * Default for suppressPasswordWarning. _createKeyStore raises the no-alias warning only when
     * the value equals this string, ignoring case.
     */
    public final static String STRING_FALSE = "false";
    /**
     * Key that _createKeyStore writes into the caller's IData before it throws a warning. This
     * lets _createStore tell a keystore that was saved with a warning from one that failed, and
     * still notify keystore listeners.
     */
    public final static String CREATED_WITH_WARNING = "createdWithWarning";

    private final File keyStoreDir;
    /**
     * Canonical path of keyStoreDir, used as the base of every config file name that has no
     * package. It is not assigned if getCanonicalPath fails in the constructor.
     */
    private String keyStoreConfigDirName;
    /**
     * Read once from the system property watt.security.keystore.migrate. When true,
     * _createKeyStore only saves the config and skips loading and the alias checks, and the
     * constructor does not log a failed directory creation.
     */
    private final boolean isMigrating = Boolean.getBoolean("watt.security.keystore.migrate");
    /**
     * File.separator is not a compile-time constant, so this path is assigned during class
     * initialization. Because it is declared before ksManager, it is set before the constructor
     * calls resolveKeyStoreDir.
     */
    private final static String KEYSTORE_CONFIG_DIR = "config" + File.separator + "security" + File.separator + "keystore";
    /**
     * Eager singleton created during class initialization. Static fields declared after this line,
     * such as tempPasswordHandleQueue, are still null while this constructor runs, so the
     * constructor must not use them.
     */
    private static final ISKeyStoreManager ksManager = new ISKeyStoreManager();
    /**
     * Maps each temporary password handle to the time, in milliseconds, when _loadStore stored it.
     * cleanUpTempPasswordHandleQueue compares these times against the lifetime below.
     */
    private static Map<String, Long> tempPasswordHandleQueue = Collections.synchronizedMap(new HashMap<>());
    /**
     * Lifetime of a temporary password handle in milliseconds: 900000 ms is 900 seconds, or 15
     * minutes.
     */
    private final static long TEMP_PASSWORDHANDLE_TIME_TO_LIVE = 900000L;
    /**
     * Set from outside through registerKeystoreProxy or setKeystoreServerProxy, which make the
     * same assignment. While it is null, isInIlive returns false and getTenantPackageName returns
     * null, because the resulting NullPointerException is caught.
     */
    IKeystoreProxy keystoreServerProxy = null;

    public void registerKeystoreProxy(IKeystoreProxy proxy)
    {
    	keystoreServerProxy = proxy;
    }

    public IKeystoreProxy getKeystoreServerProxy()
    {
    	return keystoreServerProxy;
    }

    public void setKeystoreServerProxy(IKeystoreProxy proxy)
    {
    	keystoreServerProxy = proxy;
    }

    public ResourceBundle getKeyStoreBundle()
    {
    	return KEYSTORE_BUNDLE;
    }

    /**
     * Resolves the config directory, takes the helper instance, records the canonical directory
     * name, and creates the directory if it is missing.
     */
    private ISKeyStoreManager() {
        keyStoreDir = resolveKeyStoreDir(true);
        ksHelper = ISKeyStoresHelper.getInstance();
        try {
            // If this throws, the IOException is logged and construction continues with
            // keyStoreConfigDirName unassigned.
            keyStoreConfigDirName = keyStoreDir.getCanonicalPath();
        } catch (IOException e) {
            JournalLogger.logError(53, 139);
        }

        // create the directory if not present
        if (!keyStoreDir.exists()) {

            // In migration mode the directory may not be creatable yet,
            // so the failure is only logged outside of migration mode
            if (!keyStoreDir.mkdirs() && !isMigrating) {
                JournalLogger.logError(53, 139);
            }
        }
        JournalLogger.logInfo(9999, 139,
                "ISKeyStoreManager initialized successfully.");
    }
    /**
     * Set by loadAllStores. listTrustStores and listKeyStores check it so that the stores without
     * a package are read from disk only on first use.
     */
    public boolean isStoresLoaded = false;
    /**
     * Names of packages whose keystore directory held at least one config file when
     * loadPackageStores ran. A package recorded here is not scanned again until
     * unLoadPackageStores removes it.
     */
    private List<String> loadedPkgStores = Collections.synchronizedList(new ArrayList<>());

    /**
     * Returns the Directory path for all the Keystore Configurations.
     *
     * @param initDebug
     * @return Directory path for all the Keystore Configurations.
     */
    public static File resolveKeyStoreDir(boolean initDebug) {
        // The directory is chosen in this order. First, watt.security.keyStore.configDir is used
        // as given when it is non-empty. Next comes watt.app.dir joined with
        // config/security/keystore. Last comes watt.server.homeDir joined with the same path.
        // initDebug only controls the log line.
        String keyStoreConfigDir = Config.getProperty("watt.security.keyStore.configDir");

        if (keyStoreConfigDir != null && !keyStoreConfigDir.isEmpty()) {
            if (initDebug) {
                JournalLogger.logInfo(9999, 139,
                        "Initializing ISKeyStoreManager using watt.security.keyStore.configDir: "
                                + keyStoreConfigDir
                                + ". The directory "
                                + ((keyStoreConfigDir == null) ? " is null. "
                                : (Files.exists(Paths.get(keyStoreConfigDir))) ? " exists."
                                : " does not exist"));
            }

            // The configured directory is used as is; KEYSTORE_CONFIG_DIR is not appended to it.
            return new File(keyStoreConfigDir);
        }

        String rootDir = Config.getProperty("watt.app.dir");

        if (rootDir != null) {
            if (initDebug) {
                JournalLogger.logInfo(9999, 139,
                        "Initializing ISKeyStoreManager using watt.app.dir: "
                                + rootDir
                                + File.separator
                                + KEYSTORE_CONFIG_DIR
                                + ". The directory "
                                + ((rootDir == null) ? " is null. "
                                : (Files.exists(Paths.get(rootDir))) ? " exists."
                                : " does not exist"));
            }

            // For example, watt.app.dir set to /opt/app gives /opt/app/config/security/keystore
            // where / is the separator.
            return new File(rootDir, KEYSTORE_CONFIG_DIR);
        }

        // Fall back to the server home directory
        rootDir = Config.getProperty("watt.server.homeDir");
        if (initDebug) {
            JournalLogger.logInfo(9999, 139,
                    "Initializing ISKeyStoreManager using watt.server.homeDir: "
                            + rootDir
                            + File.separator
                            + KEYSTORE_CONFIG_DIR
                            + ". The directory "
                            + ((rootDir == null) ? " is null. "
                            : (Files.exists(Paths.get(rootDir))) ? " exists."
                            : " does not exist"));
        }
        // If watt.server.homeDir is also unset, rootDir is null. File(String, String) then behaves
        // like the single-argument constructor, so the result is the relative path
        // config/security/keystore under the working directory.
        return new File(rootDir, KEYSTORE_CONFIG_DIR);
    }

    /**
     * Scans only keyStoreDir, not the package directories. Each keystore or truststore config file
     * there is loaded through the helper, and the stores without a package are then marked as
     * loaded.
     */
    public void loadAllStores() throws ServerException {
        File[] allConfigFiles = keyStoreDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // The name is lowercased before the suffix test, so MyStore_KS_Config.xml matches
                // as well as mystore_ks_config.xml.
                if (name.toLowerCase().endsWith(
                        KEYSTORE_PART + KEYSTORE_CONFIG_FILE_NAME_SUFFIX)
                        || name.toLowerCase().endsWith(
                        TRUSTSTORE_PART + KEYSTORE_CONFIG_FILE_NAME_SUFFIX)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        for (File configFile : allConfigFiles) {
            ksHelper.load(configFile);
        }
        // Set only after the loop finishes. If a load throws, the flag stays false and the next
        // listing call scans the directory again.
        isStoresLoaded = true;
    }

    /**
     * Loads one package's stores from packages/<name>/config/keystore. A null name or a missing
     * directory returns without recording anything.
     */
    public void loadPackageStores(final String packageName) throws ServerException {

        if (packageName == null) {
            return;
        }

        File keystoreDir = getPkgKeystoreDir(packageName);

        if(!keystoreDir.exists()) {
            return;
        }

        File[] allConfigFiles = keystoreDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return (name.toLowerCase().endsWith(KEYSTORE_PART + KEYSTORE_CONFIG_FILE_NAME_SUFFIX) ||
                        name.toLowerCase().endsWith(TRUSTSTORE_PART + KEYSTORE_CONFIG_FILE_NAME_SUFFIX));
            }
        });

        for (File configFile : allConfigFiles) {
            ksHelper.load(configFile, packageName);
        }

        // Only a package that had config files is recorded. A package whose directory holds none
        // is therefore scanned again on each listing call.
        if((allConfigFiles).length != 0) {
            loadedPkgStores.add(packageName);
        }
    }

    /**
     * Drops the package's wrappers from the helper and forgets that the package was loaded, so the
     * next listing for it scans the directory again. A null name does nothing.
     */
    public void unLoadPackageStores(String packageName) throws ServerException {
        if( packageName != null ) {
            ksHelper.unLoadPackageStores(packageName);
            if(loadedPkgStores.contains(packageName))
                loadedPkgStores.remove(packageName);
        }
    }

    /**
     * Assigned by the constructor. Instance initializers such as this null run before the
     * constructor body, so they do not overwrite the helper.
     */
    private ISKeyStoresHelper ksHelper = null;

    private ISKeyStoresHelper getKeyStoreHelper() {
        return ksHelper;
    }

    /**
     * Returns the single instance created at class initialization. Nothing here actually throws
     * the declared ServerException.
     */
    public static ISKeyStoreManager getInstance() throws ServerException {
        return ksManager;
    }

    /**
     * Creates (or replaces) a keystore based on the IData document received
     *
     * @param data
     *            - The IData document should contain the following keys -
     *            keyStoreName - should be used to create the name of config
     *            file name. keyStoreDescription - Can be used for description
     *            keyStoreType - Type of the keystore. keyStoreProvider - should
     *            be defaulted to SUN keyStoreLocation - Location of the
     *            keystore keyStorePasswordChanged - Does the user want to
     *            change keystore password. keyStorePassword - The password
     * @throws ServerException
     */
    public void createKeyStore(IData data) throws ServerException {
        // Creating and editing share one path. createKeyStore, editKeyStore, createTrustStore and
        // editTrustStore all end in _createStore with the matching flag.
        _createStore(data, true);
    }

    /**
     * Creates (or replaces) a truststore based on the IData document received
     *
     * @param data
     *            - The IData document should contain the following keys -
     *            keyStoreName - should be used to create the name of config
     *            file name. keyStoreDescription - Can be used for description
     *            keyStoreType - Type of the keystore. keyStoreProvider - should
     *            be defaulted to SUN keyStoreLocation - Location of the
     *            keystore keyStorePasswordChanged - Does the user want to
     *            change keystore password. keyStorePassword - The password
     * @throws ServerException
     */
    public void createTrustStore(IData data) throws ServerException {
        _createStore(data, false);
    }

    /**
     * Retrieve the keystore password from the idata and save it, and then
     * update the config xml and create a keystore wrapper instance.
     *
     * @param data
     * @param isKeyStore
     * @throws ServerException
     */
    private void _createStore(IData data, boolean isKeyStore)
            throws ServerException {
        IDataCursor idc = data.getCursor();
        String ksName = null;
        if (idc.first("keyStoreName")) {
            ksName = (String) idc.getValue();
        }

        // A missing or null keyStoreName makes the whole call return silently. Every other field
        // is optional at this stage.
        if (ksName == null)
            return;

        String packageName = null;
        // The tenant package is read only when isInIlive reports true. Otherwise packageName stays
        // null, and both the password manager and the config file are resolved without a package.
        if (isInIlive() && idc.first("iLiveTenantPackage")) {
            packageName = (String) idc.getValue();
        }


        String ksDescription = null;
        if (idc.first("keyStoreDescription")) {
            ksDescription = (String) idc.getValue();
        }

        String ksType = null;
        if (idc.first("keyStoreType")) {
            ksType = (String) idc.getValue();
        }

        String ksProvider = null;
        if (idc.first("keyStoreProvider")) {
            ksProvider = (String) idc.getValue();
        }

        String ksProviderClass = null;
        if (idc.first("keyStoreProviderClass")) {
            ksProviderClass = (String) idc.getValue();
        }
        // When only a provider name is given, its implementing class is looked up among the
        // installed security providers. An unknown name leaves the class null.
        if ((ksProvider != null) && (ksProviderClass == null)) {
            /**
             * Build the Provider class
             */
            ksProviderClass = getJavaSecurityProvider(ksProvider);
        }

        boolean isHsm = false;
        if (idc.first("isHsm")) {
            // Boolean.parseBoolean treats anything other than true, ignoring case, as false. A
            // missing or misspelled value therefore means a non-HSM store.
            isHsm = Boolean.parseBoolean((String) idc.getValue());
        }

        String ksLocation = null;
        if (idc.first("keyStoreLocation")) {
            ksLocation = (String) idc.getValue();
            // Trimmed because the location is used as a file path, both when validating the store
            // and when writing an uploaded body.
            ksLocation = ksLocation.trim();
        }

        byte[] keyStoreBody = null;
        if (idc.first("keyStoreBody")) {
            // Raw store bytes sent by the caller. When present, they are validated directly and
            // then written to keyStoreLocation, replacing any file already there.
            keyStoreBody = (byte[]) idc.getValue();
        }

        boolean isKeyStorePasswdChanged = false;
        if (idc.first("keyStorePasswordChanged")) {
            isKeyStorePasswdChanged = Boolean
                    .parseBoolean((String) idc.getValue());
        }

        String acl = "Internal";
        if (idc.first("acl")) {
            acl = (String) idc.getValue();
        }

        String secondaryTS = null;
        if (idc.first("secondaryTS")) {
            secondaryTS = (String) idc.getValue();
        }

        // if keystore password is changed get the current password if any
        // and store the new one from idata
        PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(packageName);

        // Permanent handle for the store password. Alias passwords are later stored under this
        // handle plus a dot and the alias name, both in _createKeyStore and in refreshStore.
        String keyStorePasswordHandle = isKeyStore ? ISKeyStoresHelper.getKeystorePasswordHandle(ksName)
                : ISKeyStoresHelper.getTruststorePasswordHandle(ksName);
        // Temporary handle under which a password may have been stored by _loadStore
        String keyStorePasswordHandleTemp = isKeyStore ? "wm.security.keystore."
                + TEMP_PASSWORD_INFIX + ksName
                : "wm.security.truststore." + TEMP_PASSWORD_INFIX + ksName;

        String ksPassword = idc.first("keyStorePassword") ? (String) idc
                .getValue() : null;

        // When the request carries a password, it is validated against the store. It is written to
        // the permanent handle only if keyStorePasswordChanged is true; an unchanged password is
        // checked but not stored again.
        if (ksPassword != null) {
            validateKeystoreType(keyStoreBody, ksLocation, ksName, ksType,
                    ksPassword, isKeyStore);

            if (isKeyStorePasswdChanged) {
                pm.storePassword(keyStorePasswordHandle, new WmSecureString(
                        ksPassword));
            }
        } else {
            // When the request has no password, the one parked by _loadStore under the temporary
            // handle is used. If the sweep already removed it, or it was never parked, the request
            // fails with the timed-out message.
            WmSecureString tempSecureString = pm.retrievePassword(keyStorePasswordHandleTemp);

            if (tempSecureString == null) {
                throw new ServerException(getString(KEYSTORE_BUNDLE,
                        ISKeyStoreBundle.PASSWORD_HANDLE_TIMED_OUT,
                        new Object[] {}));
            }

            validateKeystoreType(keyStoreBody, ksLocation, ksName, ksType,
                    tempSecureString.toString(), isKeyStore);

            // Only when the password is marked changed is the parked value promoted to the
            // permanent handle. Both the stored temporary copy and its queue entry are then
            // removed, so the sweep stops tracking it.
            if (isKeyStorePasswdChanged) {
                pm.storePassword(keyStorePasswordHandle, tempSecureString);
                pm.removePassword(keyStorePasswordHandleTemp);
                // removing entry of passhandle from memory
                tempPasswordHandleQueue.remove(keyStorePasswordHandleTemp);
            }
         }

        // The body is written only after validation passed. A store that fails to open with the
        // given type and password therefore never replaces the file on disk. Missing parent
        // directories are created first.
        if(keyStoreBody != null) {
            try (InputStream ksBodyStream = new ByteArrayInputStream(keyStoreBody) ){
                // Write the keystore file.
                Path filePath  = Path.of(ksLocation);
                Files.createDirectories(filePath.getParent());
                Files.write(filePath, keyStoreBody);
            } catch (IOException e) {
                // Here and in validateKeystoreType the type word is lowercase, since
                // keyStore.toLowerCase() yields keystore.
                String type = isKeyStore ? "keyStore".toLowerCase()
                        : "truststore";
                Object[] args = new Object[]{ type, ksName, e.getMessage() };
                throw new ServerException(getString(KEYSTORE_BUNDLE,
                        ISKeyStoreBundle.KEY_STORE_LOAD_ERROR_1, args));
            }
        }

        // Cleaning up expired temporary password handles
        cleanUpTempPasswordHandleQueue(pm);

        try {
            // The config node is created new for each request and used locally.
            Node secConfigNode = DocHelper
                    .parse("<webm_security_store_management></webm_security_store_management>"
                            .getBytes());
            // An empty root element yields an empty SecurityConfigParams. _createKeyStore or
            // _createTrustStore adds the single store config to it before the helper sees it.
            SecurityConfigParams secConfig = XmlParamsConverter
                    .configFromXml(secConfigNode);

            if (isKeyStore) {
                _createKeyStore(data, ksName, ksDescription, ksType, ksProvider,
                        ksLocation, acl, pm, keyStorePasswordHandle, secConfig,
                        ksProviderClass, isHsm);
                // Listeners are told about the store once the create step returns without
                // throwing. For a keystore, they are also told in the catch below when a warning
                // was flagged.
                notifyKeystoreListeners(ksName);
            } else {
                _createTrustStore(packageName, secondaryTS, ksName, ksDescription, ksType, ksProvider, ksLocation, acl, keyStorePasswordHandle, secConfig, ksProviderClass);

                notifyTruststoreListeners(ksName);
            }
        } catch (ServerException se) {
            // _createKeyStore sets createdWithWarning in this same IData before throwing a
            // warning. A keystore that was saved but produced a warning therefore still reaches
            // its listeners, and the exception is then rethrown unchanged.
            if (isKeyStore && new IDataMap(data).containsKey(CREATED_WITH_WARNING)) {
                notifyKeystoreListeners(ksName);
            }

            throw se;
        } finally {
            // The cursor is released whether the create succeeded or threw.
            idc.destroy();
        }

    }

    /**
     * Any exception from the proxy call makes this return false. That includes the
     * NullPointerException raised when no proxy is registered.
     */
    public boolean isInIlive()
    {
    	try
    	{
    		return getKeystoreServerProxy().inILive();
    	}
    	catch(Exception e)
    	{
    		return false;
    	}
    }

    /**
     * Getting the Provider class name using the Provider's name
     *
     * @param providerName
     * @return
     */
    private String getJavaSecurityProvider(String providerName) {
        // Walks the installed providers in preference order. Returns the class name of the first
        // provider whose getName equals providerName exactly, case included, and null when none
        // matches.
        Provider[] providers = Security.getProviders();

        if ((providers != null) && (providers.length > 0)) {
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].getName().equals(providerName)) {
                    return (providers[i].getClass().getName());
                }
            }
        }

        return null;
    }

    /**
     * method that tries to load the keystore file using the password and its
     * type. if any exception is thrown, the store type or password are then
     * invalid.
     *
     * @param keystoreBody keystore file content
     *
     * @param keystorePath
     * @param keystoreType
     * @param passwd
     * @throws ServerException
     */
    private static void validateKeystoreType(byte[] keystoreBody, String keystorePath,
    		String keystoreName, String keystoreType, String passwd,
            boolean isKeyStore) throws ServerException {
        // Reads the uploaded bytes when given, and otherwise the file at keystorePath, then loads
        // them as the requested type. KeyStore.load fails on a wrong password or a wrong format,
        // which is how both are checked. Try-with-resources closes the stream.
        try (InputStream bodyStream = ( keystoreBody!=null ? new ByteArrayInputStream(keystoreBody) : new FileInputStream(keystorePath) ) ) {
            KeyStore ks = KeyStore.getInstance(keystoreType);
            ks.load(bodyStream, passwd.toCharArray());
        } catch (Exception e) {
            String type = isKeyStore ? "keyStore".toLowerCase()
                    : "truststore";
            Object[] args = new Object[] { type, keystoreName, e.getMessage() };
            throw new ServerException(getString(KEYSTORE_BUNDLE,
                            ISKeyStoreBundle.KEY_STORE_LOAD_ERROR_1, args));
        }
    }

    /**
     * Create the TrustStore config xml on the memory and persist it
     *
     * @param ksName
     * @param ksDescription
     * @param ksType
     * @param ksProvider
     * @param ksLocation
     * @param acl
     * @param keyStorePasswordHandle
     * @param secConfig
     * @param ksProviderClass
     * @throws ServerException
     */
    private void _createTrustStore(String packageName, String secondaryTS, String ksName, String ksDescription, String ksType, String ksProvider,
            String ksLocation, String acl, String keyStorePasswordHandle,
            SecurityConfigParams secConfig, String ksProviderClass)
            throws ServerException {
        TrustStoreConfig tsCfg = new TrustStoreConfig(ksName,
                ksLocation,
                ksType,
                keyStorePasswordHandle,
                ksDescription,
                ksProvider,
                null,
                null);
        // The config is placed in the request-local SecurityConfigParams under the store name. It
        // is then handed to ksHelper.loadAndSave with isHsm false and the requested secondary
        // truststore.
        secConfig.addTrustStoreConfig(ksName, tsCfg);
        String configFileName = getTrustStoreConfigFileName(packageName, ksName);
        ISKeyStoreWrapper ks = ksHelper.loadAndSave(secConfig,
                configFileName, false, acl, ksProviderClass,
                packageName, secondaryTS);
        // A returned wrapper that carries an error message is reported as TRUST_STORE_CREATED_2
        // with that message. A null wrapper is reported as TRUST_STORE_SAVE_ERROR.
        if (ks != null) {
            if (ks.getErrorMessage() != null) {
                throw new ServerException(getString(KEYSTORE_BUNDLE,
                        ISKeyStoreBundle.TRUST_STORE_CREATED_2, new String[] {
                                ksName, ks.getErrorMessage() }));
            }
        } else {
            throw new ServerException(getString(KEYSTORE_BUNDLE,
                            ISKeyStoreBundle.TRUST_STORE_SAVE_ERROR,
                            new String[] { ksName }));
        }
    }

    /**
     * Create the keystore config xml and persist it.
     *
     * @param data
     * @param ksName
     * @param ksDescription
     * @param ksType
     * @param ksProvider
     * @param ksLocation
     * @param acl
     * @param pm
     * @param keyStorePasswordHandle
     * @param secConfig
     * @param ksProviderClass
     * @param isHsm
     *
     * @throws ServerException
     */
    private void _createKeyStore(IData data, String ksName, String ksDescription, String ksType, String ksProvider,
            String ksLocation, String acl, PasswordManager pm, String keyStorePasswordHandle, SecurityConfigParams secConfig, String ksProviderClass, boolean isHsm)
            throws ServerException {
        KeyStoreConfig ksCfg = new KeyStoreConfig(ksName, ksLocation, ksType, keyStorePasswordHandle, ksDescription, ksProvider,
                null, null);
        IDataCursor idc = data.getCursor();
        // The file name is the lowercased store name plus the keystore suffix. For example,
        // DEFAULT_IS_KEYSTORE becomes default_is_keystore_ks_config.xml inside the server config
        // directory.
        String ksFileName = ksName.toLowerCase() + KEYSTORE_PART + KEYSTORE_CONFIG_FILE_NAME_SUFFIX;
        String configFileName = keyStoreConfigDirName + File.separator + ksFileName;

        // Read without checking isInIlive, but below it is used only when isInIlive is true.
        String packageName = IDataUtil.getString(idc, "iLiveTenantPackage");

        // Lets callers such as the default keystore creation skip the
        // warning about missing key aliases

        String suppressPasswordWarning = STRING_FALSE;

        if (idc.first("suppressPasswordWarning")) {
            suppressPasswordWarning = (String) idc.getValue();
        }

        if( packageName != null && isInIlive() ) {
            try
            {
                // configFileName required by ISKeyStoresHelper.loadAndSave
                // in order to reload store configuration into memory
                configFileName = getPackageStoreFileName(packageName, ksFileName);
            } catch (IOException e) {
                throw new ServerException(e);
            }
        }

        // Take a copy of configured keyaliases as they will be overwritten
        // in the configuration file but those necessary when we have stale
        // keyaliases

        ISKeyStoreWrapper oldKs = ksHelper.getKeyStoreWrapper(configFileName, packageName);

        // The aliases from the previous config are what the stale check below compares against. A
        // brand-new keystore has no previous wrapper, so it cannot produce stale aliases.
        String[] oldConfiguredKeyAliases = null;
        if (oldKs != null) {
            oldConfiguredKeyAliases = ((KeyStoreConfig) oldKs.getConfig())
                    .getKeyAliasNames();
        }

        // Stores or removes alias passwords and adds alias handles to ksCfg. It must run before
        // the config is saved, so that the saved config lists the aliases.
        addKeyAliasesToKeyStoreConfig(data, ksCfg);

        secConfig.addKeyStoreConfig(ksName, ksCfg);

        try {
            // The alias config is saved first. Any failure aborts before loading and is wrapped in
            // a ServerException.
            ksHelper.saveKeystoreAlias(secConfig, configFileName, isHsm, ksProviderClass);
        } catch (Exception e) {
            throw new ServerException(e);
        }

        if (!isMigrating) {
            // in migration mode the keystore is only saved, not loaded

            ISKeyStoreWrapper ks = ksHelper.loadAndSave(secConfig, configFileName, isHsm, acl, ksProviderClass, packageName, null);

            // A null wrapper from loadAndSave is treated as a failed save and is not flagged as
            // created with a warning.
            if (ks == null) {
                throw new ServerException(getString(KEYSTORE_BUNDLE, ISKeyStoreBundle.KEY_STORE_SAVE_ERROR, new String[] { ksName }));
            }

            // This is the first of four warning exits after the store has been saved; all four set
            // createdWithWarning before throwing.
            if (ks.getErrorMessage() != null) {
                // We need to set createdWithWarning such that notifyListeners are
                // called before exception is thrown.
                IDataUtil.put(idc, CREATED_WITH_WARNING, true);
                throw new ServerException(getString(KEYSTORE_BUNDLE, ISKeyStoreBundle.KEY_STORE_CREATED_2, new String[] {
                    ksName, ks.getErrorMessage() }));
            }
            String[] configuredKeyAliases = (ksCfg).getKeyAliasNames();
            // Check to see if all key aliases are configured.
            String[] allAliases = ks.getAliases();
            KeyStore jks = ks.getKeyStore();
            List<String> allKeyAliases = new LinkedList<>();
            // Only key entries count toward the alias checks; trusted-certificate entries in a
            // keystore are ignored. A KeyStoreException ends the scan early and keeps the aliases
            // gathered so far.
            try {
                for (int i = 0; i < allAliases.length; i++) {
                    if (jks.isKeyEntry(allAliases[i])) {
                        allKeyAliases.add(allAliases[i]);
                    }
                }
            } catch (KeyStoreException e) {
                // do nothing
            }
            // With no configured aliases, only a suppressPasswordWarning of false, in any case,
            // raises KEY_STORE_CREATED_1. Any other value, such as true or a typo, lets the call
            // finish quietly.
            if (configuredKeyAliases.length <= 0) {

                // Warning message is not required if the property is set to
                // true for that alias
                if (STRING_FALSE.equalsIgnoreCase(suppressPasswordWarning)) {
                    // We need to set createdWithWarning such that
                    // notifyListeners are called before exception is thrown.
                    IDataUtil.put(idc, CREATED_WITH_WARNING, true);
                    throw new ServerException(getString(KEYSTORE_BUNDLE,
                            ISKeyStoreBundle.KEY_STORE_CREATED_1,
                            new String[] { ksName }));
                }
            } else {
                String[] allKeyAliasesAsArray = allKeyAliases
                        .toArray(new String[0]);
                List<String> staleKeyAliases = new LinkedList<>();
                // Here, For configuredKeyAliases we need to consider the
                // oldConfiguredKeyAliases
                if (oldConfiguredKeyAliases != null) {
                    // An alias from the old config that is no longer a key entry is stale. Its
                    // password is removed from the password manager right away, before the warning
                    // is thrown.
                    for (int i = 0; i < oldConfiguredKeyAliases.length; i++) {
                        if (!isAliasExists(oldConfiguredKeyAliases[i],
                                allKeyAliasesAsArray)) {
                            staleKeyAliases.add(oldConfiguredKeyAliases[i]);
                            pm.removePassword(keyStorePasswordHandle + "."
                                    + oldConfiguredKeyAliases[i]);
                        }
                    }
                }
                // Worked example with key entries a, b and c, a new configuration of a and b, and
                // an old one of a and d. Alias d is stale, so the handle plus .d is removed and
                // KEY_STORE_CREATED_4 names [d]. If the old configuration were just a, nothing is
                // stale; 2 is less than 3, and KEY_STORE_CREATED_3 names [c].
                if (!(staleKeyAliases.isEmpty())) {
                    // We need to set createdWithWarning such that
                    // notifyListeners are called before exception is thrown.
                    IDataUtil.put(idc, CREATED_WITH_WARNING, true);
                    throw new ServerException(getString(
                            KEYSTORE_BUNDLE,
                            ISKeyStoreBundle.KEY_STORE_CREATED_4,
                            new String[] {
                                    ksName,
                                    Arrays.toString(staleKeyAliases
                                            .toArray(new String[0])) }));
                } else if (configuredKeyAliases.length < allKeyAliases.size()) {
                    // The test compares counts only. For example, a configuration naming a and x
                    // against key entries a and b has equal counts and gives no warning.
                    // removeExistingConfiguredAliases also removes the configured names from
                    // allKeyAliases itself.
                    String[] nonConfiguredKeyAliases = removeExistingConfiguredAliases(
                            allKeyAliases, configuredKeyAliases);
                    // We need to set createdWithWarning such that
                    // notifyListeners are called before exception is thrown.
                    IDataUtil.put(idc, CREATED_WITH_WARNING, true);
                    throw new ServerException(getString(
                            KEYSTORE_BUNDLE,
                            ISKeyStoreBundle.KEY_STORE_CREATED_3,
                            new String[] { ksName,
                                    Arrays.toString(nonConfiguredKeyAliases) }));
                }
            }

        }

    }

    /**
     * Resolves the config file inside the package keystore directory, creating that directory if
     * needed, and returns the file's canonical path.
     */
    private String getPackageStoreFileName(String packageName, String ksFileName) throws IOException {
        File packageKeyStoreDir = getAndCreatePackageKeystoreDir(packageName);
        return new File(packageKeyStoreDir, ksFileName).getCanonicalPath();
    }

    /**
     * Creates the directory as a side effect of resolving a path. Even a plain config-file-name
     * lookup for a package therefore creates that package's keystore directory.
     */
    private File getAndCreatePackageKeystoreDir(String packageName) {
        File packageKeyStoreDir = getPkgKeystoreDir(packageName);

        if(!packageKeyStoreDir.exists()) {
            packageKeyStoreDir.mkdirs();
        }

        return packageKeyStoreDir;
    }

    private File getPkgKeystoreDir(String packageName) {
		// Builds packages/<name>/config/keystore under watt.app.dir, or under watt.server.homeDir
		// when watt.app.dir is unset. Unlike resolveKeyStoreDir, watt.security.keyStore.configDir
		// plays no part here.
		String pkgConfigDir = "packages" + File.separator
				+ packageName + File.separator + "config" + File.separator + "keystore";
		String rootDir = Config.getProperty("watt.app.dir");
		File packageKeyStoreDir = null;

		if (rootDir != null) {
			packageKeyStoreDir = new File(rootDir, pkgConfigDir);
		} else {
			rootDir = Config.getProperty("watt.server.homeDir");
			packageKeyStoreDir = new File(rootDir, pkgConfigDir);
		}
		return packageKeyStoreDir;
	}

	/**
     * List the name of all truststores currently loaded in memory.
     *
     * @return
     * @throws ServerException
     */
    public String[] listTrustStoreNames(String packageName) throws ServerException {
        // With a null package, loadPackageStores returns at once, so this path does not read the
        // server-wide directory from disk.
        if(!loadedPkgStores.contains(packageName)) {
            loadPackageStores(packageName);
        }
        String[] allTrustStores = getKeyStoreHelper().listTrustStoreNames(packageName);

        List<String> tempTrustStores = new LinkedList<>();
        for (String tsName : allTrustStores) {
            String configFileName = getTrustStoreConfigFileName(
                    packageName, tsName);
            ISKeyStoreWrapper ts = ksHelper.getTrustStoreWrapper(
                    configFileName, packageName);

            // A name is left out when no wrapper is found under the computed config file name, or
            // when the store failed to load. The result lists only stores without an error
            // message.
            if ((ts != null) && (ts.getErrorMessage() == null)) {
                tempTrustStores.add(tsName);
            }
        }
        return (tempTrustStores.toArray(new String[0]));

    }

    /**
     * Find the location for a truststore config file based on whether it
     * belongs to a package or to the whole IS.
     */
    public String getTrustStoreConfigFileName(String packageName, String tsName) throws ServerException {

        // With a package, the base is the package's canonical keystore directory, created if
        // missing. If getCanonicalPath throws, the server-wide directory is used instead.
        String base = keyStoreConfigDirName;
        if (packageName != null) {
            try {
                base = getAndCreatePackageKeystoreDir(packageName).getCanonicalPath();
            } catch (IOException e) {
                // Fallback: Otherwise, just use the default config directory
            }
        }
        return base + File.separator + ISKeyStoresHelper.getTrustStoreConfigFileName(tsName);
    }

    /**
     * List the name of all truststores currently loaded in memory.
     *
     * @return
     * @throws ServerException
     */
    public String[] listTrustStoreNames() throws ServerException {
        return listTrustStoreNames(getTenantPackageName());
    }

    /**
     * Returns the proxy's tenant package. Any exception, including the one raised when no proxy is
     * registered, yields null, and a null package makes the calling overloads use the server-wide
     * stores.
     */
    public String getTenantPackageName() {
        String tenantPkgName = null;
        try {
            tenantPkgName = keystoreServerProxy.getTenantPackageName();
        } catch (Exception e) {
            tenantPkgName = null;
        }
        return tenantPkgName;
    }

    /**
     * List all truststores currently loaded in memory.
     *
     * @return
     * @throws ServerException
     */
    private List<ISKeyStoreWrapper> listTrustStores(String packageName) throws ServerException {
        // Stores without a package are read from disk on the first call only, guarded by
        // isStoresLoaded. Package stores are read once per package, tracked through
        // loadedPkgStores. The helper's collection is copied into a new list before it is
        // returned.
        if(packageName == null) {
            if (!isStoresLoaded)
                loadAllStores();
            return new ArrayList<>(ksHelper.listTrustStores());
        } else {
            if (!loadedPkgStores.contains(packageName)) {
                loadPackageStores(packageName);
            }
            return new ArrayList<>(ksHelper.listTrustStores(packageName));
        }
    }

    /**
     * List all keystores currently loaded in memory.
     *
     * @return
     * @throws ServerException
     */
    public List<ISKeyStoreWrapper> listKeyStores(String packageName)
            throws ServerException {

        if(packageName == null) {
            if (!isStoresLoaded) {
                loadAllStores();
            }
            return new ArrayList<>(ksHelper.listKeyStores());
        } else {
            if( !loadedPkgStores.contains(packageName)) {
                loadPackageStores(packageName);
            }
            return new ArrayList<>(ksHelper.listKeyStores(packageName));
        }
    }

    /**
     * Return the java.security.KeyStore corresponding to the keystore name.
     *
     * @param ksName
     * @return java.security.KeyStore
     * @throws ServerException
     */
    public KeyStore getKeyStore(String ksName) throws ServerException {
        // Single-argument lookups resolve against the tenant package. Note the parameter order:
        // the getTrustStore, getCertifcate and getTrustedCertifcates overloads take the package
        // last, while the keystore overloads take it first.
        return getKeyStore(getTenantPackageName(), ksName);
    }
    /**
     * Return the java.security.KeyStore corresponding to the keystore name.
     *
     * @param ksName
     * @return java.security.KeyStore
     * @throws ServerException
     */
    public KeyStore getKeyStore(String packageName, String ksName)
            throws ServerException {

        String keyAlias = null;
        // A name may carry a key alias after the first colon. For example, myks:mykey looks up
        // store myks and then requires alias mykey to exist in it.
        int index = ksName.indexOf(":");
        if (index != -1) {
            keyAlias = ksName.substring(index + 1);
            ksName = ksName.substring(0, index);
        }

        if (ksName != null && !ksName.trim().equals("")) {
            String configFileName = getKeyStoreConfigFileName(packageName, ksName);
            File configFile = new File(configFileName);

            // If this keystore is not loaded in memory, try loading it first
            ISKeyStoreWrapper ks = ksHelper.getKeyStoreWrapper(configFileName, packageName);
            // A store not yet in memory is loaded from its config file when that file exists.
            // Otherwise ks stays null and KEY_STORE_NOT_FOUND follows.
            if (ks == null && configFile.exists()) {
                ks = ksHelper.load(configFile, packageName);
            }

            if (ks != null) {
                // The alias check comes before the error-message check, so KEY_ALIAS_NOT_FOUND can
                // be thrown for a store that also has an error message.
                if (!Strings.isEmpty(keyAlias)
                        && ks.getKeyStoreAlias(keyAlias) == null) {
                    throw new ServerException(ISKeyStoreBundle.class,
                            ISKeyStoreBundle.KEY_ALIAS_NOT_FOUND, null,
                            new Object[] { keyAlias });
                }
                if (ks.getErrorMessage() == null) {
                    return ks.getKeyStore();
                } else {
                    throw new ServerException(
                            ISKeyStoreBundle.class,
                            ISKeyStoreBundle.KEY_STORE_NOT_FOUND_1,
                            null,
                            new String[] { ksName, ks.getErrorMessage() });
                }
            } else {
                throw new ServerException(ISKeyStoreBundle.class,
                        ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null,
                        new Object[] { ksName });
            }
        } else {
            throw new ServerException(ISKeyStoreBundle.class,
                    ISKeyStoreBundle.KEYSTORE_ALIAS_EMPTY_OR_NULL, null,
                    new Object[] {});
        }
    }

    /**
     * Return the IData corresponding to the keystore name.
     *
     * @param ksName
     * @return IData
     * @throws ServerException
     */
    public IData getKeyStoreAsIData(String ksName) throws ServerException {
        return getKeyStoreAsIData(getTenantPackageName(), ksName);
    }

    /**
     * Return the IData corresponding to the keystore name.
     *
     * @param ksName
     * @return IData
     * @throws ServerException
     */
    public IData getKeyStoreAsIData(String packageName, String ksName) throws ServerException {
        // Unlike getKeyStore, this returns a document even for a store with an error message.
        // getStoreAsIData records that message and isLoaded false in the document.
        if (ksName != null && !ksName.trim().equals("")) {
            String configFileName = getKeyStoreConfigFileName(packageName, ksName);
            File configFile = new File(configFileName);
            ISKeyStoreWrapper ks = ksHelper.getKeyStoreWrapper(configFileName, packageName);
            if (ks == null && configFile.exists()) {
                ks = ksHelper.load(configFile, packageName);
            }
            if (ks != null) {
                return getStoreAsIData(ks, true, false);
            } else {
                throw new ServerException(ISKeyStoreBundle.class,
                        ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null,
                        new Object[] { ksName });
            }
        } else {
            throw new ServerException(ISKeyStoreBundle.class,
                    ISKeyStoreBundle.INVALID_KEY_STORE, null,
                    new Object[] { ksName });
        }
    }

    /**
     * Return the java.security.KeyStore corresponding to the truststore name.
     *
     * @param tsName
     * @return java.security.KeyStore
     * @throws ServerException
     */
    public KeyStore getTrustStore(String tsName) throws ServerException {
        return getTrustStore(tsName, getTenantPackageName());
    }

    /**
     * Return the java.security.KeyStore corresponding to the truststore name.
     *
     * @param tsName
     * @return java.security.KeyStore
     * @throws ServerException
     */
    public KeyStore getTrustStore(String tsName, String packageName) throws ServerException {
        if (tsName != null && !tsName.trim().equals("")) {
            String configFileName = getTrustStoreConfigFileName(packageName, tsName);
            File configFile = new File(configFileName);
            ISKeyStoreWrapper ts = ksHelper.getTrustStoreWrapper(configFileName, packageName);
            // Same lazy-load rule as the keystore lookups: use the cached wrapper first, and load
            // from the config file only when no wrapper is cached and the file exists.
            if (ts == null) {
                // This keystore is not loaded in memory, try loading it first
                if (configFile.exists()) {
                    ts = ksHelper.load(configFile, packageName);
                }
            }
            if (ts != null) {
                if (ts.getErrorMessage() == null) {
                    return ts.getKeyStore();
                } else {
                    throw new ServerException(
                            ISKeyStoreBundle.class,
                            ISKeyStoreBundle.TRUST_STORE_NOT_FOUND_1,
                            null,
                            new String[] { tsName, ts.getErrorMessage() });
                }
            } else {
                throw new ServerException(ISKeyStoreBundle.class,
                        ISKeyStoreBundle.TRUST_STORE_NOT_FOUND, null,
                        new Object[] { tsName });
            }
        } else {
            throw new ServerException(ISKeyStoreBundle.class,
                    ISKeyStoreBundle.INVALID_TRUST_STORE, null,
                    new Object[] { tsName });
        }
    }

    /**
     * Return the IData corresponding to the truststore name.
     *
     * @param tsName
     * @return IData
     * @throws ServerException
     */
    public IData getTrustStoreAsIData(String tsName) throws ServerException {
        return getTrustStoreAsIData(getTenantPackageName(), tsName);
    }

    /**
     * Return the IData corresponding to the truststore name.
     *
     * @param tsName
     * @return IData
     * @throws ServerException
     */
    public IData getTrustStoreAsIData(String packageName, String tsName)
            throws ServerException {
        if (tsName != null && !tsName.trim().equals("")) {
            String configFileName = getTrustStoreConfigFileName(packageName, tsName);
            File configFile = new File(configFileName);
            ISKeyStoreWrapper ts = ksHelper.getTrustStoreWrapper(configFileName, packageName);
            if (ts == null) {
                // This keystore is not loaded in memory, try loading it first
                if (configFile.exists()) {
                    ts = ksHelper.load(configFile, packageName);
                }
            }
            if (ts != null) {
                return getStoreAsIData(ts, false, false);
            } else {
                throw new ServerException(ISKeyStoreBundle.class,
                        ISKeyStoreBundle.TRUST_STORE_NOT_FOUND, null,
                        new Object[] { tsName });
            }
        } else {
            throw new ServerException(ISKeyStoreBundle.class,
                    ISKeyStoreBundle.INVALID_TRUST_STORE, null,
                    new Object[] { tsName });
        }
    }

    /**
     * Return the java.security.cert.Certificate corresponding to certAlias in
     * the truststoreAlias keystore.
     *
     * @param trustStoreAlias
     * @param certAlias
     * @return java.security.cert.Certificate
     * @throws ServerException
     */
    public Certificate getCertifcate(String trustStoreAlias, String certAlias) throws ServerException {
        return getCertifcate(trustStoreAlias, certAlias, getTenantPackageName());
    }

    /**
     * Return the java.security.cert.Certificate corresponding to certAlias in
     * the truststoreAlias keystore.
     *
     * @param trustStoreAlias
     * @param certAlias
     * @return java.security.cert.Certificate
     * @throws ServerException
     */
    public Certificate getCertifcate(String trustStoreAlias, String certAlias, String packageName) throws ServerException {
        String configFileName = getTrustStoreConfigFileName(packageName, trustStoreAlias);
        File configFile = new File(configFileName);

        ISKeyStoreWrapper ks = ksHelper.getTrustStoreWrapper(configFileName, packageName);
        if (ks == null && configFile.exists()) {
            // This keystore is not loaded in memory, try loading it first
            ks = ksHelper.load(configFile, packageName);
        }

        if (ks != null) {
            if (ks.getErrorMessage() == null) {
                try {
                    KeyStore jks = ks.getKeyStore();
                    // KeyStore.getCertificate returns null for an unknown alias, so a missing
                    // certificate comes back as null rather than as an exception.
                    Certificate cert = jks.getCertificate(certAlias);
                    return cert;
                } catch (Throwable t) {
                    throw new ServerException(
                            ISKeyStoreBundle.class,
                            ISKeyStoreBundle.CERT_RETRIEVAL_ERROR,
                            null,
                            new Object[] {
                                    certAlias,
                                    trustStoreAlias,
                                    t.getMessage() });
                }
            } else {
                throw new ServerException(ISKeyStoreBundle.class,
                        ISKeyStoreBundle.TRUST_STORE_NOT_FOUND_1, null,
                        new String[] { trustStoreAlias, ks.getErrorMessage() });
            }
        } else {
            throw new ServerException(ISKeyStoreBundle.class,
                    ISKeyStoreBundle.TRUST_STORE_NOT_FOUND, null, new String[] { trustStoreAlias });
        }
    }

    /**
     * Return the java.security.cert.Certificate[] in the truststoreAlias
     * keystore.
     *
     * @param trustStoreName
     * @return java.security.cert.Certificate[]
     * @throws ServerException
     */
    public Certificate[] getTrustedCertifcates(String trustStoreName) throws ServerException {
        return getTrustedCertifcates(trustStoreName, getTenantPackageName());
    }

    /**
     * Return the java.security.cert.Certificate[] in the truststoreAlias
     * keystore.
     *
     * @param trustStoreName
     * @return java.security.cert.Certificate[]
     * @throws ServerException
     */
    public Certificate[] getTrustedCertifcates(String trustStoreName, String packageName) throws ServerException {
        List<Certificate> certs = new ArrayList<>();
        String configFileName = getTrustStoreConfigFileName(packageName, trustStoreName);
        File configFile = new File(configFileName);

        ISKeyStoreWrapper ksw = ksHelper.getTrustStoreWrapper(configFileName, packageName);
        if (ksw == null && configFile.exists()) {
            // This keystore is not loaded in memory, try loading it first
            ksw = ksHelper.load(configFile, packageName);
        }

        if (ksw != null) {
            if (ksw.getErrorMessage() == null) {
                KeyStore ks = ksw.getKeyStore();
                try {
                    // Every alias contributes a certificate. For a private-key entry,
                    // KeyStore.getCertificate yields the first certificate of its chain, so the
                    // array is not limited to trusted-certificate entries.
                    Enumeration<String> entries = ks.aliases();
                    while (entries.hasMoreElements()) {
                        String alias = entries.nextElement();
                        Certificate certItem = ks.getCertificate(alias);
                        certs.add(certItem);
                    }
                } catch (KeyStoreException kse) {
                    throw new ServerException(
                            ISKeyStoreBundle.class,
                            ISKeyStoreBundle.CERTS_RETRIEVAL_ERROR,
                            null,
                            new Object[] {
                                    trustStoreName,
                                    kse.getMessage() });
                }
                return certs.toArray(new Certificate[0]);
            } else {
                throw new ServerException(ISKeyStoreBundle.class,
                        ISKeyStoreBundle.TRUST_STORE_NOT_FOUND_1, null,
                        new String[] { trustStoreName, ksw.getErrorMessage() });
            }
        } else {
            throw new ServerException(ISKeyStoreBundle.class,
                    ISKeyStoreBundle.TRUST_STORE_NOT_FOUND, null, new String[] { trustStoreName });
        }
    }

    /**
     * Return private key entry in the keystore.
     *
     * @param keyStoreName
     * @param keyAlias
     * @return KeyStore.PrivateKeyEntry
     * @throws ServerException
     */
    public KeyStore.PrivateKeyEntry getPrivateKeyEntry(String keyStoreName, String keyAlias) throws ServerException {
        return getPrivateKeyEntry(getTenantPackageName(), keyStoreName, keyAlias);
    }

    /**
     * Return private key entry in the keystore.
     *
     * @param keyStoreName
     * @param keyAlias
     * @return KeyStore.PrivateKeyEntry
     * @throws ServerException
     */
    public KeyStore.PrivateKeyEntry getPrivateKeyEntry(String packageName,
            String keyStoreName, String keyAlias)
            throws ServerException {
        String configFileName = getKeyStoreConfigFileName(packageName, keyStoreName);
        File configFile = new File(configFileName);

        ISKeyStoreWrapper ks = ksHelper.getKeyStoreWrapper(configFileName, packageName);
        if (ks == null && configFile.exists()) {
            // This keystore is not loaded in memory, try loading it first
            ks = ksHelper.load(configFile, packageName);
        }

        if (ks != null) {
            if (ks.getErrorMessage() == null) {
                // A null password, an entry that is not a private-key entry (ClassCastException),
                // or a wrong password all end in the catch below as PRIVATE_KEY_RETRIEVAL_ERROR.
                WmSecureString paswd = ks.lookupAliasPassword(keyAlias);

                try {
                    KeyStore.PasswordProtection protParam = new KeyStore.PasswordProtection(
                            paswd.getChars());
                    KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) ks
                            .getKeyStore().getEntry(keyAlias, protParam);

                    // Return a new entry built from the key and certificate
                    // chain instead of the store's own entry object.
                    KeyStore.PrivateKeyEntry pke = new KeyStore.PrivateKeyEntry(
                            keyEntry.getPrivateKey(),
                            keyEntry.getCertificateChain());
                    return pke;
                } catch (Throwable t) {
                    throw new ServerException(
                            ISKeyStoreBundle.class,
                            ISKeyStoreBundle.PRIVATE_KEY_RETRIEVAL_ERROR,
                            null,
                            new Object[] {
                                    keyAlias,
                                    keyStoreName,
                                    t.getMessage() });
                }
            } else {
                throw new ServerException(ISKeyStoreBundle.class,
                        ISKeyStoreBundle.KEY_STORE_NOT_FOUND_1, null,
                        new Object[] { keyStoreName, ks.getErrorMessage() });
            }
        } else {
            throw new ServerException(ISKeyStoreBundle.class,
                    ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null,
                    new Object[] { keyStoreName });
        }
    }

    /**
     * Return alias password for the keystore.
     *
     * @param keyStoreName
     * @param pkAlias
     * @return char[]
     * @throws ServerException
     */
    public char[] getAliasPassword(String keyStoreName, String pkAlias) throws ServerException {
        return getAliasPassword(getTenantPackageName(), keyStoreName, pkAlias);
    }

    /**
     * Return alias password for the keystore.
     *
     * @param keyStoreName
     * @param pkAlias
     * @return char[]
     * @throws ServerException
     */
    public char[] getAliasPassword(String packageName, String keyStoreName, String pkAlias) throws ServerException {
        // Blank store names and blank aliases are rejected, with INVALID_KEY_STORE and
        // INVALID_KEY_ALIAS respectively, before any lookup happens.
        if (keyStoreName != null && !keyStoreName.trim().equals("")) {
            if (pkAlias != null && !pkAlias.trim().equals("")) {
                String configFileName = getKeyStoreConfigFileName(packageName, keyStoreName);
                File configFile = new File(configFileName);

                ISKeyStoreWrapper ks = ksHelper.getKeyStoreWrapper(configFileName, packageName);
                if (ks == null && configFile.exists()) {
                    // This keystore is not loaded in memory, try loading it
                    // first
                    ks = ksHelper.load(configFile, packageName);
                }

                if (ks != null) {
                    if (ks.getErrorMessage() == null) {
                        try {
                            WmSecureString password = ks
                                    .lookupAliasPassword(pkAlias);
                            return password.getChars();
                        } catch (KeyStoreAccessorException ke) {
                            throw new ServerException(
                                    ISKeyStoreBundle.class,
                                    ISKeyStoreBundle.KEY_STORE_PWD_LOOKUP_ERROR,
                                    null,
                                    ke,
                                    new String[] {
                                            keyStoreName,
                                            pkAlias });
                        }
                    } else {
                        throw new ServerException(
                                ISKeyStoreBundle.class,
                                ISKeyStoreBundle.KEY_STORE_NOT_FOUND_1,
                                null,
                                new String[] {
                                        keyStoreName,
                                        ks.getErrorMessage() });
                    }
                } else {
                    throw new ServerException(ISKeyStoreBundle.class,
                            ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null,
                            new Object[] { keyStoreName });
                }
            } else {
                throw new ServerException(ISKeyStoreBundle.class,
                        ISKeyStoreBundle.INVALID_KEY_ALIAS, null,
                        new Object[] { pkAlias });
            }
        } else {
            throw new ServerException(ISKeyStoreBundle.class,
                    ISKeyStoreBundle.INVALID_KEY_STORE, null,
                    new Object[] { keyStoreName });
        }
    }



    /**
     * Convert the ISKeyStoreWrapper into an IData.
     *
     * @param ks
     * @return
     * @throws ServerException
     */
    public IData getStoreAsIData(ISKeyStoreWrapper ks, boolean isKeyStore, boolean isNew) throws ServerException {
        IData ksDoc = IDataFactory.create();
        TrustStoreConfig tsConfig = ks.getConfig();
        // A wrapper without config yields an empty document rather than an error.
        if (tsConfig == null) {
            return (ksDoc);
        }
        try {
            IDataCursor ksDocCursor = ksDoc.getCursor();
            // Inserting after the current position, which starts at the last element, appends the
            // keys in the order they are written.
            ksDocCursor.last();
            ksDocCursor.insertAfter("keyStoreName", tsConfig.getName());
            ksDocCursor.insertAfter("keyStoreType", tsConfig.getType());
            ksDocCursor.insertAfter("keyStoreLocation", tsConfig.getLocation());
            ksDocCursor.insertAfter("keyStoreProvider",
                    tsConfig.getKeyStoreProviderName());
            ksDocCursor.insertAfter("keyStoreDescription",
                    tsConfig.getDescription());
            ksDocCursor.insertAfter("acl", ks.getAcl());
            if (!isKeyStore) {
                ksDocCursor.insertAfter("secondaryTS", ks.getSecondaryTS());
            }


            // An empty or missing store password is flagged as nullKSPassword true, and no handle
            // is added. Otherwise the permanent handle for the store name is added as well.
            if (ks.getPassword() == null || ks.getPassword().length() == 0) {
                ksDocCursor.insertAfter("nullKSPassword", "true");
            } else {
                ksDocCursor.insertAfter("handle", isKeyStore ? ISKeyStoresHelper.getKeystorePasswordHandle(tsConfig.getName())
                        : ISKeyStoresHelper.getTruststorePasswordHandle(tsConfig.getName()));
                ksDocCursor.insertAfter("nullKSPassword", "false");
            }
            // A store counts as loaded only when it has no error message and has a KeyStore
            // object. Otherwise errorMessage, possibly null, and isLoaded false are added.
            if (ks.getErrorMessage() != null || ks.getKeyStore() == null) {
                ksDocCursor.insertAfter("errorMessage", ks.getErrorMessage());
                ksDocCursor.insertAfter("isLoaded", "false");
            } else {
                ksDocCursor.insertAfter("isLoaded", "true");
            }
            if (isKeyStore) {
                ksDocCursor.insertAfter("isHsm", ks.isHsm());
                // If configuredKeyAliases is empty for a keystore, retrieve it
                // from an already existing keystore
                String[] configuredKeyAliases = null;
                List<String> nonConfiguredKeyAliases = new LinkedList<>();
                List<String> certAliases = new LinkedList<>();
                List<String> allAliases = new LinkedList<>();
                KeyStoreConfig ksConfig = (KeyStoreConfig) tsConfig;
                configuredKeyAliases = ksConfig.getKeyAliasNames();
                try {
                    ISKeyStoreWrapper oldKs = null;
                    // For an existing store with no configured aliases, the wrapper cached under
                    // the lowercased name's config file is consulted, and its configured aliases
                    // are used instead.
                    if (!isNew
                            && (configuredKeyAliases == null || configuredKeyAliases.length == 0)) {
                        String keystoreConfigFileName = getKeyStoreConfigFileName(
                                ks.getPackageName(), tsConfig.getName()
                                        .toLowerCase());
                        oldKs = ksHelper.getKeyStoreWrapper(
                                keystoreConfigFileName, ks.getPackageName());
                        if (oldKs != null) {
                            configuredKeyAliases = ((KeyStoreConfig) oldKs
                                    .getConfig()).getKeyAliasNames();
                        }
                    }
                    KeyStore jks = ks.getKeyStore();
                    // If this wrapper has no KeyStore, the one from that cached wrapper is used,
                    // when such a wrapper was found.
                    if (jks == null && oldKs != null) {
                        jks = oldKs.getKeyStore();
                    }
                    if (jks != null) {
                        Enumeration<String> allAliasesAsEnums = jks.aliases();
                        while (allAliasesAsEnums.hasMoreElements()) {
                            String alias = allAliasesAsEnums.nextElement();
                            allAliases.add(alias);
                            if (alias != null) {
                                // Aliases missing from the configured list are split by entry
                                // type. Trusted-certificate entries go to certAliases, and every
                                // other entry goes to nonConfiguredKeyAliases.
                                if (!isAliasExists(alias, configuredKeyAliases)) {
                                    if (jks.isCertificateEntry(alias)) {
                                        certAliases.add(alias);
                                    } else {
                                        nonConfiguredKeyAliases.add(alias);
                                    }
                                }
                            }
                        }
                        // Drop configured key aliases that are no longer in the keystore
                        configuredKeyAliases = removeNonExistingConfiguredAliases(
                                allAliases, configuredKeyAliases);
                    }
                } catch (KeyStoreException ke) {
                    throw new ServerException(
                            ISKeyStoreBundle.class,
                            ISKeyStoreBundle.STORE_DATA_RETRIEVAL_ERROR,
                            null,
                            ke,
                            new String[] {
                                    tsConfig.getName() });
                }
                PasswordManager pm = ISKeyStoreAccessorUtil
                        .getKeystorePasswordManager(ks.getPackageName());
                // Each configured alias gets a handle made of wm.security.keystore., the store
                // name, a dot and the alias. For store abc and alias k, that is
                // wm.security.keystore.abc.k. Its nullPassword flag is true when nothing is stored
                // under the handle or the stored value is blank.
                String[] nullPKPasswds = new String[configuredKeyAliases.length];
                String[] keyAliasHandles = new String[configuredKeyAliases.length];
                for (int i = 0; i < configuredKeyAliases.length; i++) {
                    String keyAliasPasswordHandle = "wm.security.keystore."
                            + tsConfig.getName() + "." + configuredKeyAliases[i];
                    keyAliasHandles[i] = keyAliasPasswordHandle;
                    WmSecureString securePassword = pm.retrievePassword(
                            keyAliasPasswordHandle);

                    String password = null;
                    if (securePassword != null) {
                        password = securePassword.toString();
                    }
                    if (password == null || (password.trim().length() == 0)) {
                        nullPKPasswds[i] = "true";
                    } else {
                        nullPKPasswds[i] = "false";
                    }
                }
                IData[] configuredKAs = new IData[configuredKeyAliases.length];
                for (int i = 0; i < configuredKeyAliases.length; i++) {
                    IData d = IDataFactory.create();
                    IDataUtil.put(d.getCursor(), "keyAlias",
                            configuredKeyAliases[i]);
                    IDataUtil.put(d.getCursor(), "nullPassword",
                            nullPKPasswds[i]);
                    IDataUtil.put(d.getCursor(), "handle", keyAliasHandles[i]);
                    configuredKAs[i] = d;
                }
                IDataUtil.sortIDataArrayByKey(configuredKAs, "keyAlias", 0,
                        false); // Sort the configured key aliases by name
                ksDocCursor.insertAfter("configuredKeyAliases",
                        configuredKAs);
                String[] nonConfigKeyAliasesArray = nonConfiguredKeyAliases
                        .toArray(new String[0]);
                Arrays.sort(nonConfigKeyAliasesArray, 0,
                        nonConfigKeyAliasesArray.length);
                ksDocCursor.insertAfter("nonConfiguredKeyAliases",
                        nonConfigKeyAliasesArray);
                String[] certAliasesArray = certAliases.toArray(new String[0]);
                Arrays.sort(certAliasesArray, 0, certAliasesArray.length);
                // The key certficateAliases is spelled this way in every document this class
                // builds, and readers must use the same spelling.
                ksDocCursor.insertAfter("certficateAliases", certAliasesArray);
            } else {
                // For a truststore, every alias is listed as a certificate alias, sorted, without
                // checking entry types.
                String[] certAliases = ks.getAliases();
                Arrays.sort(certAliases, 0, certAliases.length);
                ksDocCursor.insertAfter("certficateAliases", certAliases);
            }

            ksDocCursor.destroy();
        } catch (Exception e) {
            // ServerExceptions thrown inside the try are also caught by this clause and rewrapped
            // as KEY_STORE_LOAD_ERROR_1. That includes STORE_DATA_RETRIEVAL_ERROR and any
            // exception from getKeyStoreConfigFileName.
            String type = isKeyStore ? "keyStore".toLowerCase()
                    : "truststore";
            Object[] args = new Object[] { type, tsConfig.getName(),
                    e.getMessage() };
            throw new ServerException(
                    ISKeyStoreBundle.class,
                    ISKeyStoreBundle.KEY_STORE_LOAD_ERROR_1, null, e, args);
        }
        return (ksDoc);
    }

    /**
     * Works in two passes. The first sets to null, in the passed array itself, each configured
     * alias missing from allAliases; the second copies the rest into a shorter array. For example,
     * [a, x, b] against [a, b, c] nulls x, counts 1 and returns [a, b]. When nothing is missing,
     * the same array is returned.
     */
    private String[] removeNonExistingConfiguredAliases(List<String> allAliases, String[] configuredKeyAliases)
    {
    	int nullCount = 0;
    	// Instead of removing non existing aliases, simply set to null
    	for (int i = 0; i < configuredKeyAliases.length; i++) {
            if (!allAliases.contains(configuredKeyAliases[i])) {
            	configuredKeyAliases[i] = null;
            	nullCount++;
            }
        }

    	if (nullCount == 0)
    		return configuredKeyAliases;

    	String[] newCongiguredAliases = new String[configuredKeyAliases.length - nullCount];
    	int j = 0;
    	for (int i = 0; i < configuredKeyAliases.length; i++) {
            if (configuredKeyAliases[i] != null) {
            	if (j < newCongiguredAliases.length)
            	{
            		newCongiguredAliases[j] = configuredKeyAliases[i];
            		j++;
            	}
            }
        }

        return newCongiguredAliases;
    }

    /**
     * Removes the configured names from the caller's list in place and returns what remains as an
     * array. For example, [a, b, c] minus [a, b] gives [c]. List.remove drops only the first
     * occurrence of each name.
     */
    private String[] removeExistingConfiguredAliases(List<String> allAliases,
            String[] configuredKeyAliases) {
        for (int i = 0; i < configuredKeyAliases.length; i++) {
            if (allAliases.contains(configuredKeyAliases[i])) {
                allAliases.remove(configuredKeyAliases[i]);
            }
        }
        if (!allAliases.isEmpty()) {
            return allAliases.toArray(new String[0]);
        }
        return new String[0];
    }

    /**
     * Linear, case-sensitive search that compares each array element with alias.
     */
    private boolean isAliasExists(String alias, String[] aliases) {
        for (int i = 0; i < aliases.length; i++) {
            if (aliases[i].equals(alias)) {
                return true;
            }
        }
        return false;
    }

    /**
     * List all truststores in an IData [] format containing all keys
     *
     * @return
     * @throws ServerException
     */
    public IData[] listTrustStoresAsIDataList() throws ServerException {
        return listTrustStoresAsIDataList(getTenantPackageName());
    }

    /**
     * List all truststores in an IData [] format containing all keys
     *
     * @return
     * @throws ServerException
     */
    public IData[] listTrustStoresAsIDataList(String packageName) throws ServerException {
        // The array is filled in list order, one document per truststore, including truststores
        // that failed to load.
        List<ISKeyStoreWrapper> tsList = listTrustStores(packageName);
        IData[] trustStores = new IData[tsList.size()];
        int count = 0;
        Iterator<ISKeyStoreWrapper> iter = tsList.iterator();
        while (iter.hasNext()) {
            ISKeyStoreWrapper ks = iter.next();
            trustStores[count++] = getStoreAsIData(ks, false, false);
        }
        return (trustStores);
    }

    /**
     * List all keystores in an IData [] format containing all keys
     *
     * @return
     * @throws ServerException
     */
    public IData[] listKeyStoresAsIDataList() throws ServerException {
        return listKeyStoresAsIDataList(getTenantPackageName());
    }

    /**
     * List all keystores in an IData [] format containing all keys
     *
     * @return
     * @throws ServerException
     */
    public IData[] listKeyStoresAsIDataList(String packageName) throws ServerException {
        List<ISKeyStoreWrapper> ksList = listKeyStores(packageName);
        IData[] keyStores = new IData[ksList.size()];
        int count = 0;
        Iterator<ISKeyStoreWrapper> iter = ksList.iterator();
        while (iter.hasNext()) {
            ISKeyStoreWrapper ks = iter.next();
            keyStores[count++] = getStoreAsIData(ks, true, false);
        }
        return (keyStores);
    }

    /**
     * List all keystore names and all their entries.
     *
     * @return
     * @throws ServerException
     */
    public IData[] listKeyStoreNamesAndAllAliases() throws ServerException {
        return listKeyStoreNamesAndAllAliases(getTenantPackageName());
    }

    /**
     * List all keystore names and all their entries.
     *
     * @return
     * @throws ServerException
     */
    public IData[] listKeyStoreNamesAndAllAliases(String packageName)
            throws ServerException {
        List<ISKeyStoreWrapper> tsList = listKeyStores(packageName);
        IData[] keyStores = new IData[tsList.size()];
        int count = 0;
        Iterator<ISKeyStoreWrapper> iter = tsList.iterator();
        while (iter.hasNext()) {
            ISKeyStoreWrapper ks = iter.next();
            // A wrapper without config still gets a document, with keyStoreName null. allAliases
            // lists every alias, key entries and certificate entries alike.
            TrustStoreConfig ksConfig = ks.getConfig();
            IData ksDoc = IDataFactory.create();
            IDataCursor ksDocCursor = ksDoc.getCursor();
            ksDocCursor.last();
            ksDocCursor.insertAfter("keyStoreName",
                    ksConfig != null ? ksConfig.getName() : null);
            ksDocCursor.insertAfter("allAliases", ks.getAliases());
            ksDocCursor.destroy();
            keyStores[count++] = ksDoc;

        }
        return (keyStores);
    }

    /**
     * List all keystore names and all private key configured entries.
     *
     * @return
     * @throws ServerException
     */
    public IData[] listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(String[] keyStoreTypes)
            throws ServerException {
        return listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(getTenantPackageName(), keyStoreTypes);
    }

    /**
     * List all keystore names and all private key configured entries.
     *
     * @return
     * @throws ServerException
     */
    public IData[] listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(
            String packageName, String[] keyStoreTypes)
            throws ServerException {
        return listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(packageName,
                keyStoreTypes, false);
    }

    /**
     * List all keystore names and all private key configured entries.
     *
     * @return
     * @throws ServerException
     */
    public IData[] listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(String[] keyStoreTypes, boolean returnHSMBasedKS)
            throws ServerException {
        return listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(getTenantPackageName(), keyStoreTypes, returnHSMBasedKS);
    }

    /**
     * List all keystore names and all private key configured entries.
     *
     * @param packageName
     * @param keyStoreTypes if null, doesn't filter type otherwise return only keystores matching the type.
     * @param returnHSMBasedKS
     *            : By default HSM based keystores are not returned in
     *            the list.
     * @return
     * @throws ServerException
     */
    public IData[] listKeyStoreNamesAndAllConfiguredPrivateKeyAliases(String packageName, String[] keyStoreTypes, boolean returnHSMBasedKS)
            throws ServerException {
        List<ISKeyStoreWrapper> tsList = listKeyStores(packageName);
        List<IData> keyStores = new LinkedList<>();
        Iterator<ISKeyStoreWrapper> iter = tsList.iterator();
        while (iter.hasNext()) {
            ISKeyStoreWrapper ks = iter.next();
            // The condition reduces to isHsm and not returnHSMBasedKS. HSM keystores are skipped
            // unless the caller asked for them, and non-HSM keystores are never skipped by this
            // test.
            if (ks.isHsm() && (!ks.isHsm() || !returnHSMBasedKS)) {
                // As these are HSM based keystores. Do not add to the list.
                continue;
            }
            // Stores with an error message or without config are left out entirely.
            if (ks.getErrorMessage() != null) {
                continue;
            }

            KeyStoreConfig ksConfig = (KeyStoreConfig) ks.getConfig();
            if (ksConfig == null) {
                continue;
            }

            String keyStoreType = ksConfig.getType();
            // A null or empty type list means no filtering. Otherwise, a store with no type, or
            // with a type not in the list, is skipped.
            if (keyStoreTypes != null && keyStoreTypes.length != 0 && (keyStoreType == null || !containsKeyStoreType(keyStoreTypes, keyStoreType))) {
                continue;
            }

            IData ksDoc = IDataFactory.create();
            IDataCursor ksDocCursor = ksDoc.getCursor();
            ksDocCursor.last();
            ksDocCursor.insertAfter("keyStoreName", ksConfig.getName());
            String[] configKeyAliases = (ksConfig).getKeyAliasNames();
            // The configured alias array is sorted in place before it is added to the document.
            Arrays.sort(configKeyAliases, 0, configKeyAliases.length);
            ksDocCursor.insertAfter("keyAliases", configKeyAliases);
            ksDocCursor.destroy();

            keyStores.add(ksDoc);

        }
        return (keyStores.toArray(new IData[0]));
    }

    private boolean containsKeyStoreType(String[] keyStoreTypes, String keyStoreType) {
        for (String ksType : keyStoreTypes) {
            // Both sides are trimmed and compared ignoring case, so the filter entry " jks"
            // matches a store of type JKS.
            if (ksType.trim().equalsIgnoreCase(keyStoreType.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * List all keystore names and all private key entries.
     *
     * @return
     * @throws ServerException
     */
    public IData[] listKeyStoreNamesAndAllPrivateKeyAliases()
            throws ServerException {
        return listKeyStoreNamesAndAllPrivateKeyAliases(getTenantPackageName());
    }

    /**
     * List all keystore names and all private key entries.
     *
     * @return
     * @throws ServerException
     */
    public IData[] listKeyStoreNamesAndAllPrivateKeyAliases(String packageName)
            throws ServerException {
        List<ISKeyStoreWrapper> tsList = listKeyStores(packageName);
        // The array is sized before filtering, so each store skipped for lacking config leaves a
        // null slot at the end of the result.
        IData[] keyStores = new IData[tsList.size()];
        int count = 0;
        Iterator<ISKeyStoreWrapper> iter = tsList.iterator();
        while (iter.hasNext()) {
            ISKeyStoreWrapper ks = iter.next();
            TrustStoreConfig ksConfig = ks.getConfig();
            if (ksConfig == null) {
                continue;
            }
            IData ksDoc = IDataFactory.create();
            IDataCursor ksDocCursor = ksDoc.getCursor();
            ksDocCursor.last();
            ksDocCursor.insertAfter("keyStoreName", ksConfig.getName());

            String[] allAliases = ks.getAliases();
            KeyStore jks = ks.getKeyStore();
            List<String> pkAliases = new LinkedList<>();
            for (int i = 0; i < allAliases.length; i++) {
                try {
                    // Only key entries are listed, configured or not. A KeyStoreException on any
                    // alias aborts the whole listing.
                    if (jks.isKeyEntry(allAliases[i])) {
                        pkAliases.add(allAliases[i]);
                    }
                } catch (KeyStoreException ke) {
                    throw new ServerException(
                            ISKeyStoreBundle.class,
                            ISKeyStoreBundle.STORE_DATA_RETRIEVAL_ERROR,
                            null,
                            ke,
                            new String[] {
                                    ksConfig.getName() });
                }
            }

            ksDocCursor.insertAfter("keyAliases", pkAliases.toArray(new String[0]));
            ksDocCursor.destroy();
            keyStores[count++] = ksDoc;
        }
        return (keyStores);
    }

    /**
     * Return the key certificate entry names of the keystores.
     *
     * @return
     * @throws ServerException
     */
    public IData[] listKeyStoreNamesAndCertificateAliases() throws ServerException {
        return listKeyStoreNamesAndCertificateAliases(getTenantPackageName());
    }

    /**
     * Return the key certificate entry names of the keystores.
     *
     * @return
     * @throws ServerException
     */
    public IData[] listKeyStoreNamesAndCertificateAliases(String packageName) throws ServerException {
        List<ISKeyStoreWrapper> tsList = listKeyStores(packageName);
        IData[] keyStores = new IData[tsList.size()];
        int count = 0;
        Iterator<ISKeyStoreWrapper> iter = tsList.iterator();
        while (iter.hasNext()) {
            ISKeyStoreWrapper ks = iter.next();
            TrustStoreConfig ksConfig = ks.getConfig();
            if (ksConfig == null) {
                continue;
            }
            IData ksDoc = IDataFactory.create();
            IDataCursor ksDocCursor = ksDoc.getCursor();
            ksDocCursor.last();
            ksDocCursor.insertAfter("keyStoreName", ksConfig.getName());
            String[] allAliases = ks.getAliases();
            KeyStore jks = ks.getKeyStore();
            List<String> certAliases = new LinkedList<>();
            for (int i = 0; i < allAliases.length; i++) {
                try {
                    // Only trusted-certificate entries are listed; key entries are left out.
                    if (jks.isCertificateEntry(allAliases[i])) {
                        certAliases.add(allAliases[i]);
                    }
                } catch (KeyStoreException ke) {
                    throw new ServerException(
                            ISKeyStoreBundle.class,
                            ISKeyStoreBundle.STORE_DATA_RETRIEVAL_ERROR,
                            null,
                            ke,
                            new String[] {
                                    ksConfig.getName() });
                }
            }
            ksDocCursor.insertAfter("certficateAliases", certAliases.toArray(new String[0]));
            ksDocCursor.destroy();
            keyStores[count++] = ksDoc;
        }
        return (keyStores);
    }

    /**
     * Return the trusted certificate entry names of the truststores in an
     * IData.
     *
     * @return
     * @throws ServerException
     */
    public IData[] listTrustStoreNamesAndCertificateAliases()
            throws ServerException {
        return listTrustStoreNamesAndCertificateAliases(getTenantPackageName());
    }

    /**
     * Return the trusted certificate entry names of the truststores in an
     * IData.
     *
     * @return
     * @throws ServerException
     */
    public IData[] listTrustStoreNamesAndCertificateAliases(String packageName)
            throws ServerException {
        List<ISKeyStoreWrapper> tsList = listTrustStores(packageName);
        // As in the keystore listings, the array is sized before stores without config are
        // skipped, so skipped stores leave trailing null slots.
        IData[] trustStores = new IData[tsList.size()];
        int count = 0;
        Iterator<ISKeyStoreWrapper> iter = tsList.iterator();
        while (iter.hasNext()) {
            ISKeyStoreWrapper ks = iter.next();
            TrustStoreConfig tsConfig = ks.getConfig();
            if (tsConfig == null) {
                continue;
            }
            IData ksDoc = IDataFactory.create();
            IDataCursor tsDocCursor = ksDoc.getCursor();
            tsDocCursor.last();
            tsDocCursor.insertAfter("keyStoreName", tsConfig.getName());
            String[] allAliases = ks.getAliases();
            KeyStore jks = ks.getKeyStore();
            List<String> certAliases = new LinkedList<>();
            for (int i = 0; i < allAliases.length; i++) {
                try {
                    if (jks.isCertificateEntry(allAliases[i])) {
                        certAliases.add(allAliases[i]);
                    }
                } catch (KeyStoreException ke) {
                    throw new ServerException(
                            ISKeyStoreBundle.class,
                            ISKeyStoreBundle.STORE_DATA_RETRIEVAL_ERROR,
                            null,
                            ke,
                            new String[] {
                                    tsConfig.getName() });
                }
            }
            tsDocCursor.insertAfter("certficateAliases", certAliases.toArray(new String[0]));
            tsDocCursor.destroy();
            trustStores[count++] = ksDoc;
        }
        return (trustStores);
    }

    /**
     * Reload the keystore into memory from the config and the keystore files
     * from the disk.
     *
     * @param storeName
     * @param isKeystore
     * @param suppressPasswordWarnings
     * @throws ServerException
     */
    public void refreshStore(String storeName, boolean isKeystore, boolean suppressPasswordWarnings) throws ServerException {
        refreshStore(getTenantPackageName(), storeName, isKeystore, suppressPasswordWarnings);
    }

    /**
     * Reload the keystore into memory from the config and the keystore files
     * from the disk.
     *
     * @param storeName
     * @param isKeystore
     * @param suppressPasswordWarnings
     * @throws ServerException
     */
    public void refreshStore(String packageName, String storeName,
            boolean isKeystore, boolean suppressPasswordWarnings)
            throws ServerException {
        String configFileName = null;
        if (isKeystore) {
            configFileName = getKeyStoreConfigFileName(packageName, storeName);
        } else {
            configFileName = getTrustStoreConfigFileName(packageName, storeName);
        }
        // Reloads the store from its config file on disk. A null wrapper, or one without config,
        // is reported as a refresh error that carries only the store name.
        ISKeyStoreWrapper ks = ksHelper.reload(new File(configFileName), packageName);
        if (ks != null) {
            // A store that reloaded with an error message is reported with the keystore or
            // truststore refresh error and that message, and its listeners are not notified.
            if (ks.getErrorMessage() != null) {
                throw isKeystore ? new ServerException(
                        ISKeyStoreBundle.class,
                        ISKeyStoreBundle.KEY_STORE_REFRESH_ERROR, null,
                        new String[] { storeName, ks.getErrorMessage() })
                        : new ServerException(
                        ISKeyStoreBundle.class,
                        ISKeyStoreBundle.TRUST_STORE_REFRESH_ERROR,
                        null, new String[] { storeName,
                        ks.getErrorMessage() });
            }
            TrustStoreConfig config = ks.getConfig();
            if (config != null) {
                String ksName = config.getName();
                // Removing stale keyaliases from the password store
                if (config instanceof KeyStoreConfig) {
                    KeyStoreConfig ksCfg = (KeyStoreConfig) config;
                    String keyStorePasswordHandle = ksCfg.getPasswordHandle();
                    // Unlike _createKeyStore, the warnings below are thrown before the listeners
                    // are notified, so a refresh that ends in a warning never reaches them.
                    // suppressPasswordWarnings silences only the no-alias warning.
                    String[] configuredKeyAliases = ksCfg.getKeyAliasNames();
                    // Warning message is not required if the property
                    // is set to true for that alias
                    if ((configuredKeyAliases == null || configuredKeyAliases.length <= 0)
                            && !suppressPasswordWarnings) {
                        throw new ServerException(
                                getString(
                                        KEYSTORE_BUNDLE,
                                        ISKeyStoreBundle.KEY_STORE_REFRESHED_1,
                                        new String[] { ksName }));
                    }
                    // Check to see if all key aliases are configured.
                    KeyStore jks = ks.getKeyStore();
                    List<String> allKeyAliases = new LinkedList<>();
                    try {
                        String[] allAliases = ks.getAliases();
                        for (int i = 0; i < allAliases.length; i++) {
                            if (jks.isKeyEntry(allAliases[i])) {
                                allKeyAliases.add(allAliases[i]);
                            }
                        }
                    } catch (KeyStoreException e) {
                        // do nothing
                    }

                    String[] allKeyAliasesAsArray = allKeyAliases.toArray(new String[0]);
                    List<String> staleKeyAliases = new LinkedList<>();
                    // Here the stale check uses the aliases configured now, not an earlier
                    // configuration. Each configured alias that is no longer a key entry has its
                    // password, under the store handle plus a dot and the alias, removed before
                    // the warning is thrown.
                    if (configuredKeyAliases != null) {
                        PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(packageName);
                        for (int i = 0; i < configuredKeyAliases.length; i++) {
                            if (!isAliasExists(configuredKeyAliases[i],
                                    allKeyAliasesAsArray)) {
                                staleKeyAliases
                                        .add(configuredKeyAliases[i]);
                                pm.removePassword(keyStorePasswordHandle
                                        + "." + configuredKeyAliases[i]);
                            }
                        }
                    }
                    if (!(staleKeyAliases.isEmpty())) {
                        throw new ServerException(getString(KEYSTORE_BUNDLE,
                                ISKeyStoreBundle.KEY_STORE_REFRESHED_4,
                                new String[] { ksName, Arrays.toString(staleKeyAliases.toArray(new String[0])) }));
                    } else if (configuredKeyAliases != null
                            && configuredKeyAliases.length < allKeyAliases.size()) {
                        String[] nonConfiguredKeyAliases = removeExistingConfiguredAliases(
                                allKeyAliases, configuredKeyAliases);
                        throw new ServerException(getString(KEYSTORE_BUNDLE,
                                ISKeyStoreBundle.KEY_STORE_REFRESHED_3,
                                new String[] {
                                        ksName,
                                        Arrays.toString(nonConfiguredKeyAliases) }));
                    }

                }

                // Reached only when no warning was thrown. Listeners are looked up by the
                // storeName the caller passed, not by the name in the reloaded config.
                if (isKeystore) {
                    notifyKeystoreListeners(storeName);
                } else {
                    notifyTruststoreListeners(storeName);
                }

            } else {
                throw isKeystore ? new ServerException(
                        ISKeyStoreBundle.class,
                        ISKeyStoreBundle.KEY_STORE_REFRESH_ERROR_1, "",
                        storeName) : new ServerException(
                        ISKeyStoreBundle.class,
                        ISKeyStoreBundle.TRUST_STORE_REFRESH_ERROR_1, "",
                        storeName);
            }
        } else {
            throw isKeystore ? new ServerException(
                    ISKeyStoreBundle.class,
                    ISKeyStoreBundle.KEY_STORE_REFRESH_ERROR_1, "", storeName)
                    : new ServerException(
                    ISKeyStoreBundle.class,
                    ISKeyStoreBundle.TRUST_STORE_REFRESH_ERROR_1, "",
                    storeName);
        }

    }

    /**
     * Edits a keystore based on the IData document received
     *
     * @param data
     *            - The IData document should contain the following keys -
     *            keyStoreName - Alias to the keystore/truststore to be edited
     *            keyStoreDescription - Can be used for description
     *            keyStoreType - Type of the keystore. keyStoreProvider - should
     *            be defaulted to SUN keyStoreLocation - Location of the
     *            keystore keyStorePasswordChanged - Does the user want to
     *            change keystore password. keyStorePassword - The password
     *            keyAliasesAndKeyPasswords - Holds keyAlises and keyPasswords
     *            (keyAliases=<null if empty/aliases values>,
     *            keyPasswords=<null if empty/passwords values>)
     * @throws ServerException
     */
    public void editKeyStore(IData data) throws ServerException {
        _createStore(data, true);
    }

    /**
     * Edits a truststore based on the IData document received
     *
     * @param data
     *            - The IData document should contain the following keys -
     *            keyStoreName - Alias to the keystore/truststore to be edited
     *            keyStoreDescription - Can be used for description
     *            keyStoreType - Type of the keystore. keyStoreProvider - should
     *            be defaulted to SUN keyStoreLocation - Location of the
     *            keystore keyStorePasswordChanged - Does the user want to
     *            change keystore password. keyStorePassword - The password
     *            keyAliasesAndKeyPasswords - Holds keyAlises and keyPasswords
     *            (keyAliases=<null if empty/aliases values>,
     *            keyPasswords=<null if empty/passwords values>)
     * @throws ServerException
     */
    public void editTrustStore(IData data) throws ServerException {
        _createStore(data, false);
    }

    /**
     * Deletes a keystore based on the keystore alias.
     *
     * @param ksName
     * @throws ServerException
     */
    public void deleteKeyStore(String ksName) throws ServerException {
        _deleteStore(getTenantPackageName(), ksName, true, false);
    }

    /**
     * Deletes a keystore based on the keystore alias.
     *
     * @param packageName
     * @param ksName
     * @throws ServerException
     */
    public void deleteKeyStore(String packageName, String ksName) throws ServerException {
        _deleteStore(packageName, ksName, true, false);
    }

    /**
     * Deletes a keystore based on the keystore alias. Optionally delete
     * associated store/config files.
     *
     * @param packageName
     * @param ksName
     * @param deleteFiles
     * @throws ServerException
     */
    public void deleteKeyStore(String packageName, String ksName, boolean deleteFiles) throws ServerException {
        _deleteStore(packageName, ksName, true, deleteFiles);
    }

    /**
     * Deletes a truststore based on the truststore alias.
     *
     * @param ksName
     * @throws ServerException
     */
    public void deleteTrustStore(String ksName) throws ServerException {
        _deleteStore(getTenantPackageName(), ksName, false, false);
    }

    /**
     * Deletes a truststore based on the truststore alias.
     *
     * @param packageName
     * @param ksName
     * @throws ServerException
     */
    public void deleteTrustStore(String packageName, String ksName) throws ServerException {
        _deleteStore(packageName, ksName, false, false);
    }

    /**
     * Deletes a truststore based on the truststore alias. Optionally delete
     * associated store/config files.
     *
     * @param packageName
     * @param ksName
     * @param deleteFiles
     * @throws ServerException
     */
    public void deleteTrustStore(String packageName, String ksName, boolean deleteFiles) throws ServerException {
        _deleteStore(packageName, ksName, false, deleteFiles);
    }

    private void _deleteStore(String packageName, String ksName, boolean isKeyStore, boolean deleteFiles) throws ServerException {
        // A null or blank name returns silently, without any exception.
        if (ksName != null && !ksName.trim().equals("")) {
            try {
                // check store in config
                String configFileName = null;
                if (isKeyStore) {
                    configFileName = getKeyStoreConfigFileName(packageName, ksName);
                } else {
                    configFileName = getTrustStoreConfigFileName(packageName, ksName);
                }
                // The config file is loaded to learn which handles and locations to remove. A
                // missing config leads to the delete error below.
                ISKeyStoreWrapper ks = ksHelper.load(new File(configFileName), packageName);
                // delete the password
                PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(packageName);
                if (isKeyStore) {
                    if (ks == null || ks.getConfig() == null) {
                        throw new ServerException(ISKeyStoreBundle.class,
                                ISKeyStoreBundle.KEY_STORE_DELETE_ERROR,
                                null, new String[] { ksName });
                    }
                    KeyStoreConfig ksConfig = (KeyStoreConfig) ks.getConfig();
                    // remove password of the keystore
                    pm.removePassword(ksConfig.getPasswordHandle());

                    String[] keyAliases = ksConfig.getKeyAliasNames();
                    // remove keystore aliases passwords if there are any
                    for (String alias : keyAliases) {
                        // For each configured alias, its own handle is looked up in the config and
                        // the password under it is removed.
                        String keyHandle = ksConfig.lookupAliasHandle(alias);
                        pm.removePassword(keyHandle);
                    }
                    ksHelper.deleteKeyStore(packageName, configFileName);
                } else {
                    if (ks == null || ks.getConfig() == null) {
                        throw new ServerException(
                                ISKeyStoreBundle.class,
                                ISKeyStoreBundle.TRUST_STORE_DELETE_ERROR,
                                null, new String[] { ksName });
                    }
                    TrustStoreConfig tsConfig = (TrustStoreConfig) ks.getConfig();

                    // A truststore used as secondary truststore by another
                    // truststore can not be deleted
                    Collection<ISKeyStoreWrapper> isKeyStoreWrappers = ksHelper.listTrustStores();
                    // The check walks the server-wide truststores from ksHelper.listTrustStores(),
                    // not the package's own. A truststore named as another's secondary truststore
                    // aborts the delete before anything is removed.
                    for (ISKeyStoreWrapper ts : isKeyStoreWrappers) {
                        if (ksName.equals(ts.getName())) {
                            // the truststore being deleted itself
                        } else {
                            if (ksName.equals(ts.getSecondaryTS())) {
                                throw new ServerException(
                                        ISKeyStoreBundle.class,
                                        ISKeyStoreBundle.TRUST_DELETE_ERROR_USED_AS_SECONDARY,
                                        null, new String[] { ksName,
                                        ts.getName() });
                            }
                        }
                    }

                    // remove password of the truststore
                    pm.removePassword(tsConfig.getPasswordHandle());
                    ksHelper.deleteTrustStore(packageName, configFileName);
                }

                // Deleting a keystore also deletes the key passwords
                // associated to it.
                if (isKeyStore) {
                    // Alias passwords are removed a second time here, in the form store handle
                    // plus a dot and the alias, which matches how _createKeyStore and refreshStore
                    // build them.
                    KeyStoreConfig ksCfg = (KeyStoreConfig) ks.getConfig();
                    String keyStorePasswordHandle = ksCfg.getPasswordHandle();
                    String[] configuredKeyAliases = ksCfg.getKeyAliasNames();
                    if (configuredKeyAliases != null) {
                        for (int i = 0; i < configuredKeyAliases.length; i++) {
                            pm.removePassword(keyStorePasswordHandle + "."
                                    + configuredKeyAliases[i]);
                        }
                    }
                }

                // delete the config xml
                if (!(new File(configFileName).delete())) {
                    // By this point the passwords are removed and the helper's delete has run, so
                    // a failed file delete leaves only the files behind. The keystore delete
                    // message is used for truststores too.
                    throw new ServerException(ISKeyStoreBundle.class,
                            ISKeyStoreBundle.KEY_STORE_DELETE_ERROR, null, null,
                            new String[] { ksName });
                }
                // delete the keystore if the flag is true
                if (deleteFiles) {
                    // With deleteFiles, the store file named by the config location is removed as
                    // well; without it, the store file stays on disk.
                    if (!(new File(ks.getConfig().getLocation()).delete())) {
                        throw new ServerException(ISKeyStoreBundle.class,
                                ISKeyStoreBundle.KEY_STORE_DELETE_ERROR, null, null,
                                new String[] { ksName });
                    }
                }
            } catch (ServerException se) {
                // ServerExceptions pass through unchanged. Anything else is wrapped in the
                // keystore or truststore delete error.
                throw se;
            } catch (Throwable t) {
                if (isKeyStore) {
                    throw new ServerException(ISKeyStoreBundle.class,
                            ISKeyStoreBundle.KEY_STORE_DELETE_ERROR, null, t,
                            new String[] { ksName });
                } else {
                    throw new ServerException(ISKeyStoreBundle.class,
                            ISKeyStoreBundle.TRUST_STORE_DELETE_ERROR, null, t,
                            new String[] { ksName });
                }
            }
        }
    }

    /**
     * obtain the ACL of a store from the name
     *
     * @param storeAlias
     * @param isKeyStore
     * @return
     * @throws ServerException
     */
    public String getStoreAcl(String storeAlias, boolean isKeyStore) throws ServerException {
        return getStoreAcl(getTenantPackageName(), storeAlias, isKeyStore);
    }

    /**
     * obtain the ACL of a store from the name
     *
     * @param storeAlias
     * @param isKeyStore
     * @return
     * @throws ServerException
     */
    public String getStoreAcl(String packageName, String storeAlias, boolean isKeyStore) throws ServerException {
        String configFileName = null;
        if (isKeyStore) {
            configFileName = getKeyStoreConfigFileName(packageName, storeAlias);
        } else {
            configFileName = getTrustStoreConfigFileName(packageName, storeAlias);
        }
        // Like getProviderName, isHsm and getKeyStoreType, this calls ksHelper.load with the
        // config file on every request, not the cached-wrapper lookup that getKeyStore uses.
        ISKeyStoreWrapper ks = ksHelper.load(new File(configFileName), packageName);
        if (ks != null) {
            return ks.getAcl();
        }
        throw new ServerException("Error:Can't retrieve the ACL");
    }

    /**
     * Obtain the provider name for a store.
     *
     * @param storeAlias
     * @param isKeyStore
     * @return
     * @throws ServerException
     */
    public String getProviderName(String storeAlias, boolean isKeyStore) throws ServerException {
        return getProviderName(getTenantPackageName(), storeAlias, isKeyStore);
    }

    /**
     * Obtain the provider name for a store.
     *
     * @param storeAlias
     * @param isKeyStore
     * @return
     * @throws ServerException
     */
    public String getProviderName(String packageName, String storeAlias, boolean isKeyStore) throws ServerException {
        String configFileName = null;
        if (isKeyStore) {
            configFileName = getKeyStoreConfigFileName(packageName, storeAlias);
        } else {
            configFileName = getTrustStoreConfigFileName(packageName, storeAlias);
        }
        ISKeyStoreWrapper ks = ksHelper.load(new File(configFileName), packageName);
        if (ks != null) {
            return ks.getProviderName();
        } else if (isKeyStore) {
            throw new ServerException(ISKeyStoreBundle.class,
                    ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null,
                    new String[] { storeAlias });
        } else {
            throw new ServerException(ISKeyStoreBundle.class,
                    ISKeyStoreBundle.TRUST_STORE_NOT_FOUND, null,
                    new String[] { storeAlias });
        }
    }

    /**
     * Function is used to determine if the KeyStore corresponds to a
     * HSM card.
     *
     * @param keyStoreAlias
     * @return
     * @throws ServerException
     */
    public boolean isHsm(String keyStoreAlias) throws ServerException {
        return isHsm(getTenantPackageName(), keyStoreAlias);
    }

    /**
     * Function is used to determine if the KeyStore corresponds to a
     * HSM card.
     *
     * @param packageName
     * @param keyStoreAlias
     * @return
     * @throws ServerException
     */
    public boolean isHsm(String packageName, String keyStoreAlias)
            throws ServerException {
        ISKeyStoreWrapper ks = ksHelper.load(new File(getKeyStoreConfigFileName(packageName, keyStoreAlias)), packageName);
        if (ks != null) {
            return ks.isHsm();
        }
        throw new ServerException(ISKeyStoreBundle.class,
                ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null,
                new String[] { keyStoreAlias });
    }

    public static String getString(ResourceBundle bundle, String key, Object[] params) {
        // Falls back to the key itself when there is no bundle, the key is missing, or formatting
        // fails. With null params the raw message is returned, so its placeholders stay
        // unexpanded.
        try {
            if (bundle == null) {
                return key;
            }
            String msg = null;
            try {
                msg = bundle.getString(key);
            } catch (MissingResourceException mre) {
                return key;
            }
            if (msg == null) {
                return key;
            }
            if (params == null) {
                return msg;
            }
            // MessageFormat fills {0}, {1} and so on from params. For example, the pattern Store
            // {0} failed with params [abc] gives Store abc failed.
            MessageFormat mf = new MessageFormat(msg);
            mf.applyPattern(msg);
            return mf.format(params);
        } catch (Exception e) {
            return key;
        }
    }

    public ISKeyStoreWrapper loadKeyStore(IData data) {
        return _loadStore(data, true);
    }

    public ISKeyStoreWrapper loadTrustStore(IData data) {
        return _loadStore(data, false);
    }

    private void addKeyAliasesToKeyStoreConfig(IData data,
            KeyStoreConfig ksCfg) {
        IDataCursor idc = data.getCursor();
        String packageName = null;
        // The package, and with it the password manager, follows the same isInIlive rule as
        // _createStore.
        if(isInIlive()) {
            packageName = IDataUtil.getString(idc, "iLiveTenantPackage");
        }
        PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(packageName);
        Map<String, String> keyAliasesAndPwdHandles = new HashMap<>();
        // Expects a nested document with parallel keyAliases and keyPasswords arrays and an
        // optional unchangedKeyAliases array.
        if (idc.first("keyAliasesAndKeyPasswords")) {
            IData aliasesAndPasswords = (IData) idc.getValue();
            if (aliasesAndPasswords != null) {
                IDataCursor c = aliasesAndPasswords.getCursor();
                String[] keyAliases = null;
                if (c.first("keyAliases")) {
                    keyAliases = (String[]) c.getValue();
                }
                String[] keyPasswords = null;
                if (c.first("keyPasswords")) {
                    keyPasswords = (String[]) c.getValue();
                }
                String keyStorePasswordHandle = ksCfg.getPasswordHandle();
                // The two arrays must have equal length; otherwise no new password is stored or
                // removed. Null alias entries are skipped.
                if (keyAliases != null && keyPasswords != null
                        && keyAliases.length == keyPasswords.length) {
                    for (int i = 0; i < keyAliases.length; i++) {
                        if (keyAliases[i] != null) {
                            // The handle is the config's password handle plus a dot and the alias,
                            // so handle H and alias ssl give H.ssl. In _loadStore the config
                            // carries the temporary handle whenever a new password was given, so
                            // alias handles there get that prefix.
                            String aliasPasswordHandle = keyStorePasswordHandle
                                    + "." + keyAliases[i];
                            // A null password removes the stored one and keeps the alias out of
                            // the config.
                            if (keyPasswords[i] == null) {
                                pm.removePassword(aliasPasswordHandle);
                            } else {
                                pm.storePassword(aliasPasswordHandle,
                                        new WmSecureString(keyPasswords[i]));

                                keyAliasesAndPwdHandles.put(keyAliases[i],
                                        aliasPasswordHandle);
                            }
                        }
                    }

                }
                String[] unchangedKeyAliases = null;
                if (c.first("unchangedKeyAliases")) {
                    unchangedKeyAliases = (String[]) c.getValue();
                }
                // Unchanged aliases are added to the config with their handles, and no password is
                // stored or removed for them.
                if (unchangedKeyAliases != null) {
                    for (int i = 0; i < unchangedKeyAliases.length; i++) {
                        String aliasPasswordHandle = keyStorePasswordHandle
                                + "." + unchangedKeyAliases[i];
                        keyAliasesAndPwdHandles.put(unchangedKeyAliases[i],
                                aliasPasswordHandle);
                    }
                }
                c.destroy();

            }
            // The map is a HashMap, so aliases reach addAliasHandle in no particular order. An
            // alias given both as changed and as unchanged appears only once.
            if (!keyAliasesAndPwdHandles.isEmpty()) {
                Set<Map.Entry<String, String>> set = keyAliasesAndPwdHandles
                        .entrySet();

                Iterator<Map.Entry<String, String>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    String keyAlias = next.getKey();
                    String pwdHandle = next.getValue();
                    ksCfg.addAliasHandle(keyAlias, pwdHandle);
                }
            }

        }
    }

    /**
     * Builds and loads a store from request values without the validation, body write or listener
     * steps of _createStore, and returns the helper's wrapper.
     */
    private ISKeyStoreWrapper _loadStore(IData data, boolean isKeyStore) {
        IDataCursor idc = data.getCursor();
        String ksName = null;
        if (idc.first("keyStoreName")) {
            ksName = (String) idc.getValue();
        }

        // Without keyStoreName nothing is loaded and null is returned.
        if (ksName == null)
            return null;

        String ksDescription = null;
        if (idc.first("keyStoreDescription")) {
            ksDescription = (String) idc.getValue();
        }

        String ksType = null;
        if (idc.first("keyStoreType")) {
            ksType = (String) idc.getValue();
        }

        String ksProvider = null;
        if (idc.first("keyStoreProvider")) {
            ksProvider = (String) idc.getValue();
        }

        String ksLocation = null;
        if (idc.first("keyStoreLocation")) {
            ksLocation = (String) idc.getValue();
            ksLocation = ksLocation.trim();
        }

        String packageName = null;
        if (isInIlive() && idc.first("iLiveTenantPackage")) {
            packageName = (String) idc.getValue();
        }

        String isKeyStorePasswdChanged = STRING_FALSE;
        if (idc.first("keyStorePasswordChanged")) {
            isKeyStorePasswdChanged = (String) idc.getValue();
        }

        String acl = "Internal";
        if (idc.first("acl")) {
            acl = (String) idc.getValue();
        }

        String secondaryTS = null;
        if (idc.first("secondaryTS")) {
            secondaryTS = (String) idc.getValue();
        }

        String ksPassword = null;
        // if keystore password is changed store the new one from idata
        // under a temporary handle
        PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(packageName);

        String keyStorePasswordHandle = isKeyStore ? ISKeyStoresHelper.getKeystorePasswordHandle(ksName)
                : ISKeyStoresHelper.getTruststorePasswordHandle(ksName);

        ISKeyStoreWrapper ks = null;
        try {
            // The config switches to the temporary handle only when keyStorePasswordChanged is
            // true, ignoring case, and a keyStorePassword is present. The password is stored under
            // that handle, and the time is recorded for cleanUpTempPasswordHandleQueue.
            if ("true".equalsIgnoreCase(isKeyStorePasswdChanged) && idc.first("keyStorePassword")) {
                ksPassword = (String) idc.getValue();
                if (ksPassword != null) {
                    keyStorePasswordHandle = isKeyStore ? "wm.security.keystore." + TEMP_PASSWORD_INFIX + ksName
                            : "wm.security.truststore." + TEMP_PASSWORD_INFIX + ksName;
                    pm.storePassword(keyStorePasswordHandle, new WmSecureString(ksPassword));
                    tempPasswordHandleQueue.put(keyStorePasswordHandle, System.currentTimeMillis());
                }
            }

            Node secConfigNode = DocHelper
                    .parse("<webm_security_store_management></webm_security_store_management>".getBytes());
            SecurityConfigParams secConfig = XmlParamsConverter.configFromXml(secConfigNode);

            String configFileName = null;
            // A failure to compute the config file name is logged, and loading continues with a
            // null file name.
            try {
                if (isKeyStore) {
                    configFileName = getKeyStoreConfigFileName(packageName, ksName);
                } else {
                    configFileName = getTrustStoreConfigFileName(packageName, ksName);
                }
            } catch (ServerException e) {
                String type = isKeyStore ? "keyStore".toLowerCase()
                        : "truststore";
                JournalLogger.logError(80, 139,
                        new Object[] { type, e.getLocalizedMessage() });
            }

            if (isKeyStore) {
                KeyStoreConfig ksCfg = new KeyStoreConfig(ksName,
                        ksLocation,
                        ksType,
                        keyStorePasswordHandle,
                        ksDescription,
                        ksProvider,
                        null,
                        null);
                // Alias passwords from the request are stored through
                // addKeyAliasesToKeyStoreConfig before loading, as in _createKeyStore.
                addKeyAliasesToKeyStoreConfig(data, ksCfg);

                boolean isHsm = false;
                if (idc.first("isHsm")) {
                    isHsm = Boolean.parseBoolean((String) idc.getValue());
                }
                secConfig.addKeyStoreConfig(ksName, ksCfg);
                // Goes through ksHelper.load rather than loadAndSave, with the config's password
                // handle possibly being the temporary one.
                ks = ksHelper.load(secConfig, configFileName, isHsm, acl, false, packageName, null);
            } else {
                TrustStoreConfig tsCfg = new TrustStoreConfig(ksName,
                        ksLocation,
                        ksType,
                        keyStorePasswordHandle,
                        ksDescription,
                        ksProvider,
                        null,
                        null);
                secConfig.addTrustStoreConfig(ksName, tsCfg);
                ks = ksHelper.load(secConfig, configFileName, false, acl, false, packageName, secondaryTS);
            }
        } finally {
            // The cursor is released even when storing the password or loading throws. Any
            // unchecked exception then reaches the caller.
            idc.destroy();
        }
        return ks;
    }

    /**
     * Retrieve the keystore type based on the keystore name
     */
    public String getKeyStoreType(String storeAlias, boolean isKeyStore)
            throws ServerException {
        return getKeyStoreType(getTenantPackageName(), storeAlias, isKeyStore);
    }

    /**
     * Retrieve the keystore type based on the keystore name
     */
    public String getKeyStoreType(String packageName, String storeAlias, boolean isKeyStore)
            throws ServerException {
        String configFileName = null;
        if (isKeyStore) {
            configFileName = getKeyStoreConfigFileName(packageName, storeAlias);
        } else {
            configFileName = getTrustStoreConfigFileName(packageName, storeAlias);
        }
        ISKeyStoreWrapper ks = ksHelper.load(new File(configFileName), packageName);

        if (ks != null) {
            return ks.getConfig().getType();
        } else {
            if (isKeyStore) {
                throw new ServerException(ISKeyStoreBundle.class,
                        ISKeyStoreBundle.KEY_STORE_NOT_FOUND, null,
                        new String[] {storeAlias });
            } else {
                throw new ServerException(ISKeyStoreBundle.class,
                        ISKeyStoreBundle.TRUST_STORE_NOT_FOUND, null,
                        new String[] { storeAlias });
            }
        }
    }

    /**
     * List the names of all keystores currently loaded in memory.
     *
     * @return
     */
    public String[] listKeyStoreNames() throws ServerException {
        return listKeyStoreNames(getTenantPackageName());
    }

    /**
     * Obtain the list of keystore names for a given package.
     *
     * @param packageName
     * @return
     * @throws ServerException
     */
    public String[] listKeyStoreNames(String packageName) throws ServerException {
        if(!loadedPkgStores.contains(packageName) ) {
            loadPackageStores(packageName);
        }

        String[] allKeyStores = getKeyStoreHelper().listKeyStoreNames(packageName);

        List<String> tempKeyStores = new LinkedList<>();
        for (String ksName : allKeyStores) {
            String keyKeyStoreConfigFileName = getKeyStoreConfigFileName(packageName, ksName);
            ISKeyStoreWrapper ks = ksHelper.getKeyStoreWrapper(keyKeyStoreConfigFileName, packageName);
            // Keystores with an error message, or with no wrapper under the computed file name,
            // are left out, as in listTrustStoreNames.
            if (ks != null && ks.getErrorMessage() == null) {
                tempKeyStores.add(ksName);
            }
        }
        return (tempKeyStores.toArray(new String[0]));
    }

    /**
     * Obtain the config file name for keystore ksName for a given package,
     * where the directory is the package's own keystore directory if a
     * package is given, otherwise the one of the IS.
     */
    public String getKeyStoreConfigFileName(String packageName, String ksName) throws ServerException {
        // Uses the same base-directory rule as getTrustStoreConfigFileName. With a package, its
        // keystore directory is created if missing; the file name itself comes from
        // ISKeyStoresHelper.
        String base = keyStoreConfigDirName;
        if (packageName != null) {
            try {
                base = getAndCreatePackageKeystoreDir(packageName).getCanonicalPath();
            } catch (IOException e) {
                // Fallback: Otherwise, just use the default config directory
            }

        }
        return base + File.separator + ISKeyStoresHelper.getKeyStoreConfigFileName(ksName);
    }

    /**
     * Getting All the aliases of a keystore
     *
     * @param packageName
     * @param ksName
     * @return
     */
    public String[] listKeyAliases(String packageName, String ksName) throws ServerException {
        String keyKeyStoreConfigFileName = getKeyStoreConfigFileName(packageName, ksName);
        ISKeyStoreWrapper ks = ksHelper.getKeyStoreWrapper(keyKeyStoreConfigFileName, packageName);

        return listKeyAliases(ks);
    }

    /**
     * Getting All the aliases of a keystore
     *
     * @return
     */
    public String[] listKeyAliases(String ksName) throws ServerException {
        return listKeyAliases(getTenantPackageName(), ksName);
    }

    /**
     * Getting All the aliases of a keystore
     *
     * @param ks
     * @return
     */
    public String[] listKeyAliases(ISKeyStoreWrapper ks) {
        // Returns the configured key aliases, not every key entry. A missing wrapper, a store with
        // an error message, or a truststore config gives an empty array.
        if ((ks != null) && (ks.getErrorMessage() == null)) {
            TrustStoreConfig cfg = ks.getConfig();

            if (cfg instanceof KeyStoreConfig) {
                return ((KeyStoreConfig) cfg).getKeyAliasNames();
            } else {
                return new String[0];
            }
        } else {
            return new String[0];
        }
    }

    /**
     * Holds listeners per truststore name. The map is synchronized and each list is a
     * CopyOnWriteArrayList, so notification iterates a snapshot, and adding or removing a listener
     * meanwhile does not raise ConcurrentModificationException.
     */
    Map<String, List<ISTruststoreListenerIf>> tsListeners = Collections.synchronizedMap(new HashMap<>());

    /**
     * Register the truststore listener for the trustStoreAlias. There can be
     * multiple listeners registered for a truststore.
     *
     * @param obj
     * @param trustStoreAlias
     */
    public void registerTruststoreListener(ISTruststoreListenerIf obj, String trustStoreAlias) {
        // Holding the map's lock makes the get-then-put one step, so two first registrations for
        // the same name end up in a single list.
        synchronized (tsListeners) {
            List<ISTruststoreListenerIf> listeners = tsListeners.get(trustStoreAlias);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                tsListeners.put(trustStoreAlias, listeners);
            }
            listeners.add(obj);
        }
    }

    /**
     * Unregister the truststore listener for the trustStoreAlias. There can be
     * multiple listeners registered for a trustStoreAlias.
     *
     * @param obj
     */
    public void unregisterTruststoreListener(ISTruststoreListenerIf obj,
            String trustStoreAlias) {
        // An emptied list stays in the map. A listener registered twice must be removed twice,
        // since remove drops one occurrence.
        List<ISTruststoreListenerIf> listeners = tsListeners.get(trustStoreAlias);
        if (listeners == null) {
            return;
        }
        listeners.remove(obj);
    }

    /**
     * Notify the truststoreListeners that truststoreAlias has been refreshed.
     *
     * @param trustStoreAlias
     * @throws ServerException
     */
    private void notifyTruststoreListeners(String trustStoreAlias) throws ServerException {
        List<ISTruststoreListenerIf> listeners = tsListeners.get(trustStoreAlias);
        if (listeners != null) {
            // Listeners are called in registration order. An exception from one stops the loop, so
            // later listeners for the same name are not called.
            for (ISTruststoreListenerIf listener : listeners) {
                listener.trustStoreRefreshed(trustStoreAlias);
            }
        }
    }

    // Listener for when the keystore has been refreshed
    Map<String, List<ISKeystoreListenerIf>> ksListeners = Collections.synchronizedMap(new HashMap<>());

    /**
     * Register the listener for the keyStoreAlias. There can be multiple
     * listeners registered for a keystore.
     *
     * @param obj
     * @param keyStoreAlias
     */
    public void registerKeystoreListener(ISKeystoreListenerIf obj, String keyStoreAlias) {
        // Same registration scheme as the truststore listeners, keyed by keystore name.
        synchronized (ksListeners) {
            List<ISKeystoreListenerIf> listeners = ksListeners.get(keyStoreAlias);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                ksListeners.put(keyStoreAlias, listeners);
            }
            listeners.add(obj);
        }
    }

    /**
     * Unregister the listener for the keyStoreAlias. There can be multiple
     * listeners registered for a keyStoreAlias.
     *
     * @param obj
     */
    public void unregisterKeystoreListener(ISKeystoreListenerIf obj, String keyStoreAlias) {
        List<ISKeystoreListenerIf> listeners = ksListeners.get(keyStoreAlias);
        if (listeners == null) {
            return;
        }
        listeners.remove(obj);
    }

    /**
     * Notify the keystoreListeners that keyStoreAlias has been refreshed.
     *
     * @param keyStoreAlias
     * @throws ServerException
     */
    private void notifyKeystoreListeners(String keyStoreAlias)
            throws ServerException {
        List<ISKeystoreListenerIf> listeners = ksListeners.get(keyStoreAlias);
        if (listeners != null) {
            for (ISKeystoreListenerIf listener : listeners) {
                listener.keyStoreRefreshed(keyStoreAlias);
            }
        }
    }

    /**
     * This method creates default keystore
     *
     * @param commonConfDir
     * @param defaultKeystorePassword
     *
     * @throws ServerException
     */
    public void createDefaultKeyStoreAlias(String commonConfDir, WmSecureString defaultKeystorePassword, Set<Map<String, String>> defaultKeystoreAliases)
            throws ServerException {
        createDefaultKeyStoreAlias(commonConfDir, defaultKeystorePassword, defaultKeystoreAliases, false);
    }

    /**
     *
     * @param commonConfDir
     * @param defaultKeystorePassword
     * @param suppressWarnings
     *            Suppress the warning if no keyAliases exists
     * @throws ServerException
     */
    public void createDefaultKeyStoreAlias(String commonConfDir, WmSecureString defaultKeystorePassword, Set<Map<String, String>> defaultKeystoreAliases, boolean suppressWarnings)
            throws ServerException {

        IDataMap map = new IDataMap();
        map.put("keyStoreName", DEFAULT_IS_KEYSTORE);
        map.put("keyStoreDescription", getString(KEYSTORE_BUNDLE,
                ISKeyStoreBundle.DEFAULT_KEYSTORE_DESCRIPTION, null));
        map.put("keyStoreType", STORE_TYPE_JKS);
        // The provider name is fixed by getProvider, and its class is resolved from the installed
        // providers.
        String provider = getProvider();
        String keystoreFile = commonConfDir + File.separator + DEFAULT_KEYSTORE_FILE;
        map.put("keyStoreProvider", provider);
        map
                .put("keyStoreProviderClass",
                        getJavaSecurityProvider(provider));
        map.put("isHsm", "false");
        map.put("keyStoreLocation", keystoreFile);
        // The password is marked changed so that _createStore stores it under the permanent
        // handle. An empty password is replaced by a built-in default.
        map.put("keyStorePasswordChanged", "true");
        map
                .put(
                        "keyStorePassword",
                        !Strings.isEmpty(defaultKeystorePassword.toString()) ? defaultKeystorePassword
                                .toString()
                                : "manage");
        // Only false, as produced by Boolean.toString, makes _createKeyStore warn when no aliases
        // are configured.
        map.put("suppressPasswordWarning", Boolean.toString(suppressWarnings));

        IData v = IDataFactory.create();
        if (defaultKeystoreAliases != null && !defaultKeystoreAliases.isEmpty()) {
            // Aliases and passwords come from two separate passes over the same set. With no
            // change between the passes, both follow the same iteration order, so index i pairs
            // each alias with its password.
            String aliases[] = defaultKeystoreAliases.stream().map(item -> item.get("alias"))
                    .collect(Collectors.toList()).toArray(new String[defaultKeystoreAliases.size()]);
            String passwords[] = defaultKeystoreAliases.stream().map(item -> item.get("password"))
                    .collect(Collectors.toList()).toArray(new String[defaultKeystoreAliases.size()]);
            IDataUtil.put(v.getCursor(), "keyAliases", aliases);
            IDataUtil.put(v.getCursor(), "keyPasswords", passwords);
        } else if (Strings.isEmpty(defaultKeystorePassword.toString())) {
            IDataUtil.put(v.getCursor(), "keyAliases", new String[] { "ssos" });
            IDataUtil.put(v.getCursor(), "keyPasswords", new String[] { "manage" });
        }
        else {
            IDataUtil.put(v.getCursor(), "keyAliases", new String[] {});
            IDataUtil.put(v.getCursor(), "keyPasswords", new String[] {});
        }

        map.put("keyAliasesAndKeyPasswords", v);

        // Any warning or failure from the create path propagates to the caller.
        _createStore(map.getIData(), true);

    }

    /**
     * This method creates default truststore
     *
     * @param commonConfDir
     * @param defaultTruststorePassword
     *
     * @throws ServerException
     */
    public void createDefaultTrustStoreAlias(String commonConfDir, WmSecureString defaultTruststorePassword)
            throws ServerException {
        createDefaultTrustStoreAlias(commonConfDir, defaultTruststorePassword, false);
    }

    /**
     * This method creates default truststore
     *
     * @param commonConfDir
     * @param defaultTruststorePassword
     * @param suppressWarnings
     * @throws ServerException
     */
    public void createDefaultTrustStoreAlias(String commonConfDir, WmSecureString defaultTruststorePassword, boolean suppressWarnings)
            throws ServerException {

        // Built like the default keystore but without an alias document. The truststore path is
        // the common config directory plus DEFAULT_TRUSTSTORE_FILE.
        IDataMap map = new IDataMap();
        map.put("keyStoreName", DEFAULT_IS_TRUSTSTORE);
        map.put("keyStoreDescription", getString(KEYSTORE_BUNDLE,
                ISKeyStoreBundle.DEFAULT_TRUSTSTORE_DESCRIPTION, null));
        map.put("keyStoreType", STORE_TYPE_JKS);
        String provider = getProvider();
        String trustStorePath = commonConfDir + File.separator
                + DEFAULT_TRUSTSTORE_FILE;
        map.put("keyStoreProvider", provider);
        map
                .put("keyStoreProviderClass",
                        getJavaSecurityProvider(provider));
        map.put("isHsm", "false");
        // Only the keystore path reads suppressPasswordWarning; _createTrustStore ignores it.
        map.put("suppressPasswordWarning", Boolean.toString(suppressWarnings));
        map.put("keyStoreLocation", trustStorePath);
        map.put("keyStorePasswordChanged", "true");
        map
                .put(
                        "keyStorePassword",
                        !Strings.isEmpty(defaultTruststorePassword.toString()) ? defaultTruststorePassword
                                .toString()
                                : "manage");
        _createStore(map.getIData(), false);

    }


    /**
     * This method creates default JVM truststore
     *
     * @throws ServerException
     */
    private void createDefaultJVMTrustStoreAlias()
            throws ServerException {

        IDataMap map = new IDataMap();
        map.put("keyStoreName", DEFAULT_JVM_TRUSTSTORE);
        map.put("keyStoreDescription", getString(KEYSTORE_BUNDLE,
                ISKeyStoreBundle.DEFAULT_JVM_TRUSTSTORE_DESCRIPTION, null));

        map.put("keyStoreType", STORE_TYPE_JKS);
        String provider = getProvider();
        // The CA file is located under java.home/lib/security.
        String jvmCa = Config.getProperty("java.home") + File.separator
                + "lib" + File.separator + "security" + File.separator + DEFAULT_JVM_TRUSTSTORE_FILE;
        Path pathAbsolute = Paths.get(jvmCa);
        JournalLogger.logDebugPlus(4, 9999,
                6, "Creating DEFAULT_JVM_TRUSTSTORE; JVM CA : " + jvmCa);

        Path pathBase = Paths.get(Config.getProperty("user.dir"));

        // relativize needs path absolute. If path is not absolute, then it throws IllegalArgumentException : "Relative path cannot be made absolute" exception
        Path trustStorePath = pathBase.relativize(pathAbsolute);
        JournalLogger.logDebugPlus(4, 9999,
                6, "Creating DEFAULT_JVM_TRUSTSTORE; trustStorePath : " +trustStorePath.toString());

        map.put("keyStoreProvider", provider);
        map.put("keyStoreProviderClass", getJavaSecurityProvider(provider));
        map.put("isHsm", "false");

        // The location is stored relative to the current working directory
        map.put("keyStoreLocation", trustStorePath.toString());
        map.put("keyStorePasswordChanged", "true");
        // The password is the fixed constant declared above, marked changed so that _createStore
        // stores it under the truststore's permanent handle.
        map.put("keyStorePassword", DEFAULT_JVM_TRUSTSTORE_PASSWORD);

        _createStore(map.getIData(), false);

    }


    /**
     * Return the security provider
     *
     * @return
     */
    private String getProvider() {
        return "SUN";
    }

    /**
     * Create the default keystore and default truststore.
     *
     * @param commonConfDir
     *            Used to store everything common for IS.
     *
     * @param defaultKeystorePassword
     *
     * @param defaultTruststorePassword
     *
     * @throws ServerException
     */
    public boolean createDefaultKeyStoreTrustStoreAliases(String commonConfDir,
            WmSecureString defaultKeystorePassword,
            WmSecureString defaultTruststorePassword, Set<Map<String, String>> defaultKeystoreAliases)
            throws ServerException {

        // The three default stores are attempted independently. A failure is logged, the partly
        // created store is deleted with its own errors ignored, and the next store is still
        // attempted. The method returns true when any of the three failed.
        boolean isError = false;
        try {
            createDefaultKeyStoreAlias(commonConfDir, defaultKeystorePassword, defaultKeystoreAliases);
        } catch (ServerException e) {
            isError = true;
            JournalLogger.logError(56, 139,
                    new Object[] { e.getLocalizedMessage() });
            try {
                deleteKeyStore(DEFAULT_IS_KEYSTORE);
            } catch (Exception e1) {
                // ignore
            }
        }
        try {

            createDefaultTrustStoreAlias(commonConfDir, defaultTruststorePassword);

        } catch (Exception e) {
            isError = true;
            JournalLogger.logError(57, 139,
                    new Object[] { e.getLocalizedMessage() });
            try {
                deleteTrustStore(DEFAULT_IS_TRUSTSTORE);
            } catch (Exception e1) {
                // ignore
            }
        }
        try {
            createDefaultJVMTrustStoreAlias();
        } catch (Exception e) {
            isError = true;
            JournalLogger.logError(75, 139,
                    new Object[] { e.getLocalizedMessage() });
            try {
                deleteTrustStore(DEFAULT_JVM_TRUSTSTORE);
            } catch (Exception e1) {
                // ignore
            }
        }
        return isError;
    }

    /**
     * identifies and removes temp password handles older than 15mins from time of creation
     *
     * @param pm
     */
    private static synchronized void cleanUpTempPasswordHandleQueue(PasswordManager pm) {
        // The isEmpty check runs before taking the map lock, as a quick exit. The sweep itself
        // holds the map's monitor, because iterating a synchronizedMap's entry set requires it.
        if (tempPasswordHandleQueue.isEmpty()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        synchronized (tempPasswordHandleQueue) {
            Iterator<Map.Entry<String, Long>> entryIt = tempPasswordHandleQueue.entrySet().iterator();

            while (entryIt.hasNext()) {
                Map.Entry<String, Long> entry = entryIt.next();

                // An entry expires once the current time passes its stored time plus 900000 ms;
                // one stored at 1,000,000 is removed by the first sweep after 1,900,000. Sweeps
                // run only from _createStore, so an expired handle stays stored until the next
                // create or edit.
                if (currentTime > (TEMP_PASSWORDHANDLE_TIME_TO_LIVE + entry.getValue().longValue())) {
                    pm.removePassword(entry.getKey());
                    entryIt.remove();
                }
            }
        }
    }

    /**
     * returns truststores which are already expired or expiring in the specified
     * number of days.
     * @param expiryWarningInDays Warn administrator about certificates before specified number of days
     * @return Map with CertificateDetail set of expired and expiring truststores.
     * @throws ServerException
     */
    public Map<String,Set<CertificateDetail>> getTruststoresOnExpiration(int expiryWarningInDays) throws ServerException {

        Map<String, Set<CertificateDetail>> truststoreMap = new HashMap<>();

        Set<CertificateDetail> expiringTruststores = new HashSet<>();
        Set<CertificateDetail> expiredTruststores = new HashSet<>();

        // Uses the tenant's truststore names, which exclude stores with an error message, so those
        // stores are not examined.
        List<String> trustStoreNames = Arrays.asList(listTrustStoreNames());

        for (String trustStoreName : trustStoreNames) {
            X509Certificate[] certs = ISKeyStoreAccessorUtil.getTrustedCertificates(trustStoreName);

            Arrays.stream(certs)
                .forEach(certificate -> {

                    // Each certificate lands in at most one set. Expired certificates go to
                    // expired; otherwise, those for which isCertificateExpiringSoon returns more
                    // than -1 go to expiring, with that value as the day count.
                    if (ISKeyStoreAccessorUtil.isCertificateExpired(certificate)) {
                        expiredTruststores.add(new CertificateDetail(certificate, trustStoreName));
                    } else {
                        int days = ISKeyStoreAccessorUtil.isCertificateExpiringSoon(certificate, expiryWarningInDays);
                        if (days > -1) {
                            expiringTruststores.add(new CertificateDetail(certificate, trustStoreName, days));
                        }
                    }

                });
        }

        // The result always has both keys, expiring and expired, and either set may be empty.
        truststoreMap.put("expiring",expiringTruststores);
        truststoreMap.put("expired", expiredTruststores);

        return truststoreMap;
    }

    /**
     * returns keystores which are already expired or expiring in the specified
     * number of days.
     * @param expiryWarningInDays Warn administrator about certificates before specified number of days
     * @return Map with CertificateDetail set of expired and expiring keystores.
     * @throws ServerException
     * @throws KeyStoreException
     */
    public Map<String,Set<CertificateDetail>> getKeystoresOnExpiration(int expiryWarningInDays)
        throws ServerException, KeyStoreException {

        Map<String, Set<CertificateDetail>> keystoreMap = new HashMap<>();
        Set<CertificateDetail> expiringKeystores = new HashSet<>();
        Set<CertificateDetail> expiredKeystores = new HashSet<>();

        // Keystores with errors are left out of the names. getKeyStore is then called for each
        // name and resolves against the tenant package, as the name listing did.
        List<String> keyStoreNames = Arrays.asList(listKeyStoreNames());

        for (String keyStoreName : keyStoreNames) {
            KeyStore keyStore = getKeyStore(keyStoreName);

            Enumeration<String> keyAliases = keyStore.aliases();
            while (keyAliases.hasMoreElements()) {
                String keyAlias = keyAliases.nextElement();
                // Every alias is checked. For key entries, getCertificate gives the first
                // certificate of the chain, and certificates that are not X.509 are skipped.
                Certificate certificate = keyStore.getCertificate(keyAlias);
                if (certificate instanceof X509Certificate) {
                    X509Certificate cert = (X509Certificate) certificate;
                    if (ISKeyStoreAccessorUtil.isCertificateExpired(cert)) {
                        expiredKeystores.add(new CertificateDetail(cert, keyStoreName));
                    } else {
                        int days = ISKeyStoreAccessorUtil.isCertificateExpiringSoon(cert, expiryWarningInDays);
                        if (days > -1) {
                            expiringKeystores.add(new CertificateDetail(cert, keyStoreName, days));
                        }
                    }
                }
            }

        }

        keystoreMap.put("expiring",expiringKeystores);
        keystoreMap.put("expired", expiredKeystores);

        return keystoreMap;
    }

    /**
     * Class holding details of certificate and store
     */
    public static class CertificateDetail {
        private X509Certificate certificate;
        private String storeName;
        /**
         * The two-argument constructor leaves this at 0, and equals and hashCode compare it. An
         * expired entry therefore equals an entry expiring in 0 days when the certificate and
         * store also match.
         */
        private int daysToExpire;

        public CertificateDetail(X509Certificate certificate, String storeName) {
            this.certificate = certificate;
            this.storeName = storeName;
        }

        public CertificateDetail(X509Certificate certificate, String storeName, int expiresInDays) {
            this.certificate = certificate;
            this.storeName = storeName;
            this.daysToExpire = expiresInDays;
        }

        public X509Certificate getCertificate() {
            return certificate;
        }

        public String getStoreName() {
            return storeName;
        }

        public int getDaysToExpire() {
            return daysToExpire;
        }

        @Override
        public int hashCode() {
            // Combines the certificate, store name and days with the usual 31 multiplier. These
            // are the same three fields equals compares, so equal details produce equal hashes.
            int hash = certificate.hashCode();
            hash = 31 * hash + (storeName != null ? storeName.hashCode() : 0);
            hash = 31 * hash + daysToExpire;

            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            CertificateDetail that = (CertificateDetail) o;
            if (!certificate.equals(that.certificate)) {
                return false;
            }
            if (!storeName.equals(that.storeName)) {
                return false;
            }
            if (daysToExpire != that.daysToExpire) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "CertificateDetail [certificate:" + certificate.toString() +
                ",storeName:" + storeName +
                ",daysToExpire:" + daysToExpire +
                ",]";
        }

    }
}
