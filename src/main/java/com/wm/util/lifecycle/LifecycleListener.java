package com.wm.util.lifecycle;

/**
 * Handles the timeouts that the lifecycle timer fires.
 */
public interface LifecycleListener {

	void update(LifecycleEvent event);
}
