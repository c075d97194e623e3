/*
 * Builds the value of an HTTP Digest authorization header from a server challenge and the stored
 * credentials and request details. getAuthHeader parses the challenge into params and the realm,
 * nonce, opaque, algorithm and qop fields. It then picks a quality of protection, hashes A1 and
 * A2, hashes those into the response value and formats the header. The nonce count and client
 * nonce carry over between calls: a repeated nonce raises nc and keeps the cnonce, while a new
 * nonce restarts nc at 1 with a fresh cnonce. reset and clone clear the credentials, request data,
 * entity and params, but keep the challenge fields and the nonce count.
 */
package com.wm.net;

import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.socket.HTTPEntity;
import com.wm.util.EncUtil;
import com.wm.util.SecurityUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class DigestAuthScheme implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    //ParsedChallengeParams
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Nonce used by the previous call; getAuthHeader compares the current nonce with it to decide
     * whether to increment nc or start over.
     */
    private String lastNonce;
    /**
     * Number of headers built for the current nonce; sent as eight hex digits, so the third
     * request with the same nonce sends 00000003.
     */
    private long nc ;
    /**
     * Client nonce shared by every header built for one server nonce; it is cleared and
     * regenerated when the nonce changes.
     */
    private String cnonce ;
    private String user;
    private String password;
    private URL url;
    private String httpMethod;
    private String contentType;
    private String realm;
    private String nonce;
    private String opaque;
    private String algorithm;
    private String qoplist;
    private HTTPEntity entity;
    
    /**
     * UNKNOWN means the challenge listed qop values but neither auth nor auth-int, which raises an
     * exception; MISSING means no qop was given, which selects the short response form without nc,
     * cnonce or qop.
     */
    private enum QOP {
        UNKNOWN, MISSING, AUTH, AUTH_INT
    }

    public DigestAuthScheme(String user, String password, URL url, String httpMethod, String contentType, HTTPEntity entity) {
        this.user = user;
        this.password = password;
        this.url = url;
        this.httpMethod = httpMethod;
        this.contentType = contentType;
        this.entity = entity;
    }
    
    /**
     * A null challenge reuses the fields parsed by an earlier call, so a header can be rebuilt for
     * another request under the same nonce. The method returns "" when no realm or nonce is known.
     * The result starts with a space, as in " Digest username=...".
     */
    public String getAuthHeader(String challange) throws NetException {
        if (challange != null) {
            params.clear();
            parseChallengeString(challange);
            this.realm = params.get("realm");
            this.nonce = params.get("nonce");
            this.opaque = params.get("opaque");
            this.algorithm = params.get("algorithm");
            this.qoplist = params.get("qop");
        }
        if (this.realm == null || this.nonce == null) {
            return "";
        }
        final String path = url.getFile().startsWith("/") ? url.getFile() : "/" + url.getFile();
        final String digest;
        // Default algorithm when the challenge names none
        if (algorithm == null) {
            // The assignment is kept in the field, so the header's algorithm= entry and later
            // calls with a null challenge use this value too.
            algorithm = SecurityUtil.getReplacementForMd5();
        }
        // Let's check what QOP we can support
        final Set<String> qopset = new HashSet<String>(8);
        QOP qop = QOP.UNKNOWN;
        if (qoplist != null) {
            // Each listed value is trimmed, unquoted and lower-cased before matching, so a qop of
            // "Auth, auth-int" yields auth and auth-int.
            final StringTokenizer tok = new StringTokenizer(qoplist, ",");
            while (tok.hasMoreTokens()) {
                final String variant = removeQuotes(tok.nextToken().trim());
                qopset.add(variant.toLowerCase(Locale.US));
            }
            // auth-int is preferred whenever both variants are offered.
            if (qopset.contains("auth-int")) {
                qop = QOP.AUTH_INT;
            } else if (qopset.contains("auth")) {
                qop = QOP.AUTH;
            }
        } else {
            qop = QOP.MISSING;
        }
        if (qop == QOP.UNKNOWN) {
            throw new NetException(NetExceptionBundle.class, NetExceptionBundle.QOP_NOT_SUPPORTED,"", qoplist);
        }
        String digestAlgorithm = algorithm;
        // MD5-sess names a way of building A1, not a MessageDigest algorithm, so the hash itself
        // is created with the algorithm SecurityUtil.getReplacementForMd5 returns.
        if (digestAlgorithm.equalsIgnoreCase("MD5-sess")) {
            digestAlgorithm = SecurityUtil.getReplacementForMd5();
        }

        final MessageDigest digester;
        try {
            digester = MessageDigest.getInstance(digestAlgorithm);
        } catch (final NoSuchAlgorithmException ex) {
            throw new NetException(NetExceptionBundle.class, NetExceptionBundle.INVALID_MESSAGEDIGEST_ALGO,"", digestAlgorithm);
        }

        // With the same nonce as last time, nc goes from 1 to 2 and the cnonce is kept; with a new
        // nonce, nc becomes 1 and a new cnonce is made below.
        if (this.nonce.equals(this.lastNonce)) {
            nc++;
        } else {
            nc = 1;
            cnonce = null;
            lastNonce = nonce;
        }
        // sb serves as scratch space for the nc string and then for A1, the session checksum and
        // the final digest input, so each later use first calls setLength(0).
        final StringBuilder sb = new StringBuilder(256);
        final Formatter formatter = new Formatter(sb, Locale.US);
        // For example, nc 26 is formatted as 0000001a.
        formatter.format("%08x", this.nc);
        formatter.close();
        // This local string shadows the field, so every later nc in this method is the hex text,
        // not the counter.
        final String nc = sb.toString();

        if (cnonce == null) {
            cnonce = createCnonce();
        }
      
        final String a1;
        // A1 and A2 are encoded in the charset from the content type, while the final response
        // input is encoded as US-ASCII.
        final String charset = getCharset(contentType); 
        if (algorithm.equalsIgnoreCase("MD5-sess")) {
            // H( H(user:realm:pwd) : nonce : cnonce)
            sb.setLength(0);
            sb.append(this.user).append(':').append(this.realm).append(':').append(password);
            final String checksum;
            try {
                checksum = SecurityUtil.encode(digester.digest(sb.toString().getBytes(charset)));
            } catch (final UnsupportedEncodingException ex) {
                throw new NetException(NetExceptionBundle.class, NetExceptionBundle.UNSUPPORTED_ENCODING,"", charset);
            }
            sb.setLength(0);
            sb.append(checksum).append(':').append(this.nonce).append(':').append(this.cnonce);
            a1 = sb.toString();
        } else {
            sb.setLength(0);
            sb.append(this.user).append(':').append(this.realm).append(':').append(this.password);
            a1 = sb.toString();
        }

        final String hasha1;
        try {
            // Each digest(byte[]) call also resets the MessageDigest, which lets the one instance
            // hash A1, the body, A2 and the response in turn.
            hasha1 = SecurityUtil.encode(digester.digest(a1.getBytes(charset)));
        } catch (final UnsupportedEncodingException ex) {
            throw new NetException(NetExceptionBundle.class, NetExceptionBundle.UNSUPPORTED_ENCODING,"", charset);
        }

        final String a2;
        if (qop == QOP.AUTH) {
            a2 = this.httpMethod + ":" + path;
        } else if (qop == QOP.AUTH_INT) {
            // For an entity that is not repeatable, the body is not hashed. The code falls back to
            // auth when the server also offered it and throws otherwise.
            if ((entity != null) && (!entity.isRepetable())) {
                if(qopset.contains("auth")){
                    qop = QOP.AUTH;
                    a2 = this.httpMethod + ":" + path;
                }else{
                    throw new NetException(NetExceptionBundle.class, NetExceptionBundle.QOP_CANNOTBE_USED,"", "auth-int");
                }
            }else{
                if (entity != null && entity.getBody() != null) {
                    digester.update(entity.getBody());
                }
                // A2 ends with the hex hash of the body; with no entity or no body, this is the
                // hash of empty input.
                a2 = this.httpMethod + ":" + path + ":" + SecurityUtil.encode(digester.digest());
            }
        } else {
            a2 = this.httpMethod + ":" + path;
        }
        final String hasha2;
        try {
            hasha2 = SecurityUtil.encode(digester.digest(a2.getBytes(charset)));
        } catch (final UnsupportedEncodingException ex) {
            throw new NetException(NetExceptionBundle.class, NetExceptionBundle.UNSUPPORTED_ENCODING, "", charset);
        }
        final String digestValue;
        // Without qop, the response is H(HA1:nonce:HA2). Otherwise it is
        // H(HA1:nonce:nc:cnonce:qop:HA2), using the qop actually chosen, which may have fallen
        // back to auth.
        if (qop == QOP.MISSING) {
            sb.setLength(0);
            sb.append(hasha1).append(':').append(this.nonce).append(':').append(hasha2);
            digestValue = sb.toString();
        }else{
            sb.setLength(0);
            sb.append(hasha1).append(':').append(this.nonce).append(':').append(nc).append(':').append(this.cnonce).append(':').append(qop == QOP.AUTH_INT ? "auth-int" : "auth").append(':').append(hasha2);
            digestValue = sb.toString();
        }
        digest = SecurityUtil.encode(digester.digest(digestValue.getBytes(Charset.forName("US-ASCII"))));
      
        final StringBuilder buffer = new StringBuilder();
        buffer.append(" Digest");
        buffer.append(" username=").append("\"").append(this.user).append("\"");
        buffer.append(", realm=").append("\"").append(this.realm).append("\"");
        buffer.append(", nonce=").append("\"").append(this.nonce).append("\"");
        // The uri sent is the URL's path with its query, or "/" when the path is empty. It is the same string hashed into A2,
        // and the two must stay equal for the server to verify the response.
        buffer.append(", uri=").append("\"").append(path).append("\"");
        buffer.append(", response=").append("\"").append(digest).append("\"");
        if (qop != QOP.MISSING) {
            // The qop, nc and algorithm values are written unquoted, and nc is the eight-digit hex
            // string.
            buffer.append(", qop=").append(qop == QOP.AUTH_INT ? "auth-int" : "auth");
            buffer.append(", nc=").append(nc);
            buffer.append(", cnonce=").append("\"").append(this.cnonce).append("\"");
        }
        buffer.append(", algorithm=").append(algorithm);
        if (opaque != null) {
            buffer.append(", opaque=").append("\"").append(this.opaque).append("\"");
        }
        return buffer.toString();
    }
    
    /**
     * For "text/xml; charset=UTF-8; x=y", the code takes the text from "charset" up to the next
     * ';', splits it at '=' and returns UTF-8. A null type, a type that starts with "charset", or
     * text that does not split into exactly two parts gives the network default encoding.
     */
    private String getCharset(String contentType) {
    	String returnValue = EncUtil.getNetEncoding();
		if(contentType == null){
			return returnValue;
		}
		if(contentType.indexOf("charset") > 0){
			String[] charset  = contentType.substring(contentType.indexOf("charset")).split(";")[0].split("=");
			if(charset.length == 2) {
				return charset[1].trim();
			}
		}
		return returnValue;
	}
 
    /**
     * Splits on the commas outside quoted values (so qop="auth,auth-int" stays whole), drops a
     * leading "Digest" scheme name (matched case-insensitively) and stores each key with its
     * unquoted value.
     */
    private void parseChallengeString(String challange) {
        final String[] vals = challange.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
        for (String val : vals) {
            if (val.toUpperCase(Locale.US).startsWith("DIGEST")) {
                val = val.substring(6);
            }
            val=val.trim();
            // split only at the first '=' so values may contain '=' (e.g. base64 padding)
            final String[] pair = val.split("=", 2);
            String key = pair[0];
            String value = pair[1];
            key=key.trim();
            value=removeQuotes(value.trim());
            params.put(key, value);
        }
    }

    /**
     * Eight bytes from SecureRandom, encoded with SecurityUtil.encode; a new value is made for
     * each new server nonce.
     */
    public static String createCnonce() {
        final SecureRandom rnd = new SecureRandom();
        final byte[] tmp = new byte[8];
        rnd.nextBytes(tmp);
        return SecurityUtil.encode(tmp);
    }
  
    protected String removeQuotes(final String quotedString, boolean quotesRequired) {
    	// When quotes are not required, text that does not start with '"' is returned as it is.
    	// Otherwise the first and last characters are dropped, so "\"abc\"" gives abc, while an
    	// empty string or a string of two or fewer characters gives "".
    	if(quotedString.length() > 0 && quotedString.charAt(0) != '"' && !quotesRequired) return quotedString;
        return quotedString.length()>2? quotedString.substring(1, quotedString.length()-1): "";
    }
    
    protected String removeQuotes(final String quotedString) {
    	return removeQuotes(quotedString, false);
    }
    /**
     * @return the url
     */
    public URL getUrl() {
        return url;
    }
    /**
     * @param url the url to set
     */
    public void setUrl(URL url) {
        this.url = url;
    }
    /**
     * @return the contentType
     */
    public String getContentType() {
        return contentType;
    }
    /**
     * @param contentType the contentType to set
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * @return the entity
     */
    public HTTPEntity getEntityBody() {
        return entity;
    }
    /**
     * @param entity the entity to set
     */
    public void setEntity(HTTPEntity entity) {
        this.entity = entity;
    }
    /**
     * @return the httpMethod
     */
    public String getHttpMethod() {
        return httpMethod;
    }
    /**
     * @param httpMethod the httpMethod to set
     */
    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    } 
    /**
     * The entity is reset and then dropped, so later headers are built with no body.
     */
    public void resetEntity() {
        if(this.entity != null) {
            this.entity.reset();
            this.entity = null;
        }
    }

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public DigestAuthScheme clone() throws CloneNotSupportedException {
		DigestAuthScheme authScheme =  (DigestAuthScheme) super.clone();	
		// the copy gets its own map and no entity, so reset() leaves the original's intact
		authScheme.params = new HashMap<String, String>(params);
		authScheme.entity = null;
		// The copy keeps the realm, nonce, opaque, algorithm, qop, lastNonce, nc and cnonce, so
		// the copy and the original count nonce uses on their own from the same starting value.
		authScheme.reset();
		return authScheme;
	}

	/**
	 * Only the credentials, request fields, entity and parsed params are cleared; the challenge
	 * fields and nonce state stay, and the entity is reset before it is dropped.
	 */
	public void reset() {
		user = null;
		password = null;
		url= null;
        httpMethod = null;
        contentType = null;
        if(entity != null) {
        	resetEntity();
        	}
        entity = null;
        params.clear();
	}
}
