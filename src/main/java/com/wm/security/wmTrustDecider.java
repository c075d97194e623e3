/*
 * Decides whether a peer's X.509 chain is trusted, and supplies this side's private key and chain
 * during handshakes. One of the init overloads must run first. Until then _verifier is null, and
 * isTrustedPeer falls into its Throwable catch and returns false. Credentials come from
 * setKeyAndCert, from explicit keystore and key aliases, or from the server-wide Config aliases,
 * in that order of preference. _certChain caches the credential chain that getCertificate returns.
 */
package com.wm.security;

import com.wm.security.cert.wmChainVerifier;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Strings;

import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;

public class wmTrustDecider {
    /**
     * Passed as the first argument to JournalLogger for every setup failure in this class.
     */
    static final int SETUP_ERROR = 4;

    public static final String IGNORE_EMPTY_AUTH_LIST_PROP = "watt.security.ssl.client.ignoreEmptyAuthoritiesList";

    protected wmChainVerifier _verifier;
    protected ISKeyAndCert _credentials;
    protected X509Certificate[] _certChain;
    protected boolean ignoreEmptyAuthList;

    /**
     * Uses the shared default verifier. Credentials load only when none are set yet, so an earlier
     * setKeyAndCert is kept.
     */
    public void init() {
        _verifier = wmChainVerifier.getDefault();
        if (_credentials == null) {
            getKeyAndChain();
        }
        if (_credentials != null && _credentials.getCertificateChain() != null)
            _certChain = _credentials.getCertificateChain();

        // parseBoolean yields false for a null or missing property.
        ignoreEmptyAuthList = Boolean.parseBoolean(com.wm.util.Config.getProperty(IGNORE_EMPTY_AUTH_LIST_PROP));
    }

    public void init(String trustStoreAlias, String keystoreAlias ) throws ServerException {
        init(trustStoreAlias, keystoreAlias, null);
    }
    
    /**
     * 
     * @param trustStoreAlias
     * @param keystoreAlias
     * @param keyAlias
     * @throws ServerException
     */
    public void init(String trustStoreAlias, String keystoreAlias, String keyAlias) throws ServerException {

        // With all three aliases empty, the default setup runs and no trust store is attached
        // here.
        if (Strings.isEmpty(trustStoreAlias) 
        	&& Strings.isEmpty(keystoreAlias)
        	&& Strings.isEmpty(keyAlias)) {
            init();
            return;
        } else {
            // Fall back to the server-wide settings for anything not given.
            if (Strings.isEmpty(trustStoreAlias))
        	   trustStoreAlias = com.wm.util.Config.getProperty( "watt.security.trustStoreAlias" );
            if (Strings.isEmpty(keystoreAlias))
         	    keystoreAlias = com.wm.util.Config.getProperty( "watt.security.ssl.keyStoreAlias" );
            if (Strings.isEmpty(keyAlias))
        	   keyAlias =  com.wm.util.Config.getProperty( "watt.security.ssl.keyAlias" );
        }

        // A new verifier starts empty, so it trusts only the authorities added below.
        _verifier = new wmChainVerifier();

        Certificate[] authorities = null;

        try{
        	if (!Strings.isEmpty(trustStoreAlias)) {
                //trust the chain of trusted keystore.
            	authorities = _verifier.preProcessChain( ISKeyStoreAccessorUtil.getTrustedCertificates( trustStoreAlias ) );
            }
            if ( authorities != null ) {
                for(int i=0; i< authorities.length; i++)
                    _verifier.addTrustedCertificate((X509Certificate)authorities[i]);
            }
        }catch(ServerException se){
            // Rethrown after logging, so a bad trust store stops init before any credentials are
            // loaded.
            JournalLogger.logCritical(SETUP_ERROR, 6, se);
            throw se;
        }
      

        //Obtain a keystore entry if possible.
        if(_credentials == null ){
             // The null check is needed because the two-argument getKeyAndChain calls length()
             // without checking for null.
             if ( keystoreAlias != null && keyAlias != null )
                getKeyAndChain( keystoreAlias, keyAlias );
        }
        // Runs when the explicit aliases found no entry. It repeats the lookup with the Config
        // aliases.
        if( _credentials == null ) getKeyAndChain();
           

        if (_credentials != null && _credentials.getCertificateChain() != null)
            _certChain = _credentials.getCertificateChain();

        ignoreEmptyAuthList = Boolean.parseBoolean(com.wm.util.Config.getProperty(IGNORE_EMPTY_AUTH_LIST_PROP));
    }

    /**
     * Any failure is only logged, so _credentials keeps its previous value.
     */
    protected void getKeyAndChain(String keystore, String alias){
      if(keystore.length() == 0 || alias.length() == 0) return;

		try{

			KeyStore.PrivateKeyEntry keyEntry = ISKeyStoreAccessorUtil.getPrivateKeyEntry(keystore, alias);
			_credentials = new ISKeyAndCert(ISKeyStoreAccessorUtil.getX509Certificates( keyEntry.getCertificateChain()), keyEntry.getPrivateKey());

		}catch(Exception e){
		   JournalLogger.logCritical(SETUP_ERROR, 6, e);

       }catch(Throwable t){
           JournalLogger.logDebug(SETUP_ERROR, 6, t.getMessage());
        }
    }

    protected void getKeyAndChain(){

      // Cleared first, so a failed lookup leaves no credentials rather than stale ones.
      _credentials = null;

      String keystore =  com.wm.util.Config.getProperty("watt.security.ssl.keyStoreAlias");
      String alias =  com.wm.util.Config.getProperty("watt.security.ssl.keyAlias");
      // A missing property becomes "", which makes the two-argument overload return at once.
      keystore = keystore == null ? "" : keystore.trim();
      alias = alias == null ? "" : alias.trim();
      getKeyAndChain(keystore, alias);
    }

    /**
     * The chain must pass verifyChain without throwing, and isTrustedChain then decides. An
     * expired certificate yields false without logging.
     */
    public boolean isTrustedPeer(X509Certificate[] peerCerts) {

        if(peerCerts == null) return false;
        try{
            _verifier.verifyChain(peerCerts);
            return _verifier.isTrustedChain(peerCerts);

        }catch(CertificateExpiredException e){
            // Expired certificates are not trusted.
        }catch(Throwable e){
            e.printStackTrace();
            JournalLogger.logDebugPlus(1, 4, 6, e.getMessage());
        }

        return false;
    }

    public PrivateKey getPrivateKey() {
        if (_credentials != null)
            return _credentials.getPrivateKey();
        else
            return null;
    }

    /**
     * Returns _certChain if any certificate in our chain was issued by any requested CA, and null
     * otherwise. For example, with CAs = {CN=RootA} and our chain issued by CN=RootA, the chain is
     * returned. An empty CA list gives null unless ignoreEmptyAuthList is set.
     */
    public X509Certificate[] getCertificate(byte[] certificateTypes, Principal[] CAs, String keyExchangeAlg) {

        if (_credentials != null && _credentials.getCertificateChain() != null) {

            if ( ignoreEmptyAuthList && ( CAs == null || CAs.length == 0 ) ) return _certChain;

            X509Certificate[] ourChain = _credentials.getCertificateChain();
            for( int i = 0; CAs != null && i < CAs.length; i++ ) {
                for(int j = 0; j < ourChain.length; j++) {
                    // Each CA is rebuilt as an X500Principal from its getName() string, so the
                    // comparison is on distinguished names.
                    if ( ourChain[ j ].getIssuerX500Principal( ).equals( new javax.security.auth.x500.X500Principal( CAs[ i ].getName( ) ) ) )
                        return _certChain;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * A null argument keeps the current credentials. _certChain is refreshed only by init, which
     * skips reloading because _credentials is now set.
     */
    public void setKeyAndCert(ISKeyAndCert kac) {

        try{
          if(kac != null)
            _credentials = new ISKeyAndCert(ISKeyStoreAccessorUtil.getX509Certificates( kac.getCertificateChain()), kac.getPrivateKey());
        }catch(Exception e){
           JournalLogger.logCritical(SETUP_ERROR, 6, e);
        }

    }


}
