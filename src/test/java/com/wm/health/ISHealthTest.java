/*
 * Builds health results through the builder (up, down with an exception, or a named status) and
 * checks their details and text form.
 */
package com.wm.health;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ISHealthTest {

	/** Results built up and down, with details, an exception and a status code. */
	@Test
	void healthResultsBuilt() {
		// Details keep the order of their first insertion, and a repeated key keeps the last
		// value, so a is 2.
		ISHealth up = ISHealth.up().withDetail("a", 1).withDetail("b", "x").withDetail("a", 2).build();
		assertEquals("UP {a=2, b=x}", up.toString());

		ISHealth down = ISHealth.down(new IOException("disk full")).withDetail("disk", "/").build();
		assertEquals(ISHealthStatus.DOWN, down.getHealthStatus());
		// A down result records the exception's toString under "error".
		assertEquals("java.io.IOException: disk full", down.getHealthDetails().get("error"));

		assertEquals("OUT_OF_SERVICE {}", ISHealth.status("OUT_OF_SERVICE").build().toString());
	}
}
