package com.wm.data;

/** An object that converts itself to and from an IData. */
public interface IDataPortable {

	IData getAsData();

	void setFromData(IData data);
}
