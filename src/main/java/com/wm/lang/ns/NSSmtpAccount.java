/*
 * Holds an SMTP account's mail host, port, sender, authentication and transport security settings,
 * and converts them to and from a flat IData record. Construction hands the record to the
 * NSAccount parent and then to setFromData, which copies only the keys present, so the same method
 * can apply partial updates later. getAsData does the reverse, replacing the parent's
 * accountDetails entry with one top-level entry per field. Key names, display groups and the
 * required and secure flags come from the nested SMTPAccountParam enum, and
 * getSmtpConnectionProperties lists the connection keys.
 */
package com.wm.lang.ns;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;

public class NSSmtpAccount extends NSAccount {

	/**
	 * Final, so unlike the SFTP account's subType it cannot be reassigned.
	 */
	public static final String subType = "smtp";
	private String accountName;
	private String description;
	private String mailhost;
	/**
	 * Kept as a String and passed through unparsed, so this class performs no numeric or range
	 * check on the port.
	 */
	private String mailhostPort;
	private String from;
	private String authType;
	private String user;
	/**
	 * Password and token are stored in plain form. Only toString masks them; getAsData writes them
	 * out unchanged.
	 */
	private String password;
	private String token;
	private String transportLayerSecurity;
	private String truststoreAlias;

	public static NSSmtpAccount create(Namespace ns, IData data) {
		return new NSSmtpAccount(ns, data);
	}

	/**
	 * setFromData runs after the parent constructor, so the SMTP fields are filled in after the
	 * parent has handled the same record.
	 */
	public NSSmtpAccount(Namespace ns, IData data) {
		super(ns, data);
		setFromData(data);
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMailhost() {
		return mailhost;
	}

	public void setMailhost(String mailhost) {
		this.mailhost = mailhost;
	}

	public String getMailhostPort() {
		return mailhostPort;
	}

	public void setMailhostPort(String mailhostPort) {
		this.mailhostPort = mailhostPort;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTransportLayerSecurity() {
		return transportLayerSecurity;
	}

	public void setTransportLayerSecurity(String transportLayerSecurity) {
		this.transportLayerSecurity = transportLayerSecurity;
	}

	public String getTruststoreAlias() {
		return truststoreAlias;
	}

	public void setTruststoreAlias(String truststoreAlias) {
		this.truststoreAlias = truststoreAlias;
	}

	/**
	 * Prints ******** for a set password or token and null otherwise. The from address and
	 * authType are not included.
	 */
	@Override
	public String toString() {
		return "NSSmtpAccount [accountName = " + accountName
				+ ", description = " + description
				+ ", mailhost = " + mailhost
				+ ", mailhostPort = " + mailhostPort
				+ ", user = " + user
				+ ", password = " + (password != null ? "********" : null)
				+ ", token = " + (token != null ? "********" : null)
				+ ", transportLayerSecurity = " + transportLayerSecurity
				+ ", truststoreAlias = " + truststoreAlias
				+ "]";
	}
	
	/**
	 * Starts from the parent's record, drops its accountDetails entry, and writes each field at
	 * top level under its template property key. Those are the same keys setFromData reads, so the
	 * output can be fed back to it. Password and token are written unmasked.
	 */
	@Override
	public IData getAsData() {
		IData retval = super.getAsData();
		IDataCursor cur = retval.getCursor();
		// Removing accountDetails leaves only the flat layout in the returned record.
		IDataUtil.remove(cur, "accountDetails");
		IDataUtil.put(cur, SMTPAccountParam.ACCOUNT_NAME.getTemplateProperty(), accountName);
		IDataUtil.put(cur, SMTPAccountParam.DESCRIPTION.getTemplateProperty(), description);
		IDataUtil.put(cur, SMTPAccountParam.MAILHOST.getTemplateProperty(), mailhost);
		IDataUtil.put(cur, SMTPAccountParam.MAILHOST_PORT.getTemplateProperty(), mailhostPort);
		IDataUtil.put(cur, SMTPAccountParam.FROM.getTemplateProperty(), from);
		IDataUtil.put(cur, SMTPAccountParam.AUTH_TYPE.getTemplateProperty(), authType);
		IDataUtil.put(cur, SMTPAccountParam.USER.getTemplateProperty(), user);
		IDataUtil.put(cur, SMTPAccountParam.PASSWORD.getTemplateProperty(), password);
		IDataUtil.put(cur, SMTPAccountParam.TOKEN.getTemplateProperty(), token);
		IDataUtil.put(cur, SMTPAccountParam.TRANSPORT_LAYER_SECURITY.getTemplateProperty(), transportLayerSecurity);
		IDataUtil.put(cur, SMTPAccountParam.TRUSTSTORE_ALIAS.getTemplateProperty(), truststoreAlias);
		cur.destroy();
		return retval;
	}
	
	@Override
	public void setFromData(IData data) {
		// A null record is ignored entirely, including the parent's setFromData, so the call
		// leaves the account unchanged.
		if (data == null) {
			return;
		}
		// The parent applies its own keys first. Each SMTP field is then copied only when its key
		// is present, so a record holding just mailhost changes mailhost and leaves the other ten
		// fields as they were.
		super.setFromData(data);
		// Fields are read from the top level of data, the same flat layout getAsData produces, not
		// from a nested accountDetails entry.
		IDataMap map = new IDataMap(data);
		if (map.containsKey(SMTPAccountParam.ACCOUNT_NAME.getTemplateProperty())) {
			this.setAccountName(map.getAsString(SMTPAccountParam.ACCOUNT_NAME.getTemplateProperty()));
		}
		if (map.containsKey(SMTPAccountParam.DESCRIPTION.getTemplateProperty())) {
			this.setDescription(map.getAsString(SMTPAccountParam.DESCRIPTION.getTemplateProperty()));
		}
		if (map.containsKey(SMTPAccountParam.MAILHOST.getTemplateProperty())) {
			this.setMailhost(map.getAsString(SMTPAccountParam.MAILHOST.getTemplateProperty()));
		}
		if (map.containsKey(SMTPAccountParam.MAILHOST_PORT.getTemplateProperty())) {
			this.setMailhostPort(map.getAsString(SMTPAccountParam.MAILHOST_PORT.getTemplateProperty()));
		}
		if (map.containsKey(SMTPAccountParam.FROM.getTemplateProperty())) {
			this.setFrom(map.getAsString(SMTPAccountParam.FROM.getTemplateProperty()));
		}
		if (map.containsKey(SMTPAccountParam.AUTH_TYPE.getTemplateProperty())) {
			this.setAuthType(map.getAsString(SMTPAccountParam.AUTH_TYPE.getTemplateProperty()));
		}
		if (map.containsKey(SMTPAccountParam.USER.getTemplateProperty())) {
			this.setUser(map.getAsString(SMTPAccountParam.USER.getTemplateProperty()));
		}
		if (map.containsKey(SMTPAccountParam.PASSWORD.getTemplateProperty())) {
			this.setPassword(map.getAsString(SMTPAccountParam.PASSWORD.getTemplateProperty()));
		}
		if (map.containsKey(SMTPAccountParam.TOKEN.getTemplateProperty())) {
			this.setToken(map.getAsString(SMTPAccountParam.TOKEN.getTemplateProperty()));
		}
		if (map.containsKey(SMTPAccountParam.TRANSPORT_LAYER_SECURITY.getTemplateProperty())) {
			this.setTransportLayerSecurity(map.getAsString(SMTPAccountParam.TRANSPORT_LAYER_SECURITY.getTemplateProperty()));
		}
		if (map.containsKey(SMTPAccountParam.TRUSTSTORE_ALIAS.getTemplateProperty())) {
			this.setTruststoreAlias(map.getAsString(SMTPAccountParam.TRUSTSTORE_ALIAS.getTemplateProperty()));
		}
	}

	/**
	 * Builds a new list on each call, holding the ten template properties other than ACCOUNT_NAME
	 * in enum order, so callers may change the returned list freely.
	 */
	public static List<String> getSmtpConnectionProperties() {
		List<String> propList = new ArrayList<>();
		propList.add(SMTPAccountParam.DESCRIPTION.getTemplateProperty());
		propList.add(SMTPAccountParam.MAILHOST.getTemplateProperty());
		propList.add(SMTPAccountParam.MAILHOST_PORT.getTemplateProperty());
		propList.add(SMTPAccountParam.FROM.getTemplateProperty());
		propList.add(SMTPAccountParam.AUTH_TYPE.getTemplateProperty());
		propList.add(SMTPAccountParam.USER.getTemplateProperty());
		propList.add(SMTPAccountParam.PASSWORD.getTemplateProperty());
		propList.add(SMTPAccountParam.TOKEN.getTemplateProperty());
		propList.add(SMTPAccountParam.TRANSPORT_LAYER_SECURITY.getTemplateProperty());
		propList.add(SMTPAccountParam.TRUSTSTORE_ALIAS.getTemplateProperty());
		return propList;
	}

	/**
	 * 
	 * It holds all the SMTP server connection information.
	 *
	 */
	public enum SMTPAccountParam {

		/**
		 * Constants fall into three display groups: account information, authentication, and
		 * security settings. Only PASSWORD is marked secure. ACCOUNT_NAME, MAILHOST,
		 * MAILHOST_PORT, FROM and AUTH_TYPE are the required ones.
		 */
		ACCOUNT_NAME("accountName",                     Constants.GROUP_DISPLAY_SMTP_RESOURCE, "Account Name",                     true,  false),
		DESCRIPTION("description",                      Constants.GROUP_DISPLAY_SMTP_RESOURCE, "Description",                      false, false),
		MAILHOST("mailhost",                             Constants.GROUP_DISPLAY_SMTP_RESOURCE, "Mail Host",                         true,  false),
		MAILHOST_PORT("mailhostPort",                        Constants.GROUP_DISPLAY_SMTP_RESOURCE, "Mail Host Port",                    true,  false),
		FROM("from",                                   Constants.GROUP_DISPLAY_SMTP_RESOURCE, "From",                              true,  false),
		AUTH_TYPE("authType",                             Constants.GROUP_DISPLAY_SMTP_AUTH, "Authentication Type",                  true,  false),
		USER("user",                               Constants.GROUP_DISPLAY_SMTP_AUTH, "User Name",                             false, false),
		PASSWORD("password",                           Constants.GROUP_DISPLAY_SMTP_AUTH, "Password",                              false, true),
		TOKEN("token",                                Constants.GROUP_DISPLAY_SMTP_AUTH, "Token",                              false, false),
		TRANSPORT_LAYER_SECURITY("transportLayerSecurity",      Constants.GROUP_DISPLAY_SMTP_SSL,  "Transport Layer Security",             false, false),
		TRUSTSTORE_ALIAS("truststoreAlias",            Constants.GROUP_DISPLAY_SMTP_SSL,  "Truststore Alias",                     false, false);

		/**
		 * The key name used by setFromData, getAsData and getSmtpConnectionProperties.
		 */
		private final String templateProperty;
		private String group;
		private final String displayName;
		private final boolean required;
		private final boolean secure;		
		
		SMTPAccountParam(String fieldName, String group, String displayName, boolean required, boolean secure) {
			this.templateProperty = fieldName;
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
		
		/**
		 * Group labels passed to the constants above. GROUP_DISPLAY_SMTP_SSL covers transport
		 * layer security and the truststore alias, and GROUP_DISPLAY_SMTP_AUTH covers
		 * authentication type, user, password and token.
		 */
		public static class Constants {			
			public static final String GROUP_DISPLAY_SMTP_RESOURCE = "SMTP Account Information";
			public static final String GROUP_DISPLAY_SMTP_SSL = "SMTP Security Settings";
			public static final String GROUP_DISPLAY_SMTP_AUTH = "SMTP Authentication";
		}

	}
}
