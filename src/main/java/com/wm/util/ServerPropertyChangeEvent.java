package com.wm.util;

/** Told of a change of a server setting whose key matches the pattern it was registered for. */
public interface ServerPropertyChangeEvent {

	void onAdd(String propName, String propValue);

	void onDelete(String propName, String propOldValue);

	void onChange(String propName, String propOldValue, String propNewValue);
}
