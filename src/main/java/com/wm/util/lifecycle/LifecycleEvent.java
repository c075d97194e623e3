package com.wm.util.lifecycle;

/**
 * Tells a {@link LifecycleListener} that a timed step has run out of time.
 */
public class LifecycleEvent {

	private final String name;

	public LifecycleEvent(String name) {
		this.name = name;
	}

	/** The kind of event: 1, a timeout, for every event of the timer. */
	public int getEventType() {
		return 1;
	}

	/** The name of what ran out of time. */
	public String getMessage() {
		return name;
	}
}
