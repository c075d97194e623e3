package com.wm.util.data;

import com.wm.util.Values;

/**
 * The in-memory IData: an ordered list of key/value entries.
 */
public class MemData extends Values {
}
