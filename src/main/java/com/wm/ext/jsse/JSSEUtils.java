package com.wm.ext.jsse;

import com.wm.net.NetException;
import com.wm.net.resources.ServerListenerExceptionBundle;
import com.wm.net.resources.ServerListenerExceptionBundle_en;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.Config;
import com.wm.util.ServerException;
import com.wm.util.text.Strings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.security.cert.CertificateEncodingException;

/**
 * Utility methods for JSSE provider detection and SSL certificate checks.
 */
public class JSSEUtils
{

    private static boolean isOpenJSSE = false;
    private static boolean isInit     = false;

    private static synchronized void init()
    {
        if ( isInit )
            return;
        
        isOpenJSSE = false;

        /*
         * Test if the registered security providers contain openJSSE.
         */
        Provider[] securityProviders = Security.getProviders();
        
        for (Provider provider : securityProviders)
        {
            if (provider.getName().toLowerCase().startsWith("openjsse"))
                isOpenJSSE = true;
        }
        
        isInit = true;
        
    } // init


    /**
     *  @return true if the Open JSSE provider is installed and false otherwise
     */
    public static boolean isOpenJSSE()
    {
        if ( !isInit )
            init();
        
        return isOpenJSSE;

    } // isOpenJSSE


    /**
     * Converts javax.security.cert.X509Certificate to java.security.cert.X509Certificate.
     *
     * @param javaxCerts       array of certificates in javax.security.cert.X509Certificate format.
     * @return array of certificates java.security.cert.X509Certificate format.
     * 
     * @deprecated
     * This method is scheduled for removal.
     */
    @Deprecated(forRemoval = true)
    public static X509Certificate[] convert(javax.security.cert.X509Certificate[] javaxCerts)
    {
        X509Certificate[] javaCerts = new X509Certificate[javaxCerts.length];

        for (int i = 0; i < javaCerts.length; i++)
            javaCerts[i] = convertCert(javaxCerts[i]);

        return javaCerts;

    } // convert



    /**
     * Converts javax.security.cert.X509Certificate to java.security.cert.X509Certificate.
     *
     * @param cert         An javax.security.cert.X509Certificate object.
     * @return a java.security.cert.X509Certificate, or null if the conversion fails
     */
    private static X509Certificate convertCert(javax.security.cert.X509Certificate cert)
    {
        try
        {
            byte[] encoded = cert.getEncoded();
            ByteArrayInputStream bis = new ByteArrayInputStream(encoded);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(bis);
        }
        catch (CertificateEncodingException | CertificateException e) 
        {
            return null;
        }
    } // convertCert

    public static void extendedCertificateValidations(Socket socket, String host, String hostNameVerification) throws IOException, CertificateException
    {
        // Host name verification
        if (Strings.isEmpty(hostNameVerification))
        {
            String checkHostName = Config.getProperty("false", "watt.net.ssl.client.hostnameverification");
            if(("true".equals(checkHostName)) || ("log".equals(checkHostName)))
            {
              hostNameVerification(socket, host, checkHostName);
            }
        }
        else 
        {
          //an explicit setting only triggers verification when it is "true"
          if ("true".equalsIgnoreCase(hostNameVerification)) 
          {
            hostNameVerification(socket, host, "true");
          }
        }

        // Extended key purpose verification for client
        String checkExtendedKeyPurpose = Config.getProperty("false", "watt.security.ssl.keypurposeverification");
        if(("true".equals(checkExtendedKeyPurpose)) || ("log".equals(checkExtendedKeyPurpose)))
        {


        Certificate[] certs = null;
        SSLSocket sslsock;

          sslsock = (SSLSocket) socket;
          certs = sslsock.getSession().getPeerCertificates();
          
          boolean isCertsEmpty = ((certs==null) || certs.length == 0 || certs[0] == null);
          if(!isCertsEmpty && verifyExtendedKeyPurpose(certs,checkExtendedKeyPurpose))
          {
            //all good
          }
          else
          {
            //deal if failed and property says so
            if("true".equals(checkExtendedKeyPurpose))
            {
              NetException ae = new NetException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.PURPOSE_VERIFICATION_FAILED, null);

              throw new IOException(ae.getMessage()); 
            }
          }



        }
    }

    private static void hostNameVerification(Socket socket, String host, String hostNameVerification) throws IOException, CertificateException
    {
      SSLSocket sslsock;
      SSLSession sslsession;
      if (socket instanceof SSLSocket) 
      {
        sslsock = (SSLSocket) socket;
        sslsession = sslsock.getSession();
        
        if (!verify(host, sslsession))
        {

          Certificate[] certs = sslsession.getPeerCertificates();
          String subjectDN = ((X509Certificate) certs[0]).getSubjectDN().toString();
          int commaIndex = subjectDN.indexOf(",");
            
          Object[] args = { subjectDN.substring(3, commaIndex < 0 ? subjectDN.length() : commaIndex), host };
          
          if ("true".equals(hostNameVerification))
          {
            // only "true" aborts; any other value lets the handshake continue
            NetException ae = new NetException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.HOSTNAME_VERIFICATION_FAILED, null, args);
            
            throw new IOException(ae.getMessage()); 
          }
        }
      }
    }

    public static boolean verifyExtendedKeyPurpose(Certificate[] certs, String checkExtendedKeyPurpose)
    {
        String SERVER_AUTH_OID = "1.3.6.1.5.5.7.3.1";

        int i;
        boolean purposeFound = false;
        try
        {
            //cast each certificate to java.security.cert.X509Certificate
            X509Certificate[] x509Certs = new X509Certificate[certs.length];
            for (i = 0; i < certs.length; i++)
            {
                if (!( certs[i] instanceof X509Certificate))
                {
                    //not an X509 certificate
                    
                    return false;
                }
                x509Certs[i] = (X509Certificate) certs[i];
                
            }

            List<String> extendedKeyUsage = x509Certs[0].getExtendedKeyUsage();
            boolean isCritical = false;
            byte[] extBytes = x509Certs[0].getExtensionValue("2.5.29.37");
            if (extBytes != null)
            {
                //ext key purpose is set
                isCritical = true;
            }
            
            if (isCritical)
            {
                if (extendedKeyUsage != null && !extendedKeyUsage.isEmpty())
                {
                    for (String oid : extendedKeyUsage)
                    {
                        if (SERVER_AUTH_OID.equals(oid))
                        {
                            purposeFound = true;
                            break;
                        }
                    }
                    if (!purposeFound)
                    {
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                   
                }
                else
                {
                    return false;
                }
            }
            else
            {
               return true;
            }
            
        }
        catch (Exception e)
        {
            //any parsing failure means the purpose could not be verified
            return false;
        }

    }

    public static boolean verify(String host, SSLSession sslsession)
    {
        try
        {
          Certificate[] certificates = sslsession.getPeerCertificates();
          X509Certificate[] x509Certificates = ISKeyStoreAccessorUtil.getX509Certificates(certificates);
          return JSSEUtils.verifyServer(host,x509Certificates);
        }
        catch (SSLPeerUnverifiedException e)
        {
          return false;
        }
        catch (ServerException e)
        {
          // thrown by ISKeyStoreAccessorUtil.getX509Certificates
          return false;
      }
    }
    /**
     * Matches a host name against the DNS subject alternative names of the certificate and, failing that,
     * against its subject CN. Wild-card patterns are supported. For instance, given the CN *.host.example
     * and the host name www.host.example, this method returns true.
     *
     * @param host host name
     * @param firstCert certificate chain; only the first certificate is checked
     * @return true if it is a match, false otherwise
     */
    public static boolean verifyServer(String host, X509Certificate [] firstCert)
    {
        try
        {
          X509Certificate cert = firstCert[0];
          Collection<List<?>> sans = cert.getSubjectAlternativeNames();
          if (sans != null)
          {
            for (List<?> san : sans)
            {
              Integer type = (Integer) san.get(0);
              if (type == 2)
              {
                String dnsName = (String) san.get(1);
                if (matchHostname(host, dnsName))
                {
                  return true;
                }
              }
            }
          }
          
          String dn = cert.getSubjectX500Principal().getName();
          String cn = extractCN(dn);
          if (cn != null && matchHostname(host, cn))
          {
            return true;
          }

          return false;
        }
        catch (Exception e)
        {
          // something went wrong, so we return false
          return false;
        }
    }

    public static String extractCN(String dn)
    {
        try
        {
            LdapName ldapDN = new LdapName(dn);
            for (Rdn rdn : ldapDN.getRdns())
                if ("CN".equalsIgnoreCase(rdn.getType()))
                    return (String) rdn.getValue();
        }
        catch (InvalidNameException e)
        {
            // if the DN is not in RFC 2253 (LDAP) format, parse manually
            int cnIndex = dn.indexOf("CN=");

            if (cnIndex >= 0)
            {
                int endIndex = dn.indexOf(',', cnIndex);

                if (endIndex < 0)
                    endIndex = dn.length();

                return dn.substring(cnIndex + 3, endIndex);
            }
        }

        return null;
    }

    /*
     * Helper method to verify a host name against a pattern (CN or subjectAltName dNSName)
     */
    private static boolean matchHostname(String hostname, String pattern)
    {
        hostname = hostname.toLowerCase();
        pattern = pattern.toLowerCase();

        if (hostname.equals(pattern))
        {
            return true;
        }

        if (pattern.startsWith("*."))
        {
            String suffix = pattern.substring(2);

            return (hostname.endsWith(suffix) &&
                    (hostname.length() > suffix.length()) &&
                    (hostname.charAt(hostname.length() - suffix.length() - 1) == '.') &&
                    (hostname.indexOf('.') == hostname.length() - suffix.length() - 1));
        }
        return false;
    }

    /**
     * This method returns the first "CN" value specified within the Subject field of the peer certificate. If there is no
     * "CN" value in the Subject field or the Subject cannot be parsed, the return value is an empty string.
     *
     * @param socket inbound SSL socket connection
     * @return common name (CN) from the certificates subject or an empty string.
     * @exception CertificateException Thrown if the certificate has an encoding error.
     * @exception SSLPeerUnverifiedException Something went wrong with the SSL verification.
     */
    private static String getPeerCertificateCN(SSLSocket socket) throws CertificateException, SSLPeerUnverifiedException
    {
        X509Certificate[] certs = convertCertToX509(socket.getSession().getPeerCertificates());
        String subject = "";
        try
        {
            LdapName ldapDN = new LdapName(certs[0].getSubjectX500Principal().getName());

            for (Rdn rdn : ldapDN.getRdns())
                if ("CN".equals(rdn.getType()))
                {
                    subject = rdn.getValue().toString();
                    break;
                }
        }
        catch (InvalidNameException e)
        {
            subject = "";
        }

        return subject;

    } // getPeerCertificateCN

    public static X509Certificate[] convertCertToX509(Certificate[] certificates) throws CertificateException
    {
        X509Certificate[] x509Certificates = new X509Certificate[certificates.length];
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                
        for(int i =0; i < x509Certificates.length ; i++)
        {
          ByteArrayInputStream bis = new ByteArrayInputStream(certificates[i].getEncoded());
          
          x509Certificates[i] =  (X509Certificate) cf.generateCertificate(bis);
        }
        return x509Certificates;
    }
    
} // class JSSEUtils
