/*
 * Default display texts for health indicator property keys, served as a list resource bundle.
 * SagHealthIndicatorHelper.getDisplayName looks a key up here and falls back to the key itself
 * when the key is missing or its text is empty.
 */
package com.talrero.is.health.resources;

import java.util.ListResourceBundle;

public class SagHealthIndicatorPropertyBundle extends ListResourceBundle {

	/**
	 * Key and text are both threshold, so getDisplayName returns the same string whether or not
	 * the lookup succeeds.
	 */
	public static final String HEALTH_INDICATOR_THRESHOLD_PROPERTY = "threshold";
	public static final String DISPLAY_DISKSPACE_THRESHOLD = "diskspaceThreshold";
	public static final String DISPLAY_SERVICE_THREADPOOL_THRESHOLD = "serviceThreadThreshold";
	public static final String DISPLAY_MEMORY_THRESHOLD = "memoryThreshold";
	public static final String DISPLAY_SESSION_THRESHOLD = "sessionsThreshold";
	public static final String DISPLAY_CLUSTER_NODES_THRESHOLD = "clusterNodesThreshold";

	/**
	 * Each row pairs a key constant with its text; a key left out here makes getDisplayName return
	 * the raw key.
	 */
	static final Object[][] contents = {
			// values are: <key, native(default) string>
			// any strings desired for localization can go here
			{ HEALTH_INDICATOR_THRESHOLD_PROPERTY, "threshold" },
			{ DISPLAY_DISKSPACE_THRESHOLD, "Free disk space threshold (as percentage of maximum available disk space)" },
			{ DISPLAY_SERVICE_THREADPOOL_THRESHOLD,
					"Available threads threshold (as percentage of maximum server threads)" },
			{ DISPLAY_MEMORY_THRESHOLD, "Free memory threshold (as percentage of maximum memory)" },
			{ DISPLAY_SESSION_THRESHOLD, "Used licenses threshold (as percentage of total licensed sessions)" },
			{ DISPLAY_CLUSTER_NODES_THRESHOLD, "Number of cluster hosts" } };

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
