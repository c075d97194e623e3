/*
 * Static slot for one ISagHealthIndicatorManager; the getter returns null until the setter stores
 * one, and each later set replaces it.
 */
package com.talrero.is.health;

public class SagHealthIndicatorManagerHolder {
	private static  ISagHealthIndicatorManager instance;

	public static ISagHealthIndicatorManager getSagHealthIndicatorManager() {
		return instance;
	}

	public static void setSagHealthIndicatorManager(ISagHealthIndicatorManager healthIndicatorManager) {
		SagHealthIndicatorManagerHolder.instance = healthIndicatorManager;
	}

}
