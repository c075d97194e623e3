/*
 * Hashes and verifies passwords stored as tagged strings: a brace-wrapped prefix naming the
 * scheme, then Base64 of the derived bytes followed by the salt. The SHA-256 v2 scheme also
 * appends a five-digit round count. getPasswordHash_v2 makes new PBKDF2-HmacSHA256 strings with a
 * 16-byte salt, and checkPassword picks a verify path from the prefix. PBKDF2 derivation goes
 * through getPasswordKey, which reads from and fills the shared RainbowTable cache. The static
 * block sets hashIterations and workFactor when the class loads, and every method reads those
 * values.
 */
package com.wm.security;

import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.SecurityUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswordUtil {
    public final static String ALGORITHM_SHA256 = "SHA-256";
    public final static String ALGORITHM_SHA384 = "SHA-384";
    public final static String ALGORITHM_SHA512 = "SHA-512";
    public final static String PBKDF2_PRF = "PBKDF2WithHmacSHA256";
    public final static String HASH_STR_256_v1 = "{sha-256}";
    public final static String HASH_STR_256_v2 = "{sha-256_v2}";
    public final static String PBKDF2_PRF_HMACSHA256 = "{PBKDF2-HmacSHA256}";
    public final static String PBKDF2_PRF_HMACSHA256_v2 = "{PBKDF2-HmacSHA256_2}";
    // HASH_STR_256_CURRENT indicates which hashing method is the default one to be used
    public final static String HASH_STR_256_CURRENT = HASH_STR_256_v2;
    public final static String ENCODING_UTF8 = "UTF8";
    
    private static final byte[] SAG = "SAG".getBytes();
    private static final String PW_SAG="SAG";
    private static final String PROP_ITERATION="watt.server.auth.password.hashIterations";
    private static final String WORK_FACTOR="watt.server.auth.password.workFactor";
    private static int hashIterations = 1000;
    private static int workFactor = 600000;
    
    static {
        // Capped at 10000 so the count always fits the five-digit field written by
        // getPadedIterations.
        hashIterations = Config.getPositiveIntProperty(1000, PROP_ITERATION);
        if (hashIterations > 10000) {
            JournalLogger.log(9999,12,1, PROP_ITERATION+" cannot be more than 10000. Resetting to 10000");
            hashIterations = 10000;
        }
        
        workFactor = Config.getPositiveIntProperty(600000, WORK_FACTOR);
        // When SecurityUtil reports FIPS mode, a configured work factor below 600000 is raised
        // back to 600000.
        if (SecurityUtil.isSemeruFIPS() && (workFactor < 600000)) {
            JournalLogger.log(9999,12,1, WORK_FACTOR+" cannot be less than 600000, if fips mode is enabled. Resetting to minimum required value");
            workFactor = 600000;
        }
    }
        
    /**
     * Identify if the password format is supported or not
     */
    public static boolean isPasswordSupported(String passString) {
        // The prefixes never overlap, because each shorter one ends in a closing brace where the
        // longer one has an underscore, so the order of tests has no effect. A null argument
        // throws NullPointerException.
        if (passString.startsWith(HASH_STR_256_v2) || passString.startsWith(HASH_STR_256_v1) || passString.startsWith(PBKDF2_PRF_HMACSHA256_v2) || passString.startsWith(PBKDF2_PRF_HMACSHA256))
            return true;
        else
            return false;
    }
     
    /**
     * Generates the salted digest for the given password in the HASH_STR_256_v2 format.
     */
    private static String getPasswordHash(String password, String ENCODING) throws NoSuchAlgorithmException, UnsupportedEncodingException {    	
	    // Null or empty passwords produce null rather than a hash string.
	    if(password == null || password.equals(""))
			return null;
		if(ENCODING == null)
			ENCODING = ENCODING_UTF8;
		byte [] salt = SecurityUtil.getSecureSalt(8);
		byte[] output = getSaltedDigest(getBytes(password, ENCODING),salt,hashIterations);
		// The round count is stored in the hash itself, so checkPassword can verify the hash even
		// after hashIterations is reconfigured.
		byte[] padedIterations = getPadedIterations(hashIterations);
		
		// Layout is digest, then 8-byte salt, then 5 ASCII digits; with a 32-byte SHA-256 digest
		// that is 45 bytes, or 60 Base64 characters.
		byte[] hashed = new byte[output.length+salt.length+padedIterations.length]; 
		System.arraycopy(output, 0, hashed, 0, output.length);
		System.arraycopy(salt, 0, hashed, output.length, salt.length);
		System.arraycopy(padedIterations, 0, hashed, output.length+salt.length, padedIterations.length);
		return HASH_STR_256_v2 + new String(Base64.encode(hashed)); 	
    }
    

    /**
     * Generates the PBKDF2WithHmacSHA256 digest for the given password.
     */
    public static String getPasswordHash_v2(String password, String ENCODING) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // A fresh random salt each call means hashing the same password twice gives different
        // strings.
        byte[] salt = SecurityUtil.getSecureSalt(16);
        return getPasswordHash_v2(password,ENCODING,salt);
    }

    /**
     * Generates the PBKDF2WithHmacSHA256 digest for the given password.
     * @param salt - the salt to use; a new one is generated if null
     */
    private static String getPasswordHash_v2(String password, String ENCODING, byte[] salt)
        throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        if (password == null || password.equals(""))
            return null;

        if (ENCODING == null)
            ENCODING = ENCODING_UTF8;
        if (salt == null) {
            JournalLogger.log(9999,12,3, "Salt is not set. Generating a new salt");
            salt = SecurityUtil.getSecureSalt(16);
        }

        // The password chars are followed by the chars of PW_SAG before derivation;
        // checkPassword_v2 appends the same suffix, and both must stay in step or stored hashes
        // stop matching.
        char[] pwIn = new char[password.toCharArray().length+PW_SAG.toCharArray().length];
        System.arraycopy(password.toCharArray(), 0, pwIn, 0,  password.toCharArray().length);
        System.arraycopy(PW_SAG.toCharArray(), 0, pwIn, password.toCharArray().length, PW_SAG.toCharArray().length);

        byte[] passwordKey = getPasswordKey(pwIn, ENCODING, salt);

        // A 32-byte key plus a 16-byte salt gives 48 bytes, which is 64 Base64 characters after
        // the prefix.
        byte[] passwordHash = new byte[passwordKey.length+salt.length]; 
        System.arraycopy(passwordKey, 0, passwordHash, 0, passwordKey.length);
        System.arraycopy(salt, 0, passwordHash, passwordKey.length, salt.length);

        return PBKDF2_PRF_HMACSHA256_v2 + new String(Base64.encode(passwordHash));   
    }

    /**
     * Generates the PBKDF2WithHmacSHA256 key for the given password.
     * @param password - the password as array of chars to use for the key.
     * @param encoding - the encoding recorded in the RainbowTable entry
     * @param salt - the salt to use for the key.
     * @return an byte array containing the generated password hash, or null if the password is null or empty
     * @throws NoSuchAlgorithmException
     *      if the algorithm PBKDF2WithHmacSHA256 is not available
     * @throws InvalidKeySpecException
     *      if the key specification is invalid
     */
    public static byte[] getPasswordKey(char[] password, String encoding, byte[] salt)
        throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        // The encoding only becomes part of the cache key; PBEKeySpec takes the chars directly.
        if (password == null || password.length == 0)
            return null;
        byte[] pwSecretKey;
        // passed to PBEKeySpec as the derived key length in bits
        int iterations = 256;
        // Creating a RainbowKey obj and checking if the key exists in the RainbowTable (cache)
        RainbowKey rainbowKey = new RainbowKey(PBKDF2_PRF, password, encoding, salt, iterations, workFactor, null);
        // The cache key holds the password chars, salt, encoding and workFactor, so repeating a
        // check with the same inputs skips the costly derivation. The array comes straight from
        // the cache map, and RainbowTable.clearTable later fills it with zeros in place.
        pwSecretKey = RainbowTable.getRainbowValue(rainbowKey);
        if (pwSecretKey == null) {
            // workFactor is the PBKDF2 round count here, 600000 by default, and a 256-bit key
            // gives 32 bytes.
            KeySpec spec = new PBEKeySpec(password, salt, workFactor, iterations);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(PBKDF2_PRF);
            pwSecretKey = secretKeyFactory.generateSecret(spec).getEncoded();

            //Add the new rainbowkey into the RainbowTable
            RainbowTable.setRainbowValue(rainbowKey, pwSecretKey);
        }
        return pwSecretKey;
   }

	public static boolean checkPassword(String guess, String hashedString, String ENCODING) 
			throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeySpecException {
        if (hashedString == null)
            return false;
        // For this scheme the round count comes from the stored string, not from the current
        // hashIterations.
        if (hashedString.startsWith(HASH_STR_256_v2)) {
            JournalLogger.log(9999,12,3,"Password stored as weak hash. Consider updating password to migrate to a stronger hash.");
            if(ENCODING == null)
                ENCODING = ENCODING_UTF8;
            // The prefix is ASCII, so its byte length equals its char length and substring removes
            // exactly the prefix.
            String passString2 = hashedString.substring(HASH_STR_256_v2.getBytes().length);
            byte[] base64pass = getBytes(passString2, ENCODING);
            byte[] pass = Base64.decode(base64pass);
            // layout: digest | 8-byte salt | 5-digit iteration count
            byte[] salt = new byte[8];
            byte[] padedIterations = new byte[5];
            // A decoded value shorter than 13 bytes gives a negative array size and throws.
            byte[] digest = new byte[pass.length - 8 - padedIterations.length];
            System.arraycopy(pass, pass.length - padedIterations.length, padedIterations, 0, padedIterations.length);
            System.arraycopy(pass, pass.length - 8 - padedIterations.length, salt, 0, salt.length);
            System.arraycopy(pass, 0, digest, 0, pass.length - 8 - padedIterations.length);
            // Five ASCII digits such as "01000" parse to 1000.
            int iterations = Integer.valueOf(new String(padedIterations));
            byte[] newDigest = getSaltedDigest(getBytes(guess,ENCODING), salt, iterations);
            // MessageDigest.isEqual returns false when the lengths differ, and otherwise compares
            // every byte.
            return MessageDigest.isEqual(digest, newDigest);
		}
        if (hashedString.startsWith(HASH_STR_256_v1)) {
            JournalLogger.log(9999,12,3,"Password stored as weak hash. Consider updating password to migrate to a stronger hash.");
            return checkPassword_v1(guess, hashedString, ENCODING);
        }    
            
        // Both PBKDF2 prefixes take the same path and differ only in salt length, which
        // checkPassword_v2 derives from the prefix name.
        if (hashedString.startsWith(PBKDF2_PRF_HMACSHA256_v2))
            return checkPassword_v2(guess, hashedString, ENCODING, PBKDF2_PRF_HMACSHA256_v2);
      
        if (hashedString.startsWith(PBKDF2_PRF_HMACSHA256))
            return checkPassword_v2(guess, hashedString, ENCODING, PBKDF2_PRF_HMACSHA256);
        
        // Unknown prefixes never match.
        return false;
    }
     

	    
	    
    private static boolean checkPassword_v1(String guess, String hashedString, String ENCODING) throws NoSuchAlgorithmException,UnsupportedEncodingException {	    	
	    String passString2;
	    byte[] base64pass;
	    byte[] pass;
	    byte[] salt;
	    byte[] newDigest;
	    byte[] digest;
	    
	    // Only strings tagged as the first SHA-256 scheme are accepted here.
	    if(hashedString == null || !hashedString.startsWith(HASH_STR_256_v1))
	    	return false;
	    
	    if(ENCODING == null)
	    	ENCODING = ENCODING_UTF8;
	    	
	   	passString2 = hashedString.substring(HASH_STR_256_v1.getBytes().length);
	   	
	   	base64pass = getBytes(passString2, ENCODING);

	   	pass = Base64.decode(base64pass);
		salt = new byte[8];
		// This layout has no stored round count; the digest is everything before the trailing 8
		// salt bytes.
		digest = new byte[pass.length - 8];

	   	System.arraycopy(pass, pass.length - 8, salt,0 , salt.length);
	   	System.arraycopy(pass, 0, digest, 0 , pass.length - 8);
	  
	   	// Fixed at 1000 rounds for this scheme, whatever hashIterations is.
	   	newDigest = getSaltedDigest(getBytes(guess,ENCODING), salt,1000);
		return MessageDigest.isEqual(digest, newDigest);
	}
    
    
    private static boolean checkPassword_v2(String userPassword, String hashedPwString, String ENCODING, String algorithmName)
        throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException
    {
        if (hashedPwString == null)
            return false;

        if (ENCODING == null)
            ENCODING = ENCODING_UTF8;

        // Old PBKDF2 strings carry an 8-byte salt and the _2 strings a 16-byte salt, so a 48-byte
        // decoded _2 value splits into a 32-byte key and a 16-byte salt.
        int saltLength = 8;
        if (algorithmName.equals(PBKDF2_PRF_HMACSHA256_v2))
            saltLength = 16;

        // Unlike the SHA paths, no work factor is stored, so matching uses the current workFactor;
        // changing that setting makes existing PBKDF2 strings stop verifying.
        String hashedPassword = hashedPwString.substring(algorithmName.getBytes().length);
        byte[] base64Password = getBytes(hashedPassword, ENCODING);        
        byte[] password = Base64.decode(base64Password);
        byte[] salt = new byte[saltLength];
        byte[] digest = new byte[password.length - saltLength];

        System.arraycopy(password, password.length - saltLength, salt, 0 , salt.length);
        System.arraycopy(password, 0, digest, 0 , password.length - saltLength);

        // The stored value is split before this test, so an empty guess still goes through
        // decoding and a malformed hash can throw first.
        if (userPassword == null || userPassword.equals(""))
            return false;

        char[] pwIn = new char[userPassword.toCharArray().length+PW_SAG.toCharArray().length];
        System.arraycopy(userPassword.toCharArray(), 0, pwIn, 0,  userPassword.toCharArray().length);
        System.arraycopy(PW_SAG.toCharArray(), 0, pwIn, userPassword.toCharArray().length, PW_SAG.toCharArray().length);

        // getPasswordKey also caches the result, so a repeated correct or wrong guess with this
        // salt is answered from RainbowTable.
        byte[] newDigest = getPasswordKey(pwIn, ENCODING, salt);
        return MessageDigest.isEqual(digest, newDigest);
   } 
	    
    	
	/**
	 * Input is password bytes, then the bytes of SAG, then the salt, fed to iterated SHA-256.
	 */
	private static byte [] getSaltedDigest(byte []pass, byte[]salt, int iterations) throws NoSuchAlgorithmException {
	    
		if(pass == null)
	    	return null;
	    	
		byte[] input =  new byte[pass.length+SAG.length+salt.length];
		System.arraycopy(pass,0,input,0,pass.length);
		System.arraycopy(SAG,0,input,pass.length,SAG.length);
		System.arraycopy(salt,0,input,pass.length+SAG.length,salt.length);
		byte[] output = getDigest(input,iterations,ALGORITHM_SHA256);
		return output;
	    
	}
	    
	
	private static byte []getDigest(byte []input, int iterations,String ALGORITHM)	throws NoSuchAlgorithmException {
		
	   	if(input == null)
	   		return null;
	   		
	   	// A fresh MessageDigest per call keeps callers from sharing digest state across threads.
	   	MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
	   	byte[] output = null;
	   	// One initial hash plus one per round, so 1000 iterations means 1001 SHA-256 passes; zero
	   	// or negative counts give a single pass.
	   	output = digest.digest(input);
	   	if(iterations <= 0)
	   		return output;
	   			
	   	for(int i=0;i<iterations;i++)
	   		output = digest.digest(output);
	    
	   	return output;

    }
   	
	private static byte[] getPadedIterations(int n) {
			
		// Values above 10000 are clamped so the text never exceeds five characters.
		if(n > 10000)
			n = 10000;
		String [] pad = {"","0","00","000","0000","00000"};
		String value = String.valueOf(n);
		// Left-pads with zeros to five characters: 1000 gives "1000", pad[1] is "0", result
		// "01000".
		StringBuilder sb = new StringBuilder(pad[5-value.length()]);
		sb.append(value);
		return sb.toString().getBytes();
	}

	/**
	 * A null string passes through as null, which getSaltedDigest and getDigest in turn return as
	 * null.
	 */
	private static byte[] getBytes(String stringVal, String encoding) throws UnsupportedEncodingException {
		if (stringVal==null)
			return null;
		// With no encoding the platform default charset is used.
		if (encoding == null)
			return stringVal.getBytes();
		return stringVal.getBytes(encoding);
	}

	    						
}
