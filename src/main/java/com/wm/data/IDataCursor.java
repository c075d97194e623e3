package com.wm.data;

/**
 * Moves over the entries of an IData. A new cursor stands before the first entry
 * ("home"); the insert methods leave the cursor on the entry they inserted.
 */
public interface IDataCursor {

	void setErrorMode(int mode);

	DataException getLastError();

	boolean hasMoreErrors();

	void home();

	String getKey();

	Object getValue();

	void setKey(String key);

	void setValue(Object value);

	boolean delete();

	void insertBefore(String key, Object value);

	void insertAfter(String key, Object value);

	IData insertDataBefore(String key);

	IData insertDataAfter(String key);

	boolean next();

	boolean next(String key);

	boolean previous();

	boolean previous(String key);

	boolean first();

	boolean first(String key);

	boolean last();

	boolean last(String key);

	boolean hasMoreData();

	void destroy();

	IDataCursor getCursorClone();
}
