/*
 * Hands out password managers that keep each handle's password and optional encryption code in an
 * in-memory Properties table. The table is loaded from the file when the manager is built. After
 * each store, and after each remove that finds its handle, the whole table is rewritten to that
 * file, encrypted with AES-GCM under a key file kept beside it. Lookups read only the in-memory
 * table.
 */
package com.talrero.sc.security.passman;

import com.talrero.sc.WmSecureString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the shared-component library's password-manager factory. Its managers keep the
 * passwords in one file, encrypted with AES-GCM (12-byte IV, then ciphertext and tag) under a
 * random 256-bit key that is kept beside it in {@code <file>.key} and made on the first store.
 */
public final class PasswordManagerFactory {

	/** The store's file name in a config/ folder. */
	public static final String STORE_FILE = "passman.dat";

	private static PasswordManager shared;

	private PasswordManagerFactory() {
	}

	/**
	 * The process-wide manager, over config/passman.dat of the working folder.
	 */
	public static synchronized PasswordManager getSharedComponentPasswordManager() {
		if (shared == null) {
			shared = new FileStore(new File("config", STORE_FILE));
		}
		return shared;
	}

	/**
	 * A manager over file (read now if it exists).
	 */
	public static PasswordManager getPasswordManager(File file) {
		return new FileStore(file);
	}

	private static final class FileStore implements PasswordManager {

		private static final String PW = "p.";
		private static final String CODE = "c.";
		private static final int IV_LENGTH = 12;

		private final File file;
		private final File keyFile;
		// "p."+handle holds the Base64 of the password's UTF-8 bytes, "c."+handle its code
		private final Properties entries = new Properties();

		FileStore(File file) {
			this.file = file.getAbsoluteFile();
			this.keyFile = new File(this.file.getPath() + ".key");
			if (this.file.isFile()) {
				try {
					byte[] data = Files.readAllBytes(this.file.toPath());
					Cipher c = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH));
					byte[] plain = c.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
					entries.load(new StringReader(new String(plain, StandardCharsets.UTF_8)));
				} catch (IOException | GeneralSecurityException e) {
					throw new PasswordManagerException("Cannot read password store " + this.file, e);
				}
			}
		}

		public boolean storePassword(String handle, WmSecureString password) {
			return storePassword(handle, password, null);
		}

		public synchronized boolean storePassword(String handle, WmSecureString password, String encryptionCode) {
			ByteBuffer b = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password.getChars()));
			byte[] bytes = Arrays.copyOf(b.array(), b.limit());
			entries.setProperty(PW + handle, Base64.getEncoder().encodeToString(bytes));
			if (encryptionCode == null) {
				entries.remove(CODE + handle);
			} else {
				entries.setProperty(CODE + handle, encryptionCode);
			}
			save();
			return true;
		}

		public synchronized WmSecureString retrievePassword(String handle) {
			String v = entries.getProperty(PW + handle);
			if (v == null) {
				return null;
			}
			CharBuffer cb = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(Base64.getDecoder().decode(v)));
			return new WmSecureString(Arrays.copyOf(cb.array(), cb.limit()));
		}

		public synchronized String retrieveEncryptionCode(String handle) {
			return entries.getProperty(CODE + handle);
		}

		public synchronized boolean removePassword(String handle) {
			if (entries.remove(PW + handle) == null) {
				return false;
			}
			entries.remove(CODE + handle);
			save();
			return true;
		}

		public synchronized boolean handleInUse(String handle) {
			return entries.containsKey(PW + handle);
		}

		private void save() {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				entries.store(out, null);
				byte[] iv = new byte[IV_LENGTH];
				new SecureRandom().nextBytes(iv);
				byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(out.toByteArray());
				out.reset();
				out.write(iv);
				out.write(sealed);
				File tmp = new File(file.getPath() + ".tmp");
				file.getParentFile().mkdirs();
				Files.write(tmp.toPath(), out.toByteArray());
				Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException | GeneralSecurityException e) {
				throw new PasswordManagerException("Cannot write password store " + file, e);
			}
		}

		private Cipher cipher(int mode, byte[] iv) throws IOException, GeneralSecurityException {
			byte[] key;
			if (keyFile.isFile()) {
				key = Files.readAllBytes(keyFile.toPath());
			} else {
				KeyGenerator kg = KeyGenerator.getInstance("AES");
				kg.init(256);
				key = kg.generateKey().getEncoded();
				keyFile.getParentFile().mkdirs();
				Files.write(keyFile.toPath(), key);
			}
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
			return c;
		}
	}
}
