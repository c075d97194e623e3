package com.wm.net;

import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.ext.jsse.JSSEUtils;
import com.wm.net.resources.FtpExceptionBundle;
import com.wm.net.socket.ISocketFactory;
import com.wm.security.ClientSecurityCredentials;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;

/**
 * FTP session whose control and data channels are secured with SSL/TLS (FTPS).
 */

public final class FTPSSession extends com.wm.net.FTPSession {

	/**
	 * Request the server for SSL support
	 */
	public static final String AUTH_SSL = "SSL";

	/**
	 * Request the server for TLS support
	 */

	public static final String AUTH_TLS = "TLS";
	/**
     * Request the server for TLS-P support
     */
    public static final String AUTH_TLSP = "TLS-P";
	
	/**
	 * To track secure control connection.
	 */
	boolean controlSecured = false;
	/**
	 * To track data channel security - set in PROT command.
	 */
	boolean secureDataChannel = false;
	/**
	 * To track data connection. 
	 */
	boolean dataSecured = false;
	/**
	 * A flag to track PROT cmd has been used once. 
	 */
	boolean sentProtCmdOnce = false;
	/**
	 * the authentication mechanism for AUTH command. 
	 */
	String authMechanism = AUTH_SSL;
	
	/**
	 * Storing the opened Client Socket Factory
	 */
	ISocketFactory clientSockProv = null;
    /**
     * The three aliases are used only when all are non-empty; they are then copied into sslContext
     * for the control socket.
     */
    private String keystoreAlias ;
    private String keyAlias ;
	private String truststoreAlias;
	private Values props = new Values();
	
	  /**
	   * When this map is non-empty, secureControlChannel builds the control socket through
	   * createSocket and passes the plain socket in as "tunnelSocket". When it is empty, SSL is
	   * layered over the plain socket with newSocket.
	   */
	  private Values sslContext = null;

	static boolean sslDebug = false;
	
	/**
	 * Creates an FTPS session.
	 *
	 *
	 * @param serverhost
	 *            The IP address of the server to connect
	 * @param port
	 *            The port number to be used while connecting to the server
	 * @param user
	 *            The user name to be used for logining into the server
	 * @param passwd
	 *            The password to be used for logining into the server
	 * @param dataport
	 *            Value of the data port in PORT command
	 * @param active
	 *            if false passive mode is set else active
	 * @param timeout
	 *            Time out value
	 * @param secureDataChannel
	 *            if true the data channel is protected
	 */
	public FTPSSession(String serverhost, int port, String user, String passwd, int dataport, boolean active,
			int timeout, boolean secureDataChannel) throws ftpCException, IOException {
		// The shorter constructors all send AUTH TLS and pass no key or trust store aliases.
		this(serverhost, port, user, passwd, null, dataport, active, timeout, null, null, secureDataChannel, AUTH_TLS,
				null, null, null, null);
	}

	/**
	 * Creates an FTPS session.
	 *
	 *
	 * @param serverhost
	 *            The IP address of the server to connect
	 * @param port
	 *            The port number to be used while connecting to the server
	 * @param user
	 *            The user name to be used for logining into the server
	 * @param passwd
	 *            The password to be used for logining into the server
	 * @param dataport
	 *            Value of the data port in PORT command
	 * @param active
	 *            if false passive mode is set else active
	 * @param timeout
	 *            Time out value
	 * @param encoding
	 *            Encoding used on the client side
	 * @param secureDataChannel
	 *            if true the data channel is protected
	 */
	public FTPSSession(String serverhost, int port, String user, String passwd, int dataport, boolean active,
			int timeout, String encoding, boolean secureDataChannel) throws ftpCException, IOException {
		this(serverhost, port, user, passwd, null, dataport, active, timeout, encoding, null, secureDataChannel,
				AUTH_TLS, null, null, null, null);
	}

	/**
	 * Creates an FTPS session.
	 *
	 *
	 * @param serverhost
	 *            The IP address of the server to connect
	 * @param port
	 *            The port number to be used while connecting to the server
	 * @param user
	 *            The user name to be used for logining into the server
	 * @param passwd
	 *            The password to be used for logining into the server
	 * @param acct
	 *            Account information
	 * @param dataport
	 *            Value of the data port in PORT command
	 * @param active
	 *            if false passive mode is set else active
	 * @param timeout
	 *            Time out value
	 * @param encoding
	 *            Encoding used on the client side
	 * @param secureDataChannel
	 *            if true the data channel is protected
	 */
	public FTPSSession(String serverhost, int port, String user, String passwd, String acct, int dataport,
			boolean active, int timeout, String encoding, boolean secureDataChannel) throws ftpCException, IOException {
		this(serverhost, port, user, passwd, acct, dataport, active, timeout, encoding, null, secureDataChannel,
				AUTH_TLS, null, null, null, null);
	}

	/**
	 * Creates an FTPS session.
	 *
	 *
	 * @param serverhost
	 *            The IP address of the server to connect
	 * @param port
	 *            The port number to be used while connecting to the server
	 * @param user
	 *            The user name to be used for logining into the server
	 * @param passwd
	 *            The password to be used for logining into the server
	 * @param acct
	 *            Account information
	 * @param dataport
	 *            Value of the data port in PORT command
	 * @param active
	 *            if false passive mode is set else active
	 * @param timeout
	 *            Time out value
	 * @param encoding
	 *            Encoding used on the client side
	 * @param svrEnc
	 *            Encoding used on the server side
	 * @param secureDataChannel
	 *            if true the data channel is protected
	 * @param authMech
	 *            The mechanism sent in the AUTH command
	 * @param keystoreAlias
	 *            Contains the client's certificate and private key
	 * @param keyAlias
	 *            Contains the alias of the key and the certificate within the
	 *            KeyStore
	 * @param truststoreAlias
	 *            Contains the trusted certificates.
	 * @param clientSecCredentials
	 *            Client security credentials
	 */
	public FTPSSession(String serverhost, int port, String user, String passwd, String acct, int dataport,
			boolean active, int timeout, String encoding, String svrEnc, boolean secureDataChannel, String authMech,
			String keystoreAlias, String keyAlias, String truststoreAlias,
			ClientSecurityCredentials clientSecCredentials) throws ftpCException, IOException {
			this(serverhost, port, user, passwd, acct, dataport, active, timeout, encoding, svrEnc,
					secureDataChannel, authMech, keystoreAlias, keyAlias, truststoreAlias,
					clientSecCredentials, new Values());

		
	}
	
	
	/**
	 * props is filled before setupSSL() hands it to the socket factory, and all SSL fields are set
	 * before init(...) runs.
	 */
	public FTPSSession(String serverhost, int port, String user, String passwd, String acct, int dataport,
			boolean active, int timeout, String encoding, String svrEnc, boolean secureDataChannel, String authMech,
			String keystoreAlias, String keyAlias, String truststoreAlias,
			ClientSecurityCredentials clientSecCredentials, Values sslContext) throws ftpCException, IOException {
		addToProps(serverhost, port, user, passwd, acct, timeout, dataport, active, encoding, svrEnc,
				secureDataChannel, authMech, keystoreAlias, keyAlias, truststoreAlias,
				clientSecCredentials);
		// This always replaces the AUTH_SSL initializer of authMechanism. TLS-P then forces a
		// protected data channel whatever secureDataChannel says.
		authMechanism = authMech;

		if (AUTH_TLSP.equals(authMechanism)) {
            this.secureDataChannel = true;
        } else {
            this.secureDataChannel = secureDataChannel;
        }

		setupSSL();

		this.keystoreAlias = keystoreAlias;
		this.keyAlias = keyAlias;
		this.truststoreAlias = truststoreAlias;
		
		// A null sslContext becomes an empty map, which selects the newSocket path in
		// secureControlChannel.
		if (sslContext == null) {
			sslContext = new Values();
		}
		
		this.sslContext = sslContext;
		init(serverhost, port, user, passwd, acct, dataport, active, timeout, encoding, svrEnc, null);
	}

	private void addToProps(String serverhost, int port, String user, String passwd, String acct, int timeout,
			int dataport, boolean active, String encoding, String svrEnc, boolean secureDataChannel, String authMech,
			String keystoreAlias, String keyAlias, String truststoreAlias,
			ClientSecurityCredentials clientSecCredentials) {
		props.put("serverhost", serverhost);
		props.put("serverport", port);
		props.put("username", user);
		props.put("passwd", passwd);
		props.put("timeout", timeout);
		props.put("authMechanism", authMech);
		props.put("keystoreAlias", keystoreAlias);
		props.put("keyAlias", keyAlias);
		props.put("truststoreAlias", truststoreAlias);
		props.put("clientSecurityCredentials", clientSecCredentials);
	}

	/**
	 * Connects to the specified host through the specified port.
	 */
	@Override
	protected void connect() throws ftpCException {
		// Connects straight to the host with no proxy. Any failure sets rc to -1 and is reported
		// as FTP_CONNECT_ERROR with the cause's text.
		try {
			usingProxy = false;
			connect(hostName, port);
		} catch (Exception e) {
			rc = -1;
			throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CONNECT_ERROR, "", e.toString());
		}
	}

	/**
	 * Creates the server socket for a data connection, secured when the data
	 * channel is protected.
	 * 
	 * @param port
	 * @return ServerSocket
	 * @throws IOException
	 */
	@Override
	ServerSocket createServerSocket(int port) throws IOException {
		// A plain server socket is used until a PROT P has been accepted. After that the factory
		// makes a secured one, with backlog -1 and the same props.
		if (dataSecured == false)
			return super.createServerSocket(port);
		else
			return clientSockProv.createServerSocket(port, -1, props);
	}

	/**
	 * Creates a client socket for a data connection, secured when the data
	 * channel is protected.
	 * 
	 * @param host
	 * @param port
	 * @return Socket
	 * @throws IOException
	 */
	@Override
	Socket createClientSocket(String host, int port) throws IOException {
		try {
			if (dataSecured == false)
				return super.createClientSocket(host, port);
			else {
				// setupSSL turned auto handshake off, so the control channel's session is planted
				// before this socket's first handshake. The client role is set explicitly. Any
				// IOException is logged, then rethrown.
				Socket sslsock = clientSockProv.createSocket(host, port);
				((SSLSocket) sslsock).setUseClientMode(true);
				prepareDataSocket(controlChannelSock, sslsock);
				return sslsock;
			}
		} catch (IOException ioe) {
			JournalLogger.logDebugPlus(5, 9998, 64, ioe);
			throw ioe;
		}
	}

	/**
	 * Stores the control channel's SSL session in the session cache under the
	 * data socket's host:port key, before the handshake, so that the data
	 * connection can resume that session.
	 */
    private void prepareDataSocket(Socket controlChSock, Socket socket) {
		// Reaches by reflection into a private field of the JSSE session context, so it relies on
		// the JDK's internal field name. Any failure is only printed, and the data connection goes
		// on without the planted session.
		SSLSession session = ((SSLSocket) controlChSock).getSession();
		SSLSessionContext context = session.getSessionContext();
		try {
			Field sessionHostPortCache = context.getClass().getDeclaredField("sessionHostPortCache");
			sessionHostPortCache.setAccessible(true);
			Object cache = sessionHostPortCache.get(context);
			Method putMethod = cache.getClass().getDeclaredMethod("put", Object.class, Object.class);
			putMethod.setAccessible(true);
			Method getHostMethod;
			try {
				// The public getPeerHost is tried first, then the implementation's declared
				// getHost.
				getHostMethod = socket.getClass().getMethod("getPeerHost");
			} catch (NoSuchMethodException e) {
				getHostMethod = socket.getClass().getDeclaredMethod("getHost");
			}
			getHostMethod.setAccessible(true);
			Object host = getHostMethod.invoke(socket);
			// The key is host and port, lower-cased with Locale.ROOT: host "Srv1" and port 2121
			// give "srv1:2121".
			String key = String.format("%s:%s", host, String.valueOf(socket.getPort())).toLowerCase(Locale.ROOT);
			putMethod.invoke(cache, key, session);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creating secure socket factory
	 */
	private void setupSSL() {
		// Auto handshake is off, so each handshake runs only through an explicit startHandshake,
		// after any session has been planted.
		clientSockProv = new JSSESecureSocketFactory(props);
		clientSockProv.setAutoHandshake(false);
	}

	/**
	 * Creates a SSL/TLS connection with the FTPS daemon. 
	 */
	public void secureControlChannel() throws ftpCException {
		// The AUTH command itself travels in clear, and only replies 234 or 200 are accepted. Any
		// failure is wrapped as FTP_SSL_SETUP_ERR, and controlSecured stays false.
		try {
			// The AUTH command string going out is UNencrypted;
			int returnCode = ftpCmd("AUTH " + authMechanism);
			if (!(returnCode == 234 || returnCode == 200)) {
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_AUTH_CMD_ERR, "", Integer.toString(returnCode));
			}

			if (sslContext == null) {
				sslContext = new Values();
			}

			if (Strings.isEmpty(keystoreAlias) == false && Strings.isEmpty(truststoreAlias) == false
					&& Strings.isEmpty(keyAlias) == false) {
				sslContext.put("keyStore", keystoreAlias);
				sslContext.put("trustStore", truststoreAlias);
				sslContext.put("alias", keyAlias);
			}

			if (sslContext != null && !sslContext.isEmpty()) {
				sslContext.put("tunnelSocket", controlChannelSock);
				controlChannelSock = ((JSSESecureSocketFactory) clientSockProv).createSocket(hostName, port, sslContext);
			} else {
				controlChannelSock = ((JSSESecureSocketFactory) clientSockProv).newSocket(controlChannelSock,
						hostName, port, -1);
			}
			((SSLSocket) controlChannelSock).startHandshake();
			
			// Certificate checks run after the handshake and before any command travels on the new
			// socket.
			JSSEUtils.extendedCertificateValidations(controlChannelSock, hostName, null);

			// The old reader and writer wrap the plain socket, so they are replaced before the
			// next command is sent.
			secureControlChannelStreams();
		} catch (Exception e) {
			throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_SSL_SETUP_ERR, "", " : " + e.getMessage());
		}
		controlSecured = true;
	}

	/**
	 * Re-sets the control channel streams after creating secure socket.
	 * 
	 * @throws IOException
	 */
	private void secureControlChannelStreams() throws IOException {
		socketOutputStream = controlChannelSock.getOutputStream();
		ftpOut = new PrintWriter(
				new OutputStreamWriter(socketOutputStream, svrEncoding == null ? EncUtil.getNetEncoding() : svrEncoding), true);
		socketInputStream = new BufferedInputStream(controlChannelSock.getInputStream());
		ftpIn = new InputStreamReader(socketInputStream, svrEncoding == null ? EncUtil.getNetEncoding() : svrEncoding);
	}

	/**
	 * Sends the PBSZ and PROT commands to set the protection level of the data
	 * channel.
	 */
	public void secureDataChannel() throws ftpCException {
		// Nothing is sent once PROT has succeeded and the current protection already matches the
		// requested one. PBSZ 0 always goes before PROT, and a reply of 300 or above to either
		// aborts.
		if ((dataSecured == secureDataChannel) && sentProtCmdOnce == true)
			return;

		String protCmd = "PROT P"; // clear = C
		if (secureDataChannel == false) {
			protCmd = "PROT C";
		}

		try {
			int returnCode;
			if ((returnCode = ftpCmd("PBSZ 0")) >= 300) {
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_PBSZ_CMD_ERROR, "", Integer.toString(returnCode));
			}

			if ((returnCode = ftpCmd(protCmd)) >= 300) {
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_PROT_CMD_ERROR, "", Integer.toString(returnCode));
			}

			// Protection state changes only after both commands were accepted.
			dataSecured = secureDataChannel;
			sentProtCmdOnce = true;
		} catch (IOException e) {
			// I/O failures here are reported as FTP_LOGIN_FAILED with a "[PROT]" prefix.
			throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", "[PROT] " + e.getMessage());
		}
	}

	/**
	 * Disconnects from the current FTPSession to the server.
	 *
	 * @exception IOException
	 *                if an I/O exception occurs while closing sockets.
	 */
	@Override
	public void disconnect() throws IOException {
		super.disconnect();
		// The flags are cleared after the sockets close, so a later connection starts unsecured.
		dataSecured = controlSecured = false;
	}

	/**
	 * Executed right before logging in user name and password. This is
	 * over-ridden so as to arrange for secure control channel before logging
	 * in.
	 */
	@Override
	protected void preLogin() throws ftpCException {
		secureControlChannel();
	}

	/**
	 * 
	 * @throws ftpCException
	 *             Accepts and handles the ACTIVE mode of data connection. This
	 *             is over-ridden so as to handle secure communication on the
	 *             data channel.
	 */
	@Override
	protected void acceptDataConnection() throws ftpCException {
		try {
			// Timeout in milliseconds, read from watt.net.ftpClientDataConnTimeout with 30000 as
			// default. An unparsable value also gives 30000.
			int tmout = 30000; // default is 30 sec
			try {
				tmout = Long.valueOf(Config.getProperty(String.valueOf(30000),
						"watt.net.ftpClientDataConnTimeout")).intValue();
			} catch (Exception ex) {
				tmout = 30000;
			}
			dataChannelServerSock.setSoTimeout(tmout);
			dataChannelClientSock = dataChannelServerSock.accept();
			// The client takes the TLS client role even on a connection it accepted. The peer
			// certificate is checked against the control channel's host name.
			if (dataSecured == true) {
				((SSLSocket) dataChannelClientSock).setUseClientMode(true);
				((SSLSocket) dataChannelClientSock).setEnableSessionCreation(true);
				((SSLSocket) dataChannelClientSock).startHandshake();

				JSSEUtils.extendedCertificateValidations(dataChannelClientSock, hostName, null);
			}
		} catch (Exception e) {
			throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_ACCEPT_ERR, "", e.getMessage());
		}
	}

	/**
	 * Executed right before creating data connection for transfer of data over
	 * a data channel by sending the PROT command with C or P. This is
	 * over-ridden to enforce secure data transmission if required by the user.
	 */
	@Override
	protected void preDataChannelSetup() throws ftpCException {
		// Runs before each data connection; secureDataChannel sends nothing when protection is
		// unchanged.
		secureDataChannel();
	}

	/**
	 * Forcibly disconnects and frees the resources, also resetting the
	 * control and data channel security state.
	 */
	@Override
	protected void forceDisconnect() {
		super.forceDisconnect();
		controlSecured = dataSecured = false;
	}

}
