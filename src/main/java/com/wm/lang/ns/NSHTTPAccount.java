/*
 * Models an HTTP connection account whose settings are strings held at the top level of an IData
 * record. setFromData, called by the constructor after the NSAccount one, copies each setting only
 * when its key is present, so it can also apply a partial update to an existing instance.
 * getAsData goes the other way: it takes the base record from NSAccount, writes every setting back
 * under the same keys and removes the nested "accountDetails" entry. The HTTPAccountParam enum
 * supplies those keys with display metadata. getHttpConnectionProperties lists them together with
 * four base connection keys.
 */
package com.wm.lang.ns;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;

public class NSHTTPAccount extends NSAccount {

	/**
	 * One constant per HTTP setting, carrying its key in the record, display group, label,
	 * required flag, secret flag and a type name given as text ("String", "Integer" or "Boolean").
	 * The type name is metadata only; the account stores every value as a String whatever type is
	 * named here.
	 */
	public static enum HTTPAccountParam {

		URL("url", Constants.GROUP_DISPLAY_HTTP_RESOURCE, "Resource URL", true, false, "String"),
		AUTH("auth", Constants.GROUP_DISPLAY_HTTP_AUTH, "Authorization information", false, false, "String"),
		USER("user", Constants.GROUP_DISPLAY_HTTP_AUTH, "User", true, false, "String"),
		PASSWORD("pass", Constants.GROUP_DISPLAY_HTTP_AUTH, "Password", true, true, "String"),
		TOKEN("token", Constants.GROUP_DISPLAY_HTTP_AUTH, "Token", true, true, "String"),
		TIMEOUT("timeout", Constants.GROUP_DISPLAY_HTTP_RESOURCE, "Timeout", false, false, "Integer"),
		NEWSESSION("newSession", Constants.GROUP_DISPLAY_HTTP_RESOURCE, "New session", false, false, "Boolean"),
		TRUSTSTORE("trustStore", Constants.GROUP_DISPLAY_HTTP_AUTH, "Truststore", false, true, "String"),
		KEYSTORE_ALIAS("KeystoreAlias",Constants.GROUP_DISPLAY_HTTP_AUTH, "Keystore Alias", false, true, "String"),
		KEY_ALIAS("Keyalias",Constants.GROUP_DISPLAY_HTTP_AUTH, "Key Alias", false, true, "String"),
		HOSTNAMEVERIFICATION("hostNameVerification", Constants.GROUP_DISPLAY_HTTP_RESOURCE, "Verify HostName", false, false, "Boolean"),
		CIPHERSUITES("cipherSuites",Constants.GROUP_DISPLAY_HTTP_AUTH, "Cipher Suites", false , true, "String"),
		CHECK_CRL("checkCRL", Constants.GROUP_DISPLAY_HTTP_RESOURCE, "Check Certificate Revocation List", false, false, "Boolean"),
		MAXKEEPALIVECONNECTION("maxKeepAliveConnections",Constants.GROUP_DISPLAY_HTTP_RESOURCE, "Max Keep Alive Connections" , false , false, "Integer"),
		KEEPALIVETIMEOUT("keepAliveTimeout", Constants.GROUP_DISPLAY_HTTP_RESOURCE, "Keep Alive Timeout" , true ,false, "Integer"),
		CONNECT_TIMEOUT("connectTimeout", Constants.GROUP_DISPLAY_HTTP_RESOURCE , "Connect Timeout", false, false, "Integer"),
		FOLLOWREDIRECT("followRedirect",  Constants.GROUP_DISPLAY_HTTP_RESOURCE, "Follow Redirect",false,false , "String");

		/**
		 * Labels used as the group argument of the constants above and returned by getGroup.
		 */
		public static class Constants {
			public static final String GROUP_DISPLAY_HTTP_RESOURCE = "HTTP Account Information";
			public static final String GROUP_DISPLAY_HTTP_AUTH = "HTTP Auth Configuration";
		}

		private String templateProperty;
		private String group;
		private String displayName;
		private boolean required;
		private boolean secure;
		/**
		 * Declared type of the setting as a plain class name such as "Integer"; nothing in this
		 * class parses values by it.
		 */
		private String type;

		HTTPAccountParam(String templateProperty, String group, String displayName, boolean required, boolean secure, String type) {
			this.templateProperty = templateProperty;
			this.group = group;
			this.displayName = displayName;
			this.required = required;
			this.secure = secure;
			this.type = type;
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
		public String getType() {
			return type;
		}
		public String getGroup() {
			return group;
		}
	}


	public static final String subType = "httpAccount";
	/**
	 * All settings stay as the raw strings read from the record, so timeouts and flags reach
	 * callers unparsed: a timeout of "30" is returned as "30", not 30.
	 */
	private String url;
	private String auth;
	private String user;
	private String pass;
	private String token;
	private String timeout;
	private String newSession;
	private String trustStore;
	private String keyStoreAlias;
	private String keyAlias;
	private String hostNameVerification;
	private String cipherSuites;
	private String checkCRL;
	private String maxKeepAliveConnections;
	private String keepAliveTimeout;
	private String connectTimeout;
	private String followRedirect;
	


	/**
	 * The NSAccount constructor sets up base state first; then this class's settings are copied
	 * from the same record.
	 */
	public NSHTTPAccount(Namespace ns, IData values) {
		super(ns, values);
		setFromData(values);
	}

	@Override
	public void setFromData(IData idata) {
		// The base class applies its own keys first. The null check comes after this call, so
		// super.setFromData also receives null when idata is null.
		super.setFromData(idata);

		// A null record leaves every HTTP setting as it was.
		if(idata == null) {
			return;
		}

		// Keys are looked up at the top level of idata, not inside an accountDetails entry.
		IDataMap map = new IDataMap(idata);

		// Each setting changes only when its key is present. With a record holding just url and
		// timeout, those two fields are replaced and the other fifteen keep their previous values.
		// A present key overwrites the field with whatever getAsString returns for it.
		if(map.containsKey(HTTPAccountParam.URL.getTemplateProperty())) {
			this.setUrl(map.getAsString(HTTPAccountParam.URL.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.AUTH.getTemplateProperty())) {
			this.setAuth(map.getAsString(HTTPAccountParam.AUTH.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.CHECK_CRL.getTemplateProperty())) {
			this.setCheckCRL(map.getAsString(HTTPAccountParam.CHECK_CRL.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.CIPHERSUITES.getTemplateProperty())) {
			this.setCipherSuites(map.getAsString(HTTPAccountParam.CIPHERSUITES.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.CONNECT_TIMEOUT.getTemplateProperty())) {
			this.setConnectTimeout(map.getAsString(HTTPAccountParam.CONNECT_TIMEOUT.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.FOLLOWREDIRECT.getTemplateProperty())) {
			this.setFollowRedirect(map.getAsString(HTTPAccountParam.FOLLOWREDIRECT.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.HOSTNAMEVERIFICATION.getTemplateProperty())) {
			this.setHostNameVerification(map.getAsString(HTTPAccountParam.HOSTNAMEVERIFICATION.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.KEEPALIVETIMEOUT.getTemplateProperty())) {
			this.setKeepAliveTimeout(map.getAsString(HTTPAccountParam.KEEPALIVETIMEOUT.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.KEY_ALIAS.getTemplateProperty())) {
			this.setKeyAlias(map.getAsString(HTTPAccountParam.KEY_ALIAS.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.KEYSTORE_ALIAS.getTemplateProperty())) {
			this.setKeyStoreAlias(map.getAsString(HTTPAccountParam.KEYSTORE_ALIAS.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.MAXKEEPALIVECONNECTION.getTemplateProperty())) {
			this.setMaxKeepAliveConnections(map.getAsString(HTTPAccountParam.MAXKEEPALIVECONNECTION.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.NEWSESSION.getTemplateProperty())) {
			this.setNewSession(map.getAsString(HTTPAccountParam.NEWSESSION.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.PASSWORD.getTemplateProperty())) {
			this.setPass(map.getAsString(HTTPAccountParam.PASSWORD.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.TIMEOUT.getTemplateProperty())) {
			this.setTimeout(map.getAsString(HTTPAccountParam.TIMEOUT.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.TOKEN.getTemplateProperty())) {
			this.setToken(map.getAsString(HTTPAccountParam.TOKEN.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.TRUSTSTORE.getTemplateProperty())) {
			this.setTrustStore(map.getAsString(HTTPAccountParam.TRUSTSTORE.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.URL.getTemplateProperty())) {
			this.setUrl(map.getAsString(HTTPAccountParam.URL.getTemplateProperty()));
		}
		if(map.containsKey(HTTPAccountParam.USER.getTemplateProperty())) {
			this.setUser(map.getAsString(HTTPAccountParam.USER.getTemplateProperty()));
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public String getNewSession() {
		return newSession;
	}

	public void setNewSession(String newSession) {
		this.newSession = newSession;
	}

	public String getTrustStore() {
		return trustStore;
	}

	public void setTrustStore(String trustStore) {
		this.trustStore = trustStore;
	}

	public String getKeyStoreAlias() {
		return keyStoreAlias;
	}

	public void setKeyStoreAlias(String keyStoreAlias) {
		this.keyStoreAlias = keyStoreAlias;
	}

	public String getKeyAlias() {
		return keyAlias;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	public String getHostNameVerification() {
		return hostNameVerification;
	}

	public void setHostNameVerification(String hostNameVerification) {
		this.hostNameVerification = hostNameVerification;
	}

	public String getCipherSuites() {
		return cipherSuites;
	}

	public void setCipherSuites(String cipherSuites) {
		this.cipherSuites = cipherSuites;
	}

	public String getCheckCRL() {
		return checkCRL;
	}

	public void setCheckCRL(String checkCRL) {
		this.checkCRL = checkCRL;
	}

	public String getMaxKeepAliveConnections() {
		return maxKeepAliveConnections;
	}

	public void setMaxKeepAliveConnections(String maxKeepAliveConnections) {
		this.maxKeepAliveConnections = maxKeepAliveConnections;
	}

	public String getKeepAliveTimeout() {
		return keepAliveTimeout;
	}

	public void setKeepAliveTimeout(String keepAliveTimeout) {
		this.keepAliveTimeout = keepAliveTimeout;
	}
	
	public String getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(String connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public String getFollowRedirect() {
		return followRedirect;
	}

	public void setFollowRedirect(String followRedirect) {
		this.followRedirect = followRedirect;
	}
	
	/**
	 * Builds a new, modifiable list on each call, so a caller may change it without affecting
	 * later calls. It holds the four base connection keys followed by the keys of all seventeen
	 * HTTPAccountParam constants, 21 names in all.
	 */
	public static List<String> getHttpConnectionProperties() {
		List<String> propList = new ArrayList<>();
		propList.add("connectionName");
		propList.add("connectorID");
		propList.add("connectorType");
		propList.add("packageName");
		propList.add(HTTPAccountParam.URL.getTemplateProperty());
		propList.add(HTTPAccountParam.CHECK_CRL.getTemplateProperty());
		propList.add(HTTPAccountParam.CIPHERSUITES.getTemplateProperty());
		propList.add(HTTPAccountParam.CONNECT_TIMEOUT.getTemplateProperty());
		propList.add(HTTPAccountParam.FOLLOWREDIRECT.getTemplateProperty());
		propList.add(HTTPAccountParam.HOSTNAMEVERIFICATION.getTemplateProperty());
		propList.add(HTTPAccountParam.KEEPALIVETIMEOUT.getTemplateProperty());
		propList.add(HTTPAccountParam.KEY_ALIAS.getTemplateProperty());
		propList.add(HTTPAccountParam.KEYSTORE_ALIAS.getTemplateProperty());
		propList.add(HTTPAccountParam.MAXKEEPALIVECONNECTION.getTemplateProperty());
		propList.add(HTTPAccountParam.NEWSESSION.getTemplateProperty());
		propList.add(HTTPAccountParam.PASSWORD.getTemplateProperty());
		propList.add(HTTPAccountParam.TIMEOUT.getTemplateProperty());
		propList.add(HTTPAccountParam.TOKEN.getTemplateProperty());
		propList.add(HTTPAccountParam.TRUSTSTORE.getTemplateProperty());
		propList.add(HTTPAccountParam.USER.getTemplateProperty());
		propList.add(HTTPAccountParam.AUTH.getTemplateProperty());
		return propList;
	}
	
	/**
	 * Produces a flat record of the NSAccount fields plus each HTTP setting, stored under the key
	 * setFromData reads it from, so the result can be passed back to setFromData.
	 */
	@Override
	public IData getAsData() {
		IData retval=super.getAsData();
		// The cursor writes into the record returned by super.getAsData, so the HTTP settings are
		// added to that same object rather than to a copy.
		IDataCursor cur = retval.getCursor();

		// IDataUtil.put replaces the value of an existing key of the same name or adds the key. A
		// same-named entry already in the base record is therefore overwritten by this class's
		// field.
		IDataUtil.put(cur, HTTPAccountParam.AUTH.getTemplateProperty(), auth);
		IDataUtil.put(cur, HTTPAccountParam.CHECK_CRL.getTemplateProperty(), checkCRL);
		IDataUtil.put(cur, HTTPAccountParam.CIPHERSUITES.getTemplateProperty(), cipherSuites);
		IDataUtil.put(cur, HTTPAccountParam.CONNECT_TIMEOUT.getTemplateProperty(), connectTimeout);
		IDataUtil.put(cur, HTTPAccountParam.FOLLOWREDIRECT.getTemplateProperty(), followRedirect);
		IDataUtil.put(cur, HTTPAccountParam.HOSTNAMEVERIFICATION.getTemplateProperty(), hostNameVerification);
		IDataUtil.put(cur, HTTPAccountParam.KEEPALIVETIMEOUT.getTemplateProperty(), keepAliveTimeout);
		IDataUtil.put(cur, HTTPAccountParam.KEY_ALIAS.getTemplateProperty(), keyAlias);
		IDataUtil.put(cur, HTTPAccountParam.KEYSTORE_ALIAS.getTemplateProperty(), keyStoreAlias);
		IDataUtil.put(cur, HTTPAccountParam.MAXKEEPALIVECONNECTION.getTemplateProperty(), maxKeepAliveConnections);
		IDataUtil.put(cur, HTTPAccountParam.NEWSESSION.getTemplateProperty(), newSession);
		IDataUtil.put(cur, HTTPAccountParam.PASSWORD.getTemplateProperty(), pass);
		IDataUtil.put(cur, HTTPAccountParam.TIMEOUT.getTemplateProperty(), timeout);
		IDataUtil.put(cur, HTTPAccountParam.TOKEN.getTemplateProperty(), token);
		IDataUtil.put(cur, HTTPAccountParam.TRUSTSTORE.getTemplateProperty(), trustStore);
		IDataUtil.put(cur, HTTPAccountParam.URL.getTemplateProperty(), url);
		IDataUtil.put(cur, HTTPAccountParam.USER.getTemplateProperty(), user);
		// Drops the nested "accountDetails" entry the base record may carry, leaving the settings
		// only at the top level.
		IDataUtil.remove(cur, "accountDetails");		
		// Releases the cursor once all writes are done; it must not be used after this.
		cur.destroy();
		return retval;
	}
}
