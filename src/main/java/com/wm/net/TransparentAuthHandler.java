package com.wm.net;

import com.talrero.is.client.kerberos.KerberosUtil;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * Answers a Negotiate challenge with a Kerberos ticket for the server's own client principal,
 * taken from the settings watt.security.kerberos.client.principal, .password, .jaasContext,
 * .servicePrincipal and .servicePrincipalForm. The ticket comes from KerberosUtil.
 */
public class TransparentAuthHandler extends AuthenticationHandler {

	private static final String SCHEME = "Negotiate";
	private static final String PREFIX = "watt.security.kerberos.client.";

	protected String getScheme() {
		return SCHEME;
	}

	public String getHttpAuth(String challenge) throws NetException {
		return getHttpAuth(challenge, null);
	}

	/**
	 * Only the first round is answered: a challenge that already carries a server token ends the
	 * exchange. nextPreferredScheme is the scheme offered after Negotiate, if any.
	 */
	public String getHttpAuth(String challenge, String nextPreferredScheme) throws NetException {
		if (challenge == null || !challenge.trim().equalsIgnoreCase(SCHEME)) {
			return null;
		}
		Values settings = new Values();
		settings.put("clientPrincipal", Config.getProperty(PREFIX + "principal"));
		settings.put("clientPassword", Config.getProperty(PREFIX + "password"));
		settings.put("jaasContext", Config.getProperty(PREFIX + "jaasContext"));
		settings.put("servicePrincipal", Config.getProperty(PREFIX + "servicePrincipal"));
		settings.put("servicePrincipalForm", Config.getProperty("username", PREFIX + "servicePrincipalForm"));
		try {
			return KerberosUtil.getAuthorizationHeader(settings);
		} catch (Exception e) {
			// no ticket: the challenge stays unanswered and the 401 is reported
			JournalLogger.logWarning(9998, 64, e);
			return null;
		}
	}
}
