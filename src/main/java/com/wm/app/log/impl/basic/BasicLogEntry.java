/*
 * Represents one log entry: a resource-bundle base, product id, major and minor codes, level,
 * default text, parameters and creation time in epoch milliseconds. getMessage looks up a
 * localized pattern under a key built from the codes and falls back to the default text. It fills
 * the pattern with the parameters through MessageFormat, prefixes a message id when a product id
 * is set, and puts a timestamp in front. getAsData and setFromData carry the fields through IData
 * under the key constants. The constructor reduces parameters with cloneArray so that each one is
 * a String, Number, Date or text.
 */
package com.wm.app.log.impl.basic;

import com.wm.app.log.JournalLogData;
import com.wm.app.log.JournalLogEntry;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BasicLogEntry
extends JournalLogEntry {
    public static final String TIME = "logTime";
    public static final String BUNDLENAME = "logBundle";
    public static final String PRODID = "logProdId";
    public static final String MAJOR = "logMajor";
    public static final String MINOR = "logMinor";
    public static final String LEVEL = "logLevel";
    public static final String DFLTMSG = "logDfltMsg";
    public static final String PARMCOUNT = "logParmcnt";
    public static final String PARM = "logParm";
    public static final String DFLTDATEFORMAT = "yyyy-MM-dd HH:mm:ss z";
    private static DateTimeFormatter _defaultDf = DateTimeFormatter.ofPattern(DFLTDATEFORMAT);
    /**
     * Indexed by level in getMessageId: levels 0 to 4 take the letter at that index, and higher
     * levels use "V" plus the excess, so level 6 gives "V2".
     */
    private static final String[] LEVELSUFFIX = new String[]{"C", "E", "W", "I", "D", "V"};
    private String _systemId;
    /**
     * Set when the object is created; setFromData replaces it with the stored logTime when that
     * key is present.
     */
    private Long _time = System.currentTimeMillis();
    private String _bundle;
    private String _productId;
    private Integer _major;
    private Integer _minor;
    private Integer _level;
    private String _dfltTxt;
    private Object[] _parms;
    /**
     * Chooses the bundle key form in getBundleKey: "major.minor" when true, the minor code alone
     * when false.
     */
    private boolean _lookupByMajor;

    public BasicLogEntry() {
        // Null bundle, product id, text and parameters with zero codes and level; the
        // seven-argument constructor then turns on lookup by major code.
        this(null, null, 0, 0, 0, null, null);
    }

    public BasicLogEntry(String bundle, String productId, int majorCode, int minorCode, int level, String dfltTxt, Object[] parms) {
        this(bundle, productId, majorCode, minorCode, level, dfltTxt, parms, true);
    }

    public BasicLogEntry(String bundle, String productId, int majorCode, int minorCode, int level, String dfltTxt, Object[] parms, boolean lookupByMajor) {
        super();
        this._bundle = bundle;
        this._productId = productId;
        this._major = majorCode;
        this._minor = minorCode;
        this._level = level;
        this._dfltTxt = dfltTxt;
        // Must run after _level is assigned, because cloneArray reads _level to decide whether a
        // Throwable becomes a stack trace; before that, the null Integer would fail on unboxing.
        this._parms = this.cloneArray(parms);
        this._lookupByMajor = lookupByMajor;
    }

    @Override
    public String getSystemId() {
        return this._systemId;
    }

    @Override
    public String getBundleBase() {
        return this._bundle;
    }

    @Override
    public String getProductId() {
        return this._productId;
    }

    @Override
    public int getMajor() {
        return this._major;
    }

    @Override
    public int getMinor() {
        return this._minor;
    }

    @Override
    public int getLevel() {
        return this._level;
    }

    @Override
    public String getDefaultText() {
        return this._dfltTxt;
    }

    @Override
    public Object[] getParms() {
        return this._parms;
    }

    @Override
    public String getMessage(Locale loc, ClassLoader loader, DateFormat df) {
        // A null loader uses the two-argument getBundle, and a missing bundle or key is swallowed
        // and leaves m null. The default text then becomes the pattern, prefixed with a not-found
        // note. If both are null, format builds its own fallback text listing the parameters.
        ResourceBundle b = null;
        String m = null;
        if (loc == null) {
            loc = Locale.getDefault();
        }
        try {
            if (this._bundle != null) {
                b = loader == null ? ResourceBundle.getBundle(this._bundle, loc) : ResourceBundle.getBundle(this._bundle, loc, loader);
                m = b.getString(this.getBundleKey());
            }
        }
        catch (MissingResourceException mre) {
            // empty catch block
        }
        if (m == null && this._dfltTxt != null) {
            m = "Message not found in \"" + this._bundle + "\". " + this._dfltTxt;
        }
        // Timestamp and message are joined by one space, for example "2000-01-01 12:00:00 UTC
        // [ABC.0012.0003W] text".
        return new String(this.getTimestamp(df) + " " + this.format(m));
    }

    @Override
    public IData getAsData() {
        IData data = JournalLogData.create();
        IDataCursor cursor = data.getCursor();
        // The count is stored next to one repeated logParm entry per parameter, in array order, so
        // setFromData can size its array before it meets those entries.
        int iParms = this._parms != null ? this._parms.length : 0;
        cursor.insertAfter(TIME, this._time);
        cursor.insertAfter(BUNDLENAME, this._bundle);
        cursor.insertAfter(PRODID, this._productId);
        cursor.insertAfter(MAJOR, this._major);
        cursor.insertAfter(MINOR, this._minor);
        cursor.insertAfter(LEVEL, this._level);
        cursor.insertAfter(DFLTMSG, this._dfltTxt);
        cursor.insertAfter(PARMCOUNT, iParms);
        for (int i = 0; i < iParms; ++i) {
            cursor.insertAfter(PARM, this._parms[i]);
        }
        cursor.destroy();
        return data;
    }

    @Override
    public void setFromData(IData data) {
        // Reads logParmcnt first, then walks every key from the start. Keys that are absent keep
        // the current field values, and unknown keys are ignored. Values must have the types
        // written by getAsData (Long time, Integer codes and count, String texts), or the casts
        // throw ClassCastException.
        IDataCursor cursor = data.getCursor();
        int cnt = 0;
        int i = 0;
        if (cursor.first(PARMCOUNT)) {
            cnt = (Integer)cursor.getValue();
        }
        // Parameters always come back as Strings (numbers and dates as their text), in an array sized from logParmcnt. A missing or
        // zero count leaves them null, and every logParm key is then skipped.
        this._parms = cnt > 0 ? new String[cnt] : null;
        for (boolean rc = cursor.first(); rc; rc = cursor.next()) {
            String key = cursor.getKey();
            if (key.equals(TIME)) {
                this._time = (Long)cursor.getValue();
                continue;
            }
            if (key.equals(BUNDLENAME)) {
                this._bundle = (String)cursor.getValue();
                continue;
            }
            if (key.equals(PRODID)) {
                this._productId = (String)cursor.getValue();
                continue;
            }
            if (key.equals(MAJOR)) {
                this._major = (Integer)cursor.getValue();
                continue;
            }
            if (key.equals(MINOR)) {
                this._minor = (Integer)cursor.getValue();
                continue;
            }
            if (key.equals(LEVEL)) {
                this._level = (Integer)cursor.getValue();
                continue;
            }
            if (key.equals(DFLTMSG)) {
                this._dfltTxt = (String)cursor.getValue();
                continue;
            }
            if (!key.equals(PARM) || this._parms == null) continue;
            // Fills the array in the order the logParm entries appear, which is the order
            // getAsData inserted them.
            this._parms[i++] = String.valueOf(cursor.getValue());
        }
        cursor.destroy();
    }

    /**
     * Strings, Numbers and Dates are kept as they are, and null becomes the empty string. A
     * Throwable becomes its full stack trace at level 4 or above (suffix "D" or higher), and below
     * that it falls through to its toString. Every other object becomes its toString.
     */
    private Object[] cloneArray(Object[] a) {
        if (a == null) {
            return null;
        }
        int len = a.length;
        Object[] a1 = new Object[len];
        for (int i = 0; i < len; ++i) {
            Object o = a[i];
            if (o instanceof String || o instanceof Number || o instanceof Date) {
                a1[i] = o;
                continue;
            }
            if (o instanceof Throwable && this._level >= 4) {
                a1[i] = this.getStackTrace((Throwable)o);
                continue;
            }
            if (o == null) {
                a1[i] = "";
                continue;
            }
            a1[i] = o.toString();
        }
        return a1;
    }

    private String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Three outcomes are possible: the filled pattern, the raw pattern when MessageFormat rejects
     * it, or a not-found text built from the parameters. The message id prefix is added in the
     * first two only when a product id is set.
     */
    private String format(String msgformat) {
        int i;
        int iParms = this._parms == null ? 0 : this._parms.length;
        String s = null;
        if (msgformat != null) {
            try {
                // The MessageFormat constructor throws IllegalArgumentException on a malformed
                // pattern; the catch below then returns the pattern unfilled.
                MessageFormat mf = new MessageFormat(msgformat);
                if (this._productId == null) {
                    s = mf.format(this._parms);
                } else {
                    StringBuffer sb = new StringBuffer();
                    sb.append(this.getMessageId());
                    sb.append(' ');
                    sb.append(mf.format(this._parms));
                    s = sb.toString();
                }
            }
            catch (Exception e) {
                if (msgformat != null) {
                    if (this._productId == null) {
                        s = msgformat;
                    } else {
                        s = this.getMessageId() + " " + msgformat;
                    }
                }
            }
        }
        // Reached only when neither a bundle message nor default text exists. With two parameters
        // this builds "[ABC.0012.0003W]  Message not found in "b". 0={0} 1={1}". The id is added
        // even without a product id, showing "null" in its place.
        if (s == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(this.getMessageId());
            sb.append("  Message not found in \"");
            sb.append(this._bundle);
            sb.append("\".");
            for (i = 0; i < iParms; ++i) {
                sb.append(' ');
                sb.append(i);
                sb.append("={");
                sb.append(i);
                sb.append('}');
            }
            MessageFormat mf = new MessageFormat(sb.toString());
            s = mf.format(this._parms);
        }
        return s;
    }

    private String getBundleKey() {
        // Major 12 and minor 3 give "12.3" by major, or "3" by minor alone.
        if (this._lookupByMajor) {
            return new String(this._major + "." + this._minor);
        }
        return new String("" + this._minor);
    }

    private String getMessageId() {
        // Product "ABC", major 12, minor 3 and level 2 give "[ABC.0012.0003W]"; level 6 gives
        // "[ABC.0012.0003V2]".
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        sb.append(this._productId);
        sb.append('.');
        this.appendIntPadded(sb, this._major, 4);
        sb.append('.');
        this.appendIntPadded(sb, this._minor, 4);
        int lev = this._level;
        if (lev <= 4) {
            sb.append(LEVELSUFFIX[lev]);
        } else {
            sb.append(LEVELSUFFIX[5]);
            sb.append(lev - 4);
        }
        sb.append(']');
        return new String(sb);
    }

    /**
     * Pads with leading zeros up to the given width and never truncates: 12 with width 4 becomes
     * "0012", and 12345 stays "12345".
     */
    private void appendIntPadded(StringBuffer sb, Integer in, int width) {
        String s = in.toString();
        int pads = width - s.length();
        if (pads > 0) {
            while (pads-- > 0) {
                sb.append('0');
            }
        }
        sb.append(s);
    }

    /**
     * Uses the given DateFormat when there is one. A null format, or one that throws, falls back
     * to the "yyyy-MM-dd HH:mm:ss z" pattern in the system default zone.
     */
    public String getTimestamp(DateFormat df) {
        String ret = null;
        if (df != null) {
            try {
                ret = df.format(new Date(this._time));
            }
            catch (Exception e) {
                // empty catch block
            }
        }
        if (ret == null) {
            ZonedDateTime zonedDateTime = Instant.ofEpochMilli(this._time).atZone(ZoneId.systemDefault());
            ret = _defaultDf.format(zonedDateTime);
        }
        return ret;
    }

    public Long getTime() {
        return this._time;
    }
}
