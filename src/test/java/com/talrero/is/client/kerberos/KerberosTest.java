/*
 * Starts a test server and an in-process Kerberos KDC from Apache Kerby on a free loopback TCP
 * port, writes a krb5.conf and a JAAS file for it, and points the JVM at both. The tests then ask
 * KerberosUtil for service tickets, build a Negotiate header from the settings bean, and
 * round-trip a KerberosAlias through IData. The static kdc and server are created once in start
 * and stopped in stop, so every test shares the same realm, principals and configuration.
 */
package com.talrero.is.client.kerberos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.PrivilegedActionException;
import java.util.Base64;

import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.util.Values;

class KerberosTest {

	static SimpleKdcServer kdc;
	static Server server;

	@BeforeAll
	static void start() throws Exception {
		// The server root also holds the KDC's work directory, so the keytab and config files live
		// inside the test root.
		server = TestServer.start(TestServer.root());
		File dir = new File(server.getRoot(), "kdc");
		dir.mkdirs();
		int port;
		// Binding port 0 lets the OS pick a free loopback port; the socket is closed before the
		// KDC binds that port itself.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir);
		kdc.setKdcHost("127.0.0.1");
		kdc.setKdcRealm("EXAMPLE.COM");
		// Only TCP is served, which matches udp_preference_limit = 1 in krb5.conf, since that
		// setting makes the client use TCP for every request.
		kdc.setAllowUdp(false);
		kdc.setKdcTcpPort(port);
		// The KDC must be initialised and started before principals can be created in it.
		kdc.init();
		kdc.start();
		// The client principal logs in with password "secret", as in settings; the service
		// principal is the one whose ticket is requested.
		kdc.createPrincipal("alice@EXAMPLE.COM", "secret");
		kdc.createPrincipal("HTTP/localhost@EXAMPLE.COM", "service");

		File krb5 = new File(dir, "krb5.conf");
		Files.writeString(krb5.toPath(), "[libdefaults]\n default_realm = EXAMPLE.COM\n udp_preference_limit = 1\n"
				+ " dns_canonicalize_hostname = false\n[realms]\n EXAMPLE.COM = {\n  kdc = 127.0.0.1:" + port + "\n }\n");
		File jaas = new File(dir, "jaas.conf");
		// The entry name KrbClient is what the settings pass as jaasContext; useTicketCache=false
		// makes every login use the given password rather than a cached ticket.
		Files.writeString(jaas.toPath(), "KrbClient {\n com.sun.security.auth.module.Krb5LoginModule required"
				+ " useTicketCache=false storeKey=false;\n};\n");
		System.setProperty("java.security.krb5.conf", krb5.getPath());
		System.setProperty("java.security.auth.login.config", jaas.getPath());
		// Clearing the cached JAAS Configuration makes the next lookup read the file named by the
		// property just set.
		Configuration.setConfiguration(null);
	}

	@AfterAll
	static void stop() throws Exception {
		kdc.stop();
		server.shutdown();
	}

	/**
	 * Builds the Values that retrieveServiceTicket reads; only the password, the service principal
	 * and its form vary between calls.
	 */
	static Values settings(String password, String spn, String form) {
		return new Values(new Object[][] {{"clientPrincipal", "alice@EXAMPLE.COM"}, {"clientPassword", password},
				{"jaasContext", "KrbClient"}, {"servicePrincipal", spn}, {"servicePrincipalForm", form}});
	}

	@Test
	void serviceTicketAndNegotiateHeader() throws Exception {
		// 0x60 is the ASN.1 tag that opens a GSS-API initial context token, so the first byte
		// shows a real token came back.
		byte[] ticket = KerberosUtil.retrieveServiceTicket(settings("secret", "HTTP/localhost@EXAMPLE.COM", "username"));
		assertEquals(0x60, ticket[0] & 0xff);

		// the host-based form, as the settings bean converts it
		KerberosSettings ks = new KerberosSettings();
		ks.setPrincipal("alice@EXAMPLE.COM");
		ks.setPassword("secret");
		ks.setJaasContext("KrbClient");
		ks.setServicePrincipalName("HTTP@localhost");
		ks.setServicePrincipalNameForm(KerberosSettings.ServicePrincipalFromTypes.HOST_BASED);
		// The flag is given as text; the converted Values hold it as a boolean, and reading the
		// bean back yields the text "true" again.
		ks.setRequestDelegatableToken("true");
		Values values = KerberosUtil.getIDataKrbSettingsFromKerberosSettings(ks);
		String header = KerberosUtil.getAuthorizationHeader(values);
		assertTrue(header.startsWith("Negotiate "));
		// substring(10) drops "Negotiate " (nine letters and a space) before the Base64 token is
		// decoded.
		assertEquals(0x60, Base64.getDecoder().decode(header.substring(10))[0] & 0xff);
		// The HOST_BASED enum value is carried in the Values as "hostbased".
		assertEquals("hostbased", KerberosUtil.getKrbSettingsFromValues(values).getServicePrincipalNameForm());
		assertTrue(values.getBoolean("requestDelegatableToken"));
		assertEquals("true", KerberosUtil.getKrbSettingsFromValues(values).getRequestDelegatableToken());

		// the same name in the user-name form names no principal; a wrong password logs in to nothing
		assertThrows(PrivilegedActionException.class,
				() -> KerberosUtil.retrieveServiceTicket(settings("secret", "HTTP@localhost", "username")));
		// A bad name fails inside the privileged ticket request and surfaces as
		// PrivilegedActionException; a bad password fails earlier, at JAAS login, as
		// LoginException.
		assertThrows(LoginException.class,
				() -> KerberosUtil.retrieveServiceTicket(settings("wrong", "HTTP/localhost@EXAMPLE.COM", "username")));
		// Null settings are refused with KerberosException before any login is tried.
		assertThrows(KerberosException.class, () -> KerberosUtil.retrieveServiceTicket(null));
	}

	@Test
	void aliasToAndFromIData() {
		// The constructor arguments are alias name, JAAS context, principal, password, service
		// principal and its form; each is checked after the trip through getIData and the IData
		// constructor.
		KerberosAlias alias = new KerberosAlias("a1", "KrbClient", "alice@EXAMPLE.COM", "secret", "HTTP@localhost", "hostbased");
		KerberosAlias back = new KerberosAlias(alias.getIData());
		assertEquals("a1", back.getKrbAliasName());
		assertEquals("KrbClient", back.getJaasContext());
		assertEquals("alice@EXAMPLE.COM", back.getPrincipalName());
		assertEquals("secret", back.getPrincipalPassword());
		assertEquals("HTTP@localhost", back.getServicePrincipalName());
		assertEquals("hostbased", back.getServicePrincipalNameFormat());
	}
}
