package com.wm.app.b2b.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataXMLCoder;

/** Starts a Server on a new temporary root holding the given settings, and writes node files into it. */
public final class TestServer {

	private TestServer() {
	}

	/** A new JVM running mainClass with the tests' class path in dir, its output going to dir/out.txt. */
	public static ProcessBuilder java(File dir, Class<?> mainClass, String... args) throws Exception {
		String cp = System.getProperty("java.class.path");
		if (TestServer.class.getClassLoader() instanceof URLClassLoader loader) {
			for (URL url : loader.getURLs()) {
				cp += File.pathSeparator + new File(url.toURI());
			}
		}
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", cp, mainClass.getName()));
		cmd.addAll(List.of(args));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt"));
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

	/** An IData of the keys and values given in turn. */
	public static IData doc(Object... kv) {
		Object[][] pairs = new Object[kv.length / 2][];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = new Object[] { kv[2 * i], kv[2 * i + 1] };
		}
		return IDataFactory.create(pairs);
	}

	/** Writes a node file of package pkg: packages/pkg/ns/path.xml under root. */
	public static void node(File root, String pkg, String path, IData data) throws IOException {
		File f = new File(root, "packages/" + pkg + "/ns/" + path + ".xml");
		f.getParentFile().mkdirs();
		new IDataXMLCoder().writeToFile(f, data);
	}
}
