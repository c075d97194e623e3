/*
 * Models an FTP connection account whose settings are read once, in the constructor, from the
 * "accountDetails" record nested inside the IData passed in; the whole IData also goes to the
 * NSAccount constructor. The nested FTPAccountParam enum ties each setting to the key it is stored
 * under in that record, along with a display group, a label, and required and secure flags. The
 * constructor resolves every field through those keys. It parses port and timeout to int and the
 * SSL flag to boolean, and keeps the rest as strings. Getters and setters follow, and toString
 * masks the password.
 */
package com.wm.lang.ns;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;

import java.util.Optional;

public class NSFtpAccount extends NSAccount {

	/**
	 * One constant per FTP setting: the key read from the accountDetails record, the display
	 * group, the label, whether the setting is required and whether it is secret. Only PASSWORD is
	 * flagged secure. ACCOUNT_NAME, USER, PASSWORD, PASSWORD_HANDLE, HOST and PORT are the ones
	 * flagged required.
	 */
	public static enum FTPAccountParam {

		ACCOUNT_NAME("connectionName", Constants.GROUP_DISPLAY_FTP_RESOURCE, "Account Name", true, false),
		DESCRIPTION("description", Constants.GROUP_DISPLAY_FTP_RESOURCE, "Description", false, false),
		USER("username", Constants.GROUP_DISPLAY_FTP_RESOURCE, "User", true, false),
		PASSWORD("password", Constants.GROUP_DISPLAY_FTP_RESOURCE, "Password", true, true),
		PASSWORD_HANDLE("passwordhandle", Constants.GROUP_DISPLAY_FTP_RESOURCE, "passwordhandle", true, false),
		HOST("serverhost", Constants.GROUP_DISPLAY_FTP_RESOURCE, "Host", true, false),
		PORT("serverport", Constants.GROUP_DISPLAY_FTP_RESOURCE, "Port", true, false),
		TIMEOUT("timeout", Constants.GROUP_DISPLAY_FTP_RESOURCE, "Timeout", false, false),
		SSL_CONFIG("sslconfig", Constants.GROUP_DISPLAY_FTP_SSL, "SSL Configuration", false, false),
		SECURE_DATA("securedata", Constants.GROUP_DISPLAY_FTP_SSL, "Secure Data", false, false),
		KEYSTORE_ALIAS("keystoreAlias", Constants.GROUP_DISPLAY_FTP_SSL, "Keystore Alias", false, false),
		KEY_ALIAS("keyAlias", Constants.GROUP_DISPLAY_FTP_SSL, "Key Alias", false, false),
		TRUSTSTORE_ALIAS("truststoreAlias", Constants.GROUP_DISPLAY_FTP_SSL, "Truststore Alias", false, false);

		/**
		 * Labels used as the group argument above: the first for account settings, the second for
		 * SSL settings.
		 */
		public static class Constants {
			public static final String GROUP_DISPLAY_FTP_RESOURCE = "FTP Account Information";
			public static final String GROUP_DISPLAY_FTP_SSL = "FTP SSL CONFIGURATION";
		}

		/**
		 * Key of this setting inside the accountDetails record, passed to IDataMap.getAsString by
		 * the constructor.
		 */
		private String templateProperty;
		private String group;
		private String displayName;
		private boolean required;
		private boolean secure;

		FTPAccountParam(String templateProperty, String group, String displayName, boolean required, boolean secure) {
			this.templateProperty = templateProperty;
			this.group = group;
			this.displayName = displayName;
			this.required = required;
			this.secure = secure;
		}

		public String getTemplateProperty() {
			return templateProperty;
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
	}
	
	public static final String subType = "ftpAccount";
	/**
	 * Timeout applied when the record has no timeout entry or an empty one.
	 */
	public static final int DEFAULT_TIMEOUT = 60;
	private String account;
	private String description;
	private String serverhost;
	private int port;
	private String username;
	private String password;
	private String passwordHandle;
	private int timeout;
	private boolean sslConfig;
	private String securedata;
	private String keystoreAlias;
	private String keyAlias;
	private String truststoreAlias;

	public static NSFtpAccount create(Namespace ns, IData values) {
		return new NSFtpAccount(ns, values);
	}
	
	/**
	 * String settings are stored exactly as getAsString returns them. Port, timeout and the SSL
	 * flag are converted as traced below.
	 */
	public NSFtpAccount(Namespace ns, IData values) { 
		super(ns, values);
		IDataMap map=new IDataMap(values);
		// The FTP settings are not at the top level of values but inside this nested record, and
		// every lookup below goes through idMap.
		IData accDetails = map.getAsIData("accountDetails");
		IDataMap idMap= new IDataMap(accDetails);
		
		setAccount(idMap.getAsString(FTPAccountParam.ACCOUNT_NAME.getTemplateProperty()));
		setDescription(idMap.getAsString(FTPAccountParam.DESCRIPTION.getTemplateProperty()));
		setServerhost(idMap.getAsString(FTPAccountParam.HOST.getTemplateProperty()));
		// With no port entry the field keeps the int default 0. A value such as "21" becomes 21,
		// while an empty or non-numeric value makes Integer.parseInt throw NumberFormatException
		// out of the constructor.
		if(idMap.getAsString(FTPAccountParam.PORT.getTemplateProperty())!=null )
			setPort(Integer.parseInt(idMap.getAsString(FTPAccountParam.PORT.getTemplateProperty())));
		setUsername(idMap.getAsString(FTPAccountParam.USER.getTemplateProperty()));
		setPassword(idMap.getAsString(FTPAccountParam.PASSWORD.getTemplateProperty()));
		setPasswordHandle(idMap.getAsString(FTPAccountParam.PASSWORD_HANDLE.getTemplateProperty()));
		// A null or empty entry yields DEFAULT_TIMEOUT, so "" gives 60 and "120" gives 120. Other
		// non-numeric text still throws NumberFormatException.
		setTimeout(Optional.ofNullable(idMap.getAsString(FTPAccountParam.TIMEOUT.getTemplateProperty()))
				.filter(s -> !s.isEmpty())
				.map(Integer::parseInt)
				.orElse(NSFtpAccount.DEFAULT_TIMEOUT));
		// Boolean.parseBoolean gives true only for "true" in any letter case; null, empty or text
		// such as "yes" gives false.
		setSslConfig(Boolean.parseBoolean(idMap.getAsString(FTPAccountParam.SSL_CONFIG.getTemplateProperty())));
		setSecureData(idMap.getAsString(FTPAccountParam.SECURE_DATA.getTemplateProperty()));
		setKeystoreAlias(idMap.getAsString(FTPAccountParam.KEYSTORE_ALIAS.getTemplateProperty()));
		setKeyAlias(idMap.getAsString(FTPAccountParam.KEY_ALIAS.getTemplateProperty()));
		setTruststoreAlias(idMap.getAsString(FTPAccountParam.TRUSTSTORE_ALIAS.getTemplateProperty()));
		

		// These four keys come from the same nested record. "connectionName" is also the
		// ACCOUNT_NAME key, so the account and the connection name are read from one entry.
		setConnectionName(idMap.getAsString("connectionName"));
		setConnectorID(idMap.getAsString("connectorID"));
		setType(idMap.getAsString("connectorType"));
		setPackageName(idMap.getAsString("packageName"));
	}


	public String getAccount() {
		return account;
	}


	public String getDescription() {
		return description;
	}

	public String getServerhost() {
		return serverhost;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getPasswordHandle() {
		return passwordHandle;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isSslConfig() {
		return sslConfig;
	}

	public String getSecureData() {
		return securedata;
	}

	public String getKeystoreAlias() {
		return keystoreAlias;
	}

	public String getKeyalias() {
		return keyAlias;
	}

	public String getTruststoreAlias() {
		return truststoreAlias;
	}

	public void setAccount(String account) {
		this.account = account;
	}


	public void setDescription(String description) {
		this.description = description;
	}

	public void setServerhost(String serverhost) {
		this.serverhost = serverhost;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPasswordHandle(String passwordHandle) {
		this.passwordHandle = passwordHandle;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setSslConfig(boolean sslConfig) {
		this.sslConfig = sslConfig;
	}

	public void setSecureData(String secureData) {
		this.securedata = secureData;
	}

	public void setKeystoreAlias(String keystoreAlias) {
		this.keystoreAlias = keystoreAlias;
	}

	public void setKeyAlias(String keyalias) {
		this.keyAlias = keyalias;
	}

	public void setTruststoreAlias(String truststoreAlias) {
		this.truststoreAlias = truststoreAlias;
	}

	@Override
	public String toString() {
		// The password shows as asterisks when set and as null when not; every other setting,
		// passwordHandle included, is printed as stored.
		return "NSFtpAccount [account=" + account + ", description=" + description + ", serverhost=" + serverhost
				+ ", port=" + port + ", username=" + username + ", password=" + (password == null ? null : "******") + ", passwordHandle="
				+ passwordHandle + ", timeout=" + timeout + ", sslConfig=" + sslConfig + ", secureData=" + securedata
				+ ", keystoreAlias=" + keystoreAlias + ", keyaAlias=" + keyAlias + ", truststoreAlias="
				+ truststoreAlias + "]";
	}

}
