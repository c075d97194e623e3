package com.wm.net.socket.pool;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Wraps a pooled socket with the bookkeeping used to decide reuse. lastused and timeCreated are
 * epoch milliseconds, and usageCount is raised only through incrUsage().
 */
public class SocketWrapper {

	Socket socket;
	long lastused;
	long timeCreated;
	int usageCount;
	int keepAliveTimeout;
	String host;
	int port;
	boolean isNew = false;

	public SocketWrapper(Socket socket) {
		this.socket = socket;
		this.lastused = System.currentTimeMillis();
		this.timeCreated = this.lastused;
	}

	public SocketWrapper(Socket socket, boolean isNew) {
		this.socket = socket;
		this.lastused = System.currentTimeMillis();
		this.isNew = isNew;
		this.timeCreated = this.lastused;
	}

	/**
	 * timeCreated takes the given lastUsed rather than the current time, so the aging limit counts
	 * from that supplied value.
	 */
	public SocketWrapper(Socket socket, long lastUsed) {
		this.socket = socket;
		this.lastused = lastUsed;
		this.timeCreated = this.lastused;
	}

	public SocketWrapper(String host, int port, Socket socket) {
		this.host = host;
		this.port = port;
		this.socket = socket;
		this.lastused = System.currentTimeMillis();
		this.timeCreated = this.lastused;
	}

	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public long getLastused() {
		return lastused;
	}

	public void setLastused(long lastused) {
		this.lastused = lastused;
	}

	/**
	 * Set socket soTimeout
	 */  
	public void setSoTimeout(int timeout) throws SocketException { 
       if (SocketPoolManager.isDebug(socket)) {        
           SocketPoolManager.log("<SocketWrapper> set socket soTimeout = "+timeout+" "+socket.hashCode());
       }
       this.socket.setSoTimeout(timeout);
	}

	public void incrUsage() {
		this.usageCount++;
	}

	public int getUsageCount() {
		return usageCount;
	}

	public long getTimeCreated() {
		return timeCreated;
	}
	/**
	 * Checks if the socket is eligible for reuse.
	 */
	public boolean isStale(int keepAliveTimeout, boolean isRG) {

		if (!isRG && isExpired(keepAliveTimeout))
			return true;

		if (isRG) {
			return !isValidRGSocket(socket);
		} else {
			return !passesQuickTest(socket, true);
		}
	}

	public boolean isExpired(int keepAliveTimeout) {
		// keepAliveTimeout is in seconds and is widened to long before scaling. For example, 30
		// gives 30000 ms, and the socket expires only when idle time is strictly greater than
		// that.
		if ((System.currentTimeMillis() - this.lastused) > (keepAliveTimeout * 1000L)) {
			if(SocketPoolManager.isDebug(host)) {
				SocketPoolManager.log("<SocketWrapper> KeepAlive timeout expired for socket " + socket.hashCode());
			}
			return true;
		}

		// check if the pooled connection has reached its aging limit
		SocketPoolManager conMgr = SocketPoolManager.getCurrent();
		// The aging limit is compared directly to elapsed milliseconds and uses >=, unlike the
		// keep-alive check above.
		if ((System.currentTimeMillis() - this.getTimeCreated()) >= conMgr.getAgingLimit()) {
			if(SocketPoolManager.isDebug(host)) {
				SocketPoolManager.log("<SocketWrapper> Aging limit reached for socket " + socket.hashCode());
			}
			return true;
		}

		// check if we've used this pooled connection too much
		if (this.getUsageCount() >= conMgr.getUsageLimit()) {
			if(SocketPoolManager.isDebug(host)) {
				SocketPoolManager.log("<SocketWrapper> Usage limit reached for socket " + socket.hashCode());
			}
			return true;
		}

		return false;
	}

	public void close() {
		close(socket);
		// Clearing the field makes a second close() a no-op, because the static close returns at
		// once on null.
		socket = null;
	}

	/**
	 * Utility method for closing sockets.
	 * There is an option for shutting down the socket IO streams.
	 * By default shutdownInput() and shutdownOutput() will be performed before calling socket.close().
	 * 
	 * NOTE: This behavior can be changed by setting a boolean system property 
	 * named <code>watt.client.socket.onclose.shutdown.iostreams</code> to false.
	 */
	public static void close(Socket socket) {
	    if (socket == null) return;
		long start = System.currentTimeMillis();

		//Shutting down the socket IO streams prior to close the socket,
		//helps reduce the number of sockets left in a TIME_WAIT state
		//and probably reduce the number of TLS sessions with different session ID on the counterparty side.
        // Clients can disable this using the system property "watt.client.socket.onclose.shutdown.iostreams".
		boolean performSocketIOShutdown = Boolean.valueOf(System.getProperty("watt.client.socket.onclose.shutdown.iostreams", "true"));
		if(performSocketIOShutdown)
		{
			//The following statements will result in an exception from Socket API, if the Socket is not yet connected.
			//Delegating the exception handling to the caller method, will make the code less readable...
			try {
				// Each step has its own try so that a failed input shutdown, for example on an
				// unconnected socket, still lets the output shutdown and close run.
				socket.shutdownInput();
			} catch (Exception e) {
				if(SocketPoolManager.isDebug(socket)) {
					SocketPoolManager.log("<SocketWrapper> socket.shutdownInput() threw exception: "+e.getMessage());
				}
			}
			try {
				socket.shutdownOutput();
			} catch (Exception e) {
				if(SocketPoolManager.isDebug(socket)) {
					SocketPoolManager.log("<SocketWrapper> socket.shutdownOutput() threw exception: "+e.getMessage());
				}
			}
		}
		try {
			socket.close();
		} catch (Exception e) {
			if(SocketPoolManager.isDebug(socket)) {
				SocketPoolManager.log("<SocketWrapper> socket.close() threw exception: "+e.getMessage());
			}
		}
		// The elapsed time covers both stream shutdowns and the close.
		long elapsed = System.currentTimeMillis() - start;
		if (SocketPoolManager.isDebug(socket)) {
			SocketPoolManager.log("<SocketWrapper> Closed socket=" + socket + " after " + elapsed + " ms.");
		}
	}


	public boolean isNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
	
	
	/**
	 * Tests whether the underlying socket is broken without using the Socket.isClosed()
	 * by trying to write out 2 bytes to the underlying output stream. The
	 * underlying socket's SendBufferSize is reduced to 1 byte to ensure we get an
	 * exception the second the underlying socket times out.
	 * 
	 * If the write throws Exception then the socket is broken
	 * 
	 * @param s 	the socket whose state is to be tested
	 * @return true if the {@link Socket#close()} method has been invoked on
	 *         the socket or we are broken
	 */
	private static boolean isBrokenSocket(Socket s) {

		boolean rtn = false;

		// -1 marks that the buffer size was never read, so the finally block has nothing to
		// restore.
		int localSocketBufferSize = -1;
		try {
			try {
				OutputStream outputStream = s.getOutputStream();
				localSocketBufferSize = s.getSendBufferSize();
				// A 1-byte send buffer makes the write below reach the network instead of sitting
				// in a local buffer.
				s.setSendBufferSize(1);
				// The following will fail if the remote side closed this
				// socket.
				outputStream.write(0x0D);
				// These CR LF bytes really go to the peer when the socket is alive.
				outputStream.write(0x0A);
				outputStream.flush();
			} catch (Exception e) {
				rtn = true;
			}

		} finally {
			// The size is restored only when the probe succeeded. A failure to restore also marks
			// the socket as broken.
			if (!rtn && localSocketBufferSize != -1) {
				try {
					s.setSendBufferSize(localSocketBufferSize);
				} catch (SocketException se) {
					rtn = true;
				}
			}
		}

		return rtn;
	}
	
	/**
	 * Writes a ping line to the peer and reports false instead of throwing on any exception. The
	 * bytes use the platform default charset.
	 */
	public static boolean sendRGPing(Socket socket) {

		try {
			OutputStream out = socket.getOutputStream();
			String pingCmd = "SAG-RG-PING\n";
			out.write(pingCmd.getBytes());
			out.flush();
		} catch (Exception e) {
			if (SocketPoolManager.isDebug(socket)) {
				SocketPoolManager.log("<SocketWrapper> socket " + socket.hashCode() + " is Stale based on the RG-PING test; exception : " + e.getMessage());
			}
			return false;
		}

		return true;
	}

	public static boolean isValidRGSocket(Socket socket) {

		boolean isValid = true;

		// quick check to ensure socket is not in a closed state.
		if (!passesQuickTest(socket, false)) return false;
		
		try {
			if (!sendRGPing(socket)) {
				isValid = false;
			}
		} catch (Exception e) {
			isValid = false;
		}
		
		return isValid;
	}
	
	public static boolean passesQuickTest(Socket socket, boolean fallBackToWriteTest) {
		
		// These flags reflect only local shutdown or close calls, not a close by the peer, so the
		// read probe below is still needed.
		if (socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown()) return false;
		
		boolean isValid = true;
		try {
			BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
			
			// Without mark/reset, the write test runs only on request. Otherwise the socket is
			// assumed usable.
			if (!in.markSupported()) {
				// either fall back to the write test or just assume the socket is fine.
				if (fallBackToWriteTest) {
					return !isBrokenSocket(socket);
				} else {
					if (SocketPoolManager.isDebug(socket)) {
						SocketPoolManager.log("<SocketWrapper> skipping quick read test on socket " + socket.hashCode() + " because its inputstream doesn't support mark/reset; writeTest is not requested so assuming the socket is not Stale");
					}
					return true;
				}
			}
			
			// if no data is buffered, probe with a short read: end of stream means the
			// peer closed the socket, a timeout means it is still open.
			// this avoids the write performed by 'isBrokenSocket(Socket)'.
			
			if (in.available() <= 0) {

				// Saved so the finally block restores the caller's timeout whether the read
				// returns, times out or fails.
				int prevSocketTimeout = socket.getSoTimeout();
				try {
					// set the TCP socket timeout to an arbitrary value.
					socket.setSoTimeout(5);
					in.mark(1);
					int i = in.read();
					// End of stream means the peer has closed the connection.
					if (i == -1) {
						isValid = false;
					} else {
						in.reset();
					}
					
				} finally {
					// reset TCP socket timeout
					socket.setSoTimeout(prevSocketTimeout);
				}

			}
		} catch (SocketTimeoutException ste) {
			// No data arrived within the probe timeout, so the connection counts as open. The
			// timeout was already restored in the finally block.
			isValid = true;
		} catch (IOException e) {
			if (SocketPoolManager.isDebug(socket)) {
				SocketPoolManager.log("<SocketWrapper> socket " + socket.hashCode() + " is stale based on the read test; exception : " + e.getMessage());
			}
			isValid = false;
		}

		return isValid;
	}
	

	/**
	 * This passes if both streams can be obtained and does not probe the connection.
	 */
	public boolean isValidSocket(){
		try {
			socket.getInputStream();
			socket.getOutputStream();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

}
