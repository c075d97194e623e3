package com.wm.lang.schema;

import java.util.ArrayList;
import java.util.List;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.LocalizedMessage;

/**
 * The errors one validation collects. Each is an IData with <code>pathName</code>
 * (location/name), <code>errorCode</code> and <code>errorMessage</code>; the first one sets
 * {@link #valid} false. {@link #maximumErrors} (when not negative) caps the errors a result reports.
 */
public class ValidationWorkspace {

	public boolean valid = true;
	public int maximumErrors = -1;

	private final List<IData> errors = new ArrayList<IData>();

	public void addError(String location, String name, String code, LocalizedMessage message) {
		addError(location, name, code, message == null ? null : message.getLocalizedMessage());
	}

	public void addError(String location, String name, String code, String message) {
		valid = false;
		IData error = IDataFactory.create();
		IDataCursor c = error.getCursor();
		c.insertAfter("pathName", (location == null ? "" : location) + "/" + (name == null ? "" : name));
		c.insertAfter("errorCode", code);
		c.insertAfter("errorMessage", message);
		c.destroy();
		errors.add(error);
	}

	public IData[] getErrors() {
		return errors.toArray(new IData[0]);
	}
}
