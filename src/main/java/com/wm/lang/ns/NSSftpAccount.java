/*
 * Builds an SFTP connection account from a namespace IData record and exposes its settings through
 * plain getters and setters. The constructor first hands the record to the NSAccount parent. It
 * then scans the record's top-level entries for an accountDetails document, flattens that document
 * into a map, and copies host, algorithm, user, authentication, timeout and compression settings
 * into fields, using the key names held by the nested SFTPAccountParam enum. Fields the record
 * does not supply keep their initializers: version stays v1, both Diffie-Hellman sizes stay -1,
 * and strict host key checking stays yes. The enum also records each key's display name, group,
 * required flag and secure flag.
 */
package com.wm.lang.ns;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.HashMap;
import java.util.Map;

public class NSSftpAccount extends NSAccount {

	/**
	 * Identifier for this account kind. It is static but not final, so any code can reassign it,
	 * and the change applies to every instance at once.
	 */
	public static String subType = "sftpAccount";
	private String account;
	/**
	 * Starts at v1, and the constructor passes the current value as its fallback, so a record
	 * without a version key keeps v1.
	 */
	private String version = "v1";
	private String hostName;
	private int port;

	private String proxyAlias;
	private byte[] hostKey;
	private String preferredKeyExchangeAlgo;
	private String preferredMACS2C;
	private String preferredMACC2S;
	private String preferredCiphersS2C;
	private String preferredCiphersC2S;
	/**
	 * -1 means no size was given. The constructor uses the same -1 as its fallback, so an absent
	 * minDHKeySize or maxDHKeySize key leaves the field at -1.
	 */
	private int minDHKeySize = -1;
	private int maxDHKeySize = -1;

	private String userName;
	private String authenticationType;
	private String password;
	private byte[] privateKey;
	private String passPhrase;
	private String keyFileLocation;

	private int connTimeout;
	private int sessionTimeout;
	private int noOfRetries;

	private String compression;
	private int compressionLevel;
	/**
	 * Defaults to yes and is reused as the constructor's fallback, so host key checking stays yes
	 * unless the record names another value.
	 */
	private String strictHostKeyChecking = "yes";

	/**
	 * Key name shared with SFTPAccountParam.SFTP_SERVER_PROXY_ALIAS; the constructor reads the
	 * same literal proxyAlias.
	 */
	public static final String SFTP_SERVER_PROXY_ALIAS = "proxyAlias";
	public static final String SFTP_SERVER_HOSTKEY_LOCATION = "hostKeyLocation";

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPreferredKeyExchangeAlgo() {
		return preferredKeyExchangeAlgo;
	}

	public void setPreferredKeyExchangeAlgo(String preferredKeyExchangeAlgo) {
		this.preferredKeyExchangeAlgo = preferredKeyExchangeAlgo;
	}

	public String getProxyAlias() {
		return proxyAlias;
	}

	public void setProxyAlias(String proxyAlias) {
		this.proxyAlias = proxyAlias;
	}

	public byte[] getHostKey() {
		return hostKey;
	}

	public void setHostKey(byte[] hostKey) {
		this.hostKey = hostKey;
	}

	public String getPreferredMACS2C() {
		return preferredMACS2C;
	}

	public void setPreferredMACS2C(String preferredMACS2C) {
		this.preferredMACS2C = preferredMACS2C;
	}

	public String getPreferredMACC2S() {
		return preferredMACC2S;
	}

	public void setPreferredMACC2S(String preferredMACC2S) {
		this.preferredMACC2S = preferredMACC2S;
	}

	public String getPreferredCiphersS2C() {
		return preferredCiphersS2C;
	}

	public void setPreferredCiphersS2C(String preferredCiphersS2C) {
		this.preferredCiphersS2C = preferredCiphersS2C;
	}

	public String getPreferredCiphersC2S() {
		return preferredCiphersC2S;
	}

	public void setPreferredCiphersC2S(String preferredCiphersC2S) {
		this.preferredCiphersC2S = preferredCiphersC2S;
	}

	public int getMinDHKeySize() {
		return minDHKeySize;
	}

	public void setMinDHKeySize(int minDHKeySize) {
		this.minDHKeySize = minDHKeySize;
	}

	public int getMaxDHKeySize() {
		return maxDHKeySize;
	}

	public void setMaxDHKeySize(int maxDHKeySize) {
		this.maxDHKeySize = maxDHKeySize;
	}

	/**
	 * Returns the fingerprint field inherited from NSAccount. Nothing in this class's constructor
	 * assigns it, so it holds whatever the parent or setFingerprint stored.
	 */
	@Override
	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAuthenticationType() {
		return authenticationType;
	}

	public void setAuthenticationType(String authenticationType) {
		this.authenticationType = authenticationType;
	}

	public String getKeyFileLocation() {
		return keyFileLocation;
	}

	public void setKeyFileLocation(String keyFileLocation) {
		this.keyFileLocation = keyFileLocation;
	}

	public int getNoOfRetries() {
		return noOfRetries;
	}

	public void setNoOfRetries(int noOfRetries) {
		this.noOfRetries = noOfRetries;
	}

	public int getConnTimeout() {
		return connTimeout;
	}

	public void setConnTimeout(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public String getCompression() {
		return compression;
	}

	public void setCompression(String compression) {
		this.compression = compression;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	public String getStrictHostKeyChecking() {
		return strictHostKeyChecking;
	}

	public void setStrictHostKeyChecking(String strictHostKeyChecking) {
		this.strictHostKeyChecking = strictHostKeyChecking;
	}

	public byte[] getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(byte[] privateKey) {
		this.privateKey = privateKey;
	}

	public String getPassPhrase() {
		return passPhrase;
	}

	public void setPassPhrase(String passPhrase) {
		this.passPhrase = passPhrase;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Static factory that only delegates to the constructor, so both paths parse the record
	 * identically.
	 */
	public static NSSftpAccount create(Namespace ns, IData values) {
		return new NSSftpAccount(ns, values);
	}

	/**
	 * super(ns, values) runs before any parsing. The setConnectionName, setConnectorID, setType
	 * and setPackageName calls at the end of the loop are therefore applied after the parent's own
	 * handling of the record.
	 */
	public NSSftpAccount(Namespace ns, IData values) {
		super(ns, values);
		IDataCursor ic = values.getCursor();
		// Every top-level entry is visited, and the key test ignores case, so ACCOUNTDETAILS also
		// matches. If several entries match, each one is applied in turn, and the last one's
		// values win for every field it sets. With no match, all fields keep their initializers.
		while (ic.next()) {
			if (ic.getKey().equalsIgnoreCase("accountDetails")) {
				// The accountDetails value must be an IData; any other value type makes this cast
				// throw ClassCastException.
				IData data = (IData) ic.getValue();
				// Copies the nested document into a fresh HashMap so IDataMap can offer typed
				// lookups with fallbacks.
				Map accMap = valuesToMap(data, new HashMap());
				IDataMap accountMap = new IDataMap(accMap);
				this.setAccount(accountMap.getAsString("connectionName"));
				this.setVersion(accountMap.getAsString("version", version));
				this.setHostName(accountMap.getAsString("hostName"));
				// setPort runs only when port has a non-null value, so a missing port leaves the
				// field at 0. The literal port and the SFTP_SERVER_PORT template property name the
				// same key.
				if (accountMap.get("port") != null) {
					this.setPort(accountMap.getAsInteger(SFTPAccountParam.SFTP_SERVER_PORT.getTemplateProperty()));
				}
				this.setPreferredKeyExchangeAlgo(
						accountMap.getAsString(SFTPAccountParam.SFTP_SERVER_KEY_EXCHANGE_ALGO.getTemplateProperty()));

				// Cipher and MAC preferences are read with an empty-string fallback, unlike the
				// key exchange preference just above, which is read without one.
				this.setPreferredCiphersS2C(
						accountMap.getAsString(SFTPAccountParam.PREFERRED_CIPHERS_S2C.getTemplateProperty(), ""));
				this.setPreferredCiphersC2S(
						accountMap.getAsString(SFTPAccountParam.PREFERRED_CIPHERS_C2S.getTemplateProperty(), ""));
				this.setPreferredMACC2S(
						accountMap.getAsString(SFTPAccountParam.PREFERRED_MACC2S.getTemplateProperty(), ""));
				this.setPreferredMACS2C(
						accountMap.getAsString(SFTPAccountParam.PREFERRED_MACS2C.getTemplateProperty(), ""));
				// Both Diffie-Hellman bounds fall back to -1, matching the field initializers.
				this.setMaxDHKeySize(
						accountMap.getAsInteger(SFTPAccountParam.MAX_DH_KEY_SIZE.getTemplateProperty(), -1));
				this.setMinDHKeySize(
						accountMap.getAsInteger(SFTPAccountParam.MIN_DH_KEY_SIZE.getTemplateProperty(), -1));

				this.setProxyAlias(accountMap.getAsString("proxyAlias"));
				this.setUserName(accountMap.getAsString(SFTPAccountParam.SFTP_USER_NAME.getTemplateProperty()));
				// authenticationType must be assigned before the test below, because that test
				// reads the field rather than the map value.
				this.setAuthenticationType(
						accountMap.getAsString(SFTPAccountParam.SFTP_USER_AUTHENTICATION_TYPE.getTemplateProperty()));
				// The match is exact and case-sensitive. Only password selects the password
				// branch; any other value, including null or Password, reads the pass phrase and
				// private key file location instead. Only one branch runs, so the other branch's
				// fields are left as they were.
				if ("password".equals(authenticationType)) {
					this.setPassword(
							accountMap.getAsString(SFTPAccountParam.SFTP_USER_PASSWORD.getTemplateProperty()));
				} else {
					this.setPassPhrase(accountMap
							.getAsString(SFTPAccountParam.SFTP_USER_PRIVATE_KEY_PASS_PHRASE.getTemplateProperty()));
					this.setKeyFileLocation(
							accountMap.getAsString(SFTPAccountParam.SFTP_USER_PRIVATE_KEY_FILE.getTemplateProperty()));
				}
				// Each guarded integer below is set only when its key has a non-null value. An
				// absent key leaves the field at 0 rather than at the fallback passed to
				// getAsInteger; for example, a record with no sessionTimeout key gives 0, not 30.
				if (accountMap.get(SFTPAccountParam.SFTP_USER_CONN_TIMEOUT.getTemplateProperty()) != null) {
					this.setConnTimeout(
							accountMap.getAsInteger(SFTPAccountParam.SFTP_USER_CONN_TIMEOUT.getTemplateProperty(), 0));
				}
				this.setCompression(
						accountMap.getAsString(SFTPAccountParam.SFTP_USER_COMPRESSION.getTemplateProperty()));
				// The guard literal compressionLevel matches SFTP_USER_COMPRESSION_LEVEL's
				// template property, just as the sessionTimeout and maximumRetries guards below
				// match theirs.
				if (accountMap.get("compressionLevel") != null) {
					this.setCompressionLevel(accountMap
							.getAsInteger(SFTPAccountParam.SFTP_USER_COMPRESSION_LEVEL.getTemplateProperty(), 1));
				}
				if (accountMap.get("sessionTimeout") != null) {
					this.setSessionTimeout(
							accountMap.getAsInteger(SFTPAccountParam.SFTP_USER_SESSION_TIMEOUT.getTemplateProperty(),30));
				}
				if (accountMap.get("maximumRetries") != null) {
					this.setNoOfRetries(
							accountMap.getAsInteger(SFTPAccountParam.SFTP_USER_MAX_NO_OF_RETRIES.getTemplateProperty(), 6));
				}
				this.setStrictHostKeyChecking(accountMap
						.getAsString(SFTPAccountParam.SFTP_USER_STRICT_HOST_KEY_CHECKING.getTemplateProperty(), strictHostKeyChecking));
				// connectionName is read twice, once into account above and once into the
				// inherited connection name, so both hold the same string.
				this.setConnectionName(accountMap.getAsString("connectionName"));
				this.setConnectorID(accountMap.getAsString("connectorID"));
				this.setType(accountMap.getAsString("connectorType"));
				this.setPackageName(accountMap.getAsString("packageName"));
			}
		}
		ic.destroy();
	}

	/**
	 * 
	 * It holds all the SFTP server connection information - HostName, Port,
	 * Supported Ciphers, Proxy.
	 *
	 */
	public enum SFTPAccountParam {

		/**
		 * Each constant pairs a key name with UI metadata: group, display name, whether the field
		 * is required and whether it is secure. Every constant uses the one SFTP group, and
		 * SFTP_USER_PASSWORD is the only one marked secure.
		 */
		ACCOUNT_NAME("account", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Account Name", true, false),
		SFTP_SERVER_HOST("hostName", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Host Name", true, false),
		SFTP_SERVER_PORT("port", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Port", true, false),
		SFTP_SERVER_HOSTKEY("hostKey", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Host Key", true, false),
		SFTP_SERVER_PROXY_ALIAS(NSSftpAccount.SFTP_SERVER_PROXY_ALIAS, Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Proxy Alias", false, false),
		SFTP_SERVER_KEY_EXCHANGE_ALGO("preferredKeyExchangeAlgorithm", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Preferred Key Exchange Algorithms", true, false),
		PREFERRED_MACC2S("preferredMACC2S", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "preferredMACC2S", false, false),
		PREFERRED_MACS2C("preferredMACS2C", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "preferredMACS2C", false, false),
		PREFERRED_CIPHERS_S2C("preferredCiphersS2C", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "preferredCiphersS2C", false, false),
		PREFERRED_CIPHERS_C2S("preferredCiphersC2S", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "preferredCiphersC2S", false, false),
		MAX_DH_KEY_SIZE("maxDHKeySize", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Max DH Key Size", false, false),
		MIN_DH_KEY_SIZE("minDHKeySize", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Min DH Key Size", false, false),
		SFTP_USER_NAME("userName", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "User Name", true, false),
		SFTP_USER_AUTHENTICATION_TYPE("authenticationType", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Authentication Type",true, false),
		SFTP_USER_PASSWORD("password", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Password", true, true),
		SFTP_USER_PRIVATE_KEY_PASS_PHRASE("passPhrase", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Pass Phrase", false, false),
		SFTP_USER_PRIVATE_KEY_FILE("privateKeyFileLocation", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Private Key File Location", false, false),
		SFTP_USER_MAX_NO_OF_RETRIES("maximumRetries", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Maximum Retries", false, false),
		SFTP_USER_CONN_TIMEOUT("connectionTimeout", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Connection Timeout", false, false),
		SFTP_USER_SESSION_TIMEOUT("sessionTimeout", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Session Timeout", false, false),
		SFTP_USER_COMPRESSION("compression", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Compression", false, false),
		SFTP_USER_COMPRESSION_LEVEL("compressionLevel", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Compression Level", false, false),
		SFTP_USER_STRICT_HOST_KEY_CHECKING("strictHostKeyChecking", Constants.GROUP_DISPLAY_SFTP_RESOURCE, "Strict Host Key Checking", false, false);

		/**
		 * These fields are assigned once in the constructor and afterwards only read through the
		 * getters below.
		 */
		private String templateProperty;
		private String group;
		private String displayName;
		private boolean required;
		private boolean secure;

		SFTPAccountParam(String fieldName, String group, String displayName, boolean required, boolean secure) {
			this.templateProperty = fieldName;
			this.group = group;
			this.displayName = displayName;
			this.required = required;
			this.secure = secure;

		}

		public String getTemplateProperty() {
			return templateProperty;
		}

		public String getGroup() {
			return group;
		}

		public String getDisplayName() {
			return displayName;
		}

		public boolean isRequired() {
			return required;
		}

		public boolean isSecure() {
			return secure;
		}

		public static class Constants {
			/**
			 * Shared group label passed to every SFTPAccountParam constant.
			 */
			public static final String GROUP_DISPLAY_SFTP_RESOURCE = "SFTP Account Information";

		}

	}

	/**
	 * Masks the password as **** when it is set and prints null otherwise. The pass phrase,
	 * private key and host key are left out entirely.
	 */
	@Override
	public String toString() {
		return "NSSftpAccount [account=" + account + ", version=" + version + ", hostName=" + hostName + ", port="
				+ port + ", username=" + userName + ", password=" + (password == null ? null : "****") + ", maxDHKeySize=" + maxDHKeySize
				+ ", connTimeout=" + connTimeout + ", sessionTimeout=" + sessionTimeout + ", noOfRetries="
				+ noOfRetries + "]";
	}
	
	/**
	 * Copies every top-level key and value of data into map and returns that same map. The copy is
	 * shallow, so nested IData values are stored as they are, and a key seen twice keeps its last
	 * value.
	 */
	private Map valuesToMap(IData data, Map map) {
		IDataCursor dc = data.getCursor();
		while (dc.next()) {
			String key = dc.getKey();
			map.put(key, dc.getValue());
		}
		dc.destroy();
		return map;
	}

}
