package com.talrero.is.client.kerberos;

import com.wm.app.b2b.client.AccessException;

/**
 * Kerberos Exception. This basically does not do anything more than the AccessException, but can also carry
 * the source id which maybe useful for Technical Support.
 * 
 */
public class KerberosException extends AccessException  {


	/**
	 * Constructor documenting the source id of the module where the exception originates.
	 * 
	 * @param bundleClass
	 * @param bundleKey
	 * @param msgIdPrefix
	 */
	public KerberosException(Class bundleClass, String bundleKey, String msgIdPrefix) {
		// Hands the bundle class, key and message id prefix unchanged to AccessException.
		super(bundleClass, bundleKey, msgIdPrefix);
	}
	
	
    /**
     * Constructs an <code>AccessException</code>, based on a localized
     * <code>message</code>.
     */
    public KerberosException(String msg) {
        // Message-only form that passes no bundle details.
        super(msg);
    }

}
