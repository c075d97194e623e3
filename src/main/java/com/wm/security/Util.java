package com.wm.security;

import com.wm.util.Files;
import com.wm.util.JournalLogger;
import com.wm.util.SecurityUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

public final class Util {


    public final static String PRIVATE_KEY = "PRIVATE KEY";
    public final static String PUBLIC_KEY = "PUBLIC KEY";
	static final boolean _debug = true;

	/**
	 *  Loads a private key from the specified file. returns the result as RSAPrivateKey
	 *
	 * @param filename
	 * @return PrivateKey          The privateKey value
	 * @exception IOException
	 * @exception InvalidKeyException
	 */
	public static PrivateKey loadRSAPrivateKey(String filename)
		throws IOException, InvalidKeyException {
		return loadRSAPrivateKey(new File(filename));
	}

	/**
	 *  Load a private key from the given file. returns the result.
	 *
	 * @param keyFile
	 * @return PrivateKey          The   value
	 * @exception IOException
	 * @exception InvalidKeyException
	 */
	public static PrivateKey loadRSAPrivateKey(File keyFile)
		throws IOException, InvalidKeyException {
		byte[] img = Files.readFully(keyFile);
		return loadRSAPrivateKey(img);
	}

	/**
	 *  return a private key from the given byte array.
	 *
	 * @param keyBytes
	 * @return PrivateKey          The   value
	 * @exception InvalidKeyException
	 */
	public static PrivateKey loadRSAPrivateKey(byte[] keyBytes)
		throws InvalidKeyException {
		KeyFactory factory = null;
		try {
			factory = KeyFactory.getInstance("RSA");
			try {
				return factory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
			} catch (Exception e) {
				//not DER bytes directly try PEM.
				try {
					return factory.generatePrivate(
						new PKCS8EncodedKeySpec(processPEMFile(keyBytes, PRIVATE_KEY)));
					//try with BC to load PKCS#1 key.
				} catch (Exception pemex) {
					return loadPrivateKeyUsingBC(keyBytes);
				}
			}
		} catch (Exception e) {
			throw new InvalidKeyException("Error loading private key: " + e.getMessage());
		}
	}

	/**
	 *  Loads a private key from the specified byte array, that is in PKCS#1 format
	 *  using BouncyCastle, and to load the private key.
	 *
	 * @param keyBytes
	 * @return PrivateKey          The   value
	 * @exception InvalidKeyException
	 */
	private static PrivateKey loadPrivateKeyUsingBC(byte[] keyBytes) throws InvalidKeyException {
    	try {
        	// Load the byte array as a stream
        	InputStream inputStream = new ByteArrayInputStream(keyBytes);

        	// Create a PEM parser to parse the PKCS#1 private key
        	Reader reader = new InputStreamReader(inputStream);
        	PEMParser pemParser = new PEMParser(reader);

        	// Read the private key object
        	Object object = pemParser.readObject();

        	// Use the JcaPEMKeyConverter to convert the private key object
        	JcaPEMKeyConverter converter = null;
        	if (SecurityUtil.isSemeruFIPS()) {
        		converter = new JcaPEMKeyConverter().setProvider("BCFIPS");
        	} else {
        		converter = new JcaPEMKeyConverter().setProvider("BC");
        	}
			// Check if the object is a PEMKeyPair
			if (object instanceof PEMKeyPair pemKeyPair) {
        		// Extract the private key from the PEMKeyPair
        		return converter.getKeyPair(pemKeyPair).getPrivate();
        	} else {
        		throw new IllegalArgumentException("Unsupported PEM object type: " + object.getClass().getName());
        	}
		} catch (Exception e) {
			throw new InvalidKeyException("Failed to parse PKCS#1 private key: " + e.getMessage());
		}
	}


	/**
	 *  Loads a X509 certificate chain,
	 * @param filenames
	 * @return X509Certificate[]   The certificate Chain value
	 * @exception CertificateException Encountered faulty certificates
	 * @exception IOException
	 */
	public static X509Certificate[] loadX509Chain(String[] filenames) throws CertificateException, IOException{
		if(filenames==null)
			return null;
		X509Certificate[] chain = new X509Certificate[filenames.length];

		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		//Load each certificate from file.
		for (int i = 0; i < filenames.length; i++) {
			FileInputStream fis = new FileInputStream(new File(filenames[i]));
			try {
				chain[i] = (X509Certificate) cf.generateCertificate(fis);
			} finally {
				fis.close();
			}
		}

		return chain;
	}

	/**
	 *  Load a X509 certificate chain
	 * @param chainBytes
	 * @return X509Certificate[]   The certificate Chain value
	 * @exception CertificateException Encountered faulty certificates
	 * @exception IOException
	 */
	public static X509Certificate[] loadX509Chain(byte[][] chainBytes)
		throws CertificateException, IOException {
		if(chainBytes==null)
			return null;
		X509Certificate[] chain = new X509Certificate[chainBytes.length];

		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		for (int i = 0; i < chainBytes.length; i++) {
			chain[i] =
				(X509Certificate) cf.generateCertificate(
					new ByteArrayInputStream(chainBytes[i]));
		}

		return chain;
	}

	/**
	 *  load key and certificate
	 * @param keyFile
	 * @param chainFiles
	 * @return ISKeyAndCert        The keyAndCert value
	 * @exception CertificateException Encountered faulty certificates
	 * @exception IOException
	 * @exception InvalidKeyException
	 */
	public static ISKeyAndCert loadKeyAndChain(String keyFile, String[] chainFiles)
		throws CertificateException, IOException, InvalidKeyException {
		if(keyFile==null || keyFile.length()==0) return null;

		if(chainFiles==null || chainFiles.length==0) return null;

		// Load our own certificate and private key to receive requests.
		PrivateKey ourKey = Util.loadRSAPrivateKey(keyFile);
		X509Certificate[] ourCerts = Util.loadX509Chain(chainFiles);

		ISKeyAndCert keyAndCert = new ISKeyAndCert(ourCerts, ourKey);
		return keyAndCert;
	}


    /**
     * Loads a multiple x509 certficates present in the given directory.
     * @param dirName
     * @return the array of x509 certificates.
     */
    public static X509Certificate[] loadCertificatesFromDir(String dirName){
        if(dirName == null || dirName.length()==0) return null;
        else return loadCertificatesFromDir(new File(dirName));
    }

    /**
     * Loads a multiple x509 certficates present in the given directory.
     * @param dir
     * @return the array of x509 certificates.
     */
    public static X509Certificate[] loadCertificatesFromDir(File dir){
        List certList = new ArrayList();
        if(dir.exists() && dir.isDirectory()){
            String[] list = dir.list();
            if(list != null && list.length > 0){
                int len = list.length;
                for(int i=0; i< len; i++){
                    final File certFile = new File(dir, list[i] );
                    if (certFile.exists() && certFile.isDirectory()) continue;
                    try
                    {
                        FileInputStream fis = new FileInputStream(certFile);
                        try {
                            CertificateFactory cf = CertificateFactory.getInstance("X.509");
                            X509Certificate cert = (X509Certificate)cf.generateCertificate(fis);
                            certList.add(cert);
                        } finally {
                            fis.close();
                        }
                    }catch(Exception e){
                        JournalLogger.logDebugPlus(2, 6, 9, certFile.getAbsolutePath(), e.getMessage());
                    }

                }
            }
        }
        return (X509Certificate[]) certList.toArray(new X509Certificate[0]);

    }

    public static X509Certificate loadCertificate(byte[] certBytes) throws CertificateException {
        if (certBytes == null) return null;
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certBytes));
    }

    public static X509Certificate[] loadCertificate(byte[] certBytes, boolean chain) throws CertificateException {
        if (certBytes == null) return null;
        ByteArrayInputStream bais = null;
        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance("X.509");
        } catch (CertificateException factoryEx) {
            throw factoryEx;
        }
        // Try to parse all certificates. On failure, re-parse a single cert from the start of the input.
        try {
            bais = new ByteArrayInputStream(certBytes);
            Collection c = cf.generateCertificates(bais);
            X509Certificate[] certs = new X509Certificate[c.size()];

            int i = 0;
            for (Iterator it = c.iterator(); it.hasNext();) {
                Certificate cert = (Certificate) it.next();
                if (cert instanceof X509Certificate) {
                    certs[i++] = (X509Certificate) cert;
                } else {
                    certs[i++] = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
                }
            }
            return certs;
        } catch (CertificateException ce) { // Retry with only one certificate from a fresh input stream.
            try {
                bais = new ByteArrayInputStream(certBytes);
                X509Certificate[] certs = new X509Certificate[1];
                certs[0] = (X509Certificate) cf.generateCertificate(bais);
                return certs;
            } catch (CertificateException ce1) {
                throw ce1;
            }
        }
    }


    /**
     *  Loads a X509 certificate from given file name
     *  @param fileName
     *  @return X509Certificate[]   The certificate Chain
     *  @exception CertificateException Encountered faulty certificates
     *  @exception FileNotFoundException
     *  @exception IOException
     */
    public static X509Certificate[] loadCertificateFromFile(String fileName) throws java.io.FileNotFoundException, 
    	CertificateException, IOException 
    {
    	CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance("X.509");
        } catch (CertificateException factoryEx) {
            throw factoryEx;
        }
        FileInputStream certFis;
        try {
            certFis = new FileInputStream (fileName);
        } catch (FileNotFoundException fnfe) {
            throw fnfe;
        }
        // Try to parse all certificates. On failure, re-parse a single cert from the start of the file.
        try {
            Collection c = cf.generateCertificates(certFis);
            X509Certificate[] certs = new X509Certificate[c.size()];

            int i = 0;
            for (Iterator it = c.iterator(); it.hasNext();) {
                Certificate cert = (Certificate) it.next();
                if (cert instanceof X509Certificate) {
                    certs[i++] = (X509Certificate) cert;
                }
            }
            certFis.close();
            return certs;
        } catch (CertificateException ce) { // Retry with only one certificate from a fresh input stream.
            certFis.close();
            try {
                FileInputStream fis1 = new FileInputStream (fileName);
                try {
                    X509Certificate[] certs = new X509Certificate[1];
                    certs[0] = (X509Certificate) cf.generateCertificate(fis1);
                    return certs;
                } finally {
                    fis1.close();
                }
            } catch (FileNotFoundException fnfe) {
                throw fnfe;
            } catch (CertificateException ce1) {
                throw ce1;
            } catch (IOException ioe) {
              throw ioe;
            }
        }
    }



	/**
	 *  Gets the digest of the input
	 *
	 * @param input
	 * @return byte[]              The digest value
	 * @exception Exception        The exception encountered
	 */
	public static byte[] getDigest(byte[] input) throws Exception {

		MessageDigest digest =
			MessageDigest.getInstance(SecurityUtil.getReplacementForSha1());
		byte[] output = null;
		if (input != null) {
			output = digest.digest(input);
		}
		return output;
	}

	/**
	 *  Compares the integer values
	 *
	 * @param x
	 * @param y
	 * @return int                 The smaller of x and y
	 */
	private static int minValue(int x, int y) {
		if (x > y)
			return y;
		else
			return x;
	}

	/**
	 *  Builds the certificate chain, given a signer's certificate and a set of certificates
	 *
	 * @param signer
	 * @param set
	 * @return X509Certificate[]   The certificate chain value
	 */
    public static X509Certificate[] buildCertificateChain(X509Certificate signer, X509Certificate[] set){
      if(signer == null) return null;
      if(set == null || set.length == 0) return new X509Certificate[]{ signer };

      List certList = new ArrayList();
      certList.add(signer);
      boolean endOfChain = false;
      boolean found = false;

      X509Certificate cert = signer;
      Principal  issuer = cert.getIssuerDN();
      do{
        found = false;
        for(int i=0; !found && i< set.length; i++){
            final Principal subject =  (set[i].getSubjectDN());
         if(subject.equals(issuer) && !certList.contains(set[i])){
            try{
              cert.verify(set[i].getPublicKey());
              found = true;
              certList.add(set[i]);
              cert = set[i];
              issuer = cert.getIssuerDN();
              if(subject.equals(issuer)){  // This is the last on the chain: self signed
                 try{
                     cert.verify(cert.getPublicKey());
                     endOfChain = true;
                 }catch(Exception e){
                 }
              }
            }catch(Exception e){
            }
         }
	}
      }while(!endOfChain && found);

     return (X509Certificate[]) certList.toArray(new X509Certificate[0]);
    }


     public static void printProviders(){
        // list all currently installed providers
        Provider[] providers = Security.getProviders();
        for (int j = 0; j < providers.length; j++)
        {
            System.out.println((j + 1) + " . Provider Name is : " + providers[j].getName());
         }
    }


     public static ArrayList<String> parseCiphersProperty(String propertyValue) throws java.io.IOException {
         ArrayList<String> ciphers = new ArrayList<>();
         if (propertyValue.toLowerCase().startsWith("file:")) {  //support for file: prefix
                String filename = propertyValue.substring(5);
                RandomAccessFile ciphersFile = new RandomAccessFile(filename, "r");
                String line;
                while ((line = ciphersFile.readLine()) != null) {
                    ciphers.add(line.trim());
                }
                ciphersFile.close();
         }else{
            StringTokenizer tokens = new StringTokenizer(propertyValue, ",");
            while (tokens.hasMoreTokens()) {
                ciphers.add(tokens.nextToken().trim());
            }
         }
         return ciphers;
     }


     /**
      *
      * @param keyInBytes PEM file content
      * @param type PEM block type, e.g. PRIVATE KEY or PUBLIC KEY
      * @return It returns null for non PEM file. returns byte[] for PEM file.
      */
     public static byte[] processPEMFile(final byte[] keyInBytes, final String type) {
         final String fileContent = new String(keyInBytes);
         final String header = "-----BEGIN " + type + "-----";
         final String footer = "-----END " + type + "-----";
         final int beginIndex = fileContent.indexOf(header);
         final int endIndex = fileContent.indexOf(footer);

         if (beginIndex != -1 && endIndex != -1) {
             // Extract the Base64 encoded content      
             String base64EncodedContent = fileContent.substring(
                 beginIndex + header.length(),
                 endIndex).replaceAll("\\s", "");
             // Decode the Base64 encoded content to binary
             return Base64.decodeBase64(base64EncodedContent);
         }
         return null;

     }


	public static PublicKey loadPublicKey(byte[] img, String encryptionAlgorithm) throws InvalidKeyException {
		KeyFactory factory = null;
		try {
			factory = KeyFactory.getInstance(encryptionAlgorithm);
			try {
				return factory.generatePublic(new X509EncodedKeySpec(img));
			} catch (Exception e) {
				//not DER bytes directly try PEM.
				try {
					return factory.generatePublic(new X509EncodedKeySpec(Util.processPEMFile(img, PUBLIC_KEY)));
					//try with BC to load PKCS#1 key 
				} catch (Exception pemex) {
					return loadPublicKeyUsingBC(img);
				}
			}
		} catch (Exception e) {
			throw new InvalidKeyException("Error loading public key: " + e.getMessage());
		}
	}

	/**
	 *  Loads a public key from the specified byte array, that is in PKCS#1 format
	 *  using BouncyCastle, and to load the Public key.
	 *
	 * @param keyBytes
	 * @return PublicKey          The   value
	 * @exception InvalidKeyException
	 */
	private static PublicKey loadPublicKeyUsingBC(byte[] keyBytes) throws InvalidKeyException {
        	try {
            		// Load the byte array as a stream
            		InputStream inputStream = new ByteArrayInputStream(keyBytes);

            		// Create a PEM parser to parse the PKCS#1 public key
            		Reader reader = new InputStreamReader(inputStream);
            		PEMParser pemParser = new PEMParser(reader);

            		// Read the public key object
            		Object object = pemParser.readObject();
            
            		// Use the JcaPEMKeyConverter to convert the public key object
            		JcaPEMKeyConverter converter = null;
            		if (SecurityUtil.isSemeruFIPS()) {
            			converter = new JcaPEMKeyConverter().setProvider("BCFIPS");
            		} else {
            			converter = new JcaPEMKeyConverter().setProvider("BC");
            		}
            		return converter.getPublicKey((SubjectPublicKeyInfo) object);
        	} catch (Exception e) {
           		throw new InvalidKeyException("Failed to parse PKCS#1 public key: " + e.getMessage());
        	}
	}
}
