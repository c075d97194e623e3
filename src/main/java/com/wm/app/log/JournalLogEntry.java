package com.wm.app.log;

import com.wm.data.IDataPortable;

import java.text.DateFormat;
import java.util.Locale;

/**
 * An entry of the server journal: its message id (product, major and minor codes, level), the
 * bundle its text comes from and the parameters of that text. It renders itself as a line and
 * converts to and from IData.
 */
public abstract class JournalLogEntry implements IDataPortable {

	protected JournalLogEntry() {
	}

	public abstract String getSystemId();

	public abstract String getBundleBase();

	public abstract String getProductId();

	public abstract int getMajor();

	public abstract int getMinor();

	public abstract int getLevel();

	public abstract String getDefaultText();

	public abstract Object[] getParms();

	/** The line in the given locale, its text looked up through loader, its time shown by df. */
	public abstract String getMessage(Locale loc, ClassLoader loader, DateFormat df);
}
