/*
 * Provides the core's message texts as a ListResourceBundle table of key and pattern rows, where
 * each {n} marks the n-th argument of the message.
 */
package com.wm.resources;

import java.util.ListResourceBundle;

/**
 * Messages of the server core, keyed "facility.code" (for example "64.40"), as the journal and
 * LocalizedMessage look them up.
 */
public class B2BCoreMsgBundle extends ListResourceBundle {

	public Object[][] getContents() {
		return contents;
	}

	/**
	 * Placeholders are matched by index, not by their order in the text. For example, the "77.100"
	 * text shows argument 1, then argument 2, then argument 0. A row with a null key or text makes
	 * ListResourceBundle fail with a NullPointerException when the table is loaded.
	 */
	static final Object[][] contents = {
		{"6.39", "Service {0} uses the weak algorithm {1}"},
		{"62.45", "Path {0} lies outside the permitted directories"},
		{"62.46", "Path {0} is not valid: {1} ({2})"},
		{"62.47", "Path {0} could not be checked for path traversal: {1}"},
		{"62.48", "Path {0} could not be checked for path traversal: the root directory has no name"},
		{"62.9001", "Message {0} not found in the client bundle: {1}"},
		{"64.40", "The lifecycle timeout expired after the connection was established; the connection was closed"},
		{"64.41", "The lifecycle timeout expired before the connection was established"},
		{"77.3", "The outbound password store needs a password manager"},
		{"77.4", "Password store operation {0} failed: {1}: {2}"},
		{"77.9998", "{0}"},
		{"77.100", "{1} is {2}, below the smallest allowed value; {0} is used"},
		{"77.101", "The data toString length limit {0} is above the usual maximum {1}"},
		{"77.102", "Data toString length limit: {0}"},
	};
}
