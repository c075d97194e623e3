package com.wm.net;

import com.talrero.is.net.IPAddressUtil;
import com.wm.app.b2b.client.LifecycleException;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.net.socket.pool.StaleSocketException;
import com.wm.resources.B2BCoreMsgBundle;
import com.wm.security.ISKeyAndCert;
import com.wm.security.SSRFCheckHelper;
import com.wm.security.TrustManager;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.ISProxyManager;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedMessage;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class NetURLConnection extends HttpURLConnection {
	public static final int NETSVC0012 = 12;
	public static final int NETSVC0013 = 13;
	public static final int NETSVC0014 = 14;
	public static final int NETSVC0015 = 15;
	public static final int NETSVC0016 = 16;
	public static final int NETSVC0017 = 17;
	public static final int NETSVC0018 = 18;
	public static final int NETSVC0020 = 20;
	public static final int NETSVC0021 = 21;
	public static final int NETSVC0029 = 29;
	public static final String SOCKS = "socks";
	public static final String HTTPS = "https";

	// Singleton System Key and Cert
	private static ISKeyAndCert sysKeyAndCert = null;
	private static String propKeystore = null;
	private static String propAlias = null;
	
    /**
     * Flag indicating if response header has been completely read or not
     */
    private boolean responseHeaderRead = false;

	public NetURLConnection(URL u, Values values) {
		super(u, values);
		initialize();
	}

	public NetURLConnection(URL u) {
		super(u);
		initialize();
	}

	private void initialize() {
		setPersonality();
	}

	public static void init() {
	}

	/**
	 * Called again when a redirect switches protocol.
	 */
	private void setPersonality() { // default protocol SHOULD be http
    	if (protocol.equalsIgnoreCase(HTTPS))
			defaultPort = 443;
		else
			defaultPort = 80;	// default http value
	}

	/**
	 * Returns the value of the next WWW-Authenticate field at or after index i, or "" if there is
	 * none.
	 */
	private String findNextOccurence(HttpHeader responseHeader, int i) {
		String retValue = "";
		for (; i < responseHeader.getNumFields(); i++)
			if (responseHeader.getFieldAttribute(i).equals("WWW-Authenticate"))
				return responseHeader.getFieldValue(i);

		return retValue;
	}

	/*
	 * Set the Proxy authorization header in the request header 
	 */
	private void setProxyAuthorizationHeader() throws IOException {
		// An empty username means no header is added. A username without a password is an error.
		// The header is Basic with the UTF-8 "user:password" pair in Base64, for example u and p
		// give "Basic dTpw".
		if ((this.proxy != null) && (this.proxy.getUsername() != null) && (this.proxy.getUsername().length() > 0)) {
			if ((this.proxy.getPassword() == null) || (this.proxy.getPassword().length() == 0)) {
	        	final NetException ae = new NetException(NetExceptionBundle.class, NetExceptionBundle.PROXY_AUTH_PASSWORD_MISSING, null);
	        	throw new IOException(ae.getMessage());
			}
			
			this.requestHeader.addField("Proxy-Authorization",Strings.cat("Basic ", Base64.encodeUTF8(Strings.cat(this.proxy.getUsername(), ":", this.proxy.getPassword()))));
		}

	}

	public synchronized void connect() throws IOException {
		connect(false);
	}
	
	/*
	 * The parameter isRetry indicates whether this call is made from a retry block
	 * (of stale socket/connection failure).
	 */
	public synchronized void connect(boolean isRetry) throws IOException {
		if ( !connected ) {
			URI uri = null;
			
			try {
				// The URL is vetted before any proxy is chosen or socket opened.
				if ( this.performSSRFcheckOnConnect ) {
					/* Vet the URL before proceeding */
					SSRFCheckHelper.performSSRFcheck(this.url, false);
				}
				
				// URI syntax errors are reported as IOException so callers handle one exception
				// type.
				uri = this.url.toURI();
			} catch (URISyntaxException uriException) {
				throw new IOException(uriException.getMessage());
			}
						
			if (this.proxyAlias == null || this.proxyAlias.length() == 0) {				
				/**
				 * The iterator will return a list of ISProxy proxy instances to try to establish a connection with.
				 * 1. Direct : No Proxy
				 * 2. Proxy instance with and without credentials (based on the target destination) defined globally.
				 * 3. Direct (if it is configured to fall back to direct connection)
				 */
				final ISProxySelector proxySelector = ISProxySelector.getDefault();
				// The selector decides the order of candidates, which may include NO_PROXY.
				final Iterator<Proxy> iter = proxySelector.select(uri).iterator();
				
				final boolean fallbackToDirect = Config.getBooleanProperty(true, "watt.net.proxy.fallbackToDirectConnection");
				Proxy proxyObj;
				
				while(iter.hasNext()) {
					proxyObj = iter.next();
				
					/**
					 * In case of a direct proxy connection; just create a direct connection and skip the iteration to all other proxy.
					 */
					if(Proxy.NO_PROXY.equals(proxyObj)) {
						this.usingProxy = false;
						this.proxy = null;
						
						this.openDirectConnection(isRetry);
						break;
					} else { 
						try {
							this.usingProxy = true;
							this.proxy = (ISProxy)proxyObj;
							
							/**
							 * This method will -
							 * 1. Get a socket to a proxy host and set the destination host on the same socket for HTTP 
							 * 2. Get a socket directly for a destination host for HTTPS (This ensures that SSL tunnel is setup for destination host in HttpOutputStream.) 
							 */
							openProxyConnection(protocol.equalsIgnoreCase("http"), isRetry);
							break;
						} catch (IOException ioe) {
							// The failure is reported to the selector before the next candidate is
							// tried.
							proxySelector.connectFailed(uri, proxy.address(), ioe);
							
							/**
							 * We will either throw the ioe exception here or try to connect directly if the connection to all available proxy has failed and NO_PROXY can be used.
							 */
							if(!iter.hasNext()) {
								if (fallbackToDirect) {
									this.usingProxy = false;
									this.proxy = null;
									
									openDirectConnection(isRetry);
								} else {
									throw ioe;
								}	
							}
						} 
					}
				}
			} else {
				// A named proxy alias is still skipped for hosts on the bypass list.
				if(ISProxySelector.bypassProxy(this.url.getHost())) {
					this.usingProxy = false;
					this.proxy = null;
					
					openDirectConnection(isRetry);
				} else {
					this.usingProxy = true;
					setupProxyAlias();
					/**
					 * This method will -
					 * 1. Get a socket to a proxy host and set the destination host on the same socket for HTTP 
					 * 2. Get a socket directly for a destination host for HTTPS (This ensures that SSL tunnel is setup for destination host in HttpOutputStream.) 
					 */
					openProxyConnection(protocol.equalsIgnoreCase("http"), isRetry);
				}			
			}
			
			// Reached only if no exception escaped the connection attempts above.
			connected = true;

			if (SocketPoolManager.isDebug(this.url))
				SocketPoolManager.log("<NetURLConn> connected=true (isRetry=" + isRetry + ")");
		}
	}
	
	/**
	 * Retries the whole request/response exchange. The lifeCycleTimeout budget is used up by the
	 * connect timeouts of attempts that still need a connection. Example: lifeCycleTimeout 25000
	 * and connectTimeout 10000 give attempts with 10000, 10000, then 5000, after which the budget
	 * is 0 and no further adjustment is made. A lifeCycleTimeout of 0 or less leaves
	 * connectTimeout unchanged.
	 */
	public synchronized InputStream getInputStream() throws IOException { // throws IOException
		int countRetries = 0;
		boolean retryAvailable;
		long lifeCycleTimeLeft = context.getLong("lifeCycleTimeout");
		final long connectTimeout = context.getLong("connectTimeout");
		
		while (true) { // timeout code goes here
			if(!connected && lifeCycleTimeLeft > 0) {
				// Decrement the connection timeout
				if (lifeCycleTimeLeft >= connectTimeout && connectTimeout > 0) {
					lifeCycleTimeLeft -= connectTimeout;
				} else {
					context.put("connectTimeout", lifeCycleTimeLeft);
					// Setting the lifeCycleTimeLeft to 0 so that the next loop
					// a timeout exception does not occur
					lifeCycleTimeLeft = 0;
				}
				JournalLogger.logDebugPlus(9999, 64, "Trying with connect timeout: connectTimeout = " + context.getLong("connectTimeout"));
			}
			
			try {
				if (countRetries > 0) {
					try {
						// wait() releases this object's monitor during the pause. An interrupt is
						// swallowed and the retry goes ahead.
						wait(100); // so we don't blast remote server in tight loop
					} catch (InterruptedException ignore) {
					}
				}

				if (SocketPoolManager.isDebug(this.url))
					SocketPoolManager.log("<NetURLConn> Send request, countRetries= " + countRetries);

				// Only the last allowed attempt runs with retryAvailable false, which changes how
				// the inner method treats an invalid response and when it writes the body.
				retryAvailable = (countRetries < maxRetries);
			   
				return getInputStream(retryAvailable);

			} catch (StaleSocketException sse) { // retry on stale socket exception
				if (maxRetries == 0) {
					if (SocketPoolManager.isDebug(this.url))
						SocketPoolManager.log("<NetURLConn>.getInputStream() not retrying because retry disabled - exception : we found this to be a stale socket while reading response header");
					throw sse;
				} else {
					if (SocketPoolManager.isDebug(this.url))
						SocketPoolManager.log("<NetURLConn>.getInputStream() RETRY because we found this to be a stale socket while reading response header");
					this.flushPool(); // close outstanding connections in pool to same host/port
					
					// isMaxRetries rethrows once countRetries reaches maxRetries, so maxRetries 2
					// allows three attempts (counts 0, 1, 2) before the failure escapes.
					isMaxRetries(countRetries, sse);
					countRetries++;
				}
			} catch (IOException ioe) {

				if (SocketPoolManager.isDebug(this.url))
					SocketPoolManager.log("<NetURLConn>.getInputStream() ioe:" + ioe.getMessage());

				if (maxRetries == 0) { // retry disabled
					if (SocketPoolManager.isDebug(this.url))
						SocketPoolManager.log("<NetURLConn>.getInputStream() not retrying because retry disabled - exception msg : "  + ioe.getMessage());
					throw ioe;
				}

				// Once the response header has been read, the server has processed the request, so
				// it is not re-sent. The socket is marked for closing because a lifecycle timeout
				// can leave it mid-exchange.
				if ( responseHeaderRead || isLifeCycleTimeoutTriggered() ) { // Either response header is already read (or) it is time out , then no retry
					if (SocketPoolManager.isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn>.getInputStream() not retrying (case-2) - " + ioe.getClass().getName() + " exception msg : " + ioe.getMessage());
						JournalLogger.logError(9998, 64, getStackTrace(ioe));
					}
					// Force a closeSocket as one of the cases for this check to be true is lifecycleTimeout, in this case close socket.
					closeSocket = true;
					throw ioe;
				} 
                // lifeCycleTimeout case handled, next test isSocketFailure()
				if (SocketPoolManager.isSocketFailure(ioe,true)) {

					if (SocketPoolManager.isDebug(this.url))
						SocketPoolManager.log("<NetURLConn>.getInputStream() <NetURLConn>.getInputStream() RETRY conn failure for msg(" 	+ ioe.getMessage() + ")");

					this.flushPool(); // close outstanding connections in pool to same host / port
					
					isMaxRetries(countRetries, ioe);
					countRetries++;

				} else { // not "stale socket" or other Socket related failure

					if (SocketPoolManager.isDebug(this.url)) {
						SocketPoolManager.log("<NetURLConn>.getInputStream() not Retrying because it is not connection failure (case-1) - exception msg : " + ioe.getMessage());
						JournalLogger.logError(9998, 64, getStackTrace(ioe));
					}
					// Need to close socket as case-1 comes for to handle cases like http close-wait problem
					closeSocket = true;
					throw ioe;
				} // end "stale socket" test
			}

		}
	}

	private void isMaxRetries(int countRetries, IOException ioe) throws IOException {
		if (countRetries >= maxRetries) {
			throw ioe; // reached maximum number of retries
		}
	}
	
	private static String getStackTrace(Throwable t){
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        t.printStackTrace(printWriter);
        String stackTrace = writer.toString();
        
        return stackTrace;
    }

	private void setRedirURL(URL redirURL) {
		// Creates the context if it is missing. A null URL removes the redirect entry.
		if( context == null ) {
			context = new Values();
		}
		
		if( redirURL == null ){
			context.remove("redirURL");
		} else {
			context.put("redirURL", redirURL.toString());
		}
	}
	
	/**
	 * One call follows redirects and answers 401/407 challenges in a loop until it returns a
	 * stream or throws. Retrying after stale sockets is left to the caller above.
	 */
	private InputStream getInputStream(boolean retryAvailable) throws IOException {
		int redirectCount = 0;
		String redir = null;
		boolean changeMethodOnRedir = true;
		boolean handshakeInProgress = false;
		boolean requestWritten;
		boolean socketEstablished = false;
		
		/* The execution time needs to be cost to the lifeCycle even when this method is called outside of the life cycle.
		 * hence catching the exception here and checking if the lifeCycle has timedout, if so, add the exception on the stack
		 * to the life cycle exception
		 */
		try {
			while (true) {
				int method, redirMethod;
				requestWritten = false;

				if (SocketPoolManager.isDebug(this.url))
					SocketPoolManager.log("<NetURLConn> starting request; " + "(retryAvailable=" + retryAvailable + ") (connected="
							+ connected + ") " + "(outputopen=" + outputOpen + ") "
							+ "(postOutput=" + ((postOutput == null)? "null)" : "not-null) "
							+ "(url=" + ((url != null) ? url.toString() : "null") + ")"));

				// connect starts the call chain getSocket -> getSocketWrapper
				if (connected == false) {
					// here, "true" tells connect we are reconnecting due to retry on stale socket exception
					connect(!retryAvailable);
					this.responseHeaderRead = false;
					socketEstablished = true;
				}else {
					//Socket is already established.
					socketEstablished = true;
				}
				
				// set context.redirURL for proper JournalLogger logging
				if (redir != null) { 
					setRedirURL(url); 
				} else {
					setRedirURL(null);
				}
							
				if (outputOpen == false) {

					method = HttpHeader.getMethodValue(getRequestMethod());
					// After a redirect other than 307/308, genQuery gets method value 0 in place
					// of the original method.
					if (redir == null || !changeMethodOnRedir)
						redirMethod = method;
					else
						redirMethod = 0;
					genQuery(redirMethod); // get the request header
					changeMethodOnRedir = true;
					outputStream.setHeader(requestHeader);

					// The body in postOutput goes out only for method values 1, 2, 6 and 8. For
					// any other method only the header is written.
					if (postOutput == null
							|| !(redirMethod == 2
									|| redirMethod == 1
									|| redirMethod == 6 || redirMethod == 8)) {
						requestHeader.write(outputStream);
					} else {

						postOutput.writeToStream(outputStream); // postoutput has setHeader done

						requestWritten = true;

					}
				
				} else { // here outputOpen == true

					if (postOutput != null) {
					    
					    // Handle adding query params if there is a cookie added to the stream.
					    final int method1 = HttpHeader.getMethodValue(getRequestMethod());
					    final Vector<HttpCookie> currentCookies = getCookies();
					    if(currentCookies != null && ! currentCookies.isEmpty())
					    {
					        genQuery(method1);
					    }
					        
					        
					    if (SocketPoolManager.isDebug(this.url)) {
								SocketPoolManager.log("<NetURLConn> postOutput is not null, writing to stream.");
					    }
					    
					    outputStream.setHeader(requestHeader);
						postOutput.writeToStream(outputStream);
						requestWritten = true;
						
						
					}
				}

				// On the last allowed attempt the body is written here if neither branch above
				// wrote it.
				if ( !requestWritten && (!outputOpen && !retryAvailable && postOutput != null)) {
				    
				    if (SocketPoolManager.isDebug(this.url))
						SocketPoolManager.log("<NetURLConn> calling to writePostoutput-new (" + "(outputOpen=" + outputOpen + ") "
								+ "(retryAvailable=" + retryAvailable + ") (postOutput!=null=" + (postOutput != null)
								+ ")");

					postOutput.writeToStream(outputStream);

				}

				outputStream.flush(true); // flush output stream and drain if the writePostoutput() called inAsyncMode

				long afterPost = System.currentTimeMillis();

				if (SocketPoolManager.isDebug(this.url))
					SocketPoolManager.log("<NetURLConn> posted request; starting to read response; ISresponseValid=" + inputStream.isResponseValid());

				// get response
				responseHeader = new HttpHeader(2, url);
				inputStream.setHeader(responseHeader);

				responseHeader.read(inputStream);

				// With retries disabled an invalid response fails at once, before the stale-socket
				// check.
				if ((maxRetries == 0) && inputStream.isResponseValid() == false) {
					if (SocketPoolManager.isDebug(this.url))
						SocketPoolManager.log("<NetURLConn> Retry disabled; response invalid throwing Connection Closed exception");
					throw new NetException(NetExceptionBundle.class, NetExceptionBundle.CONNECTION_CLOSED, "");
				}

				// check for case where remote server closed connection without
				// sending response
				if (retryAvailable && socketWrapper != null && !socketWrapper.isNew() && inputStream.isResponseValid() == false) { 

					if (SocketPoolManager.isDebug(this.url))
						SocketPoolManager.log("<NetURLConn> failing request; remote server closed connection without sending response");

					throw new StaleSocketException();
				}

				if (inputStream.isResponseValid() == false) {
					if (SocketPoolManager.isDebug(this.url))
						SocketPoolManager.log("<NetURLConn> response invalid throwing Connection Closed exception");
					throw new NetException(NetExceptionBundle.class, NetExceptionBundle.CONNECTION_CLOSED, "");
				}

				this.responseHeaderRead = true;
				int code = getResponseCode();

				if (SocketPoolManager.isDebug(this.url))
					SocketPoolManager.log("<NetURLConn> response code is : " + code + "; elapsed time=" + (System.currentTimeMillis() - afterPost) + " milliseconds");

				// Only one 100 Continue is skipped. A second interim response would be handled as
				// the final code.
				if (code == 100) { // skip it if receiving Continue response code.

					responseHeader = new HttpHeader(2, url);
					inputStream.setHeader(responseHeader);

					responseHeader.read(inputStream);
					code = getResponseCode();
					
				}

				if (code != 401 && code != 407) {
					//for unauthorized response, 401 is from server, 407 is from proxy

					if (code >= 501 && code < 600) { //HTTP 501-599 codes
						// Codes 501 to 599 throw unless the property is "false". Code 500 is not
						// included and is returned like a normal response. A 504 gets its own
						// exception type.
						final boolean throwEx = "true".equalsIgnoreCase(System.getProperty("watt.net.http501-599.throwException", "true"));

                        if (throwEx) {
                            if (code == 504) {
                                throw new Net504Exception(NetExceptionBundle.class, NetExceptionBundle.SERVER_ERROR, "", getResponseMessage());
                            } else {
                      			throw new NetException(NetExceptionBundle.class, NetExceptionBundle.SERVER_ERROR, "", code + " " + getResponseMessage(), inputStream);
                            }
                        }
					}

					// Create the cookie list if needed, then merge the response cookies into it
                    if (this.cookies == null) {
                        this.setCookies( new Vector<HttpCookie>() );
                    }					
					this.updateCookieList(this.cookies, responseHeader.getCookies(), getURL().getHost());

					baseUrl = responseHeader.getBaseURL();

					// A 204 returns an empty stream, so callers never receive null here.
					if (code == 204) { // 204 means there is a valid response but no data to be returned so we cannot return inpustream as it would be null
						if (SocketPoolManager.isDebug(this.url))
							SocketPoolManager.log("<NetURLConn> 204 response code!!!!!!!!!!!!!!!");
						disconnect();

						return new ByteArrayInputStream(new byte[0]);
					}
					
					String redirProtocol = null;
					if (code >= 300 && code < 400) { // 300's response codes (Move Permanently/Found/See Other) are redirects
						if(this.followRedirect) {
							redir = (String) responseHeader.getFieldValue("location");
						} else {
							redir = null;
							JournalLogger.logDebugPlus(9999, 64, "Follow redirects is disabled. Not following redirect for URL=" + this.url);
						}
					} else {
						redir = null; // likely a 200/OK response
					}

					if (null != redir) {
						// reset the redir
						JournalLogger.logDebugPlus(1, NETSVC0013, 64, redir);

						redirectCount++;
						// maxRedirects is the number of hops allowed. With maxRedirects 5, the
						// sixth redirect throws.
						if (redirectCount > maxRedirects) {
							throw new NetException(NetExceptionBundle.class, NetExceptionBundle.MAX_REDIRECTS, "", String.valueOf(maxRedirects));
						}

						if (SocketPoolManager.isDebug(this.url))
							SocketPoolManager.log("<NetURLConn> Redirecting redir=" + redir);

						url = new URL(url, redir); // Java's MalformedURLException gets thrown here (so do not catch in this method)

						if ( this.performSSRFcheckOnRedirect ) {
							/* Vet the URL before proceeding */
							SSRFCheckHelper.performSSRFcheck(this.url, true);
						}

						responseHeader.setField("Connection", "close");

						// lets check if we have to go from one protocol to other
						redirProtocol = url.getProtocol();
						// A change of scheme drops the named proxy alias and resets the default
						// port, for example http to https moves it from 80 to 443.
						if ( !protocol.equalsIgnoreCase(redirProtocol) ){
							protocol = redirProtocol;

							proxyAlias = null;

							setPersonality();
						}

						if (code == 307 || code == 308) {
							// 307/308 keep the original request method
							changeMethodOnRedir = false;
						} else {
							// other redirects change the request method
							changeMethodOnRedir = true;
						}
					} else {
						// Any response that is not a followed redirect is returned here. This
						// includes 3xx when redirects are disabled and 4xx codes other than
						// 401/407.
						if (code != 401) // Got a 200 OK response, return
							return inputStream;
					}

					// The next round goes to the new location. Host carries the port only when the
					// URL gives one explicitly. Old cookies and Content-Length must not follow the
					// request there.
					outputOpen = false; // output is open but we need a new output stream for new server.
					
							if (SocketPoolManager.isDebug(this.url))
								SocketPoolManager.log("<NetURLConn> - setting outputOpen to false; redirect?");
					requestHeader.setRequestUrl(url);
					String h = url.getHost();
					int p = url.getPort();
					if (p > 0) {
					    h = IPAddressUtil.concatHostAndPortString(h, p);
					}
					requestHeader.setField("Host", h);
					requestHeader.clearField("Cookie");
					requestHeader.clearField("Content-Length");

					while ((requestHeader.getRequestType() != 3)  && (inputStream.read() != -1));
	
					disconnect();
				} else  {

					final String newAuth = getNewAuth(code);

					final String AUTHORIZATION_HRR = code == 401 ? "Authorization"
							: "Proxy-Authorization";
					final String AUTH_REQUIRED_HDR = code == 401 ? NetExceptionBundle.AUTH_REQUIRED
							: NetExceptionBundle.PROXY_AUTH_REQUIRED;

					// With no usable credentials, a request that carried cookies is retried once
					// without them, as the property allows by default. Otherwise the 401/407 is
					// reported as an auth-required error.
					if(Strings.isEmpty(newAuth)) {
						
						final boolean retry = Config.getBooleanProperty(true, "watt.net.http401.retryWithoutCookie");
						
						// Auth Required exception thrown
						final String cookieReq = requestHeader.getFieldValue("Cookie"); 
						if (Strings.isEmpty(cookieReq) || !retry) {
							throw new NetException(NetExceptionBundle.class,AUTH_REQUIRED_HDR, "", getResponseMessage(),inputStream);
						}
						
						// Dont pass cookies in header if Auth Failed. Remove cookies if already set.
						requestHeader.clearField("Cookie"); 
						removeCookie(getURL()); //clearing cookies in dataStructure
						if (SocketPoolManager.isDebug(this.url))
							SocketPoolManager.log("<NetURLConn> " + code + " Cookie removed after "+ code + " response and retrying..");
					}	

					if (newAuth != null) {
						
						if (SocketPoolManager.isDebug(this.url))
							SocketPoolManager.log("<NetURLConn> " + code
									+ " Setting new Authentication = " + newAuth);

						requestHeader.setField(AUTHORIZATION_HRR, newAuth);
					}

					while ((requestHeader.getRequestType() != 3) && (inputStream.read() != -1));
						

					// Only the first challenge in this call disconnects. Later rounds of the
					// handshake keep the current connection.
					if (!handshakeInProgress){

						handshakeInProgress = true;
						disconnect();						
					}
				}
			}	
		} catch (IOException e) {
			String message;
			if(this.isLifeCycleTimeoutTriggered()) {
				if(socketEstablished) {
					message = new LocalizedMessage(B2BCoreMsgBundle.class.getName(), "64.40", null).getLocalizedMessage();
					JournalLogger.logDebugPlus(40, 64);
					e.addSuppressed(new LifecycleException(message, true));
				}else {
					message = new LocalizedMessage(B2BCoreMsgBundle.class.getName(), "64.41", null).getLocalizedMessage();
					JournalLogger.logDebugPlus(41, 64);
					e.addSuppressed(new LifecycleException(message, true));
				}
			}
			throw e;
		} finally {
			// The auth handler is torn down on every exit, including normal returns.
			if(null != authHandler) {
				authHandler.tearDown();
			}
		}
	}

	/**
	 * A null or non-numeric port gives the default port, for example "abc" gives "443" for https.
	 * A numeric value is normalized, so "0080" becomes "80".
	 */
	private String getValidPort(String port) {
		String validPort = null;

		if(port != null){
			try{
				validPort = Integer.valueOf(port).toString();
			} catch (NumberFormatException nfe){
				validPort = Integer.toString(defaultPort);
			}
		} else {
			validPort = Integer.toString(defaultPort);
		}
		return validPort;
	}

	@SuppressWarnings("deprecation")
	private void setupProxyAlias() throws IOException {
		final Values proxyDetails = ISProxyManager.getProxyDetails(proxyAlias);
		Object[] errArgs = { proxyAlias };

		if (proxyDetails != null) {
			final String proxyProtocol = proxyDetails.getString("protocol");
			final String proxyStatus = proxyDetails.getString("status");

			//ISProxyManager has been created for HTTP/FTP/SOCKS proxy. If HTTP proxy is received for an FTP call of NetURL, then throw exception. 
			if (!protocol.equalsIgnoreCase(proxyProtocol)
					&& !SOCKS.equalsIgnoreCase(proxyProtocol)) { // PROXY forwarding
				throw new IOException(
						new NetException(NetExceptionBundle.class,
								NetExceptionBundle.PROXY_INVALID, "",
								errArgs).getLocalizedMessage());
			} else if ("Enabled".equalsIgnoreCase(proxyStatus)) {
				String proxyHost = proxyDetails.getString("host");
				String proxyPort = getValidPort(proxyDetails.getString("port"));
				String proxyUser = proxyDetails.getString("username");
				String handle = ISProxyManager.getPasswordHandle(proxyAlias);
				String proxyPass = ISProxyManager.getProxyPassword(handle);
				final String ftpType = null;
				String socksVersion = null;

				if (SOCKS.equalsIgnoreCase(proxyProtocol)) {
					socksVersion = proxyDetails.getString("socksVersion");
				}

				// The proxy host is not resolved here.
				final InetSocketAddress isa = InetSocketAddress.createUnresolved(proxyHost, Integer.parseInt(proxyPort));
				if (proxyProtocol.equalsIgnoreCase(SOCKS)) {
					this.proxy = new ISProxy(Proxy.Type.SOCKS, isa, proxyProtocol, proxyUser, proxyPass, ftpType, socksVersion, true);
                } else {
                	this.proxy = new ISProxy(Proxy.Type.HTTP, isa, proxyProtocol, proxyUser, proxyPass, ftpType, socksVersion, true);
                }
			} else {
				throw new IOException(
						new NetException(NetExceptionBundle.class,
								NetExceptionBundle.PROXY_DISABLED, "",
								errArgs).getLocalizedMessage());
			}
		} else {
			throw new IOException(
					new NetException(NetExceptionBundle.class,
							NetExceptionBundle.PROXY_INVALID, "", errArgs)
							.getLocalizedMessage());
		}
	}
	
	@SuppressWarnings("nls")
    private void openProxyConnection(final boolean isHTTP, final boolean isRetry) throws IOException {
		final Object[] args1 = new Object[2];
		
		if (SocketPoolManager.isDebug(this.url)) {
			String proxyHostPort = IPAddressUtil.concatHostAndPortString(this.proxy.getHostName(), this.proxy.getPort());
			SocketPoolManager.log("<NetURLConn> Opening Proxy Connection to " + proxyHostPort);
		}

		try {
			
			context.put("isRetry", Boolean.valueOf(isRetry));

			addProxyParams();

			if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0014, 64)) {
				args1[0] = this.url.toString();
				args1[1] = IPAddressUtil.concatHostAndPortString(this.proxy.getHostName(), this.proxy.getPort());
				JournalLogger.logDebugPlus(5, NETSVC0014, 64, args1);
			}
		
			// Through SOCKS the socket is opened to the target host. An HTTP proxy needs the
			// Proxy-Authorization header first.
			if(Proxy.Type.SOCKS == this.proxy.type()) {
				getSocket(url.getHost(), url.getPort() < 0 ? defaultPort : url.getPort() , context, true); /** handshake=True, as necessary to go via the proxy -> target host tparty **/
			}else {
				setProxyAuthorizationHeader();
				if (isHTTP) {
					getSocket(proxy.getHostName(), this.proxy.getPort(), context, true); // make it non socks handshake because we have to go via the proxy -> target host tparty
				} else {
					getSocket(url.getHost(), url.getPort() < 0 ? defaultPort : url.getPort() , context, false); // retrieve a socket from the target host tparty
				}
			}

			if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0021, 64)) {
				args1[0] = this.proxy.getHostName();
				args1[1] = Integer.toString(this.proxy.getPort());
				JournalLogger.logDebugPlus(5, NETSVC0021, 64, args1);
			}
			
		}catch (IOException ioe) {
			final Object[] args = {IPAddressUtil.concatHostAndPortString(proxy.getHostName(), proxy.getPort()),ioe};
			JournalLogger.logError(NETSVC0029, 64,args);
			throw ioe;
		}finally {         
			// Proxy parameters are cleared even when opening the socket fails.
			clearProxyParams();
        }
	}
	
	@SuppressWarnings("nls")
    private void openDirectConnection(final boolean isRetry) throws IOException {
		
		if(SocketPoolManager.isDebug(url)) {
			String hostPort = IPAddressUtil.concatHostAndPortString(url.getHost(), url.getPort() < 0 ? defaultPort : url.getPort());
			SocketPoolManager.log("<NetURLConn> Opening Direct Connection to " +hostPort);
		}
		if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0015, 64)) {
			final Object[] args = {url.toString()};
			JournalLogger.logDebugPlus(5, NETSVC0015, 64, args);
		}

		this.context.put("isRetry", Boolean.valueOf(isRetry));
		this.getSocket(url.getHost(), url.getPort() < 0 ? defaultPort : url.getPort(), context, true);

		if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0021, 64)) {
			final Object[] args = {host, Integer.toString(port)};
			JournalLogger.logDebugPlus(5, NETSVC0021, 64, args);
		}
	}
	
	/**
	 * Sets host and port even if no socket is obtained.
	 */
	private void getSocket(String host, int port, Values context, boolean handshake) throws IOException {
		this.host = host;
		this.port = port;
		
		if(context == null) {
			context = new Values();
		}
		
		context.put("maxKeepAliveConns", maxKeepAliveConns);
		context.put("clientKeepAliveTimeout", clientKeepAliveTimeout);
		
		// For https the client certificate key is passed, so pooled sockets are not shared across
		// client identities.
		if ( HTTPS.equalsIgnoreCase(protocol) ) {
			certKey = getCertKey();
		} 
		
		while (true) { // retry on Socket problems or Stale Socket problems
			if(HTTPS.equalsIgnoreCase(protocol)){
				socketWrapper = socketPoolMgr.getSocketWrapper(host, port, protocol, handshake, certKey, context);
			}else{
				socketWrapper = socketPoolMgr.getSocketWrapper(host, port, protocol, handshake, context);
			}
			
			try {
				if (SocketPoolManager.isDebug(this.url))
					SocketPoolManager.log("<NetURLConn> Setting setSoTimeout().. " + gTimeout);

				this.socketWrapper.setSoTimeout(gTimeout);
				this.socket = this.socketWrapper.getSocket();
				this.inputStream = new HttpInputStream(this.socket.getInputStream(), this.responseHeader, this);
				this.outputStream = new HttpOutputStream(this.socket.getOutputStream(), requestHeader);

				break;

			} catch (SocketException se) {
				// A pooled socket that fails during setup is closed and another is requested. A
				// failure on a new socket is thrown.
				if (socketWrapper.isNew()) {
					if (SocketPoolManager.isDebug(this.url))
						SocketPoolManager.log("<NetURLConn> SocketException (New Socket).." + se.getMessage());
					
					throw se;
				} else {
					if (SocketPoolManager.isDebug(this.url))
						SocketPoolManager.log("<NetURLConn> SocketException (PooledSocket).Try again" + se.getMessage());
					
					socketWrapper.close();
				}
			}
		}

		if (SocketPoolManager.isDebug(this.url)) {
			SocketPoolManager.log("<NetURLConn> received socket " + this.socket.hashCode());
		}
	}

	/**
	 * Builds "subjectDN#serial", for example "CN=a#12". It falls back to the issuer DN, then to
	 * "*NULL_DN*", and returns null when there is no key or chain.
	 */
	private String getCertKey() {
		StringBuilder certKey = null;

		ISKeyAndCert kac = com.wm.security.TrustManager.getKeyAndChain();

		if (kac == null) {
			kac = this.getKeyAndCertFromSysProps();
		}
		
		if (kac == null) {
			return null;
		}

		X509Certificate[] chain = kac.getCertificateChain();
		if ((chain != null) && (chain.length > 0)) {
			final X509Certificate cert = chain[0];
			certKey = new StringBuilder();

			if (cert.getSubjectDN() != null) {
				certKey.append(cert.getSubjectDN().toString());
			} else if (cert.getIssuerDN() != null) {
				certKey.append(cert.getIssuerDN().toString());
			} else {
				certKey.append("*NULL_DN*");
			}
			
			certKey.append("#").append(cert.getSerialNumber()).toString();
		}

		return ((certKey == null) ? null : certKey.toString());
	}
	
	private static synchronized ISKeyAndCert getKeyAndCertFromSysProps() {
		final String keystore = Config.getProperty("watt.security.ssl.keyStoreAlias");	
		final String alias = Config.getProperty("watt.security.ssl.keyAlias");			
				
		/* Invalidate the cache if values from config files are not set or they does not match the cache by default. */
		if( keystore == null || alias == null ||
			keystore.trim().isEmpty() || alias.trim().isEmpty()) {
		
			sysKeyAndCert = null;
			return null;
		}
		
		/* return the cached entry here (if keystores props were not changed) */
		if( keystore.equals(propKeystore) && 
			alias.equals(propAlias)   ) {
			
			return sysKeyAndCert;
		} else {
			sysKeyAndCert = null;
			
			try {
				final KeyStore.PrivateKeyEntry keyEntry = ISKeyStoreAccessorUtil.getPrivateKeyEntry(keystore, alias);				
	
				/* Create the singleton here */
				sysKeyAndCert = new ISKeyAndCert(ISKeyStoreAccessorUtil.getX509Certificates(keyEntry.getCertificateChain()), keyEntry.getPrivateKey());
			} catch (final Throwable t) {
				// Log the error - we will push null as the result of the call
				JournalLogger.logError(9998, 64, getStackTrace(t));
			}			
			
			return sysKeyAndCert;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wm.net.HttpURLConnection#usingProxy()
	 */
	public boolean usingProxy() {
		return this.usingProxy;
	}

	/**
	 * Picks the value that goes into the Authorization or Proxy-Authorization header. A registered
	 * auth listener takes precedence over the built-in handlers.
	 */
	private String getNewAuth(int code) throws NetException {
		String newAuth = null;
		final String AUTHENTICATE_HDR = code == 401 ? "WWW-Authenticate"
				: "Proxy-Authenticate";
		
		final String CONNECTION_HRR = code == 401 ? "Connection": "Proxy-Connection";

		if (getAuthListener() != null) {
			newAuth = getAuthListener().getHttpAuth(
					responseHeader.getFieldValue(AUTHENTICATE_HDR));
			
			if (SocketPoolManager.isDebug(this.url))
				SocketPoolManager.log("<NetURLConn> " + code	+ " Get newAuth from getAuthListener() (" + getAuthListener()+ "): " + newAuth);
		} else {
			
			String responseChallenge = null;
			String s = null;
			String nextPrefScheme = null;
			
			// iterate through the name,value pairs in response header
			// looking for www-authenticate entry whose value we can process
			
			for (int i = 0; responseChallenge == null && i < responseHeader	.getNumFields(); i++) {

				if (responseHeader.getFieldAttribute(i).equals(AUTHENTICATE_HDR)) {
					
					s = responseHeader.getFieldValue(i);
					
					if (s.equalsIgnoreCase("NTLM")|| s.equalsIgnoreCase("Negotiate")) {
						nextPrefScheme = findNextOccurence(responseHeader, i + 1);
					}

					if ( (authHandler != null && authHandler.canProcess(s))|| HttpAuthManager.hasAuthHandler(s)) {
						responseChallenge = s;
					}
				}
			}

			if (SocketPoolManager.isDebug(this.url))
				SocketPoolManager.log("<NetURLConn> " + code + " responseChallenge= " + responseChallenge + ", nextPrefScheme= " + nextPrefScheme);

			// get an appropriate HttpAuthHandler for the response

			if (authHandler == null)
				authHandler = HttpAuthManager.getAuthHandler(responseChallenge);

			if (authHandler != null) {
				
				if (authHandler instanceof TransparentAuthHandler) {
					newAuth = ((TransparentAuthHandler) authHandler).getHttpAuth(responseChallenge, nextPrefScheme);
				} else if (authHandler instanceof NTLMAuthHandler) {
					newAuth = ((NTLMAuthHandler) authHandler).getHttpAuth(responseChallenge, ntlmCredentials);
					
					//Existing session. Therefore, update only with new cookies otherwise simply add the cookies.
					if(this.cookies == null) {
						this.setCookies( new Vector<HttpCookie>() );
					}
					
					//Existing session. Therefore, update only with new cookies	
					this.updateCookieList(cookies, responseHeader.getCookies(), getURL().getHost());

				} else {
					newAuth = authHandler.getHttpAuth(responseChallenge);
				}

				// Some handlers need the same connection for the next round, so keep-alive is
				// requested.
				if (authHandler.needKeepAlive()) {
					requestHeader.setField(CONNECTION_HRR, "Keep-Alive");
				}
				
				if (SocketPoolManager.isDebug(this.url))
					SocketPoolManager.log("<NetURLConn> " + code + " Get newAuth from authHandler (" + authHandler + "): " + newAuth);
			}  
			
			// s holds the last challenge inspected. When digest authentication is enabled and that
			// challenge is Digest, the digest header replaces the handler's value.
			if ( s != null && s.toUpperCase(Locale.US).startsWith("DIGEST") && this.isDigestAuthentication) {
				this.digestScheme = new DigestAuthScheme(this.digestUser, this.digestPassword,
						                                 this.getURL(), this.getRequestMethod(), 
						                                 this.getContentType(), this.entity);
		      
				newAuth = this.digestScheme.getAuthHeader(s);
				
				if (SocketPoolManager.isDebug(this.url))
					SocketPoolManager.log("<NetURLConn> " + code + " Get newAuth from Digest scheme: " + newAuth);
			}

		}
		
		return newAuth;
	}
	
}
