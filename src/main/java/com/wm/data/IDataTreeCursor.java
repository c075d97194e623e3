package com.wm.data;

/** A cursor that steps into the document held by the current entry and back out. */
public interface IDataTreeCursor extends IDataCursor {

	boolean down();

	boolean up();
}
