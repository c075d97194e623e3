package com.wm.health;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ISHealthTest {

	/** net-health J8: results built up and down, with details, an exception and a status code. */
	@Test
	void healthResultsBuilt() {
		ISHealth up = ISHealth.up().withDetail("a", 1).withDetail("b", "x").withDetail("a", 2).build();
		assertEquals("UP {a=2, b=x}", up.toString());

		ISHealth down = ISHealth.down(new IOException("disk full")).withDetail("disk", "/").build();
		assertEquals(ISHealthStatus.DOWN, down.getHealthStatus());
		assertEquals("java.io.IOException: disk full", down.getHealthDetails().get("error"));

		assertEquals("DOWN {error=java.lang.IllegalStateException: x}",
				ISHealth.unknown().down(new IllegalStateException("x")).build().toString());
		assertEquals(ISHealthStatus.UNKNOWN, ISHealth.up().unknown().build().getHealthStatus());
		assertEquals(ISHealthStatus.UP, ISHealth.status("UP").build().getHealthStatus());
		assertEquals("OUT_OF_SERVICE {}", ISHealth.status("OUT_OF_SERVICE").build().toString());
	}
}
