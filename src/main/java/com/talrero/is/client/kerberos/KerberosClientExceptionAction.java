package com.talrero.is.client.kerberos;

import com.wm.util.JournalLogger;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Kerberos Action This is run from within a Privileged Action
 * 
 */
public class KerberosClientExceptionAction implements PrivilegedExceptionAction<byte[]> {

	private Principal clientPrincipal;
	private String serviceName;
	private boolean isUsernameServiceNameForm =false;
	private boolean isDelegatableToken =false;
	/**
	 * When set, run() uses this credential unchanged and skips creating one from clientPrincipal.
	 */
	private GSSCredential delegatedCredential;
	
	// use the SPNEGO mechanism instead of plain Kerberos 5
	private boolean useSPNEGO = false;
	
	/**
	 * By default the Kerberos 5 mechanism is used; set to use SPNEGO instead.
	 * 
	 * @param useSPNEGO
	 */
	public void setUseSPNEGO(boolean useSPNEGO) {
		this.useSPNEGO = useSPNEGO;
	}

	public KerberosClientExceptionAction(Principal clientPrincipal, String serviceName) {
		this.clientPrincipal = clientPrincipal;
		this.serviceName = serviceName; 
	}
	
	/**
	 * If the service name is in user name form, the gss service name is
	 * created as a user name instead of a host based service.
	 * 
	 * @param clientPrincipal
	 * @param serviceName
	 * @param isUsernameServiceNameForm
	 */
	public KerberosClientExceptionAction(Principal clientPrincipal, String serviceName, boolean isUsernameServiceNameForm) {
		this.clientPrincipal = clientPrincipal;
		this.serviceName = serviceName;
		this.isUsernameServiceNameForm = isUsernameServiceNameForm;
	}
	
	/**
	 * Provides the capability of requesting a delegatable token.
	 *
	 * A delegatable token can be displayed to another server, 
	 * who then can take the same credentials
	 * 
	 * @param clientPrincipal
	 * @param serviceName
	 * @param isUsernameServiceNameForm
	 * @param isDelegatableToken
	 */
	public KerberosClientExceptionAction(Principal clientPrincipal, String serviceName, boolean isUsernameServiceNameForm, boolean isDelegatableToken) {
		// clientPrincipal must be non-null here because getName() is called for the log line.
		JournalLogger.logDebugPlus(9999, 12, "Kerberos : Initializing KerberoClientExceptionAction with " + clientPrincipal.getName() + "  " + serviceName);
		
		this.clientPrincipal = clientPrincipal;
		this.serviceName = serviceName;
		this.isUsernameServiceNameForm = isUsernameServiceNameForm;
		this.isDelegatableToken = isDelegatableToken;
	}
	
	
	public KerberosClientExceptionAction(Principal clientPrincipal, String serviceName, boolean isUsernameServiceNameForm, boolean isDelegatableToken, GSSCredential gssCredential) {
		this.clientPrincipal = clientPrincipal;
		this.serviceName = serviceName;
		this.isUsernameServiceNameForm = isUsernameServiceNameForm;
		this.isDelegatableToken = isDelegatableToken;
		this.delegatedCredential = gssCredential;
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.PrivilegedExceptionAction#run()
	 */
	@Override
	public byte[] run() throws GSSException {

		GSSManager gssManager = GSSManager.getInstance();
		JournalLogger.logDebugPlus(9999, 12, "Kerberos : Created GssManager");
				
		Oid kerberos5Oid;
		// Despite its name, kerberos5Oid holds the SPNEGO mechanism OID when useSPNEGO is set.
		// Both the credential and the context use this OID.
		if (useSPNEGO) {
			kerberos5Oid = new Oid("1.3.6.1.5.5.2");
		} else {
			kerberos5Oid = new Oid("1.2.840.113554.1.2.2");
		}

		// Client credentials
		GSSCredential credentials =null;
		
		// Only generate credentials if we do not have a delegated credential
		if (delegatedCredential!= null ) {
			credentials = delegatedCredential;
			JournalLogger.log(61, 12, 5, new Object[] {clientPrincipal, credentials.getName().toString()});
		} else {
		
			// The credential may only initiate contexts, not accept them.
			GSSName gssClient = gssManager.createName(clientPrincipal.getName(), GSSName.NT_USER_NAME);			
			credentials	= gssManager.createCredential(gssClient, GSSCredential.DEFAULT_LIFETIME,	kerberos5Oid, GSSCredential.INITIATE_ONLY);
			JournalLogger.logDebugPlus(9999, 12, "Kerberos : Created credentials");
		}
			
		
		GSSName gssService;
		if (useSPNEGO  ) {
			// With SPNEGO the name type is null, so isUsernameServiceNameForm is ignored and the
			// mechanism's default name syntax applies.
			gssService= gssManager.createName(serviceName, null);
		} else {			
			gssService = gssManager.createName(serviceName, isUsernameServiceNameForm ? GSSName.NT_USER_NAME : GSSName.NT_HOSTBASED_SERVICE);
		}
		JournalLogger.logDebugPlus(9999, 12, "Kerberos : Created gss service : " + gssService.toString());
		System.out.println("***** Kerberos : Created gss service : " + gssService.toString());
		GSSContext secContext = gssManager.createContext(gssService, kerberos5Oid, credentials, GSSContext.DEFAULT_LIFETIME);
		JournalLogger.logDebugPlus(9999, 12, "Kerberos : created seccontext");
		try {

			// Mutual authentication is requested only when SPNEGO is used.
			secContext.requestMutualAuth(useSPNEGO);

			if (isDelegatableToken) {
				JournalLogger.log(57,12,5,clientPrincipal.getName());
				secContext.requestCredDeleg(true);
			}

			// An empty input token starts the exchange, so only the initial token is produced and no
			// server reply is processed.
			byte[] token = new byte[0];

			// Generate Service Ticket
			byte[] returnedToken = secContext.initSecContext(token, 0, token.length);
			JournalLogger.logDebugPlus(9999, 12, "Kerberos : Token generated");

			return returnedToken;
		} finally {
			secContext.dispose();
		}

	}
}
