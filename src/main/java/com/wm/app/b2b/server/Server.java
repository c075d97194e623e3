package com.wm.app.b2b.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.talrero.is.client.HotDeploymentProxy;
import com.talrero.is.client.WebSocketServerEndpointManagerProxy;
import com.talrero.is.dynamicvariables.DynamicVariablesEncryptor;
import com.talrero.is.dynamicvariables.DynamicVariablesLogger;
import com.talrero.is.dynamicvariables.DynamicVariablesManager;
import com.talrero.is.dynamicvariables.DynamicVariablesManagerHolder;
import com.talrero.is.dynamicvariables.vault.VaultDelegateHolder;
import com.talrero.is.health.SagHealthIndicatorManager;
import com.talrero.is.health.SagHealthIndicatorManagerHolder;
import com.talrero.is.util.DebugLogger;
import com.talrero.is.vault.FileVaultDelegate;
import com.talrero.sc.security.passman.PasswordManagerFactory;
import com.wm.app.log.impl.common.log4j.ISServerLoggerHandler;
import com.wm.ext.jsse.EntrustUtils;
import com.wm.lang.ns.Namespace;
import com.wm.net.HttpAuthManager;
import com.wm.net.NTLMAuthHandler;
import com.wm.net.TransparentAuthHandler;
import com.wm.net.mime.DataContentHandlerFactory_WM;
import com.wm.net.socket.pool.SocketFactoryManager;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;
import com.wm.security.RainbowTable;
import com.wm.security.cert.wmChainVerifier;
import com.wm.security.csrf.CSRFGuardConfig;
import com.wm.security.csrf.CSRFGuardJS;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISTruststoreListenerIf;
import com.wm.util.Config;
import com.wm.util.GlobalVariables;
import com.wm.util.GlobalVariablesFile;
import com.wm.util.JournalLogger;
import com.wm.util.PackageVariables;
import com.wm.util.SecurityUtil;
import com.wm.util.ServerException;
import com.wm.util.ServerProperties;
import com.wm.util.ServerPropertyCallbackHandle;
import com.wm.util.ServerPropertyChangeEvent;
import com.wm.util.codec.BinaryCodec;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.data.DataUtils;
import com.wm.util.lifecycle.LifecycleManager;
import com.wm.util.text.UUIDManager;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.WhiteListClassChecker;

/**
 * The program's start. {@link #run()} loads {@code <root>/config/server.cnf}
 * and sets every part going; {@link #shutdown()} stops what it started.
 */
public class Server {

	/** The setting that holds the server root. */
	public static final String HOME_DIR = "watt.server.homeDir";

	/** The setting that has a failed TRY step's pipeline restored before its CATCH runs. */
	static final String FLOW_RESTORE_ON_TRY_ERROR = "watt.server.flow.tryStep.restorePipelineOnError";

	/** The setting that turns on the deserialization allow-list, read from WHITELIST_FILE. */
	public static final String CHECK_WHITELIST = "watt.server.checkWhiteList";

	/**
	 * The allow-list in the config folder and in each package's: an IData XML file whose
	 * classlist is a String[].
	 */
	public static final String WHITELIST_FILE = "whitelistclasses.xml";

	/** Where the classes refused by the allow-list are written at shutdown, in the config folder. */
	public static final String WHITELIST_REFUSED_FILE = "whitelistclasses_refused.xml";

	/** The CSRF guard settings in the config folder, an IData in XML. */
	public static final String CSRF_GUARD_FILE = "csrfguard.cnf";

	/** The setting that names the secrets file of the vault that $vault{} variables read. */
	public static final String VAULT_FILE = "watt.server.vault.file";

	private final File root;
	private final String[] args;
	private volatile boolean running;
	private Namespace namespace;
	private PackageLoader packageLoader;
	/** The settings and their truststore alias callback, while running. */
	private ServerProperties settings;
	private ServerPropertyCallbackHandle trustStoreAliasCallback;

	public Server(File root, String[] args) {
		this.root = root.getAbsoluteFile();
		this.args = args == null ? new String[0] : args;
	}

	public File getRoot() {
		return root;
	}

	public File getConfigDir() {
		return new File(root, "config");
	}

	/** The namespace of the loaded packages. */
	public Namespace getNamespace() {
		return namespace;
	}

	public PackageLoader getPackageLoader() {
		return packageLoader;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Loads the settings and starts every part; returns when all is up.
	 *
	 * @throws FileNotFoundException where the root has no config/server.cnf
	 */
	public synchronized void run() throws IOException {
		File cnf = new File(getConfigDir(), "server.cnf");
		if (!cnf.isFile()) {
			throw new FileNotFoundException("Server configuration not found: " + cnf.getPath());
		}
		ServerProperties props = new ServerProperties();
		try (InputStream in = new FileInputStream(cnf)) {
			props.load(in);
		}
		props.setProperty(HOME_DIR, root.getPath());
		Config.setProperties(props);
		JournalLogger.init(getConfigDir());
		// Utilities and logging: log routing to log4j2, the deserialization allow-list, the
		// local-dev flags from the cloud register URL
		ISServerLoggerHandler.initialize(args);
		boolean checkWhiteList = Config.getBooleanProperty(false, CHECK_WHITELIST);
		WhiteListClassChecker.setEnableCheckWhiteList(checkWhiteList);
		if (checkWhiteList) {
			WhiteListClassChecker.init(new File(getConfigDir(), WHITELIST_FILE));
		}
		String registerURL = System.getenv(ISServerLoggerHandler.WM_IS_CLOUD_REGISTER_URL);
		SecurityUtil.checkAndSetLocalDev(registerURL != null ? registerURL : System.getenv(ISServerLoggerHandler.SAG_IS_CLOUD_REGISTER_URL));
		// Coders: the binary codec's class loader; the data settings (block size, toString
		// limit) that an earlier run cached are dropped, so their first use reads these settings
		BinaryCodec.setClassLoader(Server.class.getClassLoader());
		DataUtils.setBlockSize(-1);
		DataUtils.setMaxStringLength(-1);
		// Flow engine: whether a failed TRY step's pipeline is restored (read once, when the flow
		// classes load) and the lifecycle timer that step timeouts run on
		String restoreOnTry = Config.getProperty(FLOW_RESTORE_ON_TRY_ERROR);
		if (restoreOnTry != null) {
			System.setProperty(FLOW_RESTORE_ON_TRY_ERROR, restoreOnTry);
		}
		LifecycleManager.init();
		// Passwords: the outbound password store over config/passman.dat and the server's global
		// variables (a package's variables are loaded with the package)
		try {
			OutboundPasswordStore.init(PasswordManagerFactory.getPasswordManager(
					new File(getConfigDir(), PasswordManagerFactory.STORE_FILE)));
			GlobalVariablesFile.loadServer(getConfigDir());
		} catch (PasswordManagerException e) {
			throw new IOException(e);
		}
		// Configuration variables: their log, the vault (the file the settings name), the
		// encryptor over the password store, then the manager, whose processors apply the
		// application properties to the configuration files; and the health indicator manager
		File logs = new File(root, "logs");
		logs.mkdirs();
		DynamicVariablesLogger.init(logs, args);
		String vaultFile = Config.getProperty(VAULT_FILE);
		if (vaultFile != null) {
			File f = new File(vaultFile);
			VaultDelegateHolder.getInstance().setDelegate(new FileVaultDelegate(f.isAbsolute() ? f : new File(root, vaultFile)));
		}
		DynamicVariablesManagerHolder.setDynamicVariablesEncryptor(new DynamicVariablesEncryptor());
		DynamicVariablesManager variables = new DynamicVariablesManager(root, getConfigDir());
		DynamicVariablesManagerHolder.setDynamicVariablesManager(variables);
		variables.process();
		SagHealthIndicatorManagerHolder.setSagHealthIndicatorManager(new SagHealthIndicatorManager());
		startSecurity(props);
		// Outbound HTTP: the socket factories (plain and TLS), the socket pools with their
		// monitor, the authentication handlers; proxy aliases are read from the settings as
		// connections are made
		SocketFactoryManager.getInstance().init();
		SocketPoolManager.init();
		HttpAuthManager.registerAuthHandler("NTLM", NTLMAuthHandler::new);
		HttpAuthManager.registerAuthHandler("Negotiate", TransparentAuthHandler::new);
		// MIME and temporary space: the content handlers of MIME parts, and the agent of the
		// file-backed reservations (its folder from watt.server.tspace.location, else <root>/tspace)
		DataContentHandlerFactory_WM.init();
		ReservationAgent.current();
		// Namespace: the hot-deployment and web-socket endpoint managers, then every package
		// under <root>/packages loaded into the namespace, with its variables
		HotDeploymentProxy.getInstance().setHotDeploymentManager(new HotDeploymentManager());
		WebSocketServerEndpointManagerProxy.getInstance().setEndpointManager(new WebSocketServerEndpointManager());
		namespace = new Namespace();
		packageLoader = new PackageLoader(namespace, new File(root, "packages"));
		packageLoader.loadAll();
		running = true;
	}

	/**
	 * Keystores and trust: the BouncyCastle provider, the toolkit providers (in FIPS mode where
	 * the settings ask for it), every store configured under config/security/keystore, the
	 * default chain verifier on the truststore alias of the settings, and the CSRF guard with
	 * config/csrfguard.cnf.
	 */
	private void startSecurity(ServerProperties props) throws IOException {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		EntrustUtils.setEntrustProperties();
		EntrustUtils.initFIPSMode();
		EntrustUtils.moveEntrustProvider();
		String tsAlias = Config.getProperty(wmChainVerifier.TRUST_STORE_ALIAS_PROP);
		try {
			ISKeyStoreManager.getInstance().loadAllStores();
			wmChainVerifier.outboundTruststoreChanged(tsAlias);
			if (tsAlias != null && !tsAlias.isEmpty()) {
				((ISTruststoreListenerIf) wmChainVerifier.getDefault()).trustStoreRefreshed(tsAlias);
			}
		} catch (ServerException e) {
			throw new IOException(e.getMessage(), e);
		}
		ServerPropertyChangeEvent onAlias = new ServerPropertyChangeEvent() {
			public void onAdd(String propName, String propValue) {
				onChange(propName, null, propValue);
			}

			public void onDelete(String propName, String propOldValue) {
			}

			public void onChange(String propName, String propOldValue, String propNewValue) {
				try {
					wmChainVerifier.outboundTruststoreChanged(propNewValue);
				} catch (ServerException e) {
					JournalLogger.logCritical(18, 6, e.getMessage());
				}
			}
		};
		settings = props;
		trustStoreAliasCallback = props.registerCallBack(wmChainVerifier.TRUST_STORE_ALIAS_PROP.replace(".", "\\."), onAlias);
		CSRFGuardJS.initialize();
		CSRFGuardConfig csrf = new CSRFGuardConfig();
		File csrfFile = new File(getConfigDir(), CSRF_GUARD_FILE);
		if (csrfFile.isFile()) {
			csrf.setIData(new IDataXMLCoder().readFromFile(csrfFile));
		}
		CSRFGuardJS.getInstance().setCSRFGuardConfig(csrf);
	}

	/** Stops what {@link #run()} started, in reverse order. */
	public synchronized void shutdown() {
		if (!running) {
			return;
		}
		running = false;
		// Namespace: every package unloaded (its variables saved), the managers released
		packageLoader.unloadAll();
		WebSocketServerEndpointManagerProxy.getInstance().setEndpointManager(null);
		HotDeploymentProxy.getInstance().setHotDeploymentManager(null);
		// Temporary space: every reservation file deleted
		ReservationAgent.shutdown();
		// Outbound HTTP: pooled sockets closed, the registries emptied
		SocketPoolManager.shutdown();
		HttpAuthManager.clear();
		SocketFactoryManager.getInstance().clear();
		// Keystores and trust: no longer told of truststore alias changes
		if (trustStoreAliasCallback != null) {
			settings.unregisterCallBack(trustStoreAliasCallback);
			trustStoreAliasCallback = null;
		}
		// Configuration variables and health indicators
		SagHealthIndicatorManagerHolder.setSagHealthIndicatorManager(null);
		DynamicVariablesManagerHolder.setDynamicVariablesManager(null);
		DynamicVariablesManagerHolder.setDynamicVariablesEncryptor(null);
		VaultDelegateHolder.getInstance().setDelegate(null);
		DynamicVariablesLogger.stop();
		// Passwords: the server's variables saved, all released, the derived-key cache's
		// scrubber stopped
		try {
			GlobalVariablesFile.saveServer(getConfigDir());
		} catch (IOException e) {
			JournalLogger.logError(9999, 77, "Global variables not saved: " + e);
		}
		GlobalVariables.shutdown();
		PackageVariables.shutdown();
		RainbowTable.stopScrubber();
		// Flow engine: the lifecycle timer stopped
		LifecycleManager.shutdown();
		// Coders: the UUID supply's threads stopped, the class loader released
		UUIDManager.current().shutdown();
		BinaryCodec.setClassLoader(null);
		// Utilities: the classes the allow-list refused written down, every rotating debug log closed
		try {
			WhiteListClassChecker.dumpRuntimeClasses(new File(getConfigDir(), WHITELIST_REFUSED_FILE));
		} catch (IOException e) {
			JournalLogger.logError(9999, 0, "Refused classes not written: " + e);
		}
		DebugLogger.closeRotating();
	}

	/** Starts the server on the root given as the first argument, or the working folder. */
	public static void main(String[] args) throws InterruptedException {
		final Server server = new Server(new File(args.length > 0 ? args[0] : "."), args);
		try {
			server.run();
		} catch (IOException e) {
			System.err.println("Server not started: " + e.getMessage());
			System.exit(1);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown, "shutdown"));
		System.out.println("Server started, root " + server.getRoot());
		synchronized (server) {
			while (server.isRunning()) {
				server.wait(1000);
			}
		}
	}
}
