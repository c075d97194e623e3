package com.wm.data;

/**
 * An ordered document of key/value entries. A key may occur more than once; the
 * cursors read and change the entries in their order.
 */
public interface IData {

	IDataCursor getCursor();

	IDataIndexCursor getIndexCursor();

	IDataTreeCursor getTreeCursor();

	IDataHashCursor getHashCursor();

	IDataSharedCursor getSharedCursor();
}
