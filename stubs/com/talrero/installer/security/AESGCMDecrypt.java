package com.talrero.installer.security;

import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the installer library's AES-GCM decryption. The data is the Base64 of a 12-byte
 * IV followed by the ciphertext and its 128-bit tag; the key is the Base64 of a 16-, 24- or
 * 32-byte AES key.
 */
public class AESGCMDecrypt {

	private static final int IV_LENGTH = 12;

	public byte[] decryptBase64EncodedData(byte[] base64Data, byte[] base64Key) throws GeneralSecurityException {
		byte[] data = Base64.getMimeDecoder().decode(base64Data);
		byte[] key = Base64.getMimeDecoder().decode(base64Key);
		if (data.length <= IV_LENGTH) {
			throw new GeneralSecurityException("AES-GCM data too short");
		}
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, IV_LENGTH));
		return c.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}
}
