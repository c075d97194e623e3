package com.wm.util.lifecycle;

import java.util.Timer;

import com.wm.util.JournalLogger;

/**
 * The server's lifecycle service: the shared timer on which step timeouts
 * are scheduled. {@link #init()} starts it and {@link #shutdown()} stops it;
 * without it, timeouts fall back to deadlines that the steps poll.
 */
public class LifecycleManager {

	private static Timer timer;

	/** Logs each timeout that fires. */
	private static final LifecycleListener handler = new LifecycleListener() {
		public void update(LifecycleEvent event) {
			JournalLogger.log(16, 49, 7, event.getMessage());
		}
	};

	private LifecycleManager() {
	}

	public static synchronized void init() {
		if (timer == null) {
			timer = new Timer("LifecycleTimer", true);
		}
	}

	public static synchronized void shutdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public static synchronized boolean isTimeoutSupported() {
		return timer != null;
	}

	public static synchronized Timer getTimer() {
		return timer;
	}

	public static LifecycleListener getLifecycleHandler() {
		return handler;
	}
}
