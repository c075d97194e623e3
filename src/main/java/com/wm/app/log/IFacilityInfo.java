package com.wm.app.log;

import java.util.ArrayList;

/**
 * The server's table of log facilities, as the log framework sees it.
 */
public interface IFacilityInfo {

	/** The logger id of a facility, e.g. SERVER.ISS.0001. */
	String getLoggerId(int facility);

	/** The product codes of the server's own facilities. */
	ArrayList<String> getISProductIDs();

	/** The product codes of the basis components. */
	ArrayList<String> getBasisComponentProductIDs();
}
