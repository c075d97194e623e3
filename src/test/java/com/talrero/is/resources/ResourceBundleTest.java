/*
 * Defines an ExceptionBundle from a MessageList and checks its raw lookup and its formatting
 * through LocalizedExceptionInfo.
 */
package com.talrero.is.resources;

import static org.junit.jupiter.api.Assertions.*;

import com.talrero.is.log.Message;
import com.talrero.is.log.MessageID;
import com.talrero.is.log.MessageList;
import com.wm.util.LocalizedExceptionInfo;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class ResourceBundleTest {

	public static class Msgs extends ExceptionBundle {
		@Override
		public MessageList getMessages() {
			// The message number 47 becomes the bundle key "47", and the full ID prints as
			// "[ISP.0028.0047]" with the number padded to four digits.
			return new MessageList().add(new Message(new MessageID("ISP", 28, 47), "Value {0} refused"));
		}
	}

	@Test
	void messageListBundles() {
		Msgs msgs = new Msgs();
		assertEquals("Value {0} refused", msgs.getString("47"));
		// The argument "x" fills {0}, and the ID is prefixed to the formatted text.
		assertEquals("[ISP.0028.0047] Value x refused",
				new LocalizedExceptionInfo(Msgs.class, "47", "", new Object[] {"x"}).format(Locale.ROOT));
	}
}
