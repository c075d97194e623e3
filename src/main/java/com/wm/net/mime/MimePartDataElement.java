package com.wm.net.mime;

import java.io.Serializable;

/**
 * One key/value entry in the list of a {@link MimePartData}.
 */
class MimePartDataElement implements Serializable {

	static final long serialVersionUID = 1L;

	MimePartData owner;
	String key;
	Object value;
	MimePartDataElement prev;
	MimePartDataElement next;

	MimePartDataElement(MimePartData owner, String key, Object value) {
		this.owner = owner;
		this.key = key;
		this.value = value;
	}

	/** Appends this entry at the end of the owner's list. */
	void addToEnd() {
		insertAfter(owner.last);
	}

	/** Links this entry in after e; a null e puts it first. */
	void insertAfter(MimePartDataElement e) {
		prev = e;
		next = e == null ? owner.first : e.next;
		link();
	}

	/** Links this entry in before e. */
	void insertBefore(MimePartDataElement e) {
		next = e;
		prev = e.prev;
		link();
	}

	private void link() {
		if (prev == null)
			owner.first = this;
		else
			prev.next = this;
		if (next == null)
			owner.last = this;
		else
			next.prev = this;
		owner.size++;
	}

	/** Takes this entry out of the owner's list. */
	void unlink() {
		if (prev == null)
			owner.first = next;
		else
			prev.next = next;
		if (next == null)
			owner.last = prev;
		else
			next.prev = prev;
		owner.size--;
	}
}
