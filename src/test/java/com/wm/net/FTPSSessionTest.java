package com.wm.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.security.TestCerts;

class FTPSSessionTest {

	static Server server;
	static FtpServer ftp;
	static File home;
	static int port;

	@BeforeAll
	static void start() throws Exception {
		// The TestServer root gives a directory for the FTP home and the keystore file.
		server = TestServer.start(TestServer.root());
		File root = server.getRoot();
		home = new File(root, "ftphome");
		home.mkdirs();
		KeyPair key = TestCerts.keyPair();
		X509Certificate cert = TestCerts.ca("CN=localhost", key);
		SslConfigurationFactory sslf = new SslConfigurationFactory();
		// A self-signed certificate for CN=localhost goes into a JKS under the root, and the store
		// and the key both use the password pw.
		sslf.setKeystoreFile(TestCerts.jks(new File(root, "ftp.jks"), "pw", "ftp", key.getPrivate(), "pw", new X509Certificate[] {cert}));
		sslf.setKeystorePassword("pw");
		sslf.setKeyPassword("pw");
		SslConfiguration ssl = sslf.createSslConfiguration();
		// Data connections use the same TLS configuration, and passive replies announce 127.0.0.1.
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		data.setSslConfiguration(ssl);
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port; the real port is read back from the listener
		// once ftp.start has run.
		lf.setPort(0);
		lf.setSslConfiguration(ssl);
		lf.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
		// Passwords are kept as clear text, so the pw saved for bob is compared as is.
		umf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager users = umf.createUserManager();
		BaseUser bob = new BaseUser();
		bob.setName("bob");
		bob.setPassword("pw");
		bob.setHomeDirectory(home.getPath());
		// WritePermission lets bob store up.bin in his home.
		bob.setAuthorities(List.of(new WritePermission()));
		users.save(bob);
		FtpServerFactory sf = new FtpServerFactory();
		sf.addListener("default", lf.createListener());
		sf.setUserManager(users);
		ftp = sf.createServer();
		ftp.start();
		port = ((DefaultFtpServer) ftp).getListener("default").getPort();
	}

	@AfterAll
	static void stop() {
		ftp.stop();
		server.shutdown();
	}

	@Test
	void explicitTlsSessionListsUploadsAndDownloads() throws Exception {
		// The file is written straight into bob's home, so the listing has a known name.
		Files.writeString(new File(home, "hello.txt").toPath(), "hello");
		FTPSSession s = new FTPSSession("127.0.0.1", port, "bob", "pw", 0, false, 10000, true);
		try {
			assertTrue(s.list(null).contains("hello.txt"));
			// The data holds NUL and CR LF bytes, which a text-mode transfer could change, so byte
			// equality after upload and download shows a binary transfer.
			byte[] data = "upload\0with\r\nbinary".getBytes("UTF-8");
			s.put(new ByteArrayInputStream(data), "up.bin");
			assertArrayEquals(data, Files.readAllBytes(new File(home, "up.bin").toPath()));
			// While the data socket is open, its TLS session is the control channel's, resumed
			byte[] controlId = ((SSLSocket) s.controlChannelSock).getSession().getId();
			List<byte[]> dataIds = new ArrayList<>();
			// The data socket exists only while get runs, so this overridden write records that
			// socket's TLS session id each time get writes a block.
			ByteArrayOutputStream out = new ByteArrayOutputStream() {
				public void write(byte[] b, int off, int len) {
					dataIds.add(((SSLSocket) s.dataChannelClientSock).getSession().getId());
					super.write(b, off, len);
				}
			};
			s.get("up.bin", out);
			assertArrayEquals(data, out.toByteArray());
			// A non-empty id rules out two empty ids comparing equal.
			assertTrue(controlId.length > 0);
			assertArrayEquals(controlId, dataIds.get(0));
			// Downloading a file that does not exist is reported as ftpCException.
			assertThrows(ftpCException.class, () -> s.get("missing.bin", new ByteArrayOutputStream()));
		} finally {
			s.disconnect();
		}
	}

	@Test
	void refusedLoginReportedWithItsCode() {
		ftpCException e = assertThrows(ftpCException.class,
				() -> new FTPSSession("127.0.0.1", port, "bob", "wrong", 0, false, 10000, true));
		// The 530 reply code must appear in the message, and the message doubles as the failure
		// text.
		assertTrue(e.getMessage().contains("530"), e.getMessage());
	}

	@Test
	void activeSessionLists() throws Exception {
		Files.writeString(new File(home, "active.txt").toPath(), "x");
		// Same arguments as the first session except the sixth, true here; the listing must still
		// arrive.
		FTPSSession s = new FTPSSession("127.0.0.1", port, "bob", "pw", 0, true, 10000, true);
		try {
			assertTrue(s.list(null).contains("active.txt"));
		} finally {
			s.disconnect();
		}
	}
}
