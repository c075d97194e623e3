package com.wm.data;

/** A cursor that also moves to an entry by its position. */
public interface IDataIndexCursor extends IDataCursor {

	boolean seek(int index);

	int count();
}
