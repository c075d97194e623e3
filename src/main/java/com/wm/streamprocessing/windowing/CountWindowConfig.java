/*
 * Holds the settings for a count-based window: a record count, a timeout with its unit, and a flag
 * for merging partitions. The settings are filled either directly or by parsing string values from
 * an IData document. getTypeData writes them back as a "nameValue" list of string pairs. When no
 * unit is given, milliseconds are used, and getTimeoutMillis converts the timeout to milliseconds.
 * setFromData reads plain top-level keys, so the pairs written by getTypeData must be flattened to
 * such keys before they can be read again.
 */
package com.wm.streamprocessing.windowing;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.concurrent.TimeUnit;

public class CountWindowConfig implements WindowConfig {

	private int count;
	private long timeout;
	private TimeUnit timeoutUnit;
	private boolean mergePartitions;

	/**
	 * A null document is rejected outright instead of leaving the fields at their zero values.
	 */
	public CountWindowConfig(IData data) {
		if (data == null) {
			throw new IllegalArgumentException("Missing required input: data");
		}
		this.setFromData(data);
	}

	/**
	 * mergePartitions stays false here, and a null unit becomes MILLISECONDS through setTimeout.
	 */
	public CountWindowConfig(int count, long timeout, TimeUnit timeoutUnit) {
		this.count = count;
		this.setTimeout(timeout, timeoutUnit);
	}

	private void setFromData(IData data) {
		IDataCursor ic = data.getCursor();
		try {
			String countStr = IDataUtil.getString(ic, "count");
			if (countStr == null) {
				throw new IllegalArgumentException("Missing required input: count");
			}
			// A non-numeric count throws NumberFormatException from parseInt without a wrapping
			// message.
			this.count = Integer.parseInt(countStr);
			String timeoutStr = IDataUtil.getString(ic, "timeout");
			String timeoutUnitStr = IDataUtil.getString(ic, "timeoutUnit");

			if (timeoutUnitStr != null && !timeoutUnitStr.isEmpty()) {
				// valueOf needs the exact constant name, such as "SECONDS"; "seconds" throws
				// IllegalArgumentException.
				timeoutUnit = TimeUnit.valueOf(timeoutUnitStr);
			} else {
				timeoutUnit = TimeUnit.MILLISECONDS;
			}

			if (timeoutStr != null && !timeoutStr.isEmpty()) {
				try {
					this.timeout = Long.parseLong(timeoutStr);
				} catch (IllegalArgumentException e) {
					throw new IllegalArgumentException("Invalid timeout: " + timeoutStr, e);
				}
			} else {
				// A missing or empty timeout becomes 0 in whatever unit was chosen above.
				this.timeout = 0L;
			}

			String mergePartitionsStr = IDataUtil.getString(ic, "mergePartitions");
			// Only "true" in any letter case gives true; a missing key or any other text gives
			// false.
			mergePartitions = Boolean.parseBoolean(mergePartitionsStr);
		} finally {
			ic.destroy();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.wm.streamprocessing.windowing.WindowConfig#getTypeData()
	 */
	public IData getTypeData() {
		// Emits four pairs with every value as a string. The unit is written with name(), which is
		// the form TimeUnit.valueOf accepts when the value is parsed back.
		IData data = IDataFactory.create();
		IData[] nameValue = new IData[4];
		nameValue[0] = IDataFactory.create();
		IDataCursor ic = nameValue[0].getCursor();
		IDataUtil.put(ic, "name", "count");
		IDataUtil.put(ic, "value", String.valueOf(count));
		nameValue[1] = IDataFactory.create();
		ic = nameValue[1].getCursor();
		IDataUtil.put(ic, "name", "timeout");
		IDataUtil.put(ic, "value", String.valueOf(timeout));
		nameValue[2] = IDataFactory.create();
		ic = nameValue[2].getCursor();
		IDataUtil.put(ic, "name", "timeoutUnit");
		IDataUtil.put(ic, "value", timeoutUnit.name());
		nameValue[3] = IDataFactory.create();
		ic = nameValue[3].getCursor();
		IDataUtil.put(ic, "name", "mergePartitions");
		IDataUtil.put(ic, "value", String.valueOf(mergePartitions));
		ic = data.getCursor();
		IDataUtil.put(ic, "nameValue", nameValue);
		ic.destroy();
		return data;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * For example, timeout 10 with SECONDS gives 10000; TimeUnit conversion saturates at
	 * Long.MAX_VALUE instead of overflowing.
	 */
	public long getTimeoutMillis() {
		return timeoutUnit.toMillis(timeout);
	}

	public long getTimeout() {
		return timeout;
	}

	public TimeUnit getTimeoutUnit() {
		return timeoutUnit;
	}

	/**
	 * The parameter is reassigned before storing, so passing null never leaves the unit unset.
	 */
	public void setTimeout(long timeout, TimeUnit timeoutUnit) {
		if (timeoutUnit == null) {
			timeoutUnit = TimeUnit.MILLISECONDS;
		}
		this.timeout = timeout;
		this.timeoutUnit = timeoutUnit;
	}

	public boolean isMergePartitions() {
		return mergePartitions;
	}

	public void setMergePartitions(boolean mergePartitions) {
		this.mergePartitions = mergePartitions;
	}

	@Override
	public WindowType getType() {
		return WindowType.COUNT_BASED;
	}

	@Override
	public void validate() {
	}

	/**
	 * DEFAULT_TIMEOUT with DEFAULT_TIMEOUT_UNIT means 10 seconds, which getTimeoutMillis would
	 * report as 10000.
	 */
	public static final int DEFAULT_COUNT = 100;
	public static final int DEFAULT_TIMEOUT = 10;
	public static final TimeUnit DEFAULT_TIMEOUT_UNIT = TimeUnit.SECONDS;
}
