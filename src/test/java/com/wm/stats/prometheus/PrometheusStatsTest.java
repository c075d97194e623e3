/*
 * Checks how one metric renders in the Prometheus text form and as IData, before and after a label
 * is added.
 */
package com.wm.stats.prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;

class PrometheusStatsTest {

	/** A metric in the Prometheus text form and as IData. */
	@Test
	void metricAsTextAndIData() {
		PrometheusStats stat = new PrometheusStats("sessions", "5", "100", "Open sessions");
		// Without labels the sample line still carries empty braces, and the whole output ends in
		// a blank line.
		assertEquals("# HELP sessions Open sessions\n# TYPE sessions gauge\nsessions{} 5 100\n\n", stat.toString());
		// No labels key appears in the IData until a label is added.
		assertFalse(new IDataMap(stat.getIData()).containsKey("labels"));

		stat.addLabels("port", "5555");
		assertEquals("sessions{port=\"5555\"} 5 100", stat.toString().split("\n")[2]);
		IDataMap data = new IDataMap(stat.getIData());
		assertEquals("gauge", data.get("type"));
		assertEquals("5", data.get("value"));
		assertEquals("5555", new IDataMap((IData) data.get("labels")).get("port"));
	}
}
