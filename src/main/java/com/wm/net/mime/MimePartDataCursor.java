package com.wm.net.mime;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

/**
 * The plain cursor over a {@link MimePartData}'s entries. A null current entry is home, before
 * the first; a failed move leaves the cursor where it was. Destroyed cursors go back to the
 * owner's cache.
 */
class MimePartDataCursor implements IDataCursor {

	private MimePartDataElement cur;
	private MimePartData owner;

	MimePartDataCursor(MimePartDataElement start, MimePartData owner) {
		init(start, owner);
	}

	void init(MimePartDataElement start, MimePartData owner) {
		this.cur = start;
		this.owner = owner;
	}

	private boolean moveTo(MimePartDataElement e) {
		if (e == null)
			return false;
		cur = e;
		return true;
	}

	private MimePartDataElement find(MimePartDataElement e, String key, boolean forward) {
		while (e != null && !e.key.equals(key))
			e = forward ? e.next : e.prev;
		return e;
	}

	public void setErrorMode(int mode) {
	}

	public DataException getLastError() {
		return null;
	}

	public boolean hasMoreErrors() {
		return false;
	}

	public void home() {
		cur = null;
	}

	public String getKey() {
		return cur == null ? null : cur.key;
	}

	public Object getValue() {
		return cur == null ? null : cur.value;
	}

	public void setKey(String key) {
		if (cur != null)
			cur.key = key;
	}

	public void setValue(Object value) {
		if (cur != null)
			cur.value = value;
	}

	/** Deletes the current entry and stands on the one after it, or at home after the last. */
	public boolean delete() {
		if (cur == null)
			return false;
		synchronized (owner) {
			cur.unlink();
			cur = cur.next;
		}
		return true;
	}

	/** Inserts before the current entry, or first from home, and stands on the new entry. */
	public void insertBefore(String key, Object value) {
		MimePartDataElement e = new MimePartDataElement(owner, key, value);
		synchronized (owner) {
			if (cur == null)
				e.insertAfter(null);
			else
				e.insertBefore(cur);
		}
		cur = e;
	}

	/** Inserts after the current entry, or last from home, and stands on the new entry. */
	public void insertAfter(String key, Object value) {
		MimePartDataElement e = new MimePartDataElement(owner, key, value);
		synchronized (owner) {
			if (cur == null)
				e.addToEnd();
			else
				e.insertAfter(cur);
		}
		cur = e;
	}

	public IData insertDataBefore(String key) {
		IData data = IDataFactory.create();
		insertBefore(key, data);
		return data;
	}

	public IData insertDataAfter(String key) {
		IData data = IDataFactory.create();
		insertAfter(key, data);
		return data;
	}

	public boolean next() {
		return moveTo(cur == null ? owner.first : cur.next);
	}

	public boolean next(String key) {
		return moveTo(find(cur == null ? owner.first : cur.next, key, true));
	}

	public boolean previous() {
		return moveTo(cur == null ? owner.last : cur.prev);
	}

	public boolean previous(String key) {
		return moveTo(find(cur == null ? owner.last : cur.prev, key, false));
	}

	public boolean first() {
		return moveTo(owner.first);
	}

	public boolean first(String key) {
		return moveTo(find(owner.first, key, true));
	}

	public boolean last() {
		return moveTo(owner.last);
	}

	public boolean last(String key) {
		return moveTo(find(owner.last, key, false));
	}

	public boolean hasMoreData() {
		return (cur == null ? owner.first : cur.next) != null;
	}

	public void destroy() {
		MimePartData o = owner;
		cur = null;
		owner = null;
		if (o != null && o.oldCursors != null)
			o.oldCursors.addElement(this);
	}

	public IDataCursor getCursorClone() {
		return new MimePartDataCursor(cur, owner);
	}
}
