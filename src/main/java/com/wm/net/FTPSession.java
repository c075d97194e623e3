package com.wm.net;

import com.wm.net.resources.FtpExceptionBundle;
import com.wm.util.Config;
import com.wm.util.EncUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * An FTP client session (RFC 959): it logs in, then lists, downloads and uploads over passive or
 * active data connections in binary mode. Subclasses open the control channel (connect) and
 * secure the channels through the hooks preLogin, preDataChannelSetup and acceptDataConnection
 * and the socket makers createServerSocket and createClientSocket.
 */
public abstract class FTPSession {

	/** True while the control channel goes through a proxy. */
	boolean usingProxy = false;

	/** The code of the last reply, -1 after a failed connect. */
	int rc;

	/** The text of the last reply, all its lines. */
	String reply;

	String hostName;
	int port;

	/** Encoding of the control channel; null means the network encoding. */
	String svrEncoding;

	/** Local port of active data connections; 0 takes any free one. */
	int dataport;
	boolean active;

	/** Socket read timeout in milliseconds; 0 waits for ever. */
	int timeout;

	Socket controlChannelSock;
	OutputStream socketOutputStream;
	PrintWriter ftpOut;
	InputStream socketInputStream;
	Reader ftpIn;

	ServerSocket dataChannelServerSock;
	Socket dataChannelClientSock;

	/**
	 * Connects, reads the greeting and logs in with USER, PASS and, when asked for, ACCT; then
	 * sets binary mode. The client encoding is the caller's concern: transfers are binary; the
	 * control channel goes direct, whatever proxy is given.
	 */
	protected void init(String host, int port, String user, String passwd, String acct, int dataport, boolean active,
			int timeout, String encoding, String svrEncoding, Proxy proxy) throws ftpCException, IOException {
		this.hostName = host;
		this.port = port;
		this.dataport = dataport;
		this.active = active;
		this.timeout = timeout;
		this.svrEncoding = svrEncoding;
		connect();
		try {
			int code = readReply();
			if (code != 220)
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CONNECT_ERROR, "", reply);
			preLogin();
			code = ftpCmd("USER " + user);
			if (code == 331)
				code = ftpCmd("PASS " + passwd);
			if (code == 332)
				code = ftpCmd("ACCT " + acct);
			if (code != 230 && code != 202)
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", reply);
			check(ftpCmd("TYPE I"), "TYPE I");
		} catch (ftpCException | IOException e) {
			forceDisconnect();
			throw e;
		}
	}

	/**
	 * Opens the control channel to hostName:port.
	 */
	protected abstract void connect() throws ftpCException;

	void connect(String host, int port) throws IOException {
		controlChannelSock = newSocket(host, port);
		String enc = svrEncoding == null ? EncUtil.getNetEncoding() : svrEncoding;
		socketOutputStream = controlChannelSock.getOutputStream();
		ftpOut = new PrintWriter(new OutputStreamWriter(socketOutputStream, enc), true);
		socketInputStream = new BufferedInputStream(controlChannelSock.getInputStream());
		ftpIn = new InputStreamReader(socketInputStream, enc);
	}

	private Socket newSocket(String host, int port) throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), timeout);
		s.setSoTimeout(timeout);
		return s;
	}

	/** The listening socket of an active data connection. */
	ServerSocket createServerSocket(int port) throws IOException {
		return new ServerSocket(port);
	}

	/** The socket of a passive data connection. */
	Socket createClientSocket(String host, int port) throws IOException {
		return newSocket(host, port);
	}

	/**
	 * Sends a command and returns the code of the server's reply.
	 */
	public int ftpCmd(String cmd) throws IOException {
		ftpOut.print(cmd + "\r\n");
		ftpOut.flush();
		return readReply();
	}

	/** Reads one reply, with all the lines of a multi-line reply; sets rc and reply. */
	int readReply() throws IOException {
		StringBuilder all = new StringBuilder();
		String line = readLine();
		all.append(line);
		if (line.length() > 3 && line.charAt(3) == '-') {
			String end = line.substring(0, 3) + " ";
			do {
				line = readLine();
				all.append('\n').append(line);
			} while (!line.startsWith(end));
		}
		reply = all.toString();
		try {
			rc = Integer.parseInt(line.substring(0, 3));
		} catch (RuntimeException e) {
			throw new IOException("Malformed FTP reply: " + reply);
		}
		return rc;
	}

	private String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = ftpIn.read()) != '\n') {
			if (c == -1)
				throw new IOException("FTP control connection closed");
			if (c != '\r')
				sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * The listing of LIST for path (the current directory when null).
	 */
	public String list(String path) throws ftpCException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transfer(path == null ? "LIST" : "LIST " + path, out);
		return out.toString(svrEncoding == null ? EncUtil.getNetEncoding() : svrEncoding);
	}

	/**
	 * Downloads the remote file into out.
	 */
	public void get(String remoteFile, OutputStream out) throws ftpCException, IOException {
		transfer("RETR " + remoteFile, out);
	}

	/**
	 * Uploads in to the remote file.
	 */
	public void put(InputStream in, String remoteFile) throws ftpCException, IOException {
		Socket data = openDataConnection("STOR " + remoteFile);
		try {
			OutputStream out = data.getOutputStream();
			in.transferTo(out);
			out.flush();
		} finally {
			closeDataConnection();
		}
		check(readReply(), "STOR " + remoteFile);
	}

	private void transfer(String cmd, OutputStream out) throws ftpCException, IOException {
		Socket data = openDataConnection(cmd);
		try {
			data.getInputStream().transferTo(out);
		} finally {
			closeDataConnection();
		}
		check(readReply(), cmd);
	}

	/**
	 * Sets up a data connection and sends cmd over the control channel: in passive mode the
	 * client connects to the address of the PASV reply, in active mode it listens on the
	 * address of the control channel and the server connects after PORT.
	 */
	private Socket openDataConnection(String cmd) throws ftpCException, IOException {
		preDataChannelSetup();
		if (active) {
			dataChannelServerSock = createServerSocket(dataport);
			try {
				int p = dataChannelServerSock.getLocalPort();
				String addr = controlChannelSock.getLocalAddress().getHostAddress().replace('.', ',');
				check(ftpCmd("PORT " + addr + "," + (p >> 8) + "," + (p & 255)), "PORT");
				if (!preliminary(ftpCmd(cmd)))
					throw failed(cmd);
				acceptDataConnection();
			} catch (ftpCException | IOException e) {
				closeDataConnection();
				throw e;
			}
		} else {
			check(ftpCmd("PASV"), "PASV");
			int open = reply.indexOf('('), close = reply.indexOf(')', open);
			String[] n = reply.substring(open + 1, close).split(",");
			String host = n[0].trim() + "." + n[1].trim() + "." + n[2].trim() + "." + n[3].trim();
			dataChannelClientSock = createClientSocket(host, Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim()));
			if (!preliminary(ftpCmd(cmd)))
				throw failed(cmd);
		}
		dataChannelClientSock.setSoTimeout(timeout);
		return dataChannelClientSock;
	}

	private boolean preliminary(int code) {
		if (code >= 100 && code < 200)
			return true;
		closeDataConnection();
		return false;
	}

	private void closeDataConnection() {
		close(dataChannelClientSock);
		dataChannelClientSock = null;
		if (dataChannelServerSock != null) {
			try {
				dataChannelServerSock.close();
			} catch (IOException e) {
			}
			dataChannelServerSock = null;
		}
	}

	private void check(int code, String cmd) throws ftpCException {
		if (code >= 300)
			throw failed(cmd);
	}

	private ftpCException failed(String cmd) {
		return new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CMD_ERROR, "", cmd + ": " + reply);
	}

	/** Runs before USER is sent. */
	protected void preLogin() throws ftpCException {
	}

	/** Runs before each data connection is set up. */
	protected void preDataChannelSetup() throws ftpCException {
	}

	/** Accepts the server's active data connection, within watt.net.ftpClientDataConnTimeout ms. */
	protected void acceptDataConnection() throws ftpCException {
		try {
			dataChannelServerSock.setSoTimeout(Integer.parseInt(Config.getProperty("30000", "watt.net.ftpClientDataConnTimeout")));
			dataChannelClientSock = dataChannelServerSock.accept();
		} catch (IOException | NumberFormatException e) {
			throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_ACCEPT_ERR, "", e.getMessage());
		}
	}

	/**
	 * Sends QUIT and closes the channels.
	 */
	public void disconnect() throws IOException {
		try {
			if (controlChannelSock != null && !controlChannelSock.isClosed())
				ftpCmd("QUIT");
		} finally {
			forceDisconnect();
		}
	}

	/**
	 * Closes the channels without a word to the server.
	 */
	protected void forceDisconnect() {
		closeDataConnection();
		close(controlChannelSock);
		controlChannelSock = null;
	}

	private static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
