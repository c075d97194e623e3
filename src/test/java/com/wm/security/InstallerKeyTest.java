/*
 * Encrypts a known admin password with AES-GCM under a random key and passes the result to
 * installerKey, which runs in a separate JVM. The decryption key goes in through an environment
 * variable. The test then reads the hash and the flag file that the tool wrote into conf next to
 * bin. A second run with a different key must exit with status 1 and leave the flag file as it
 * was.
 */
package com.wm.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.TestServer;

class InstallerKeyTest {

	/** Runs installerKey.main in its own JVM (it exits on failure) from bin/ under a new root. */
	private static int run(File bin, String key, String... args) throws Exception {
		// args[0] is the Base64 IV-plus-ciphertext and args[1] is the change flag; no other
		// arguments are passed on.
		ProcessBuilder pb = TestServer.java(bin, installerKey.class, args[0], args[1]);
		pb.environment().put("ADMIN_PASSWORD_DECRYPT_KEY", key);
		// Blocks until the child JVM ends; its exit status is what the test asserts.
		return pb.start().waitFor();
	}

	/** The decrypted admin password's hash and the change flag go to ../conf; a wrong key exits 1. */
	@Test
	void writesKeyFileFromEncryptedPassword() throws Exception {
		// A 32-byte key selects AES-256; a 12-byte IV is the usual length for GCM.
		byte[] key = new byte[32];
		byte[] iv = new byte[12];
		SecureRandom rnd = new SecureRandom();
		rnd.nextBytes(key);
		rnd.nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		// The 128-bit tag is appended to the ciphertext by doFinal, so sealed is 7 bytes of
		// password plus 16 bytes of tag.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		byte[] sealed = c.doFinal("manage1".getBytes(StandardCharsets.UTF_8));
		// The tool's input layout is the 12 IV bytes followed by ciphertext and tag, all
		// Base64-encoded as one string.
		byte[] data = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, data, 0, iv.length);
		System.arraycopy(sealed, 0, data, iv.length, sealed.length);
		String encrypted = Base64.getEncoder().encodeToString(data);

		// bin sits inside a fresh temporary directory, so the tool's ../conf resolves to a sibling
		// folder that starts out empty.
		File bin = new File(Files.createTempDirectory("is-install").toFile(), "bin");
		bin.mkdirs();
		assertEquals(0, run(bin, Base64.getEncoder().encodeToString(key), encrypted, "true"));
		File conf = new File(bin.getParentFile(), "conf");
		String hash = Files.readString(new File(conf, "installerKeyFile").toPath());
		// The stored hash covers "Administrator" joined to the decrypted password, not the
		// password alone.
		assertTrue(PasswordUtil.checkPassword("Administratormanage1", hash, "UTF-8"));
		assertFalse(PasswordUtil.checkPassword("Administratormanage2", hash, "UTF-8"));
		assertEquals("Yes", Files.readString(new File(conf, "changeFlagFile").toPath()));

		// A fresh random key makes the GCM tag check fail. Run with "false", the tool must exit 1,
		// and the flag file still reading "Yes" shows it was not rewritten.
		rnd.nextBytes(key);
		assertEquals(1, run(bin, Base64.getEncoder().encodeToString(key), encrypted, "false"));
		assertEquals("Yes", Files.readString(new File(conf, "changeFlagFile").toPath()));
	}
}
