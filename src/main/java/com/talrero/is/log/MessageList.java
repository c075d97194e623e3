package com.talrero.is.log;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered catalogue of messages, rendered as resource bundle contents.
 */
public class MessageList {

	private final List<Message> messages = new ArrayList<Message>();

	public MessageList add(Message msg) {
		messages.add(msg);
		return this;
	}

	public List getMessages() {
		return messages;
	}

	/**
	 * Exception form: keyed by the minor code, e.g. "47".
	 */
	public Object[][] toExceptionContents() {
		Object[][] contents = new Object[messages.size()][];
		for (int i = 0; i < contents.length; i++) {
			Message msg = messages.get(i);
			contents[i] = new Object[] {String.valueOf(msg.getID().getMinor()), msg.getText()};
		}
		return contents;
	}

	/**
	 * Message form: keyed by "major.minor", e.g. "28.47", as the journal looks messages up.
	 */
	public Object[][] toMessageContents() {
		Object[][] contents = new Object[messages.size()][];
		for (int i = 0; i < contents.length; i++) {
			Message msg = messages.get(i);
			contents[i] = new Object[] {msg.getID().getMajor() + "." + msg.getID().getMinor(), msg.getText()};
		}
		return contents;
	}
}
