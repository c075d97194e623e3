/*
 * An abstract HTTP client connection over java.net.HttpURLConnection that takes its settings from
 * a per-connection Values context, falling back to Config properties and then field defaults,
 * builds the request header, and lends or returns sockets through SocketPoolManager. The static
 * factories create NetURLConnection objects, whose constructors run init to fix retry, redirect,
 * timeout, keep-alive, redirect-following and SSRF settings and to seed default headers.
 * Subclasses supply connect and getInputStream; getOutputStream connects, picks the body stream,
 * calls genQuery to set the request type and Cookie header, and replays chunked bodies after
 * socket failures. disconnect either closes the socket or drains the response and returns the
 * socket to the pool. The cookie Vector and the context are shared state: genQuery,
 * updateCookieList and removeCookie all work on the same list, and addProxyParams writes proxy
 * data into the context that is handed to the pool.
 */
package com.wm.net;

import com.talrero.is.net.IPAddressUtil;
import com.talrero.is.net.NetUtil;
import com.wm.app.b2b.client.LifecycleException;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.socket.HTTPEntity;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.net.socket.pool.SocketWrapper;
import com.wm.resources.B2BCoreMsgBundle;
import com.wm.security.SSRFCheckHelper;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedMessage;
import com.wm.util.Streams;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.lifecycle.LifecycleManager;
import com.wm.util.lifecycle.LifecycleTimerTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

/** 
 * send a HTTP GET or HTTP POST to a host.
 */

public abstract class HttpURLConnection extends java.net.HttpURLConnection
{

    /*
     * NETSVC0011 -- Failed to read the property %1 value=%2
     */

    public static final int NETSVC0011 = 11;
    /*
     * NETSVC0019 -- Gen Query result=%1 
     */

    public static final int NETSVC0019 = 19;
    /*
     * MSG_INVALID_INTEGER -- Invalid integer for Config %1 value=%2
     */

    public static final int MSG_INVALID_INTEGER = 30;

    /**
     * The listener lives in one static field, so the setter below replaces it for every connection
     * in the process, not just one.
     */
    public static final HttpAuthListener getAuthListener() {
        return authTarget;
    }

    public static final void setAuthListener(HttpAuthListener newTarget) {
        authTarget = newTarget;
    }

    /**
     * getHttpURLConnection
     */ 
    public static final HttpURLConnection getHttpURLConnection(URL u, com.wm.util.Values context) {
        // The context passed here is the one init reads options from; a debug line is logged only
        // when the pool manager has debug turned on for this URL.
        NetURLConnection netURLConnection = new NetURLConnection(u, context);
        if (SocketPoolManager.isDebug(u))
        	SocketPoolManager.log("<HttpURLConn> Creating NetURLConnection URL=" + u);
        return netURLConnection;
    }

    public static final HttpURLConnection getHttpURLConnection(URL u) {
        NetURLConnection netURLConnection = new NetURLConnection(u);
        if (SocketPoolManager.isDebug(u))
        	SocketPoolManager.log("<HttpURLConn> Creating NetURLConnection URL=" + u);
        return netURLConnection;
    }

    /**
     * Both constructors end in init; the one-argument form passes an empty Values, so every
     * context lookup falls back to a Config property or a field default.
     */
    protected HttpURLConnection(URL u, com.wm.util.Values context) {
        super(u);
        init(u, context);
    }
	
    protected HttpURLConnection(URL u) {
        super(u);
        init(u, new Values());
    }

    private void init(URL u, com.wm.util.Values context) {
        this.context = context;
        String r = null;
        connected = false;
        socketPoolMgr = SocketPoolManager.getCurrent();
        proxyAlias = context.getString("proxyAlias");
        protocol = u.getProtocol();
        // The digest user, password and entity are read only when digest authentication is on;
        // otherwise they keep their null defaults.
        this.isDigestAuthentication = context.getBoolean("isDigestAuthentication");
        if (isDigestAuthentication) {
            this.digestUser = context.getString("digestUser");
            this.digestPassword = context.getString("digestPassword");
            this.entity = (HTTPEntity) context.get("entity");
        }
        // NTLM is turned on by the mere presence of an "NTLM" key in the context, whatever its
        // value is.
        isNTLMAuthentication = context.get("NTLM") != null;
        // The order of precedence is the context key "maxRetries", then watt.net.maxRetries, then
        // 1. For example, the property "3" with no context key gives maxRetries 3, while a
        // property that is not a number is logged and leaves 1.
        int globalMaxRetries = 1;
        try {
            r = Config.getProperty("watt.net.maxRetries");
            if (r != null){
                globalMaxRetries = Integer.parseInt(r);
            }
        } catch (java.lang.NumberFormatException e) {
            JournalLogger.logWarning(NETSVC0011, 64, e);
        }
        maxRetries = context.getInt("maxRetries", globalMaxRetries);

        try {
            // maxRedirects is static, so a value parsed here changes the limit for every
            // connection, not only this one.
            r = Config.getProperty("watt.net.maxRedirects");
            if (r != null){
                maxRedirects = Integer.parseInt(r);
            }
        } catch (java.lang.NumberFormatException e) {
            JournalLogger.logWarning(NETSVC0011, 64, e);
        }
        String t = null;
        try {
            // A negative or missing context timeout means watt.net.timeout is read in seconds and
            // multiplied by 1000, so "30" gives gTimeout 30000. A context value of 0 or more is
            // used as it stands, without that multiplication.
            int timeout = context.getInt("timeout", -1);
            if (timeout < 0) {
                t = Config.getProperty("watt.net.timeout");
                if (t != null) {
                    gTimeout = Integer.parseInt(t) * 1000;
                }
            } else {
                gTimeout = timeout;
            }

        } catch (java.lang.NumberFormatException e) {
            JournalLogger.logWarning(MSG_INVALID_INTEGER, 64, "watt.net.timeout", t);
        }
        try {
            int kpconns = context.getInt("keepalive", -1);
            if (kpconns < 0) {
                // A keep-alive setting that ends up as 0 adds "Connection: close" below and makes
                // disconnect close the socket instead of pooling it.
                t = Config.getProperty("0", "watt.net.maxClientKeepaliveConns");
                if (t != null) {
                    maxKeepAliveConns = (Integer.parseInt(t));
                }
            } else {
                maxKeepAliveConns = kpconns;
            }

        } catch (java.lang.NumberFormatException e) {
            JournalLogger.logWarning(MSG_INVALID_INTEGER, 64, "watt.net.maxClientKeepaliveConns", t);
        }
        try {
            int kptimeout = context.getInt("keepAliveTimeout", -1);
            if (kptimeout < 0) {
                t = Config.getProperty("180", "watt.net.clientKeepaliveTimeout");
                if (t != null) {
                    clientKeepAliveTimeout = Integer.parseInt(t);
                }
            } else {
                clientKeepAliveTimeout = kptimeout;
            }

        } catch (java.lang.NumberFormatException e) {
            JournalLogger.logWarning(MSG_INVALID_INTEGER, 64, "watt.net.clientKeepaliveTimeout", t);
        }
        
        	//Set followRedirect based on the flags of the context and system property 
        	String followRedirectStr = this.context.getString("followRedirect");
        	String redirProp = Config.getProperty("watt.net.http.followRedirect");
        	followRedirect = true;
        	if(Strings.isEmpty(followRedirectStr)){
        		if(!Strings.isEmpty(redirProp) && "false".equals(redirProp)){
        			followRedirect = false;
        		}
        	} else if ("false".equals(followRedirectStr)){
        		followRedirect = false;
        	}

	        // Initialize SSRF check properties
	        hostNameRegexAllowList = SSRFCheckHelper.getHostAllowList();
	        performSSRFcheckOnConnect = SSRFCheckHelper.isPerformSSRFOnConnect();
	        performSSRFcheckOnRedirect = SSRFCheckHelper.isPerformSSRFOnRedirect();

        	// The header starts as request type 1 for this URL; watt.net.userAgent overrides the
        	// built-in User-Agent value.
        	requestHeader = new HttpHeader(1, u);
        	String s = Config.getProperty("watt.net.userAgent");
        	if (s != null){
    			requestHeader.addField("User-Agent", s);
        	} else {
    			requestHeader.addField("User-Agent", "webMethods");
        	}
        if (maxKeepAliveConns == 0) {
            requestHeader.addField("Connection", "close");
        }
        // This value comes from a JVM system property, not from Config, and the Accept header is
        // added only when it is non-empty.
        String accept = System.getProperty("watt.net.default.accept");
        if (!Strings.isEmpty(accept)) {
            requestHeader.addField("Accept", accept);
        }
        String h = u.getHost();
        int p = u.getPort();
        if (p >0){
        	h = IPAddressUtil.concatHostAndPortString(h, p);
        }
        requestHeader.addField("Host", h);
	        
        cookies = new Vector<com.wm.net.HttpCookie>();

        // A lifecycle timeout closes the connection when it runs out, through the lifecycle timer.
        long lifeCycleTimeout = context.getLong("lifeCycleTimeout");
        // A timeout of zero or less, or a lifecycle manager without timeout support, schedules
        // nothing. Otherwise the listener keeps a reference to this connection for the timer task.
        if (lifeCycleTimeout > 0 && LifecycleManager.isTimeoutSupported()) {
            NetURLConnectionLifecycleListener listener = new NetURLConnectionLifecycleListener();
            listener.setUrlConnection(this);
            LifecycleManager.getTimer().schedule(new LifecycleTimerTask(listener, u.toString(), false), lifeCycleTimeout);
        }
    }

    /**
     * This limit is static and shared by all connections; init may overwrite it from
     * watt.net.maxRedirects.
     */
    protected static int maxRedirects = 5;
    /**
     * Milliseconds; disconnect applies it to the socket before the socket goes back to the pool.
     */
    protected int gTimeout = 0;
    /**
     * Zero means no keep-alive: a "Connection: close" header is sent and disconnect always closes.
     */
    protected int maxKeepAliveConns = 5;
    protected int clientKeepAliveTimeout = 180;

    protected int defaultPort;
    protected int port;

    protected String host;
    protected Vector<com.wm.net.HttpCookie> cookies = null;
    /**
     * disconnect does anything only while both socket and socketWrapper are non-null; close and a
     * successful pool return clear both.
     */
    protected SocketWrapper socketWrapper;
    protected Socket socket;
    protected SocketPoolManager socketPoolMgr;

    /**
     * getOutputStream's finally block drops postOutput and clears outputOpen whenever the call
     * ends without a connection.
     */
    protected HttpPostBufferStream postOutput;
    protected boolean outputOpen = false;


    protected HttpHeader requestHeader;
    protected HttpHeader responseHeader;

    protected String baseUrl = null;
    protected HttpInputStream inputStream;
    protected HttpOutputStream outputStream;
    protected String certKey;
    protected String username;
    protected Values context; // socket options-connection level

    protected ISProxy proxy = null;
    protected boolean usingProxy = false;
    protected String proxyAlias;
    protected String protocol;
    protected boolean proxyInfoGiven = false;
    /**
     * When a proxy is in use and this is true, disconnect closes the socket instead of pooling it.
     */
    protected boolean proxyConClosed = false;
    // making this as true will close the socket instead of putting it back to the connection pool
    protected boolean closeSocket = false;
    protected int maxRetries = 1;
    protected boolean isDigestAuthentication = false;
    protected String digestUser = null;
    protected String digestPassword = null;
    protected HTTPEntity entity = null;
    protected DigestAuthScheme digestScheme = null;
    
    protected boolean followRedirect = true;
    protected boolean performSSRFcheckOnConnect = false;
    protected boolean performSSRFcheckOnRedirect = false;
    protected Set<Pattern> hostNameRegexAllowList = null;
    protected boolean isNTLMAuthentication = false;
    /**
     * Static and filled lazily by the first NTLM credentials, so every later connection reuses the
     * same workstation name.
     */
    private static String clientWorkStation = null;
    private static HttpAuthListener authTarget = null;
    
    protected AuthenticationHandler authHandler = null;
    protected NTLMCredentials ntlmCredentials = null;
    /**
     * Set from outside, through the setter; getOutputStream reads it when an IOException escapes,
     * to attach a LifecycleException to it.
     */
    private boolean lifeCycleTimeoutTriggered = false;

    public boolean isLifeCycleTimeoutTriggered() {
        return lifeCycleTimeoutTriggered;
    }

    public void setLifeCycleTimeoutTriggered(boolean lifeCycleTimeoutTriggered) {
        this.lifeCycleTimeoutTriggered = lifeCycleTimeoutTriggered;
    }

    public abstract void connect() throws java.io.IOException;
    
    public abstract void connect(boolean authRetry) throws IOException;

    public abstract InputStream getInputStream() throws java.io.IOException;

    public Vector<com.wm.net.HttpCookie> getCookies() {
        return cookies;
    }

    public void setCookies(Vector<com.wm.net.HttpCookie> cookies) {
        this.cookies = cookies;
    }

    /**
     * This method will set username value.
     */

    public void setUserName(String username) {
        this.username = username;
    }

    /**
     * A certificate key takes precedence over the user name; buildCookieMatch uses the result to
     * filter cookies by owner, and null turns that filter off.
     */
    public String getClientId() {
        if (certKey != null) {
            return certKey;
        }
        return username;
    }
    /**
     * This and the response getters below give null, or -1 for the code, until a response header
     * has been set.
     */
    public String getContentType() {
        return responseHeader == null ? null : responseHeader.getFieldValue("Content-Type");
    }

    public String getContentEncoding() {
        return responseHeader == null ? null : responseHeader.getFieldValue("Content-Encoding");
    }

    public int getResponseCode() {
        return responseHeader == null ? -1 : responseHeader.getResponseCode();
    }

    public String getResponseMessage() {
        return responseHeader == null ? null : responseHeader.getResponseMessage();
    }

    public void setRequestProperty(String attr, String value) {
        // Writes into this class's own requestHeader rather than the base class's property map;
        // setRequestMethod uses super.setRequestProperty instead so that it reaches the base map.
        requestHeader.setField(attr, value);
    }
    
    public String getHeaderField(String attr) {
        return responseHeader == null ? null : responseHeader.getFieldValue(attr);
    }

    public void setHttpAuth(String user, String password) {
        // A null user adds nothing. The "Bearer" test, which ignores case, comes first, so a
        // bearer token wins even when digest or NTLM is on; the password is the token, so
        // ("Bearer", "abc") gives "Bearer abc".
        if (user != null) {
			// Bearer token authorization
			if ("Bearer".equalsIgnoreCase(user)) {
			    requestHeader.addField("Authorization",
			            Strings.cat("Bearer", " ", password));
			} else if (isDigestAuthentication && digestScheme != null) {
            	// Digest needs setDigestScheme to have been called first; a failure to build the
            	// header is only logged, and the request then goes without Authorization.
            	String auth = null;
            	try {
            		auth = digestScheme.getAuthHeader(null);
            	} catch(Exception e){
            		if (SocketPoolManager.isDebug(this.url))
            			SocketPoolManager.log("<HttpURLConn> Digest Authorization header not built: " + e.getMessage());
            	}
            	if (auth != null) {
                requestHeader.addField("Authorization", auth);
            	}
        	} else if(isNTLMAuthentication){
        		// NTLM: drop any preset Authorization header; the handshake answers with these
        		requestHeader.clearField("Authorization"); 
        		setNTLMCredentials(user, password);
	        } else { 
		            // Basic auth sends "Basic " followed by the Base64 encoding of
		            // "user:password".
		            String en = Base64.encode(Strings.cat(user, ":", password), false);
		            requestHeader.addField("Authorization", Strings.cat("Basic ", en));
        }
    }
    }

    public String getHeaderField(int idx) {
        return responseHeader == null ? null : responseHeader.getFieldValue(idx);
    }
    public String getHeaderFieldKey(int idx) {
        return responseHeader == null ? null : responseHeader.getFieldAttribute(idx);
    }

    public HttpHeader getResponseHeader() {
        return responseHeader;
    }

    public HttpHeader getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(HttpHeader requestHeader) {
        this.requestHeader = requestHeader;
    }
    
    public String getBaseURL() {
        return baseUrl;
    }
	/**
	 * defaultPort is used by addProxyParams when the URL has no explicit port.
	 */
	public static final int DEF_HTTP_PORT = 80;
    public static final int DEF_HTTPS_PORT = 443;
    public static final int DEF_SOCKS_PORT = 1080;	
    /**
     * This method will set the request type and add the matching cookies to the request header.
     */
    void genQuery(int type) {
        // The type is an index into HttpHeader.reqStrType; the proxy flag is copied onto the
        // header.
        requestHeader.setRequestType(type);
        requestHeader.setUsingProxy(usingProxy);
        String cookieOut;
        // The list is rebuilt if setCookies(null) was called earlier.
        if (cookies == null) {
            cookies = new Vector<com.wm.net.HttpCookie>();
        }
        // When no cookie matches, the result is null and any Cookie header already set stays as it
        // is.
        cookieOut = HttpURLConnection.buildCookieMatch(cookies, getURL(), getClientId());
        if (cookieOut != null) {
            JournalLogger.logDebugPlus(3, NETSVC0019, 64, cookieOut);
            setRequestProperty("Cookie", cookieOut);
        }
    }

    /**
     * This method will Write to OUTPUT Stream socket for HTTPRequest.
     */
    public synchronized OutputStream getOutputStream() throws java.io.IOException {
        // With no input stream, the body is written into the HttpPostBufferStream that
        // getOutputStream creates.
        return getOutputStream(null);
    }

    /**
     * Connects, then chooses the stream the caller writes to. When a chunked header comes with an
     * input stream, the body is piped right away, and a socket failure is retried on a new
     * connection. The method is synchronized, which is what makes the wait between retries legal.
     */
    public synchronized OutputStream getOutputStream(final InputStream is) throws java.io.IOException {
        // The body can be set up only before the connection exists; a second call after connecting
        // fails.
        if (this.connected)
            throw new NetException(NetExceptionBundle.class, NetExceptionBundle.CANNOT_WRITE, "");
        OutputStream o = null;
        boolean marked = false;
        int countRetries = 0;
        // The lifecycle budget is shared with connect attempts. With lifeCycleTimeout 10000 and
        // connectTimeout 3000, 7000 remains after the first attempt. When connectTimeout is 0 or
        // exceeds what remains, the context's connectTimeout is cut to the remainder, and the
        // budget drops to 0, so later attempts adjust nothing.
        long lifeCycleTimeLeft = context.getLong("lifeCycleTimeout");
        long connectTimeout = context.getLong("connectTimeout");
        boolean socketEstablished = false;
    	try {
        	do {
        		if (SocketPoolManager.isDebug(this.url))
        			SocketPoolManager.log("<HttpURLConn> getOutputStream for POST..");
        		try {
        			if (countRetries > 0) {
        				try {
        					// Pauses 100 ms before each retry; an interruption just ends the pause
        					// early.
        					wait(100);
        				} catch (InterruptedException e) {
        				}
        			}
        			if (!this.connected) {
        				if(lifeCycleTimeLeft > 0){
        					//connectTimeout should be less than lifecycle
        					if(lifeCycleTimeLeft >= connectTimeout && connectTimeout > 0){
        						lifeCycleTimeLeft = lifeCycleTimeLeft - connectTimeout;
        					} else {
        						//set connectTimeout to timeout left in lifecycle
        						context.put("connectTimeout", lifeCycleTimeLeft);
        						lifeCycleTimeLeft = 0;
        					}
        				}
        				connect();        			
        			}
        			// Recorded after connect, so the catch block below can tell whether a
        			// lifecycle timeout struck before or after a socket existed.
        			socketEstablished = this.connected;
        			// Need to send to body..
        			if (is == null || !requestHeader.isChunked()) {
        				if(!(is == null && requestHeader.isChunked())){
        					postOutput = new HttpPostBufferStream(requestHeader, is);
        					o = postOutput;
        				} else {
        					o = outputStream;
        				}
        			}
        			// Indexes 2, 1, 6 and 8 of reqStrType pass their own code; any other method
        			// name is sent as type 2.
        			if (getRequestMethod().equals(HttpHeader.reqStrType[2])) {
        				genQuery(2);
        			} else if (getRequestMethod().equals(HttpHeader.reqStrType[1])) {
        				genQuery(1);
        			} else if (getRequestMethod().equals(HttpHeader.reqStrType[6])) {
        				genQuery(6);
        			} else if (getRequestMethod().equals(HttpHeader.reqStrType[8])) {
        				genQuery(8);
        			} else {
        				genQuery(2);
        			}
        			// On the first pass the input is marked with an unlimited read limit, if it
        			// supports marks. A retry resets it to the mark and clears the flag, so a
        			// second failure finds it unmarked and throws. The body is therefore replayed
        			// at most once, whatever maxRetries is.
        			if(is != null && requestHeader.isChunked()){
        				try {
        		    		if (!marked) {
        		    			if (is.markSupported()) {
        		    				is.mark(Integer.MAX_VALUE);
        		    				marked = true;
        		    			}
        		    		}
        		    		else {
        		    			is.reset();
        		    			marked = false;
        		    		}
        		    		// The header must be on the stream before the body is piped through it
        		    		// in 2048-byte blocks.
        		    		outputStream.setHeader(this.requestHeader);
        		    		if (is != null) {
        		    			Streams.pipe(is, outputStream, 2048, 0, false);
        		    		}
        		    		o = outputStream;
        				} catch (IOException ioe) {
        		    		if (countRetries >= this.maxRetries) {
        		        		if(SocketPoolManager.isDebug(this.url))
        		        			SocketPoolManager.log("<HTTPURLCon>.getOutputStream() MaxRetries readched countRetries=" +  countRetries + " not Retrying because it is not connection failure (case-1) - exception msg : " +ioe.getMessage());
        		    		    // Setting closeSocket makes disconnect discard this socket instead
        		    		    // of returning a possibly broken one to the pool.
        		    		    this.closeSocket = true;
        		    			throw ioe;
        		    		}
        	        		if (!marked) {
        	        			// the input stream was not marked, so it cannot be replayed
        	        			if(SocketPoolManager.isDebug(this.url))
        	        				SocketPoolManager.log("<HTTPURLCon>.getOutputStream() not Retrying because it is not connection failure (case-2) - exception msg : " +ioe.getMessage());
        	        		     this.closeSocket = true;
        	        			throw ioe;
        	        		} else if (SocketPoolManager.isSocketFailure(ioe, true) && countRetries < this.maxRetries) {
        	    		    		if (SocketPoolManager.isDebug(this.url))
        	    		    			SocketPoolManager.log("<HTTPURLCon>.getOutputStream() RETRY conn failure for msg(" + ioe.getMessage() + ") countRetries=" + countRetries);	    		    		
        	        			// retry on a new connection
        	    		    	flushPool();
        	    				countRetries ++;
        	    				continue;	    				
        	    			} else {
        	    		    		if (SocketPoolManager.isDebug(this.url)) {
        	    		    			SocketPoolManager.log("<HTTPURLCon>.getOutputStream() not Retrying because it is not connection failure (case-3) - exception msg : " +ioe.getMessage());	    		    		
        	    		    			ioe.printStackTrace();
        	    		    		}
        	    		    	this.closeSocket = true;
        	    				throw ioe;	    				
        	    			}
        				}
        			}
        			// Reached only after the body stream was set up or fully piped without error.
        			this.outputOpen = true;
        			if (SocketPoolManager.isDebug(this.url))
        				SocketPoolManager.log("<HttpURLConn> OutputStream opened for sending Request..");
        			break;
        		} catch (IOException e) {
                    // Both branches attach a LifecycleException to the original error: message
                    // 64.40 when a socket had been established, 64.41 when the timeout struck
                    // before connecting.
                    if(isLifeCycleTimeoutTriggered()) {
                        if(socketEstablished){
                            String message = new LocalizedMessage(B2BCoreMsgBundle.class.getName(), "64.40", null).getLocalizedMessage();
                            JournalLogger.logDebugPlus(40, 64);
                            e.addSuppressed(new LifecycleException(message, true));
                        }else{
                            String message = new LocalizedMessage(B2BCoreMsgBundle.class.getName(), "64.41", null).getLocalizedMessage();
                            JournalLogger.logDebugPlus(41, 64);
                            e.addSuppressed(new LifecycleException(message, true));
                        }
                    }
                    throw e;
        		}
        	} while (true);

    	} finally {
    		// A failed connect or a flushed socket leaves no half-open stream state behind for a
    		// later call.
    		if (!this.connected){
    			this.postOutput = null;
    			this.outputOpen = false;
    		}
    	}

    	return o;

    }

    /**
     * This method will Connect to Set if Doing any Output.
     */

    public void setDoOutput(boolean b) {
        super.setDoOutput(b);
    }

    /**
     *  method close socket.
     */     
    public void disconnect() {
        // Nothing is released before a connection exists or after close has already run.
        if (socket == null || socketWrapper == null) return;
        if (!connected) return;
        // closeSocket, set after failed body writes, or disabled keep-alive forces a plain close.
        if (closeSocket || maxKeepAliveConns == 0) {
            close();
            return;
        }
        boolean keepAlive = false;
        if (responseHeader != null) {
            String a = responseHeader.getFieldValue("Connection");
            // The socket is not reused when the proxy closed its connection or when the server
            // sent "Connection: Close", in any letter case.
            if (( usingProxy() && proxyConClosed )||(a != null && a.equalsIgnoreCase("Close"))) {
            	if(SocketPoolManager.isDebug(this.url))
            		SocketPoolManager.log("<HttpURLConn> Found Close header in response; closing socket " + socket.hashCode());
                // the connection was closed by the peer, close it here too.
            	close();
                return;
            }
            // HTTP/1.1 is kept alive by default, since a Close header was already handled above;
            // HTTP/1.0 needs an explicit Keep-Alive. A missing or other version leaves keepAlive
            // false.
            String version = responseHeader.getVersion();
            if (version != null) {
                if ( version.equals("HTTP/1.1") ) {
                    keepAlive = true;
                } else if ( version.equals("HTTP/1.0") && a != null && a.equalsIgnoreCase("Keep-Alive") ){
                    keepAlive = true;
                } else {
                    keepAlive = false;
                }
            }
        } else {
            // no response header, so the socket is not reused
            keepAlive = false;
        }
        if (!keepAlive) {
        	if(SocketPoolManager.isDebug(this.url))
        		SocketPoolManager.log("<HttpURLConn> Not Keep-Alive; closing socket " + socket.hashCode());
            close();
            return;
        }

        // Drain the body unless the response has none (304, 204 or a HEAD request).
        if ( (getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED) &&
        	 (requestHeader.getRequestType() != 3) &&
        	 (getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT) ) {
            try {
                // drain input stream since we want to keep the socket
                String str = new String( Streams.readFully(inputStream) );
                if (Debug2.getLevel () > 9) {
                    StringBuilder sb = new StringBuilder ();
                    sb.append ("*** Releasing connection to pool... Drained input stream.  Remaining content was: [");
                    sb.append (str);
                    sb.append ("]\n");
                    Debug2.log (10, sb.toString ());
                }
            } catch (java.io.IOException e) {
                // the body could not be drained, so the socket cannot be reused
                close();
                return;
            }

        }
        // Errors while resetting or closing the streams are ignored, because the socket is still
        // about to be pooled.
        try {
            inputStream.resetStreams();
        } catch (java.io.IOException e) {
        }
        try {
            outputStream.close();
        } catch (java.io.IOException e) {
        }
        try {
            // The socket's read timeout goes back to gTimeout before pooling, and proxy data is
            // written into the context that goes to the pool along with it.
            socketWrapper.setSoTimeout(gTimeout);
            if (usingProxy())
            	addProxyParams();
            if(SocketPoolManager.isDebug(this.url))
            	SocketPoolManager.log("<HttpURLConn> releasing socket " + socket.hashCode());
            // Plain http through a proxy is pooled under the proxy's host and port with the fourth
            // argument false; every other case is pooled under the target host and port with true.
            // If pooling fails, the wrapper is closed.
            if(usingProxy() && "http".equalsIgnoreCase(protocol))
                socketPoolMgr.put(proxy.getHostName(), proxy.getPort(), protocol, !usingProxy(), socketWrapper, certKey, context);
            else 
            	socketPoolMgr.put(host, port, protocol, true, socketWrapper, certKey, context);
        } catch (java.io.IOException ioe) {
            // problem, have to close
            socketWrapper.close();
        }
        // Unlike close, this keeps inputStream and outputStream set and only drops the socket
        // references.
        socket = null;
        socketWrapper=null;
        connected = false;
        return;
    }
    
    
	/**
	 * The hash is read first because the finally block nulls the socket, and a null socket logs as
	 * 0. A failure to close is logged and not rethrown, and the fields are always cleared, so
	 * connected ends false either way.
	 */
	public void close() {
		int sockHashcode = socket != null ? socket.hashCode() : 0;
		try {
			SocketWrapper.close(socket);
		}catch (Exception e) {
			SocketPoolManager.log("<HttpURLConn> closing of socket " + sockHashcode + " failed with an exception: "
					+ e.getMessage());
		} finally{
			socket = null;
	        inputStream = null;
	        outputStream = null;
			socketWrapper=null;
			connected = false;
		}
	}
    
    /**
     * A null list is a no-op; after each removal j is stepped back so that the element which
     * shifted into place is still checked.
     */
    public void removeCookie(URL url) {
        if (cookies == null) return;
        for (int j=0; j<cookies.size(); j++) {
            HttpCookie next = cookies.elementAt(j);
            if (next.match(url)) {
                cookies.removeElementAt(j);
                j--;
            }
        }
    }
    
	/**
	 * Returns true only for a socket reused from the pool, not a new one, that failed in a way
	 * isSocketFailure recognizes; a fresh socket's failure is not retried here.
	 */
	public boolean shouldRetry(Exception e) {
    	if( 
		     (socketWrapper != null) &&
		     !socketWrapper.isNew() && 
		     SocketPoolManager.isSocketFailure(e, false)
    	) {
    		if(SocketPoolManager.isDebug(this.url))
    			SocketPoolManager.log("<HttpURLConn> ShouldRetry returing true for msg(" + e.getMessage().toLowerCase() + ")" );
    		return true;
    	}
		return false;
	}
	
	public void flushPool() {
		// Closes only this connection's socket and resets its state; other sockets in the pool are
		// not touched.
		close();		
	}
	
    
    /** Merge new cookies coming in with the ones already cached.  Replace them if the match and check validity
      *@param theCookies vector of current cookies
      *@param newCookies vector of incoming cookies
      *@param host header host name , default domain name in case not in server cookie
      */
    protected void updateCookieList(Vector<com.wm.net.HttpCookie> theCookies, Vector<com.wm.net.HttpCookie> newCookies, String host) {
        int i, j, find;
        HttpCookie next, toMatch = null;

        // A null list on either side is a no-op.
        if ((newCookies == null) || (theCookies == null)) return;

        for (i=0; i<newCookies.size(); i++) {
            next = newCookies.elementAt(i);
            // An incoming cookie without a domain takes the response's host.
            if (next.domain == null) {
                next.domain = host;
            }
            boolean keepCookie = true;
            find = -1;
            for (j=0; j<theCookies.size(); j++) {
                toMatch = theCookies.elementAt(j);
                if (toMatch.match(next)) {
                    find = j;
                    break;
                }
            }
            // A cookie with no match is added only if it is not expired. For a match, updateFrom
            // decides whether the stored cookie stays; when it returns false, the stored one is
            // removed. A duplicate within newCookies therefore matches the copy added earlier in
            // the same loop.
            if (find == -1) {
                if (!next.isExpired()) {
                    theCookies.addElement(next);
                }
            } else {
                keepCookie = toMatch.updateFrom(next);
                if (!keepCookie) {
                    theCookies.removeElement(toMatch);
                }
            }
        }
    }
    
    /**
     * Joins matching cookies with "; ", filtered by URL and, if clientId is non-null, by owner. A
     * version cookie met while the builder is still empty adds the $Version="1" prefix, even if
     * that cookie does not match; when no cookie matches, the result is null despite any prefix.
     */
    private static String buildCookieMatch(Vector<com.wm.net.HttpCookie> cookies, URL url, String clientId) {
        StringBuilder sb = null;
        HttpCookie next;
        int j, numMatch;

        numMatch = 0;
        sb = new StringBuilder();
        
        for (j=0; j<cookies.size(); j++) {
            next = cookies.elementAt(j);
            if ((next.version != null) && (sb.length() == 0)) {
                // only need this the first time... (= it starts with version cookie)
                sb.append("$Version=\"1\"");
            }
            if (next.match(url) && ((clientId == null) || clientId.equals(next.clientId)) ) {
                // only add a semicolon if there is at least one cookie before...
                if (sb.length() != 0) {
                    sb.append("; ");
                }
                sb.append(next.cookieString());
                numMatch++;
            }
        }
        if (numMatch == 0) {
            sb = null;
        }
        return (sb == null) ? null: sb.toString();
    }
	//Override this method to support PATCH method, by setting the PATCH hint in the request headers.
    public void setRequestMethod(String mtoken) throws ProtocolException {
    	// A PATCH name, compared ignoring case, sets the override header through the base class
    	// and stores the method field directly, because the JDK's own setRequestMethod rejects
    	// PATCH; every other name goes through that normal check.
    	if(HttpHeader.reqStrType[8].equalsIgnoreCase(mtoken)){
    		super.setRequestProperty("X-HTTP-Method-Override", HttpHeader.reqStrType[8]);
    		method = HttpHeader.reqStrType[8];
    	} else {
    		super.setRequestMethod(mtoken);
    	}
    	
    }

	public DigestAuthScheme getDigestScheme() {
		return digestScheme;
	}

	/**
	 * Must be set before setHttpAuth for a Digest Authorization header to be built.
	 */
	public void setDigestScheme(DigestAuthScheme digestScheme) {
		this.digestScheme = digestScheme;
	}
	
	public HTTPEntity getEntity() {
		return entity;
	}

	public void setEntity(HTTPEntity entity) {
		this.entity = entity;
	}
	 
	/**
	 * Each call replaces the stored credentials. A user of the form "EXAMPLE\svc" is split at the
	 * first backslash into domain "EXAMPLE" and user "svc"; without a backslash, the domain is the
	 * empty string.
	 */
	protected void setNTLMCredentials(String user, String password) {
		ntlmCredentials = new NTLMCredentials();
		String domain = "";
		if(clientWorkStation == null){
			clientWorkStation = NetUtil.getUniqueIPAddressName();
		}
		if( user != null && user.indexOf("\\") > -1) {	
			int indexOfSlash = user.indexOf("\\");
			domain = user.substring(0, indexOfSlash);
			user = user.substring(indexOfSlash + 1);
		} 
		ntlmCredentials.setUsername(user);
		ntlmCredentials.setPassword(password);
		ntlmCredentials.setDomain(domain);
		ntlmCredentials.setWorkstation(clientWorkStation);
	}
	
	/**
	 * Writes the target host and port (defaultPort when the URL has none), the proxy and the URL
	 * into the shared context; clearProxyParams below removes exactly these five keys.
	 */
	protected void addProxyParams() {
		context.put("isProxy", "true");
		context.put("host", url.getHost());
		context.put("port", url.getPort() < 0 ? defaultPort: url.getPort());
		context.put("proxy", proxy);
		context.put("url", url);
	}
	
	protected void clearProxyParams() {
		context.remove("isProxy");
		context.remove("host");
		context.remove("port");
		context.remove("proxy");
		context.remove("url");
	}
}
