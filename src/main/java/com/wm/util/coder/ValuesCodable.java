package com.wm.util.coder;

import com.wm.util.Values;

/** An object that a coder stores as a Values and restores from one. */
public interface ValuesCodable {

	Values getValues();

	void setValues(Values values);
}
