package com.wm.util.lifecycle;

import java.util.TimerTask;

/**
 * A step timeout on the lifecycle timer. When it fires it marks itself
 * triggered, which the running step polls, and tells the handler.
 */
public class LifecycleTimerTask extends TimerTask {

	private final LifecycleListener handler;
	private final String name;
	private volatile boolean triggered;

	public LifecycleTimerTask(LifecycleListener handler, String name, boolean generateExit) {
		this.handler = handler;
		this.name = name;
	}

	@Override
	public void run() {
		triggered = true;
		if (handler != null) {
			handler.update(new LifecycleEvent(name));
		}
	}

	public boolean isTriggered() {
		return triggered;
	}
}
