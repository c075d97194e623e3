package com.wm.app.b2b.util;

/**
 * Constants shared by the server and its clients.
 */
public interface ServerIf {

	/** The platform's line separator. */
	String LINE_SEPARATOR = System.lineSeparator();
}
