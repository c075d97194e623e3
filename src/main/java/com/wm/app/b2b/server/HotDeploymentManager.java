package com.wm.app.b2b.server;

import java.util.LinkedHashSet;

import com.talrero.is.client.IHotDeployment;
import com.wm.util.Config;

/**
 * Tracks the packages being deployed: the package loader marks a package from the start
 * to the end of its load, and callers wait on a package until its deployment is over.
 */
public class HotDeploymentManager implements IHotDeployment {

	public static final String KEY_ENABLE = "watt.server.hotDeployment.enable";
	public static final String KEY_TIMEOUT = "watt.server.hotDeployment.timeout";
	public static final String KEY_AUTO_RECOVER = "watt.server.hotDeployment.autoRecover";

	private final LinkedHashSet<String> deploying = new LinkedHashSet<>();

	@Override
	public boolean isEnableHotDeployment() {
		return Config.getBooleanProperty(false, KEY_ENABLE);
	}

	/** Seconds that {@link #blockIfHotDeploy(String)} waits at most. */
	@Override
	public int getHotDeploymentTimeout() {
		return Config.getIntProperty(60, KEY_TIMEOUT);
	}

	@Override
	public boolean isHotDeploymentAutoRecover() {
		return Config.getBooleanProperty(false, KEY_AUTO_RECOVER);
	}

	@Override
	public synchronized boolean isHotDeploymentInProgress() {
		return !deploying.isEmpty();
	}

	/** The package whose deployment started last and is not over, or null. */
	@Override
	public synchronized String getHotDeploymentPackageName() {
		String last = null;
		for (String p : deploying) {
			last = p;
		}
		return last;
	}

	@Override
	public void blockIfHotDeploy(String packageName) {
		blockIfHotDeploy(packageName, getHotDeploymentTimeout() * 1000L);
	}

	/** Waits until the package is not being deployed, or the timeout (milliseconds) is over. */
	@Override
	public synchronized void blockIfHotDeploy(String packageName, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		long left = timeout;
		while (deploying.contains(packageName) && left > 0) {
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			left = end - System.currentTimeMillis();
		}
	}

	/** Marks the package as being deployed. */
	public synchronized void begin(String packageName) {
		deploying.add(packageName);
	}

	/** Ends the package's deployment and wakes those waiting on it. */
	public synchronized void end(String packageName) {
		deploying.remove(packageName);
		notifyAll();
	}
}
