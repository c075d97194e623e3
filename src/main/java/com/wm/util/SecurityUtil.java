package com.wm.util;

import java.security.SecureRandom;

/**
 * Provides general servers security related config and functionality to be used across all IS code
 *
 */
public class SecurityUtil {

	private static final String HTTPS = "https";

	/**
	 * Indexed by nibble value 0 to 15, so encode always emits lowercase hex digits.
	 */
	private static final char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
			'f' };

	private SecurityUtil() {

	}

	/** TLS version 1.2 protocol name */
	public static final String TLSV1_2 = "TLSv1.2";

	/** Generic TLS protocol name */
	private static final String TLS = "TLS";
	private static final String TLSV1_3 = "TLSv1.3";

	private static boolean localDev;

	private static boolean secureEndpoint;

	/** Indicates if the local dev setting has been set by any consumer */
	private static boolean isLocalDevSet;

	/** The localDev Url */
	public static final String LDS_URL = "localdev.web.local";

	/** The default algorithm */
	public static final String SHA_256 = "SHA256";

	public static final String DEFAULT_ALGORITHM = SHA_256;

	public static final String SHA_224 = "SHA224";

	public static final String SHA_384 = "SHA384";

	public static final String SHA_512 = "SHA512";

	public static final String BCFIPS = "BCFIPS";

	public static final String BC = "BC";

	public static final String SHA1 = "SHA1";

	public static final String SHA = "SHA";

	public static final String MD5 = "MD5";

	/** Property specifying whether SHA-1 algorithm should be replaced by SHA-256 */
	public static final String PROP_SEC_ALG_REPLACE_SHA1 = "watt.security.algorithm.replaceSHA1";

	/** Property specifying whether MD5 algorithm should be replaced by SHA-256 */
	public static final String PROP_SEC_ALG_REPLACE_MD5 = "watt.security.algorithm.replaceMD5";

	/** The replace the SHA1 setting. If set to true it is OK to let it be replaced */
	private static boolean replaceSHA1;

	/** The replace the MD5 setting. If set to true it is OK to let it be replaced */
	private static boolean replaceMD5;

	/** Default property value for replacing SHA1 and MD5 algorithms */
	public static final boolean DEFAULT_ALG_REPLACE = true;

	private static boolean isSemeruFIPS = false;

	public static final String PROP_SEMERU_FIPS = "semeru.fips";

	public static final String PROP_SEMERU_FIPS_PROFILE = "semeru.customprofile";

	public static final String PROP_IBM_FIPS_MODE = "com.ibm.fips.mode";

	static {
		// Read once when the class loads; later changes to these properties are never seen by the
		// replacement getters or the weak-algorithm warning. Both default to true, so SHA-1 and
		// MD5 map to SHA-256 unless a property turns that off.
		replaceSHA1 = Config.getBooleanProperty(DEFAULT_ALG_REPLACE, PROP_SEC_ALG_REPLACE_SHA1);
		replaceMD5 = Config.getBooleanProperty(DEFAULT_ALG_REPLACE, PROP_SEC_ALG_REPLACE_MD5);
		// Defaults to false. When true, getTLSVersion ignores the caller's protocol.
		isSemeruFIPS = Config.getBooleanProperty(false, PROP_SEMERU_FIPS);
	}

	/** Salt length of eight bytes */
	public static final int SALT_LENGTH_EIGHT = 8;

	/** Salt length of sixteen bytes */
	public static final int SALT_LENGTH_SIXTEEN = 16;

	public static boolean isSemeruFIPS() {
		return isSemeruFIPS;
	}

	/**
	 * Creates a salt from a default SecureRandom instance.
	 * 
	 * @param numberOfBytes The size you wish the salt to be.
	 * @return a salt of random bytes
	 */
	public static byte[] getSecureSalt(int numberOfBytes) {

		// A new SecureRandom on every call. A numberOfBytes of zero gives an empty array, and a
		// negative one throws NegativeArraySizeException.
		SecureRandom random = new SecureRandom();
		byte newSalt[] = new byte[numberOfBytes];
		random.nextBytes(newSalt);
		return newSalt;
	}

	// *****************************************************************************
	// DETECT IF WEAK ALGORITHMS ARE ALLOWED
	// *****************************************************************************

	/**
	 * Indicates whether SHA-1 algorithm should be replaced by SHA-256 or not
	 * 
	 * @return Whether to replace SHA-1 algorithm
	 */
	public static boolean isReplaceSHA1() {
		return replaceSHA1;
	}

	/**
	 * Indicates whether MD5 algorithm should be replaced by SHA-256 or not
	 * 
	 * @return Whether to replace MD5 algorithm
	 */
	public static boolean isReplaceMD5() {
		return replaceMD5;
	}

	// *****************************************************************************
	// LOCAL DEV
	// *****************************************************************************

	/**
	 * Works out if we are operating in a local dev run environment.
	 * 
	 * @return True if the local dev mode has been set.
	 */
	public static boolean isLocalDev() {
		return localDev;
	}

	/**
	 * Sets the local dev operating mode.
	 * 
	 * @param localDev True for local dev mode otherwise false
	 */
	public static void setLocalDev(boolean localDev) {
		SecurityUtil.localDev = localDev;
	}

	/**
	 * @return if the endpoint the server is making the request to is secure or not.
	 */
	public static boolean isSecureEndpoint() {
		return secureEndpoint;
	}

	/**
	 * @return if the endpoint is secure and local dev mode is set.
	 */
	public static boolean isSecureLocalDev() {
		return secureEndpoint && localDev;
	}

	/**
	 * @param preferredProtocol
	 * @return TLSv1.3 in Semeru FIPS mode, otherwise the specified protocol if not empty, otherwise TLS
	 */
	public static String getTLSVersion(String preferredProtocol) {
		// Checked first, so FIPS mode overrides any preferred protocol: a request for "TLSv1.2"
		// still yields "TLSv1.3".
		if (isSemeruFIPS) {
			return TLSV1_3;
		} else if (!Strings.isEmpty(preferredProtocol)) {
			return preferredProtocol;
		} else {
			return TLS;
		}
	}

	/**
	 * Indicates in what environment the IS code runs. If the URL contains <code>LDS_URL</code> then local dev mode is set;
	 * if it contains 'https' the endpoint is marked as secure.
	 * 
	 * @param url
	 */
	public static void checkAndSetLocalDev(String url) {
		// A null or empty URL leaves every flag untouched, isLocalDevSet included.
		if (Strings.isEmpty(url)) {
			return;
		}

		// This method only ever sets flags to true. A later URL without LDS_URL or "https" never
		// clears localDev or secureEndpoint; only setLocalDev can clear localDev.
		isLocalDevSet = true;

		if (url.contains(LDS_URL)) {
			localDev = true;
		}

		if (url.contains(HTTPS)) {
			secureEndpoint = true;
		}

	}

	/**
	 * @return If a setting has occurred that everyone should use
	 */
	public static boolean isLocalDevSet() {
		return isLocalDevSet;
	}

	/**
	 * Allows full trust of all TLS related communication when running in a cloud enabled mode.
	 * 
	 * @return True if we should trust all entities when operating in a cloud environment
	 */
	public static boolean isIliveTrustByDefault() {
		return Config.getBooleanProperty(false, "watt.wmcloud.trustByDefault");
	}

	/**
	 * If the given URL belongs to <code>LDS_URL</code>
	 * 
	 * @param url
	 * @return True if the URL contains <code>LDS_URL</code>
	 */
	public static boolean isLDSUrl(String url) {
		// url must be non-null. Unlike checkAndSetLocalDev there is no empty check.
		return url.contains(LDS_URL);
	}

	/**
	 * Simple check to see if this is a secure endpoint that is used for local dev.
	 * 
	 * @param url The input URL
	 * @return True if a secure local dev URL otherwise false
	 */
	public static boolean isSecureLocalDev(String url) {

		// Both substrings must appear somewhere; their position and order are not checked.
		if (url.contains(HTTPS) && url.contains(LDS_URL)) {
			return true;
		}

		return false;
	}

	/**
	 * @param url
	 * @return True if we are using HTTPS url otherwise false
	 */
	public static boolean isSecure(String url) {
		if (url.contains(HTTPS)) {
			return true;
		}

		return false;
	}

	/**
	 * Indicates if IS is running in the cloud runtime or not
	 * 
	 * @return True if running in the cloud runtime
	 */
	public static boolean isCloudRuntime() {
		return Config.getBooleanProperty(false, "watt.server.inOrigin");
	}

	// *****************************************************************************
	// STRING VALUES FOR ALGORITHM REPLACEMENTS
	// *****************************************************************************

	/** Uses basic checks and returns the replacement for SHA1 */
	public static String getReplacementForSha1() {
		if (replaceSHA1) {
			return SecurityUtil.SHA_256;
		}

		return SHA1;
	}

	/** Uses basic checks and returns the replacement for SHA */
	public static String getReplacementForSha() {
		// Bare "SHA" follows the SHA-1 setting; it has no setting of its own.
		if (replaceSHA1) {
			return SecurityUtil.SHA_256;
		}

		return SHA;
	}

	/** Uses basic checks and returns the replacement for MD5 */
	public static String getReplacementForMd5() {
		if (replaceMD5) {
			return SecurityUtil.SHA_256;
		}

		return MD5;
	}

	// *****************************************************************************
	// USE JOURNAL LOGGING TO WARN USERS IN THEY USE A WEAK ALGORITHM
	// *****************************************************************************

	/**
	 * This method logs a warning message in the IS journal if the provided algorithm is weak, in other words, if the provided
	 * algorithm maps to a replaced algorithm. This applies only for SHA-1 and MD5.
	 * 
	 * @param providedAlgorithm Requested algorithm
	 * @param serviceName Name of the service to be used in the warning message
	 */
	public static void checkAndWarnWeakAlgorithmUse(String providedAlgorithm, String serviceName) {
		// Null or empty input is never logged.
		if (Strings.isEmpty(providedAlgorithm)) {
			return;
		}

		// Case is ignored, so "md5" warns too. A warning is logged only while replacement is
		// enabled, matching getReplacementForMd5.
		if (replaceMD5 && MD5.equalsIgnoreCase(providedAlgorithm)) {
			JournalLogger.logWarning(39, 6, serviceName, providedAlgorithm);
		}

		// Only the spellings "SHA1", "SHA" and "SHA-1" warn, in any case.
		if (replaceSHA1
				&& (SHA1.equalsIgnoreCase(providedAlgorithm) || SHA.equalsIgnoreCase(providedAlgorithm)
						|| "SHA-1".equalsIgnoreCase(providedAlgorithm))) {
			JournalLogger.logWarning(39, 6, serviceName, providedAlgorithm);
		}

	}

	/**
	 * Will encode an array of bytes into a string. This is useful for calculating and display representation of digests and
	 * encrypted hashes.
	 * 
	 * @param binaryData The binary data to encode
	 * @return The string representation of the byte array
	 */
	public static String encode(byte[] binaryData) {

		// Two chars per byte, high nibble first. For example, {0x0A, 0xFF} gives "0aff". Masking
		// before the shift keeps sign-extended negative bytes within 0 to 15. Null input throws.
		int n = binaryData.length;
		char[] buffer = new char[n * 2];
		for (int i = 0; i < n; i++) {
			int low = binaryData[i] & 0xf;
			int high = (binaryData[i] & 0xf0) >> 4;
			buffer[i * 2] = hex[high];
			buffer[i * 2 + 1] = hex[low];
		}

		return new String(buffer);
	}
}
