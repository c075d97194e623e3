/*
 * Obtains a Kerberos service token for a client. Each token method logs in through a named JAAS
 * configuration with a username/password callback handler, takes the first principal of the
 * resulting Subject, and runs a KerberosClientExceptionAction as that Subject through Subject.doAs
 * to produce the token bytes. Settings arrive either as a Values map or as a KerberosSettings
 * object, and two converters translate between those forms using the keys jaasContext,
 * clientPrincipal, clientPassword, servicePrincipal, servicePrincipalForm and
 * requestDelegatableToken. getAuthorizationHeader builds an HTTP Negotiate header from
 * retrieveServiceTicket. getStackTrace renders exceptions for the debug entries logged on login
 * and token failures.
 */
package com.talrero.is.client.kerberos;

import com.talrero.is.client.auth.UsernamePasswordCallbackHandler;
import com.wm.util.Base64;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

/**
 * Generic utility class for kerberos - for client/server exchange
 */
public class KerberosUtil {

	/**
	 * Retrieve ticket for the service
	 * 
	 * @param kerberosSettings
	 *            kerberos settings
	 * @return service ticket
	 */
	public static byte[] retrieveServiceTicket(Values kerberosSettings)
			throws Exception {
		// A null map is rejected up front; the individual keys read below are not checked here.
		if (kerberosSettings == null) {
			throw new KerberosException(
					"Unable to validate kerberos ticket because Kerberos Settings are not specified");
		}

		String username = kerberosSettings.getString("clientPrincipal");
		String password = kerberosSettings.getString("clientPassword");
		String contextName = kerberosSettings.getString("jaasContext");
		String servicePrincipalFrom = kerberosSettings.getString("servicePrincipalForm");
		String serviceName = kerberosSettings.getString("servicePrincipal");
		// SPNEGO use comes from a JVM system property, not from the settings map.
		// Boolean.getBoolean is true only when watt.security.kerberos.client.useSPNEGO is set to
		// "true" in any letter case, so an absent property means false.
		boolean useSPNEGO = Boolean.getBoolean("watt.security.kerberos.client.useSPNEGO");
		boolean isUsernameServiceNameForm = true;
		// The comparison ignores case, and only "hostbased" switches to the host-based form. Null
		// or any other value, such as "username" or "host", keeps the username form. Example:
		// "HostBased" lowercases to "hostbased", so the flag becomes false.
		if (servicePrincipalFrom != null
				&& servicePrincipalFrom.toLowerCase().equals(
						"hostbased")) {
			isUsernameServiceNameForm = false;
		}

		boolean requestDelegatableToken = kerberosSettings
				.getBoolean("requestDelegatableToken");

		UsernamePasswordCallbackHandler callbackHandler = new UsernamePasswordCallbackHandler(
				username, password);
		LoginContext loginContext = null;
		try {
			JournalLogger
					.logDebugPlus(
							9999,
							12,
							"Kerberos : Creating LoginContext with contextName =" + contextName + " , callbackHandler " + callbackHandler);
			// The JAAS entry named by contextName decides which login modules run, and the
			// callback handler answers their name and password prompts with the configured
			// credentials. A failed login is logged with its stack trace and rethrown unchanged.
			loginContext = new LoginContext(contextName, callbackHandler);
			loginContext.login();
			JournalLogger.logDebugPlus(9999,
					12,
					"Kerberos : LoginContext.login succeeded ");
		} catch (LoginException ex) {
			JournalLogger.logDebugPlus(9999,
					12,
					"Kerberos : LoginContext.login failed "
							+ ex.getLocalizedMessage()
							+ getStackTrace(ex));
			throw ex;
		}
		// After a successful login the Subject holds the authenticated principals. An empty set
		// means nothing usable was authenticated, so no token is attempted.
		Subject clientSubject = loginContext.getSubject();
		Set<Principal> clientPrincipals = clientSubject.getPrincipals();

		if (clientPrincipals.isEmpty()) {
			throw new LoginException("kerberosLoginError - No Client principals found after login");
		}

		// Only the first principal returned by the set's iterator is used, so with several
		// principals the choice depends on the set's iteration order.
		KerberosClientExceptionAction action = new KerberosClientExceptionAction(
				clientPrincipals.iterator().next(), serviceName,
				isUsernameServiceNameForm, requestDelegatableToken);

		action.setUseSPNEGO(useSPNEGO);

		JournalLogger.logDebugPlus(9999,
				12,
				"Kerberos : Created kerberosclientExceptionAction");
		byte[] token = null;
		try {

			JournalLogger.logDebugPlus(9999,
					12,
					"Kerberos : running ClientExceptionAction ");
			// doAs runs the action with the logged-in Subject as the current access-control
			// context, so the credentials obtained by login are available to it. Any checked
			// exception from the action arrives wrapped in PrivilegedActionException, which is
			// logged and rethrown.
			token = Subject.doAs(
					clientSubject,
					action);
			JournalLogger.logDebugPlus(9999,
					12,
					"Kerberos : Token generated");
			return token;
		} catch (PrivilegedActionException e) {
			JournalLogger.logDebugPlus(9999,
					12,
					"Kerberos : Failed to generate token "
							+ e.getLocalizedMessage()
							+ getStackTrace(e));
			throw e;
		}
	}

	/**
	 * Retrieve ticket for the service
	 * 
	 * @param clientPrincipalName
	 *            clientPrincipalName
	 * @param servicePrincipalName
	 *            servicePrincipalName
	 * @return service ticket
	 */
	public static byte[] getKerberosToken(String clientPrincipalName,String password,
			String servicePrincipalName,String servicePrincipalNameForm,boolean isDelegatableToken, String contextName)
					throws Exception {

		// This follows the same flow as retrieveServiceTicket but takes explicit arguments. No
		// SPNEGO flag is set on the action, and successful steps are not logged. The form rule is
		// the same: only a case-insensitive "hostbased" selects the host-based form.
		boolean isUsernameServiceNameForm = true;
		if (servicePrincipalNameForm != null
				&& servicePrincipalNameForm.toLowerCase().equals(
						"hostbased")) {
			isUsernameServiceNameForm = false;
		}

		UsernamePasswordCallbackHandler callbackHandler = new UsernamePasswordCallbackHandler(
				clientPrincipalName, password);
		LoginContext loginContext = null;
		try {
			loginContext = new LoginContext(contextName, callbackHandler);
			loginContext.login();
		} catch (LoginException ex) {
			JournalLogger.logDebugPlus(9999,
					12,
					"Kerberos : getKerberosToken : failed to login "
							+ ex.getLocalizedMessage()
							+ getStackTrace(ex));
			throw ex;
		}
		Subject clientSubject = loginContext.getSubject();
		Set<Principal> clientPrincipals = clientSubject.getPrincipals();

		if (clientPrincipals.isEmpty()) {
			throw new LoginException("kerberosLoginError - No Client principals found after login");
		}

		KerberosClientExceptionAction action = new KerberosClientExceptionAction(
				clientPrincipals.iterator().next(), servicePrincipalName,
				isUsernameServiceNameForm, isDelegatableToken);
		byte[] token = null;
		try {
			token = Subject.doAs(
					clientSubject,
					action);
			return token;
		} catch (PrivilegedActionException e) {
			JournalLogger.logDebugPlus(9999,
					12,
					"Kerberos : Failed to generate token "
							+ e.getLocalizedMessage()
							+ getStackTrace(e));
			throw e;
		}
	}


	/**
	 * Retrieve ticket for the service
	 * 
	 * @param gssCredential
	 *            gssCredential
	 * @param servicePrincipalName
	 *            servicePrincipalName
	 * @return service ticket
	 */
	public static byte[] getKerberosToken(GSSCredential gssCredential, String servicePrincipalName, String servicePrincipalNameForm,
			KerberosSettings krbSettings,boolean isDelegatableToken, String contextName) throws Exception{	

		// Unlike the String overload, the login credentials come from krbSettings. The passed
		// GSSCredential is handed to the action together with the logged-in principal.
		if (krbSettings == null) {
			throw new KerberosException("Unable to obtain kerberos ticket because Kerberos Settings are not specified");
		}

		boolean isUsernameServiceNameForm = true;
		if (servicePrincipalNameForm != null
				&& servicePrincipalNameForm.toLowerCase().equals("hostbased")) {
			isUsernameServiceNameForm = false;
		}

		UsernamePasswordCallbackHandler callbackHandler = new UsernamePasswordCallbackHandler(
				krbSettings.getPrincipal(), krbSettings.getPassword());
		LoginContext loginContext = null;
		try {
			loginContext = new LoginContext(contextName, callbackHandler);
			loginContext.login();
		} catch (LoginException ex) {
			JournalLogger.logDebugPlus(9999,
					12,
					"Kerberos : getKerberosToken : failed to login with GSSCredentials "
							+ ex.getLocalizedMessage()
							+ getStackTrace(ex));
			throw ex;
		}
		Subject subject = loginContext.getSubject();
		Set<Principal> principalSet = subject.getPrincipals();

		if (principalSet.isEmpty()) {
			throw new LoginException("kerberosLoginError - No Client principals found after login");
		}
		KerberosClientExceptionAction clientAction = new KerberosClientExceptionAction(
				principalSet.iterator().next(), servicePrincipalName,
				isUsernameServiceNameForm, isDelegatableToken, gssCredential);
		byte[] token = null;
		try {
			token = Subject.doAs(subject, clientAction);
		} catch (PrivilegedActionException e) {
			JournalLogger.logDebugPlus(9999,
					12,
					"Kerberos : Failed to generate token with GSSCredentials "
							+ e.getLocalizedMessage()
							+ getStackTrace(e));
			throw e;
		}
		// After a token is produced, the credential's name is written to the journal when both the
		// credential and its name are non-null; a null credential skips this step.
		if(gssCredential != null && gssCredential.getName() != null) {
			JournalLogger.log(62, 12, 5, gssCredential.getName().toString());
		}
		return token;
	}

	public static byte[] getKerberosToken(GSSCredential gssCredential, String servicePrincipalName, String servicePrincipalNameForm,
			Values krbSettingValues,boolean isDelegatableToken, String contextName) throws Exception{	

		// The map is converted first, so a null map yields an empty KerberosSettings instead of
		// raising the null-settings exception in the overload it delegates to.
		KerberosSettings kerberosSettings = getKrbSettingsFromValues(krbSettingValues); 
		return getKerberosToken(gssCredential, servicePrincipalName, servicePrincipalNameForm, kerberosSettings, isDelegatableToken, contextName);
	}

	/**
	 * Retrieve ticket for the service
	 * 
	 * @param subject 
	 * @param servicePrincipalName
	 *            servicePrincipalName
	 * @return service ticket
	 */

	private static byte[] getKerberosToken(Subject subject, String servicePrincipalName, String servicePrincipalNameForm,
			KerberosSettings krbSettings, boolean isDelegatableToken, String contextName) throws GSSException, LoginException, PrivilegedActionException{

		// krbSettings must be non-null here, because its principal and password are read directly
		// for the login.
		boolean isUsernameServiceNameForm = true;
		if (servicePrincipalNameForm != null
				&& servicePrincipalNameForm.toLowerCase().equals("hostbased")) {
			isUsernameServiceNameForm = false;
		}
		UsernamePasswordCallbackHandler callbackHandler = new UsernamePasswordCallbackHandler(
				krbSettings.getPrincipal(),
				krbSettings.getPassword());
		LoginContext loginContext = null;
		try {
			loginContext = new LoginContext(contextName, callbackHandler);
			loginContext.login();
		} catch (LoginException ex) {
			JournalLogger.logDebugPlus(9999,
					12,
					"Kerberos : getKerberosToken : failed to login in delegation scenario "
							+ ex.getLocalizedMessage()
							+ getStackTrace(ex));
			throw ex;
		}
		Subject clientSubject = loginContext.getSubject();
		Set<Principal> clientPrincipalSet = clientSubject.getPrincipals();
		if (clientPrincipalSet.isEmpty()) {
			throw new LoginException("kerberosLoginError - No Client principals found after login");
		}
		// The principal is the first element of the set's array form; with several principals,
		// which one that is depends on the set's ordering.
		Object[] principalArray = clientPrincipalSet.toArray();
		Principal clientPrincipal = null;
		if(principalArray.length > 0) {
			clientPrincipal = (Principal)principalArray[0];
		}
		KerberosClientExceptionAction clientAction = new KerberosClientExceptionAction(
				clientPrincipal, servicePrincipalName,
				isUsernameServiceNameForm, isDelegatableToken);
		byte[] token = null;
		try {
			token = Subject.doAs(clientSubject, clientAction);
		} catch (PrivilegedActionException e) {
			JournalLogger.logDebugPlus(9999,
					12,
					"Kerberos : Failed to generate token in delegation scenario "
							+ e.getLocalizedMessage()
							+ getStackTrace(e));
			throw e;
		}
		return token;
	}

	/**
	 * Convert Kerberos Settings to IData format
	 * 
	 * @param kerberosSettings
	 * @return krbValues
	 */
	public static Values getIDataKrbSettingsFromKerberosSettings(
			KerberosSettings kerberosSettings) {
		// The settings are written under the same keys that getKrbSettingsFromValues reads back.
		Values krbValues = new Values();
		krbValues.put("jaasContext", kerberosSettings.getJaasContext());
		krbValues.put("clientPrincipal", kerberosSettings.getPrincipal());
		krbValues.put("clientPassword", kerberosSettings.getPassword());
		krbValues.put("servicePrincipal", kerberosSettings.getServicePrincipalName());
		krbValues.put("servicePrincipalForm", kerberosSettings.getServicePrincipalNameForm());
		krbValues.put("requestDelegatableToken", kerberosSettings.getRequestDelegatableToken());

		return krbValues;
	}

	/**
	 * Get Kerberos Settings from IData/Values
	 * 
	 * @param kerberosValues
	 * @return kerberosSettings
	 */
	public static KerberosSettings getKrbSettingsFromValues(Values kerberosValues) {
		KerberosSettings kerberosSettings = new KerberosSettings();
		// A null map returns a freshly constructed KerberosSettings with nothing set on it.
		if (kerberosValues != null) {
			kerberosSettings.setJaasContext(kerberosValues.getString("jaasContext"));
			kerberosSettings.setPrincipal(kerberosValues.getString("clientPrincipal"));
			kerberosSettings.setPassword(kerberosValues.getString("clientPassword"));
			kerberosSettings.setServicePrincipalName(kerberosValues.getString("servicePrincipal"));
			kerberosSettings.setRequestDelegatableToken(kerberosValues.getString("requestDelegatableToken"));
			String spnForm = kerberosValues.getString("servicePrincipalForm");
			// A null form leaves the settings default untouched. Any non-null value other than
			// "username" (ignoring case) becomes HOST_BASED, so "Username" maps to USERNAME while
			// "hostbased" or "abc" map to HOST_BASED. This is the reverse of the token methods,
			// which treat unknown forms as the username form.
			if(spnForm != null) {
				if(!spnForm.equalsIgnoreCase("username")) {
					kerberosSettings.setServicePrincipalNameForm(KerberosSettings.ServicePrincipalFromTypes.HOST_BASED);
				} else {
					kerberosSettings.setServicePrincipalNameForm(KerberosSettings.ServicePrincipalFromTypes.USERNAME);
				}
			}
		}
		return kerberosSettings;
	}

	public static String getAuthorizationHeader(Values kerberosSettings) throws Exception {
		byte[] ticket = null;
		// Any login or token failure propagates from retrieveServiceTicket. A null ticket gives a
		// null header, not an exception.
		ticket = retrieveServiceTicket(kerberosSettings);
		String authHeader = null;
		if (ticket != null) {
			// The header value is "Negotiate", one space, then the Base64 text of the token,
			// turned into a String with the platform default charset.
			byte[] encoded = Base64.encode(ticket, false);
			StringBuilder sb = new StringBuilder();
			sb.append("Negotiate").append(
					' ').append(
							new String(encoded));
			authHeader = sb.toString();
		}
		return authHeader;
	}

	public static String getStackTrace(Exception e) {
		// Captures the printStackTrace output in memory so it can be appended to a log message.
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		e.printStackTrace(printWriter);
		return stringWriter.toString();
	}
}
