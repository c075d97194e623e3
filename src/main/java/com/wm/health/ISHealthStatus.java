package com.wm.health;

/**
 * The status of a health check, named by its code; the three known ones are constants.
 */
public final class ISHealthStatus {

	public static final ISHealthStatus UNKNOWN = new ISHealthStatus("UNKNOWN");
	public static final ISHealthStatus UP = new ISHealthStatus("UP");
	public static final ISHealthStatus DOWN = new ISHealthStatus("DOWN");

	private final String code;

	public ISHealthStatus(String code) {
		this.code = code;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ISHealthStatus && ((ISHealthStatus) o).code.equals(code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	@Override
	public String toString() {
		return code;
	}
}
