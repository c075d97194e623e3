/*
 * Exercises SocketPool against a loopback listener. A pool capped at one connection keeps the
 * first socket offered and closes the second. A socket whose peer has closed is removed by
 * removeStaleSockets, and so is a wrapper with a back-dated timestamp.
 */
package com.wm.net.socket.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import com.wm.util.Values;

/** Pooling: reuse, the cap, the keep-alive timeout, stale sockets swept out. */
class SocketPoolTest {

	@Test
	void reuseCapTimeoutAndStaleSweep() throws Exception {
		// Port 0 lets the system pick a free port; the backlog of 5 holds connections that are
		// never accepted.
		try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			SocketPool pool = new SocketPool("127.0.0.1", ss.getLocalPort(), "http", true);
			pool.setMaxKeepAliveConns(1);
			pool.setKeepAliveTimeout(60);
			Socket a = new Socket("127.0.0.1", ss.getLocalPort());
			Socket peerA = ss.accept();
			// b is never accepted, so it sits in the backlog; the pool is already full when b is
			// put, so the pool closes it.
			Socket b = new Socket("127.0.0.1", ss.getLocalPort());
			pool.put(new SocketWrapper(a));
			pool.put(new SocketWrapper(b));
			assertEquals(1, pool.getSize());
			assertTrue(b.isClosed());
			SocketWrapper got = pool.getSocketWrapper(new Values());
			assertSame(a, got.getSocket());

			pool.put(got);
			// Closing the server side makes a unusable; the short sleep gives the close time to
			// arrive before the sweep checks the socket.
			peerA.close();
			Thread.sleep(100);
			pool.removeStaleSockets();
			assertEquals(0, pool.getSize());
			assertTrue(a.isClosed());

			Socket c = new Socket("127.0.0.1", ss.getLocalPort());
			// Back-dated by 61000 ms, beyond the 60 passed to setKeepAliveTimeout, so the sweep
			// removes it even though its peer was never closed.
			pool.put(new SocketWrapper(c, System.currentTimeMillis() - 61000));
			pool.removeStaleSockets();
			assertEquals(0, pool.getSize());
		}
	}
}
