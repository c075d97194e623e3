package com.wm.data;

/** A cursor that several threads may use on one document; each call is atomic. */
public interface IDataSharedCursor extends IDataCursor {
}
