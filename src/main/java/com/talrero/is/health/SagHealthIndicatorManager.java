package com.talrero.is.health;

import com.talrero.is.health.resources.SagHealthIndicatorMsgBundle;
import com.wm.health.ISHealth;
import com.wm.util.JournalLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The health indicator manager the start creates. It keeps the indicators by name and checks
 * the enabled ones; the results of an indicator registered or updated with holdResults are held
 * after each check, and are kept after its removal with holdResults.
 */
public class SagHealthIndicatorManager implements ISagHealthIndicatorManager {

	private static final int FACILITY = 67;

	private final Map<String, SagHealthIndicator> indicators = new LinkedHashMap<>();
	// the held results by name, null until the indicator is checked
	private final Map<String, ISHealth> results = new HashMap<>();

	private static String name(SagHealthIndicator hi) throws SagHealthIndicatorException {
		if (hi == null) {
			throw new SagHealthIndicatorException(
					SagHealthIndicatorHelper.getMessage(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_IS_NULL, null));
		}
		if (hi.getName() == null) {
			throw new SagHealthIndicatorException(
					SagHealthIndicatorHelper.getMessage(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_NAME_MISSING, null));
		}
		return hi.getName();
	}

	private void hold(String name, boolean holdResults) {
		if (holdResults) {
			results.putIfAbsent(name, null);
		} else {
			results.remove(name);
		}
	}

	@Override
	public synchronized void registerHealthIndicator(SagHealthIndicator hi, boolean holdResults)
			throws SagHealthIndicatorException {
		indicators.put(name(hi), hi);
		hold(hi.getName(), holdResults);
	}

	/** Removes the indicator; its held results stay with holdResults. */
	@Override
	public synchronized void unRegisterHealthIndicator(SagHealthIndicator hi, boolean holdResults)
			throws SagHealthIndicatorException {
		if (indicators.remove(name(hi)) == null) {
			throw notFound(hi.getName());
		}
		hold(hi.getName(), holdResults);
	}

	/** Replaces the registered indicator of the same name. */
	@Override
	public synchronized void updateHealthIndicator(SagHealthIndicator hi, boolean holdResults)
			throws SagHealthIndicatorException {
		if (!indicators.containsKey(name(hi))) {
			throw notFound(hi.getName());
		}
		indicators.put(hi.getName(), hi);
		hold(hi.getName(), holdResults);
	}

	private static SagHealthIndicatorException notFound(String name) {
		return new SagHealthIndicatorException(SagHealthIndicatorHelper
				.getMessage(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_NOT_FOUND, new Object[] { name }));
	}

	/**
	 * Checks every enabled indicator. An indicator that fails is DOWN with its exception.
	 *
	 * @return the results by indicator name
	 */
	public synchronized Map<String, ISHealth> checkHealth() {
		Map<String, ISHealth> all = new LinkedHashMap<>();
		for (SagHealthIndicator hi : indicators.values()) {
			if (!hi.isEnabled()) {
				continue;
			}
			ISHealth.Builder builder = ISHealth.unknown();
			try {
				hi.doHealthCheck(builder);
			} catch (Exception e) {
				JournalLogger.logError(SagHealthIndicatorMsgBundle.HEALTH_INDICATOR_FAILED, FACILITY, e.toString());
				builder.down(e);
			}
			ISHealth health = builder.build();
			all.put(hi.getName(), health);
			if (results.containsKey(hi.getName())) {
				results.put(hi.getName(), health);
			}
		}
		return all;
	}

	/** The held result of the indicator, or null. */
	public synchronized ISHealth getResult(String name) {
		return results.get(name);
	}
}
