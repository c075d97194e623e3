package com.talrero.is.client.kerberos;

/**
 * Kerberos settings holding the principal, password, jaas context and
 * service principal details.
 * 
 */
public class KerberosSettings {

	/**
	 * Each constant carries the string stored in servicePrincipalNameForm. toString returns that
	 * string, so the constant names never reach settings.
	 */
	public enum ServicePrincipalFromTypes {
		HOST_BASED("hostbased"), USERNAME("username");

		String type;

		ServicePrincipalFromTypes(String passedType) {
			this.type = passedType;
		}

		public String toString() {
			return this.type;
		}
	};

	private String principal;
	private String password;
	private String jaasContext;
	private String servicePrincipalNameForm;
	private String servicePrincipalName;
	/**
	 * Held as a string, not a boolean, and nothing here parses it.
	 */
	private String requestDelegatableToken;

	/**
	 * Get the principal name
	 * 
	 * @return the principal name
	 */
	public String getPrincipal() {
		return principal;
	}

	/**
	 * Set the principal name
	 * 
	 * @param principalName
	 */

	public void setPrincipal(String principalName) {
		this.principal = principalName;
	}

	/**
	 * Get the password for the service principal
	 * 
	 * @return
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Set the password for the service principal
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Get the jaas context name.
	 * 
	 * @return the jaas context is a reference to entry in Java Config
	 *            jaas.conf file. This can be used as a more secure approach to
	 *            storage/management of username/password. The principal and
	 *            password settings would be ignored
	 * 
	 * 
	 */
	public String getJaasContext() {
		return this.jaasContext;
	}

	/**
	 * Set the jaas context name. This is a reference to an entry in the Java
	 * jaas.conf file. This can be used as a more secure
	 * approach to storage/management of username/password. The principal and
	 * password settings would be ignored
	 * 
	 * @param context
	 *            - the jaas context is a reference to entry in Java Config
	 *            jaas.conf file. This can be used as a more secure approach to
	 *            storage/management of username/password. The principal and
	 *            password settings would be ignored
	 */
	public void setJaasContext(String context) {
		this.jaasContext = context;
	}

	/**
	 * Get Service Principal Name Form. this might be either "hostbased" or
	 * "username"
	 * 
	 * @return
	 */

	public String getServicePrincipalNameForm() {
		// Returns the stored string, for example "hostbased" after HOST_BASED was set, not the
		// enum constant.
		return this.servicePrincipalNameForm;
	}

	/**
	 * Set Service Principal Name From. This might be "hostbased" or "username"
	 * 
	 * @param form
	 */

	public void setServicePrincipalNameForm(ServicePrincipalFromTypes form) {
		// Only the type string is kept. A null form throws NullPointerException.
		this.servicePrincipalNameForm = form.type;

	}

	/**
	 * Get the service principal name. This is the actual host name or user
	 * 
	 * @return
	 */
	public String getServicePrincipalName() {
		return this.servicePrincipalName;
	}

	/**
	 * Set the service principal name. This is the actual host name or user
	 * 
	 * @param servicePrincipalName
	 */
	public void setServicePrincipalName(String servicePrincipalName) {
		this.servicePrincipalName = servicePrincipalName;
	}

	public static void main(String args[]) {
		KerberosSettings kerberosSettings = new KerberosSettings();
		kerberosSettings.setServicePrincipalNameForm(KerberosSettings.ServicePrincipalFromTypes.HOST_BASED);
	}

	public String getRequestDelegatableToken() {
		return requestDelegatableToken;
	}

	public void setRequestDelegatableToken(String requestDelegatableToken) {
		this.requestDelegatableToken = requestDelegatableToken;
	}

}
