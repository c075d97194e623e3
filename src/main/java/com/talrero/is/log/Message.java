package com.talrero.is.log;

/**
 * One catalogued message: its id and text (a MessageFormat pattern).
 */
public class Message {

	private final MessageID id;
	private final String text;

	public Message(MessageID id, String text) {
		this.id = id;
		this.text = text;
	}

	public MessageID getID() {
		return id;
	}

	public String getText() {
		return text;
	}
}
