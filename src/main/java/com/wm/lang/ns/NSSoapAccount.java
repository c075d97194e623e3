/*
 * Holds the settings of a SOAP connection account as plain strings and moves them between IData
 * maps and fields. The constructor and setFromData fill the fields from keys named by
 * SOAPAccountParam template properties, plus four literal connection keys. getAsData writes the
 * same keys back onto the parent's map after dropping "accountDetails", so what it produces can be
 * read back by either entry point. SOAPAccountParam pairs each key with a display group, a label,
 * a required flag and a secure flag. toString masks the two password fields, and
 * getSoapConnectionProperties lists every key the class reads and writes.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.List;

public class NSSoapAccount extends NSAccount {
	/**
	 * Public, static and not final, so one value is shared by every instance and any code can
	 * reassign it.
	 */
	public static String subType = "soapAccount";
	
	/**
	 * Filled from the "connectionName" key, which is the template property of ACCOUNT_NAME, so
	 * this field and the inherited connectionName are loaded from the same map entry.
	 */
	private String account;
	private String description;
	private String transportType;
	private String transportUser;
	private String transportPass;
	private String transportServerCertsKeystoreAlias;
	private String transportServerCertsKeyAlias;
	private String messageUser;
	private String messagePass;
	private String messageServerCertsKeystoreAlias;
	private String messageServerCertsKeyAlias;
	/**
	 * Timeout and port are kept as unparsed strings; nothing here checks range or format, so a
	 * value such as "abc" is stored and written back unchanged.
	 */
	private String timeout;
	private String port;
	private String url;
	
	/**
	 * Only delegates to the constructor and adds no checks, so any input behaves exactly as it
	 * does there.
	 */
	public static NSSoapAccount create( Namespace ns, IData values ) {
		return new NSSoapAccount( ns, values );
	}
	
	public NSSoapAccount( Namespace ns, IData values ) {
		super( ns, values );
		
		// Each setting is read with ValuesEmulator.getString under the key of its matching enum
		// constant. Each call writes only its own field, so the order of these calls has no
		// effect.
		setAccount( ValuesEmulator.getString( values, SOAPAccountParam.ACCOUNT_NAME.getTemplateProperty() ) );
		setDescription( ValuesEmulator.getString( values, SOAPAccountParam.DESCRIPTION.getTemplateProperty() ) );
		setTransportType( ValuesEmulator.getString( values, SOAPAccountParam.TRANSPORT_TYPE.getTemplateProperty() ) );
		setTransportUser( ValuesEmulator.getString( values, SOAPAccountParam.TRANSPORT_USER.getTemplateProperty() ) );
		setTransportPass( ValuesEmulator.getString( values, SOAPAccountParam.TRANSPORT_PASS.getTemplateProperty() ) );
		setTransportServerCertsKeystoreAlias( ValuesEmulator.getString( values, SOAPAccountParam.TRANSPORT_SERVER_CERTS_KEYSTORE_ALIAS.getTemplateProperty() ) );
		setTransportServerCertsKeyAlias( ValuesEmulator.getString( values, SOAPAccountParam.TRANSPORT_SERVER_CERTS_KEY_ALIAS.getTemplateProperty() ) );
		setMessageUser( ValuesEmulator.getString( values, SOAPAccountParam.MESSAGE_USER.getTemplateProperty() ) );
		setMessagePass( ValuesEmulator.getString( values, SOAPAccountParam.MESSAGE_PASS.getTemplateProperty() ) );
		setMessageServerCertsKeystoreAlias( ValuesEmulator.getString( values, SOAPAccountParam.MESSAGE_SERVER_CERTS_KEYSTORE_ALIAS.getTemplateProperty() ) );
		setMessageServerCertsKeyAlias( ValuesEmulator.getString( values, SOAPAccountParam.MESSAGE_SERVER_CERTS_KEY_ALIAS.getTemplateProperty() ) );
		setTimeout( ValuesEmulator.getString( values, SOAPAccountParam.TIMEOUT.getTemplateProperty() ) );
		setPort( ValuesEmulator.getString( values, SOAPAccountParam.PORT.getTemplateProperty() ) );
		setUrl( ValuesEmulator.getString( values, SOAPAccountParam.URL.getTemplateProperty() ) );
		
		// These four keys are literals for inherited fields. "connectionName" is the same key
		// already read into account above, so both fields start from the same value.
		setConnectionName( ValuesEmulator.getString( values, "connectionName") );
		setConnectorID( ValuesEmulator.getString( values, "connectorID") );
		// The inherited type comes from "connectorType", the same key under which getAsData writes
		// it back.
		setType( ValuesEmulator.getString( values, "connectorType") );
		setPackageName( ValuesEmulator.getString( values, "packageName") );
	}

	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @param account the account to set
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the transportType
	 */
	public String getTransportType() {
		return transportType;
	}

	/**
	 * @param transportType the transportType to set
	 */
	public void setTransportType(String transportType) {
		this.transportType = transportType;
	}

	/**
	 * @return the transportUser
	 */
	public String getTransportUser() {
		return transportUser;
	}

	/**
	 * @param transportUser the transportUser to set
	 */
	public void setTransportUser(String transportUser) {
		this.transportUser = transportUser;
	}

	/**
	 * @return the transportPass
	 */
	public String getTransportPass() {
		return transportPass;
	}

	/**
	 * @param transportPass the transportPass to set
	 */
	public void setTransportPass(String transportPass) {
		// Stores the password exactly as given; only toString hides it, and getAsData writes it
		// out in clear text.
		this.transportPass = transportPass;
	}

	/**
	 * @return the transportServerCertsKeystoreAlias
	 */
	public String getTransportServerCertsKeystoreAlias() {
		return transportServerCertsKeystoreAlias;
	}

	/**
	 * @param transportServerCertsKeystoreAlias the transportServerCertsKeystoreAlias to set
	 */
	public void setTransportServerCertsKeystoreAlias(
			String transportServerCertsKeystoreAlias) {
		this.transportServerCertsKeystoreAlias = transportServerCertsKeystoreAlias;
	}

	/**
	 * @return the transportServerCertsKeyAlias
	 */
	public String getTransportServerCertsKeyAlias() {
		return transportServerCertsKeyAlias;
	}

	/**
	 * @param transportServerCertsKeyAlias the transportServerCertsKeyAlias to set
	 */
	public void setTransportServerCertsKeyAlias(String transportServerCertsKeyAlias) {
		this.transportServerCertsKeyAlias = transportServerCertsKeyAlias;
	}

	/**
	 * @return the messageUser
	 */
	public String getMessageUser() {
		return messageUser;
	}

	/**
	 * @param messageUser the messageUser to set
	 */
	public void setMessageUser(String messageUser) {
		this.messageUser = messageUser;
	}

	/**
	 * @return the messagePass
	 */
	public String getMessagePass() {
		return messagePass;
	}

	/**
	 * @param messagePass the messagePass to set
	 */
	public void setMessagePass(String messagePass) {
		this.messagePass = messagePass;
	}

	/**
	 * @return the messageServerCertsKeystoreAlias
	 */
	public String getMessageServerCertsKeystoreAlias() {
		return messageServerCertsKeystoreAlias;
	}

	/**
	 * @param messageServerCertsKeystoreAlias the messageServerCertsKeystoreAlias to set
	 */
	public void setMessageServerCertsKeystoreAlias(
			String messageServerCertsKeystoreAlias) {
		this.messageServerCertsKeystoreAlias = messageServerCertsKeystoreAlias;
	}

	/**
	 * @return the messageServerCertsKeyAlias
	 */
	public String getMessageServerCertsKeyAlias() {
		return messageServerCertsKeyAlias;
	}

	/**
	 * @param messageServerCertsKeyAlias the messageServerCertsKeyAlias to set
	 */
	public void setMessageServerCertsKeyAlias(String messageServerCertsKeyAlias) {
		this.messageServerCertsKeyAlias = messageServerCertsKeyAlias;
	}

	/**
	 * @return the timeout
	 */
	public String getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Provide a String representation of the object.
	 * 
	 * @return String version of the account fields and their values
	 */
	public String toString() {
		// A password prints as null when unset and as eight asterisks otherwise, even for an empty
		// string, so neither its content nor its length appears in the result. Every other field,
		// the aliases and user names included, prints as stored.
		return "NSFtpAccount [account = " + account +
				", description = " + description +
				", transportType = " + transportType +
				", transportUser = " + transportUser +
				", transportPass = " + (transportPass == null ? null : "********") +
				", transportServerCertsKeystoreAlias = " + transportServerCertsKeystoreAlias +
				", transportServerCertsKeyAlias = " + transportServerCertsKeyAlias +
				", messageUser = " + messageUser +
				", messagePass = " + (messagePass == null ? null : "********") +
				", messageServerCertsKeystoreAlias = " + messageServerCertsKeystoreAlias +
				", messageServerCertsKeyAlias = " + messageServerCertsKeyAlias +
				", timeout = " + timeout +
				", port = " + port +
				", url = " + url +
							"]";
	}

	/**
	 * Describes each of the fourteen SOAP account settings. ACCOUNT_NAME is the only required
	 * constant, and TRANSPORT_PASS and MESSAGE_PASS are the only secure ones. Each key equals its
	 * field name except ACCOUNT_NAME, whose key is "connectionName".
	 */
	public static enum SOAPAccountParam {
		ACCOUNT_NAME("connectionName", Constants.GROUP_DISPLAY_SOAP_RESOURCE, "Account Name", true, false),
		DESCRIPTION("description", Constants.GROUP_DISPLAY_SOAP_RESOURCE,"Description", false, false),
		
		TRANSPORT_TYPE("transportType", Constants.GROUP_DISPLAY_SOAP_AUTH_TRANSPORT,"Transport Type", false, false),
		TRANSPORT_USER("transportUser", Constants.GROUP_DISPLAY_SOAP_AUTH_TRANSPORT,"Transport User", false, false),
		TRANSPORT_PASS("transportPass", Constants.GROUP_DISPLAY_SOAP_AUTH_TRANSPORT,"Transport Pass", false, true),
		TRANSPORT_SERVER_CERTS_KEYSTORE_ALIAS("transportServerCertsKeystoreAlias", Constants.GROUP_DISPLAY_SOAP_AUTH_TRANSPORT,"Transport Server Certs Keystore Alias", false, false),
		TRANSPORT_SERVER_CERTS_KEY_ALIAS("transportServerCertsKeyAlias", Constants.GROUP_DISPLAY_SOAP_AUTH_TRANSPORT,"Transport Server Certs Key Alias", false, false),
		
		MESSAGE_USER("messageUser", Constants.GROUP_DISPLAY_SOAP_AUTH_MESSAGE,"Message User", false, false),
		MESSAGE_PASS("messagePass", Constants.GROUP_DISPLAY_SOAP_AUTH_MESSAGE,"Message Pass", false, true),
		MESSAGE_SERVER_CERTS_KEYSTORE_ALIAS("messageServerCertsKeystoreAlias", Constants.GROUP_DISPLAY_SOAP_AUTH_MESSAGE,"Message Server Certs Keystore Alias", false, false),
		MESSAGE_SERVER_CERTS_KEY_ALIAS("messageServerCertsKeyAlias", Constants.GROUP_DISPLAY_SOAP_AUTH_MESSAGE,"Message Server Certs Key Alias", false, false),
		
		TIMEOUT("timeout", Constants.GROUP_DISPLAY_SOAP_CONNECTION,"Timeout", false, false),
		PORT("port", Constants.GROUP_DISPLAY_SOAP_CONNECTION,"Port", false, false),
		URL("url", Constants.GROUP_DISPLAY_SOAP_CONNECTION,"Url", false, false);
		
		/**
		 * Key under which the setting is read from and written to IData; the constructor,
		 * setFromData, getAsData and getSoapConnectionProperties all look it up through the
		 * getter.
		 */
		private String templateProperty;
		private boolean isSecure;
		private String group;
		private String displayName;
		private boolean required;
		
		/**
		 * Parameters arrive in the order key, group, label, required, secure, which differs from
		 * the field order above. In TRANSPORT_PASS, for example, the trailing false, true means
		 * not required and secure.
		 */
		private SOAPAccountParam(String templateProperty, String group, String displayName, boolean required, boolean isSecure) {
			this.templateProperty = templateProperty;
			this.isSecure = isSecure;
			this.group = group;
			this.displayName = displayName;
			this.required = required;
		}
	
		public String getDisplayName() {
			return displayName;
		}
		public String getGroup() {
			return group;
		}
		public String getTemplateProperty() {
			return templateProperty;
		}
		public boolean isRequired() {
			return required;
		}
		public boolean isSecure() {
			return isSecure;
		}
		/**
		 * Four group labels split the settings: two account entries, five transport auth entries,
		 * four message auth entries and three connection entries.
		 */
		public static class Constants {
			public static final String GROUP_DISPLAY_SOAP_RESOURCE = "SOAP Account Information";
			public static final String GROUP_DISPLAY_SOAP_AUTH_TRANSPORT = "SOAP Auth Transport Configuration";
			public static final String GROUP_DISPLAY_SOAP_AUTH_MESSAGE = "SOAP Auth Message Configuration";
			public static final String GROUP_DISPLAY_SOAP_CONNECTION = "SOAP Connection Configuration";
		}
	}
	
	/**
	 * Starts from the parent's map, drops its "accountDetails" entry, writes the four connection
	 * keys and then one key per setting. Null fields are passed to put as they are. The resulting
	 * keys match those the constructor and setFromData read.
	 */
	public IData getAsData() {
		IData retval = super.getAsData();
		IDataCursor cur = retval.getCursor();

		IDataUtil.remove( cur, "accountDetails");
		// "connectionName" is written twice: here from the inherited connectionName, then below
		// from account under ACCOUNT_NAME's key. The account write comes last, which matters when
		// setAccount and setConnectionName were given different values.
		IDataUtil.put( cur, "connectionName", connectionName);
		IDataUtil.put( cur, "connectorID", connectorID);
		// The inherited type goes out under "connectorType", mirroring how the constructor reads
		// it.
		IDataUtil.put( cur, "connectorType", type);
		IDataUtil.put( cur, "packageName", packageName);
		
		IDataUtil.put(cur, SOAPAccountParam.ACCOUNT_NAME.getTemplateProperty(), account);
		IDataUtil.put(cur, SOAPAccountParam.DESCRIPTION.getTemplateProperty(), description);
		IDataUtil.put(cur, SOAPAccountParam.TRANSPORT_TYPE.getTemplateProperty(), transportType);
		IDataUtil.put(cur, SOAPAccountParam.TRANSPORT_USER.getTemplateProperty(), transportUser);
		// Written in clear text; the masking in toString does not apply to this map.
		IDataUtil.put(cur, SOAPAccountParam.TRANSPORT_PASS.getTemplateProperty(), transportPass);
		IDataUtil.put(cur, SOAPAccountParam.TRANSPORT_SERVER_CERTS_KEYSTORE_ALIAS.getTemplateProperty(), transportServerCertsKeystoreAlias);
		IDataUtil.put(cur, SOAPAccountParam.TRANSPORT_SERVER_CERTS_KEY_ALIAS.getTemplateProperty(), transportServerCertsKeyAlias);

		IDataUtil.put(cur, SOAPAccountParam.MESSAGE_USER.getTemplateProperty(), messageUser);
		IDataUtil.put(cur, SOAPAccountParam.MESSAGE_PASS.getTemplateProperty(), messagePass);
		IDataUtil.put(cur, SOAPAccountParam.MESSAGE_SERVER_CERTS_KEYSTORE_ALIAS.getTemplateProperty(), messageServerCertsKeystoreAlias);
		IDataUtil.put(cur, SOAPAccountParam.MESSAGE_SERVER_CERTS_KEY_ALIAS.getTemplateProperty(), messageServerCertsKeyAlias);

		IDataUtil.put(cur, SOAPAccountParam.TIMEOUT.getTemplateProperty(), timeout);
		IDataUtil.put(cur, SOAPAccountParam.PORT.getTemplateProperty(), port);
		IDataUtil.put(cur, SOAPAccountParam.URL.getTemplateProperty(), url);

		// Releases the cursor once every put is done; the map itself is returned and stays usable.
		cur.destroy();
		return retval;
	}
	
	/**
	 * A null map returns before super.setFromData runs, so both the parent's state and these
	 * fields stay as they were.
	 */
	public void setFromData(IData data) {
		if(data == null) {
			return;
		}
		super.setFromData(data);
		// One cursor serves every lookup below and is released at the end.
		IDataCursor cur = data.getCursor();
		
		// Removes "accountDetails" from the caller's map itself, before the settings are read.
		IDataUtil.remove( cur, "accountDetails");

		// Every setting is overwritten, so a key absent from data replaces the current value with
		// whatever getString returns for it instead of keeping the old value.
		setAccount(IDataUtil.getString(cur, SOAPAccountParam.ACCOUNT_NAME.getTemplateProperty()));
		setDescription(IDataUtil.getString(cur, SOAPAccountParam.DESCRIPTION.getTemplateProperty()));
		setTransportType(IDataUtil.getString(cur, SOAPAccountParam.TRANSPORT_TYPE.getTemplateProperty()));

		setTransportUser(IDataUtil.getString(cur, SOAPAccountParam.TRANSPORT_USER.getTemplateProperty()));
		setTransportPass(IDataUtil.getString(cur, SOAPAccountParam.TRANSPORT_PASS.getTemplateProperty()));
		setTransportServerCertsKeystoreAlias(IDataUtil.getString(cur, SOAPAccountParam.TRANSPORT_SERVER_CERTS_KEYSTORE_ALIAS.getTemplateProperty()));
		setTransportServerCertsKeyAlias(IDataUtil.getString(cur, SOAPAccountParam.TRANSPORT_SERVER_CERTS_KEY_ALIAS.getTemplateProperty()));

		setMessageUser(IDataUtil.getString(cur, SOAPAccountParam.MESSAGE_USER.getTemplateProperty()));
		// The password is taken in clear text, the same form getAsData writes.
		setMessagePass(IDataUtil.getString(cur, SOAPAccountParam.MESSAGE_PASS.getTemplateProperty()));
		
		setMessageServerCertsKeystoreAlias(IDataUtil.getString(cur, SOAPAccountParam.MESSAGE_SERVER_CERTS_KEYSTORE_ALIAS.getTemplateProperty()));
		setMessageServerCertsKeyAlias(IDataUtil.getString(cur, SOAPAccountParam.MESSAGE_SERVER_CERTS_KEY_ALIAS.getTemplateProperty()));

		setTimeout(IDataUtil.getString(cur, SOAPAccountParam.TIMEOUT.getTemplateProperty()));
		setPort(IDataUtil.getString(cur, SOAPAccountParam.PORT.getTemplateProperty()));
		setUrl(IDataUtil.getString(cur, SOAPAccountParam.URL.getTemplateProperty()));

		// Released only after all fourteen reads, since each one goes through this cursor.
		cur.destroy();
	}
	
	
	/**
	 * Get the list of SOAP connection property names.
	 * @return the property names
	 */
	public static List<String> getSoapConnectionProperties() {
		// Builds a new list on each call, so a caller may change it without affecting others.
		List<String> propList = new ArrayList <String>();
		// ACCOUNT_NAME is not added separately because its key is this same "connectionName", so
		// the list holds 17 distinct keys: four connection keys, then thirteen settings in enum
		// order.
		propList.add( "connectionName");
		propList.add( "connectorID" );
		propList.add( "connectorType" );
		propList.add( "packageName" );
		
		// Settings follow the enum's declaration order, starting after ACCOUNT_NAME.
		propList.add(SOAPAccountParam.DESCRIPTION.getTemplateProperty());
		propList.add(SOAPAccountParam.TRANSPORT_TYPE.getTemplateProperty());
		propList.add(SOAPAccountParam.TRANSPORT_USER.getTemplateProperty());
		propList.add(SOAPAccountParam.TRANSPORT_PASS.getTemplateProperty());
		propList.add(SOAPAccountParam.TRANSPORT_SERVER_CERTS_KEYSTORE_ALIAS.getTemplateProperty());
		propList.add(SOAPAccountParam.TRANSPORT_SERVER_CERTS_KEY_ALIAS.getTemplateProperty());
		
		propList.add(SOAPAccountParam.MESSAGE_USER.getTemplateProperty());
		propList.add(SOAPAccountParam.MESSAGE_PASS.getTemplateProperty());
		propList.add(SOAPAccountParam.MESSAGE_SERVER_CERTS_KEYSTORE_ALIAS.getTemplateProperty());
		propList.add(SOAPAccountParam.MESSAGE_SERVER_CERTS_KEY_ALIAS.getTemplateProperty());

		propList.add(SOAPAccountParam.TIMEOUT.getTemplateProperty());
		propList.add(SOAPAccountParam.PORT.getTemplateProperty());
		propList.add(SOAPAccountParam.URL.getTemplateProperty());

		return propList;
	}}
