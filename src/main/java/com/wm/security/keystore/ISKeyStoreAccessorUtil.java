package com.wm.security.keystore;

import com.talrero.sc.security.passman.PasswordManager;
import com.talrero.sc.security.passman.PasswordManagerFactory;
import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;
import com.wm.security.keystore.resources.ISKeyStoreBundle;
import com.wm.util.ServerException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/*
 * Utility class to facilitate Native Javacode to access the keystore functionalities 
 * supported for this component interface. 
 */
public class ISKeyStoreAccessorUtil {
    public static final String SC_CONFIG_DIR_PROP = "com.talrero.sc.config.configRoot";
    public static final String WATT_SERVER_KEYSTORE_CONFIG_DIR_PROP = "watt.security.keyStore.configDir";
    public static final String EXPIRING = "expiring";
    public static final String EXPIRED = "expired";
    public static final String WATT_SECURITY_KEYSTORE_MIGRATE_PROP = "watt.security.keystore.migrate";
    
    public static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String keyStoreAlias, String keyAlias) throws ServerException{
	checkAcl(keyStoreAlias, true);
	
	return ISKeyStoreManager.getInstance().getPrivateKeyEntry(keyStoreAlias, keyAlias);
    }
    
    /*
     * Gets the list of Trusted X509 Certificates from TrustStore
     *
     * @param trustStoreAlias
     * String TrustStore Alias
     * @return X509Certificate[] array of certificates
     * @throws ServerException
     */
    public static X509Certificate[] getTrustedCertificates(String trustStoreAlias) throws ServerException {
	checkAcl(trustStoreAlias, false);
	
	Certificate[] certs = ISKeyStoreManager.getInstance().getTrustedCertifcates(trustStoreAlias);
	
	List<X509Certificate> x509Certs = new ArrayList<>();

	for (int i = 0; i < certs.length; i++) {
	    if (certs[i] instanceof X509Certificate) {
		x509Certs.add((X509Certificate) certs[i]);
	    }
	}
	
	return x509Certs.toArray(new X509Certificate[x509Certs.size()]);
    }
    
    /*
     * Gets the Certificate from TrustStore/KeyStore
     *
     * @param storeAlias
     * String TrustStore Alias
     * @param certAlias
     * String Certificate Alias
     * @return X509Certificate Certificate
     * @throws ServerException
     */
    public static  X509Certificate getCertifcate(String storeAlias, String certAlias) throws ServerException{
	checkAcl(storeAlias, false);
	
	Certificate cert = ISKeyStoreManager.getInstance().getCertifcate(storeAlias, certAlias);
	
	if( cert instanceof X509Certificate ){
	    return (X509Certificate) cert;
	}else{
	    throw new ServerException(
		    ISKeyStoreBundle.class,
		    ISKeyStoreBundle.USUPPORTED_CERTIFICATE_TYPE,
		    null,
	            new String[]{storeAlias, certAlias, cert.getClass().toString()});
	}
    }
    
    /*
     * Refresh keystore
     * 
     * @param storeAlias
     * 	String CacheKey Alias
     * @return void
     * @throws ServerException
     */
    public static void refreshStore( String storeAlias, boolean isKeyStore ) throws ServerException{
	ISKeyStoreManager.getInstance().refreshStore(storeAlias, isKeyStore, false);
    }
    
    public static String getProviderName(String storeAlias, boolean isKeyStore) throws ServerException {
	return ISKeyStoreManager.getInstance().getProviderName(storeAlias, isKeyStore);
    }
    
    /*
     * Check for given HSM capabilities
     * 
     * @param keyStoreAlias
     * 	String KeyStore Alias
     * @return boolean
     * @throws ServerException
     */
    public static boolean isHsm( String keyStoreAlias ) throws ServerException{
	return ISKeyStoreManager.getInstance().isHsm(keyStoreAlias);
    }
    
	/*
	 * Get X509Certificate from Certificate
	 */
	public static X509Certificate getX509Certificate(Certificate cert) throws ServerException {

		try {

			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			if (!(cert instanceof X509Certificate)) {
				return (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
			} else {
				return (X509Certificate) cert;
			}

		} catch (CertificateEncodingException cee) {
			throw new ServerException(cee);
		} catch (CertificateException ce) {
			throw new ServerException(ce);
		}

	}
	
	/*
	 * Get X509Certificate[] from Certificates
	 */
	public static X509Certificate[] getX509Certificates(Certificate[] certs) throws ServerException {
		
		X509Certificate cert[] = null;
		
		if(certs == null ) {
			return cert;
		}

		cert = new X509Certificate[certs.length];

		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			for (int i = 0; i < certs.length; i++) {
				if (certs[i] instanceof X509Certificate) {
					cert[i] = (X509Certificate) certs[i];
	            } else {
	            	ByteArrayInputStream bytStream = new ByteArrayInputStream(certs[i].getEncoded()); 	
	            	cert[i] = (X509Certificate) certFactory.generateCertificate(bytStream);
	            }
			}
		} catch (CertificateException e) {
			throw new ServerException(e);
		}

		return cert;
	}
	
	public static String getKeyStoreType(String storeAlias, boolean isKeyStore) throws ServerException {
		return ISKeyStoreManager.getInstance().getKeyStoreType(storeAlias, isKeyStore);
	}
	
	
	public static KeyStore getKeyStore(String keyStoreAlias) throws ServerException{
		checkAcl(keyStoreAlias, true);
		
		return ISKeyStoreManager.getInstance().getKeyStore(keyStoreAlias);
	    }
	
	public static KeyStore getTrustStore(String trustStoreAlias) throws ServerException{
		checkAcl(trustStoreAlias, false);
			
		return ISKeyStoreManager.getInstance().getTrustStore(trustStoreAlias);
	}
	
	public static char[] getAliasPassword(String keyStoreName, String pkAlias) throws ServerException {
		return ISKeyStoreManager.getInstance().getAliasPassword(keyStoreName, pkAlias);
	}
	
	private static void checkAcl(String StoreAlias, boolean isKeyStore) throws ServerException{
	    //TODO Need to implement ACL check
	}
	
	/**
	 * Gets PasswordManager for Keystores: Returns On Premise Keystore
	 * PasswordManager when not inside iLive Condition Returns PasswordManager
	 * for Tenant Package when inside iLive Condition
	 * 
	 * @return
	 * @throws Exception
	 */
	public static PasswordManager getKeystorePasswordManager() throws Exception {
		ISKeyStoreManager ksMgr = ISKeyStoreManager.getInstance();
		if (ksMgr.isInIlive()) {
			return getKeystorePasswordManager(ksMgr.getTenantPackageName());
		} else {
			return getKeystorePasswordManager(null);
		}
	}

	/**
	 * Gets PasswordManager for Keystores
	 * 
	 * 
	 * 1. If provided package is not null, obtains package level SharedComponent
	 * PasswordManager 2. If provided package is null, returns SC PasswordManager
	 *
	 * @param packageName.
	 *            
	 * @return PasswordManager Returns package level SC PasswordManager when
	 *         package is not null; Otherwise returns SC PasswordManager
	 */
	public static PasswordManager getKeystorePasswordManager(String packageName) {
		PasswordManager pm = null;
		if (packageName != null) {
			try {
				pm = ISKeyStoreManager.getInstance().getKeystoreServerProxy()
				        .getPackagePasswordManager(packageName);
			} catch (PasswordManagerException e) {
				throw new RuntimeException("Error in getting package passman for package " + packageName, e);
			} catch (ServerException e) {
				throw new RuntimeException("Error in getting package passman for package " + packageName, e);
			}

		} else {

			pm = OutboundPasswordStore.getSCPasswordManager();
			if (pm == null) {
				pm = PasswordManagerFactory.getSharedComponentPasswordManager();
			}
		}
		return pm;
	}
	
	 /**
	  * Check whether certificate is going to expire in xxx (expiryWarningInDays) days
	  * from today.
	  * @param certificate
	  * @param expiryWarningInDays
	  * @return days until expiry, or -1 if not expiring within expiryWarningInDays
	  */
	 public static int isCertificateExpiringSoon(X509Certificate certificate, int expiryWarningInDays) {
		 int expiresInDays = -1;
		 LocalDate dateOfExpiry = certificate.getNotAfter().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		 LocalDate now = LocalDate.now();
		 long days = ChronoUnit.DAYS.between(now, dateOfExpiry);
		 if(days < expiryWarningInDays){
			 expiresInDays = (int) days;
		 }
		 return expiresInDays;
	 }
	 
	 /**
	  * Check whether certificate is expired.
	  * @param certificate
	  * @return
	  */
	 
	 public static boolean isCertificateExpired(X509Certificate certificate) {
		 boolean expired = false;
		 try {
			certificate.checkValidity();
		} catch (CertificateExpiredException e) {
			expired = true;
		} catch (CertificateNotYetValidException e) {			
			expired = true;
		}
		 return expired;
	 }
	 
	 /**
	  * Get PrivateKeyEntry from the JKS object
	  * @param inputStream
	  * @param type
	  * @param provider
	  * @param keyStorePwd
	  * @param keyAlias
	  * @param keyAliasPwd
	  * @return
	  * @throws KeyStoreException
	  * @throws NoSuchProviderException
	  * @throws CertificateException
	  * @throws IOException
	  * @throws NoSuchAlgorithmException
	  * @throws UnrecoverableEntryException
	  */
	 public static KeyStore.PrivateKeyEntry getPrivateKeyFromJKS(InputStream inputStream,String type, String provider, String keyStorePwd, String keyAlias, String keyAliasPwd) 
			 throws KeyStoreException,NoSuchProviderException,CertificateException,IOException,NoSuchAlgorithmException, UnrecoverableEntryException{
		 
		 KeyStore keyStore = null;
		 KeyStore.PrivateKeyEntry privateKey;
		 
		 if(inputStream != null){
			 keyStore = KeyStore.getInstance(type, provider);
			 keyStore.load(inputStream, keyStorePwd.toCharArray());
			 KeyStore.PasswordProtection protParam = new KeyStore.PasswordProtection(keyAliasPwd.toCharArray());
			 KeyStore.Entry key = keyStore.getEntry(keyAlias,protParam);
			 privateKey = (KeyStore.PrivateKeyEntry) key;
		 }
		 else
			 throw new IOException("InputStream for keystore cannot be null");
			 
	     return privateKey;
	 }
	 
	 /**
	  * Get PublicKey from the JKS object
	  * @param inputStream
	  * @param type
	  * @param provider
	  * @param keyStorePwd
	  * @param keyAlias
	  * @return
	  * @throws IOException
	  * @throws KeyStoreException
	  * @throws NoSuchProviderException
	  * @throws CertificateException
	  * @throws NoSuchAlgorithmException
	  */
	 public static Certificate getPublicKeyFromJKS(InputStream inputStream, String type, String provider, String keyStorePwd, String keyAlias) throws IOException,KeyStoreException,NoSuchProviderException,CertificateException,NoSuchAlgorithmException{
		
		 KeyStore keyStore = null; 		 
		 
		 if(inputStream != null){
			 keyStore = KeyStore.getInstance(type, provider);
			 keyStore.load(inputStream, keyStorePwd.toCharArray());
	    	return keyStore.getCertificate(keyAlias);	
	   	 }
		 else
			 throw new IOException("InputStream for keystore cannot be null");
		
		 	
	 }
}
