package com.wm.app.b2b.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.talrero.is.util.DebugLogger;
import com.talrero.sc.security.passman.PasswordManagerFactory;
import com.wm.app.log.impl.common.log4j.ISServerLoggerHandler;
import com.wm.ext.jsse.EntrustUtils;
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
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.WhiteListClassChecker;

/**
 * The program's start. {@link #run()} loads {@code <root>/config/server.cnf}
 * and sets every part going; {@link #shutdown()} stops what it started.
 */
public class Server {

	/** The setting that holds the server root. */
	public static final String HOME_DIR = "watt.server.homeDir";

	/** The setting that turns on the deserialization allow-list, read from WHITELIST_FILE. */
	public static final String CHECK_WHITELIST = "watt.server.checkWhiteList";

	/** The allow-list in the config folder: an IData XML file whose classlist is a String[]. */
	public static final String WHITELIST_FILE = "whitelistclasses.xml";

	/** The CSRF guard settings in the config folder, an IData in XML. */
	public static final String CSRF_GUARD_FILE = "csrfguard.cnf";

	private static Server current;

	private final File root;
	private final String[] args;
	private volatile boolean running;

	public Server(File root, String[] args) {
		this.root = root.getAbsoluteFile();
		this.args = args == null ? new String[0] : args;
	}

	/** The running server, or null. */
	public static Server getCurrent() {
		return current;
	}

	public File getRoot() {
		return root;
	}

	public File getConfigDir() {
		return new File(root, "config");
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
		WhiteListClassChecker.setEnableCheckWhiteList(Config.getBooleanProperty(false, CHECK_WHITELIST));
		if (Config.getBooleanProperty(false, CHECK_WHITELIST)) {
			WhiteListClassChecker.init(new File(getConfigDir(), WHITELIST_FILE));
		}
		String registerURL = System.getenv(ISServerLoggerHandler.WM_IS_CLOUD_REGISTER_URL);
		SecurityUtil.checkAndSetLocalDev(registerURL != null ? registerURL : System.getenv(ISServerLoggerHandler.SAG_IS_CLOUD_REGISTER_URL));
		// Passwords: the outbound password store over config/passman.dat, the global variables
		// and each package's variables
		try {
			OutboundPasswordStore.init(PasswordManagerFactory.getPasswordManager(
					new File(getConfigDir(), PasswordManagerFactory.STORE_FILE)));
			GlobalVariablesFile.loadServer(getConfigDir());
			File[] pkgs = new File(root, "packages").listFiles(File::isDirectory);
			for (int i = 0; pkgs != null && i < pkgs.length; i++) {
				GlobalVariablesFile.loadPackage(pkgs[i].getName(), pkgs[i]);
			}
		} catch (PasswordManagerException e) {
			throw new IOException(e);
		}
		startSecurity(props);
		running = true;
		current = this;
	}

	/** The settings and their truststore alias callback, while running. */
	private ServerProperties settings;
	private ServerPropertyCallbackHandle trustStoreAliasCallback;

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
		DebugLogger.closeRotating();
		// Passwords: variables saved and released, the derived-key cache's scrubber stopped
		try {
			GlobalVariablesFile.saveServer(getConfigDir());
			for (String pkg : PackageVariables.getInstance().getPkgGlobalVariables().keySet().toArray(new String[0])) {
				GlobalVariablesFile.savePackage(pkg, new File(new File(root, "packages"), pkg));
			}
		} catch (IOException e) {
			JournalLogger.logError(9999, 77, "Global variables not saved: " + e);
		}
		GlobalVariables.shutdown();
		PackageVariables.shutdown();
		RainbowTable.stopScrubber();
		// Keystores and trust: no longer told of truststore alias changes
		if (trustStoreAliasCallback != null) {
			settings.unregisterCallBack(trustStoreAliasCallback);
			trustStoreAliasCallback = null;
		}
		if (current == this) {
			current = null;
		}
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
