package com.wm.app.b2b.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

/** Starts a Server on a new temporary root holding the given settings. */
public final class TestServer {

	private TestServer() {
	}

	/** A new root with config/server.cnf holding the settings (key, value, key, value, ...). */
	public static File root(String... settings) throws IOException {
		File root = Files.createTempDirectory("is-root").toFile();
		File config = new File(root, "config");
		config.mkdirs();
		Properties p = new Properties();
		for (int i = 0; i + 1 < settings.length; i += 2) {
			p.setProperty(settings[i], settings[i + 1]);
		}
		try (OutputStream out = new FileOutputStream(new File(config, "server.cnf"))) {
			p.store(out, null);
		}
		return root;
	}

	/** A server started on root. */
	public static Server start(File root) throws IOException {
		Server server = new Server(root, new String[0]);
		server.run();
		return server;
	}
}
