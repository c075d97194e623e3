package com.wm.security.cert;

import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISTruststoreListenerIf;
import com.wm.security.resources.CertificateExceptionBundle;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedCertificateException;
import com.wm.util.LocalizedCertificateExpiredException;
import com.wm.util.ServerException;
import com.wm.util.text.Strings;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class wmChainVerifier implements Cloneable
{
    public static final String ALLOW_EXPIRED_CHAINS_PROP = "watt.security.ssl.ignoreExpiredChains";
    public static final String ENFORCE_EXTENSIONS_CHECKS_PROP_OLD = "wm.security.cert.wmChainVerifier.enforExtensionsChecks";
    public static final String ENFORCE_EXTENSIONS_CHECKS_PROP = "watt.security.cert.wmChainVerifier.enforceExtensionsChecks";
    public static final String TRUST_BY_DEFAULT_PROP = "watt.security.cert.wmChainVerifier.trustByDefault";
    public static final String VERIFY_PROVIDER_PROP = "watt.security.cert.wmChainVerifier.verifyProvider";
    public static final String TRUST_STORE_ALIAS_PROP = "watt.security.trustStoreAlias";
    public static final boolean ALLOW_EXPIRED_CHAINS_DEFAULT = false;
    public static final boolean ENFORCE_EXTENSION_CHECKS_DEFAULT = false;
    public static final boolean CHECK_ENTIRE_CHAIN_DEFAULT = false;
    public static final boolean TRUST_BY_DEFAULT_DEFAULT = true;

    static DefaultWmChainVerifier Default = new DefaultWmChainVerifier();
    static String verifyProvider = null;
    static String verifyProvider_sha256 = null;

    static {
        verifyProvider = System.getProperty(wmChainVerifier.VERIFY_PROVIDER_PROP);
        if (Strings.isEmpty(verifyProvider)){
            String providerName;
            for (Provider provider:  Security.getProviders()) {
                providerName = provider.getName().toLowerCase();
                if (providerName.contains("sunrsasign") || providerName.contains("ibmjce")) {
                    verifyProvider_sha256 = provider.getName();
                    break;
                }
            }
        }
    }

    public static wmChainVerifier getDefault() {
        return Default ;
    }

    /**
     * The truststore that the listener has registered with has changed; update
     * this verifier to use the new truststore
     * @param trustStoreAlias the alias of the truststore that changed
     */
    public static void outboundTruststoreChanged(String trustStoreAlias) throws ServerException {
        Default.reloadDefaultAuthorities(trustStoreAlias);
    }

    public wmChainVerifier()
    {
        updateFromProperties();
        _trustedDNs = new Hashtable();
        signers = new Hashtable();
    }

    public void updateFromProperties()
    {
        _allowExpiredChains = Config.getProperty(ALLOW_EXPIRED_CHAINS_PROP) == null ? ALLOW_EXPIRED_CHAINS_DEFAULT : Boolean.parseBoolean(Config.getProperty(ALLOW_EXPIRED_CHAINS_PROP));
        _enforceExtensionChecks = Config.getProperty(ENFORCE_EXTENSIONS_CHECKS_PROP_OLD) == null ? ENFORCE_EXTENSION_CHECKS_DEFAULT : Boolean.parseBoolean(Config.getProperty(ENFORCE_EXTENSIONS_CHECKS_PROP_OLD));
        if (!_enforceExtensionChecks){
            _enforceExtensionChecks = Config.getProperty(ENFORCE_EXTENSIONS_CHECKS_PROP) == null ? ENFORCE_EXTENSION_CHECKS_DEFAULT : Boolean.parseBoolean(Config.getProperty(ENFORCE_EXTENSIONS_CHECKS_PROP));
        }
        _trustByDefault = Config.getProperty(TRUST_BY_DEFAULT_PROP) == null ? TRUST_BY_DEFAULT_DEFAULT : Boolean.parseBoolean(Config.getProperty(TRUST_BY_DEFAULT_PROP));
    }

    public boolean ignoreExpiredChains()
    {
        return _allowExpiredChains;
    }

    public boolean enforceExtensionChecking()
    {
        return _enforceExtensionChecks;
    }

    public boolean trustByDefault()
    {
        return _trustByDefault;
    }

    public void allowExpiredChains(boolean allow)
    {
        _allowExpiredChains = allow;
    }

    public void setExtensionChecking(boolean enforce)
    {
        _enforceExtensionChecks = enforce;
    }

    public void setTrustByDefault(boolean trust)
    {
        _trustByDefault = trust;
    }

    protected void checkExtensions(X509Certificate[] chain, int index) throws CertificateException
    {
        try
        {
            chain[index].getKeyUsage();
            chain[index].getExtendedKeyUsage();
            chain[index].getBasicConstraints();
        }
        catch (CertificateException ce)
        {
            if (_enforceExtensionChecks)
            {
                JournalLogger.logDebugPlus(2, 7, 9, chain[index].getSubjectDN().toString());
                throw ce;
            }
        }
    }

    /**
     * Checks that the issuer DN of each certificate in the chain is
     * the Subject DN of the following certificate;
     * ensures that each signature in the chain is valid;
     * and ensures that each cert in the chain:
     *	* is within its validity period, or the expired-chain
     *	  property has been set
     *  * has parsable 'Key Usage', 'Extended Key Usage' and
     *    'Basic Constraints' extensions, if extension checking
     *    is enforced
     * @param chain cert chain as array of certificates
     * @exception CertificateException	the cert failed verification
     * @return True if those certs are a valid chain
     */
    public  boolean verifyChain(X509Certificate[] chain) throws CertificateException {
        return verifyChain(chain, false);
    }

    /**
     * Checks that the issuer DN of each certificate in the chain is
     * the SubjectDN of the following certificate; ensures that each
     * signature in the chain is valid; and ensures that each cert in
     * the chain:
     * * is within its validity period, or the expired-chain property
     * has been set
     * * has parsable 'Key Usage', 'Extended Key Usage' and
     *  'Basic Constraints' extensions, if extension checking is enforced
     * @param chain chain as an array of certificates
     * @param reversed reversal flag
     * @return True if those certs are a valid chain
     * @exception CertificateException the cert failed verification
     */
    public boolean verifyChain(X509Certificate[] chain, boolean reversed)
        throws CertificateException{
        int len = chain.length;

        if(reversed){
            X509Certificate tempChain[] = new X509Certificate[len];
            for (int i=0; i<len; i++) {
                tempChain[i] = chain[len-i-1];
            }

            chain = tempChain;
        }
        X509Certificate tempChain[] = chain;

        // Certificate chains may not always come in the proper order;
        // on the first mismatch the chain is rebuilt once
        boolean retriedOnce = false;

        try {
            for (int i=0; i < len; i++) {
                if (i > 0) {
                    // Each cert must be issued by the next one in the chain
                    if(!tempChain[i].getSubjectDN().equals(tempChain[i-1].getIssuerDN())){
                        // On the first mismatch, build a proper chain;
                        // otherwise throw exception
                        if (!retriedOnce){
                            tempChain = buildProperChain(tempChain);
                            len = tempChain.length;
                            retriedOnce = true;
                            // restart checking from the second cert of the rebuilt chain
                            i = 0;
                            continue;
                        } else {
                            throw new LocalizedCertificateException(CertificateExceptionBundle.class,
                                    CertificateExceptionBundle.CERT_CHAIN_BROKEN,
                                    "");
                        }
                    }

                    verifyCert(tempChain[i-1], tempChain[i].getPublicKey());
                }

                // Also, validate a self-signed cert
                if (tempChain[i].getSubjectDN().equals(tempChain[i].getIssuerDN())) {
                    verifyCert(tempChain[i], tempChain[i].getPublicKey());
                }

                // Check extensions
                checkExtensions(tempChain, i);

                // Check whether the certificate has expired

                try {
                    tempChain[i].checkValidity();
                } catch (CertificateExpiredException ce) {
                    if (!_allowExpiredChains) {
                        JournalLogger.logDebugPlus(2, 8, 9, tempChain[i].getSubjectDN().toString());
                        if (ce.getMessage() == null) {
                            throw new LocalizedCertificateExpiredException(CertificateExceptionBundle.class,
                                    CertificateExceptionBundle.CERT_EXPIRED,
                                    "", tempChain[i].getSubjectDN().toString());
                        } else {
                            throw ce;
                        }
                    }
                }
            }
        }
        catch (CertificateException ce)
        {
            // This is an certificate-specific exception, so pass it on ...
            throw ce;
        }
        catch (Exception e)
        {
            // This is not a certificate-specific exception, so wrap it
            e.printStackTrace();
            throw new LocalizedCertificateException(CertificateExceptionBundle.class,
                    CertificateExceptionBundle.CERT_ERROR_IN_CHAIN,
                    "");
        }

        chain = tempChain;
        return true;
    }

    /*
     * build Proper Chain from input certificate chain.
     */
    private X509Certificate[] buildProperChain(X509Certificate[] tempChain ){
        Vector<X509Certificate> certs = new Vector<X509Certificate>();
        X509Certificate cert = tempChain[0];
        certs.add(cert);
        boolean found = true;
        while (found && !cert.getSubjectDN().equals(cert.getIssuerDN())) {
            found = false;
            for (int j = 1; j < tempChain.length; j++) {
                if (!certs.contains(tempChain[j]) && tempChain[j].getSubjectDN().equals(cert.getIssuerDN())){
                    cert = tempChain[j];
                    certs.add(cert);
                    found = true;
                    break;
                }
            }
        }
        X509Certificate[] chain = new X509Certificate[certs.size()];
        return certs.toArray(chain);
    }

    /**
     * Adds a cert to the list of trusted peer certs.
     *
     * @param crt the cert
     */
    public void addTrustedCertificate(X509Certificate crt)
    {
        try {
            crt = ISKeyStoreAccessorUtil.getX509Certificate(crt);
        }
        catch (ServerException se) {
            JournalLogger.logCritical(17, 6, se);
        }

        Object dn = crt.getSubjectDN();
        Set signerSet = signers.get(dn);

        if (signerSet == null) {
            signerSet = new HashSet();
            signers.put(dn, signerSet);
        }
        signerSet.add(crt);

        Vector v = (Vector)_trustedDNs.get(crt.getSubjectDN());
        if (v == null)
        {
            v = new Vector();
            _trustedDNs.put(crt.getSubjectDN(), v);
        }
        if (!v.contains(crt))
            v.addElement(crt);
    }

    /**
     * Sets the list of trusted peer certs.
     *
     * @param certs the certs
     */
    public void setTrustedCertificates (X509Certificate[] certs)
    {
        wmChainVerifier loaded = new wmChainVerifier();
        if (certs != null)
            for (X509Certificate cert : certs)
                loaded.addTrustedCertificate(cert);
        _trustedDNs = loaded._trustedDNs;
        signers = loaded.signers;
    }


    /**
     * Returns true iff a trusted cert with the same subject DN has
     * the same signature as crt.
     *
     * @param crt	the cert
     */
    public boolean isTrustedCertificate (X509Certificate crt)
    {
        if (crt == null) return false;

        Object dn = crt.getSubjectDN();
        Set signerSet = signers.get(dn);

        if (signerSet != null) {
            Iterator iter = signerSet.iterator();
            while (iter.hasNext()) {
                X509Certificate trustedCertificate = (X509Certificate) iter.next();
                if (Arrays.equals(trustedCertificate.getSignature(),
                        crt.getSignature())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true iff any cert in chain is in the trusted peer certs
     * list, or the last cert is signed by a certificate in that list.
     * If no trusted certs are set, returns trustByDefault().
     *
     * @param certs certs to verify, in decreasing order
     */
    public boolean isTrustedChain (X509Certificate[] certs) throws CertificateException
    {
        return isTrustedChain(certs, false);
    }

    public boolean isTrustedChain (X509Certificate[] certs, boolean reversed)
        throws CertificateException
    {
        X509Certificate[] processeedChain = null;
        try {
            processeedChain  = preProcessChain(certs);
            certs = processeedChain;
        } catch (ServerException e) {
            // keep the unprocessed chain
        }

        if (signers == null || (signers != null && signers.size() == 0)) {
            return trustByDefault();
        }

        int len = certs.length;

        if(reversed){
            X509Certificate tempChain[] = new X509Certificate[len];
            for (int i=0; i<len; i++) {
                tempChain[i] = certs[len-i-1];
            }

            certs = tempChain;
        }

        int i;
        for (i=0; i < len; i++)
        {
            if (isTrustedCertificate(certs[i]))
                return true;
        }

        return isSignerTrusted(certs[i-1]);
    }

    /**
     * Verifies the certificate's signature with the public key,
     * using the configured verify provider if one is set
     * @param crt  the certificate to verify
     * @param pk  the public key
     */
    private void verifyCert(X509Certificate crt, PublicKey pk)
        throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        if(!Strings.isEmpty(verifyProvider)) {
            crt.verify(pk, verifyProvider);
        } else {
            String sigAlgorithm = crt.getSigAlgName().toLowerCase();
            if(!Strings.isEmpty(verifyProvider_sha256) && sigAlgorithm.contains("sha256") && sigAlgorithm.contains("rsa"))
                crt.verify(pk, verifyProvider_sha256);
            else
                crt.verify(pk);
        }
    }

    /**
     * Returns true iff the given cert is signed by a signer in the trusted peer certs.
     *
     * @param crt the cert to check
     * @return true iff the cert is signed by a signer in the trusted peer certs.
     */
    public boolean isSignerTrusted (X509Certificate crt)
    {
        if (crt == null) return false;
        X509Certificate processedCrt = null;
        try {
            processedCrt = preProcessCertificate(crt);
            crt = processedCrt;
        } catch (ServerException se) {

        }
        // scan the trusted certs whose subject is the cert's issuer
        Vector v = (Vector)_trustedDNs.get(crt.getIssuerDN());

        if (v != null && !v.isEmpty())
        {
            int len = v.size();
            for (int i = 0; i < len ; i++)
            {
                try
                {
                    X509Certificate authority = (X509Certificate) v.elementAt(i);
                    verifyCert(crt, authority.getPublicKey());
                    return true;
                }
                catch (CertificateException e)
                {
                }
                catch (java.security.SignatureException e)
                {
                }
                catch (NoSuchProviderException e)
                {
                }
                catch (InvalidKeyException e)
                {
                }
                catch (NoSuchAlgorithmException e)
                {
                }
            }
        }
        return false;
    }

    public Object clone()
    {
        wmChainVerifier newObj = new wmChainVerifier();
        for (Object dn : signers.keySet())
            newObj.signers.put(dn, new HashSet<X509Certificate>(signers.get(dn)));
        for (Object dn : _trustedDNs.keySet())
            newObj._trustedDNs.put(dn, new Vector((Vector)_trustedDNs.get(dn)));
        newObj._allowExpiredChains = _allowExpiredChains;
        newObj._enforceExtensionChecks = _enforceExtensionChecks;
        newObj._trustByDefault = _trustByDefault;
        return newObj;
    }

    protected Hashtable<Object, Set<X509Certificate>> signers;
    protected Hashtable _trustedDNs;
    protected boolean _allowExpiredChains;
    protected boolean _enforceExtensionChecks;
    protected boolean _trustByDefault;

    /**
     * Implementation of the default verify chain that is an
     * ISTruststoreListenerIf and will reload its truststore when it changes
     */
    final static class DefaultWmChainVerifier extends wmChainVerifier
        implements ISTruststoreListenerIf {
        private static final long serialVersionUID = 1L;

        private DefaultWmChainVerifier() {
            super();
            String truststore = Config.getProperty(TRUST_STORE_ALIAS_PROP);
            try {
                if (truststore != null && truststore.length() != 0) {
                    defaultTruststoreAlias = truststore;
                    ISKeyStoreManager.getInstance()
                        .registerTruststoreListener(this, defaultTruststoreAlias);
                }
                loadDefaultAuthorities();
            }
            catch (ServerException se) {
                se.printStackTrace();
                JournalLogger.logCritical(18, 6, se.getMessage());
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // implements ISTruststoreListenerIf
        @Override
        public void trustStoreRefreshed(String trustStoreAlias)
            throws ServerException
        {
            loadDefaultAuthorities();
        }

        private void reloadDefaultAuthorities(String truststore)
            throws ServerException {
            if ( truststore == null ||
                    truststore.equals(defaultTruststoreAlias) ) {
                return;
            }
            ISKeyStoreManager.getInstance()
                .unregisterTruststoreListener(Default,
                                               defaultTruststoreAlias);
            defaultTruststoreAlias = truststore;
            loadDefaultAuthorities();
            ISKeyStoreManager.getInstance()
                .registerTruststoreListener(Default, defaultTruststoreAlias);
        }

        final private void loadDefaultAuthorities()
            throws ServerException {
            if (defaultTruststoreAlias != null && defaultTruststoreAlias.length() != 0) {
                X509Certificate authorities[] =
                    ISKeyStoreAccessorUtil.getTrustedCertificates(defaultTruststoreAlias);
                setTrustedCertificates(preProcessChain(authorities));
            }
            else {
                signers.clear();
                _trustedDNs.clear();
            }
        }

        private String defaultTruststoreAlias = null;

    }

    public X509Certificate[] preProcessChain(X509Certificate[] certs) throws ServerException {
        X509Certificate[] chain = new X509Certificate[certs.length];
        for(int i=0; i< chain.length; i++) {
            chain[i] = ISKeyStoreAccessorUtil.getX509Certificate(certs[i]);
        }
        return chain;
    }

    private X509Certificate preProcessCertificate(X509Certificate cert) throws ServerException {
        X509Certificate processCert = ISKeyStoreAccessorUtil.getX509Certificate(cert);
        return processCert;
    }

};
