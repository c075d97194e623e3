package com.wm.app.b2b.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.ServerProperties;

/**
 * The program's start. {@link #run()} loads {@code <root>/config/server.cnf}
 * and sets every part going; {@link #shutdown()} stops what it started.
 */
public class Server {

	/** The setting that holds the server root. */
	public static final String HOME_DIR = "watt.server.homeDir";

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
		running = true;
		current = this;
	}

	/** Stops what {@link #run()} started, in reverse order. */
	public synchronized void shutdown() {
		if (!running) {
			return;
		}
		running = false;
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
