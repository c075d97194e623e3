package com.wm.data;

/** A cursor that finds entries by key; {@link #first(String)} is its lookup. */
public interface IDataHashCursor extends IDataCursor {
}
