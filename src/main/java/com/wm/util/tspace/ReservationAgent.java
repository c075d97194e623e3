package com.wm.util.tspace;

import java.io.File;

import com.wm.util.Config;

/**
 * The store of file-backed reservations of temporary space. Their files are kept in the folder
 * that watt.server.tspace.location names, by default tspace under the server root.
 */
public class ReservationAgent {

	public static final String LOCATION_PROP = "watt.server.tspace.location";

	static ReservationAgent Singleton;

	/** The storage folder, ending with a separator. */
	static String storageLocation;

	private ReservationAgent(String location) {
		storageLocation = location;
	}

	/**
	 * The agent, created on first use with the storage folder from the settings.
	 */
	public static synchronized ReservationAgent current() {
		if (Singleton == null) {
			String loc = Config.getProperty(LOCATION_PROP);
			File dir;
			if (loc == null) {
				dir = new File(Config.getProperty(".", "watt.server.homeDir"), "tspace");
			} else {
				dir = new File(loc);
			}
			dir.mkdirs();
			Singleton = new ReservationAgent(dir.getAbsolutePath() + File.separator);
		}
		return Singleton;
	}

	public String getStorageLocation() {
		return storageLocation;
	}

	/**
	 * Deletes every reservation file in the storage folder and drops the agent.
	 */
	public static synchronized void shutdown() {
		if (Singleton == null)
			return;
		Reservation_FileImpl.releaseAllResources();
		Singleton = null;
		storageLocation = null;
	}
}
