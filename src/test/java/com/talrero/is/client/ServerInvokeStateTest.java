/*
 * Checks that a thread started after a ServerInvokeState is created sees that same object as its
 * current state.
 */
package com.talrero.is.client;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** The per-thread invoke context, inherited by a child thread. */
class ServerInvokeStateTest {

	@Test
	void childThreadSharesTheState() throws Exception {
		ServerInvokeState s = new ServerInvokeState("t1", "dev", "alice", "http://realm");
		AtomicReference<ServerInvokeState> seen = new AtomicReference<ServerInvokeState>();
		Thread t = new Thread(() -> seen.set(ServerInvokeState.getCurrentState()));
		t.start();
		// Waiting for the child thread to finish guarantees that seen has been set before the
		// assertion reads it.
		t.join();
		assertSame(s, seen.get());
	}
}
