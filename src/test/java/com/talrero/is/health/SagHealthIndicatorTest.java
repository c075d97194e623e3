/*
 * Tests SagHealthIndicatorManager with a memory indicator that reports UP with its free memory or
 * throws when free memory is under a configured minimum. One test registers, checks, replaces,
 * disables and removes it on a running server and follows the held results; the other round-trips
 * the indicator's configuration through IData.
 */
package com.talrero.is.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.data.IData;
import com.wm.health.ISHealth;
import com.wm.health.ISHealthStatus;

class SagHealthIndicatorTest {

	/** The test's own indicator: DOWN once free memory falls under its "minFree" property. */
	static class MemoryIndicator extends SagHealthIndicator {
		/**
		 * The name "memory" is the key under which the manager returns checks and results; minFree
		 * is kept as text with a display name.
		 */
		MemoryIndicator(String minFree) {
			super("memory");
			setProperty("minFree", minFree, "Minimum free bytes");
		}

		/**
		 * Only integer text passes: "5" is accepted and "-5" refused.
		 */
		public boolean validateProperty(String name, String value) throws SagHealthIndicatorException {
			return validateIntegerPropertyValue(value);
		}

		/**
		 * A thrown exception turns the result DOWN, with an error detail starting with the
		 * exception's class name.
		 */
		public void doHealthCheck(ISHealth.Builder builder) throws SagHealthIndicatorException {
			long free = Runtime.getRuntime().freeMemory();
			if (free < Long.parseLong(getProperty("minFree"))) {
				throw new SagHealthIndicatorException("free memory " + free);
			}
			builder.up().withDetail("free", free);
		}
	}

	/** An indicator registered, checked, updated and removed, its results held. */
	@Test
	void indicatorRegisteredCheckedUpdatedRemoved() throws Exception {
		Server server = TestServer.start(TestServer.root());
		SagHealthIndicatorManager manager = (SagHealthIndicatorManager) SagHealthIndicatorManagerHolder
				.getSagHealthIndicatorManager();
		manager.registerHealthIndicator(new MemoryIndicator("1"), true);
		assertEquals(ISHealthStatus.UP, manager.checkHealth().get("memory").getHealthStatus());
		assertEquals(ISHealthStatus.UP, manager.getResult("memory").getHealthStatus());

		// Free memory stays below Long.MAX_VALUE, so this indicator reports DOWN on every check.
		MemoryIndicator strict = new MemoryIndicator(Long.toString(Long.MAX_VALUE));
		// The new indicator has the same name, so it takes the place of the registered one.
		manager.updateHealthIndicator(strict, true);
		ISHealth down = manager.checkHealth().get("memory");
		assertEquals(ISHealthStatus.DOWN, down.getHealthStatus());
		assertTrue(((String) down.getHealthDetails().get("error")).startsWith(SagHealthIndicatorException.class.getName()));
		assertEquals(down, manager.getResult("memory"));

		// A disabled indicator is skipped, so the check returns an empty map.
		strict.disable();
		assertTrue(manager.checkHealth().isEmpty());
		manager.unRegisterHealthIndicator(strict, true);
		// The last result is still held after the indicator is removed.
		assertEquals(down, manager.getResult("memory"));
		assertEquals("Health Indicator memory not found.",
				assertThrows(SagHealthIndicatorException.class, () -> manager.unRegisterHealthIndicator(strict, false)).getMessage());
		assertEquals("Health Indicator is NULL.",
				assertThrows(SagHealthIndicatorException.class, () -> manager.registerHealthIndicator(null, false)).getMessage());
		// Registered with false instead of true, the indicator's check leaves no held result.
		manager.registerHealthIndicator(new MemoryIndicator("1"), false);
		manager.checkHealth();
		assertNull(manager.getResult("memory"));
		server.shutdown();
		// Shutting the server down clears the manager from its holder.
		assertNull(SagHealthIndicatorManagerHolder.getSagHealthIndicatorManager());
	}

	/** The indicator's configuration to IData and back, and its property checks. */
	@Test
	void indicatorConfigurationAsIData() throws Exception {
		MemoryIndicator hi = new MemoryIndicator("100");
		IData data = hi.getAsIData();
		MemoryIndicator copy = new MemoryIndicator("1");
		copy.disable();
		// setFromIData restores both the enabled flag and the property value from the other
		// indicator.
		copy.setFromIData(data);
		assertTrue(copy.isEnabled());
		assertEquals("100", copy.getProperty("minFree"));
		assertEquals("Minimum free bytes", copy.getProperties().get("minFree").getDisplayName());
		assertTrue(hi.validateProperty("minFree", "5"));
		assertFalse(hi.validateProperty("minFree", "-5"));
	}
}
