/*
 * Wraps one current cursor and a stack of parent cursors: down pushes the current cursor and moves
 * to a new cursor over the nested document, and up destroys that cursor and pops back. Every other
 * cursor call goes to whichever cursor is current. Each method is synchronized on the adapter,
 * which makes each call of the shared form atomic.
 */
package com.wm.data;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Gives index, hash, tree and shared access over any plain cursor, by moving
 * that cursor. Made through {@link IndexCursor}, {@link HashCursor},
 * {@link TreeCursor} and {@link DataSharedCursorEmulator}.
 */
class CursorAdapter implements IDataIndexCursor, IDataHashCursor, IDataTreeCursor, IDataSharedCursor {

	/**
	 * Not final, because down and up swap it.
	 */
	private IDataCursor cursor;
	/**
	 * Cursors of the enclosing documents, innermost on top, each still on the entry that was
	 * stepped into.
	 */
	private final Deque<IDataCursor> parents = new ArrayDeque<IDataCursor>();

	CursorAdapter(IDataCursor cursor) {
		this.cursor = cursor;
	}

	/**
	 * Walks from the first entry: seek(2) on three entries runs first, next, next and lands on the
	 * third; with only two entries the second next fails and false is returned. Cost grows with
	 * index.
	 */
	public synchronized boolean seek(int index) {
		if (index < 0 || !cursor.first()) {
			return false;
		}
		for (int i = 0; i < index; i++) {
			if (!cursor.next()) {
				return false;
			}
		}
		return true;
	}

	public synchronized int count() {
		// Counts on a clone, so the caller's position stays put; an empty document gives 0.
		IDataCursor c = cursor.getCursorClone();
		int n = 0;
		for (boolean more = c.first(); more; more = c.next()) {
			n++;
		}
		c.destroy();
		return n;
	}

	public synchronized boolean down() {
		Object value = cursor.getValue();
		// Null or non-document values push nothing.
		if (!(value instanceof IData)) {
			return false;
		}
		parents.push(cursor);
		cursor = ((IData) value).getCursor();
		return true;
	}

	public synchronized boolean up() {
		if (parents.isEmpty()) {
			return false;
		}
		// The child cursor was made by down, so it is destroyed here; at the top level nothing
		// changes.
		cursor.destroy();
		cursor = parents.pop();
		return true;
	}

	public synchronized void setErrorMode(int mode) { cursor.setErrorMode(mode); }
	public synchronized DataException getLastError() { return cursor.getLastError(); }
	public synchronized boolean hasMoreErrors() { return cursor.hasMoreErrors(); }
	public synchronized void home() { cursor.home(); }
	public synchronized String getKey() { return cursor.getKey(); }
	public synchronized Object getValue() { return cursor.getValue(); }
	public synchronized void setKey(String key) { cursor.setKey(key); }
	public synchronized void setValue(Object value) { cursor.setValue(value); }
	public synchronized boolean delete() { return cursor.delete(); }
	public synchronized void insertBefore(String key, Object value) { cursor.insertBefore(key, value); }
	public synchronized void insertAfter(String key, Object value) { cursor.insertAfter(key, value); }
	public synchronized IData insertDataBefore(String key) { return cursor.insertDataBefore(key); }
	public synchronized IData insertDataAfter(String key) { return cursor.insertDataAfter(key); }
	public synchronized boolean next() { return cursor.next(); }
	public synchronized boolean next(String key) { return cursor.next(key); }
	public synchronized boolean previous() { return cursor.previous(); }
	public synchronized boolean previous(String key) { return cursor.previous(key); }
	public synchronized boolean first() { return cursor.first(); }
	public synchronized boolean first(String key) { return cursor.first(key); }
	public synchronized boolean last() { return cursor.last(); }
	public synchronized boolean last(String key) { return cursor.last(key); }
	public synchronized boolean hasMoreData() { return cursor.hasMoreData(); }

	public synchronized void destroy() {
		// Unwinds every level, so each nested cursor is destroyed before the outermost one.
		while (up()) {
			// close the documents stepped into
		}
		cursor.destroy();
	}

	public synchronized IDataCursor getCursorClone() {
		// The clone has an empty parent stack, so its up returns false even when this adapter is
		// nested.
		return new CursorAdapter(cursor.getCursorClone());
	}
}
