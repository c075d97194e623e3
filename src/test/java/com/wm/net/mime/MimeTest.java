/*
 * Tests, against a running server, how MIME content is read and written through the activation
 * command map and through MimePartData. The first test checks which handler class the default
 * command map returns for each MIME type, then writes a two-part message to bytes and parses it
 * back. The second test sets headers, content and the S/MIME flag on a MimePartData, then reads
 * them back through each of its four cursor kinds and through copy. Both tests run inside the one
 * server that start brings up before the class and stop shuts down after it.
 */
package com.wm.net.mime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IDataUtil;

class MimeTest {

	/**
	 * Shared by every test in the class; start assigns it before any test runs and stop shuts it
	 * down after the last one.
	 */
	static Server server;

	@BeforeAll
	static void start() throws Exception {
		server = TestServer.start(TestServer.root());
	}

	@AfterAll
	static void stop() {
		server.shutdown();
	}

	@Test
	void contentResolvedToTheNamedHandlers() throws Exception {
		CommandMap map = CommandMap.getDefaultCommandMap();
		// Plain text and multipart go to the server's own handler, and both PKCS#10 spellings go
		// to Pkcs10ContentHandler. The S/MIME types are checked by class name only, since those
		// handlers come from Bouncy Castle.
		assertTrue(map.createDataContentHandler("text/plain") instanceof DataContentHandler_WM);
		assertTrue(map.createDataContentHandler("multipart/mixed") instanceof DataContentHandler_WM);
		assertTrue(map.createDataContentHandler("application/pkcs10") instanceof Pkcs10ContentHandler);
		assertTrue(map.createDataContentHandler("application/x-pkcs10") instanceof Pkcs10ContentHandler);
		assertEquals("org.bouncycastle.mail.smime.handlers.pkcs7_mime",
				map.createDataContentHandler("application/pkcs7-mime").getClass().getName());
		assertEquals("org.bouncycastle.mail.smime.handlers.multipart_signed",
				map.createDataContentHandler("multipart/signed").getClass().getName());

		// a multipart message written and read back through the server's handler
		Session session = Session.getInstance(new Properties());
		MimeMessage msg = new MimeMessage(session);
		MimeMultipart mp = new MimeMultipart("mixed");
		MimeBodyPart text = new MimeBodyPart();
		// Non-ASCII text stored as UTF-8, so the string comparison after the round trip fails if
		// the charset is lost between writing and parsing.
		text.setText("gr\u00fc\u00dfe", "UTF-8");
		MimeBodyPart csr = new MimeBodyPart();
		// Three raw bytes under application/pkcs10; after parsing, the test expects an InputStream
		// that yields exactly those three bytes rather than text.
		csr.setContent(new byte[] {0x30, 0x00, 0x01}, "application/pkcs10");
		mp.addBodyPart(text);
		mp.addBodyPart(csr);
		msg.setContent(mp);
		// Lets JavaMail fill in the derived headers, such as the multipart boundary, before
		// writeTo serialises the message.
		msg.saveChanges();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		msg.writeTo(out);

		// Parsing from the written bytes makes getContent on each part go back through the handler
		// the command map picks for that part's type.
		MimeMessage back = new MimeMessage(session, new ByteArrayInputStream(out.toByteArray()));
		MimeMultipart parts = (MimeMultipart) back.getContent();
		assertEquals(2, parts.getCount());
		assertEquals("gr\u00fc\u00dfe", parts.getBodyPart(0).getContent());
		assertEquals(3, ((InputStream) parts.getBodyPart(1).getContent()).readAllBytes().length);
	}

	@Test
	void partHeadersContentAndSMimeWithEachCursor() throws Exception {
		MimePartData part = MimePartData.create();
		IData headers = IDataFactory.create();
		IDataCursor hc = headers.getCursor();
		hc.insertAfter("Content-Type", "text/plain; charset=\"UTF-16BE\"");
		hc.insertAfter("Content-Transfer-Encoding", "binary");
		part.setHeaders(headers);
		part.setContent("h\u00e9");
		part.setSMime(true);
		// Toggled true, false, true; isSMime must report the last value set.
		part.setSMime(false);
		part.setSMime(true);

		assertTrue(part.isSMime());
		assertEquals("binary", IDataUtil.getString(part.getHeaders().getCursor(), "Content-Transfer-Encoding"));
		// The headers read back are a different IData object from the one passed to setHeaders,
		// though they hold the same entries.
		assertNotSame(headers, part.getHeaders());
		// the content is encoded in the charset of the headers, and can be read more than once
		assertEquals("h\u00e9", new String(((InputStream) part.getContent()).readAllBytes(), "UTF-16BE"));
		// A second getContent must return a new stream starting from the beginning, so the two
		// characters encode again to 4 bytes.
		assertEquals(4, ((InputStream) part.getContent()).readAllBytes().length);

		// one entry a key, in the order set
		IDataCursor c = part.getCursor();
		StringBuilder keys = new StringBuilder();
		while (c.next())
			keys.append(c.getKey()).append(' ');
		// The loop appends a space after every key, which gives the trailing space; the order is
		// the order the setters were called.
		assertEquals("headers content smime ", keys.toString());
		assertTrue(c.previous("headers"));
		assertTrue(c.delete());
		// Deleting the current entry leaves the cursor on the entry that followed it.
		assertEquals("content", c.getKey());
		// Puts headers back in front of content, so the later cursors again see the three entries
		// in their original order.
		c.insertBefore("headers", headers);
		c.destroy();

		IDataIndexCursor ic = part.getIndexCursor();
		assertEquals(3, ic.count());
		assertTrue(ic.seek(2));
		// Index 2 is the S/MIME flag, which the cursor exposes as the string "true" rather than a
		// Boolean.
		assertEquals("true", ic.getValue());
		ic.destroy();

		IDataHashCursor hash = part.getHashCursor();
		assertTrue(hash.first("content"));
		assertFalse(hash.first("missing"));
		hash.destroy();

		IDataTreeCursor tree = part.getTreeCursor();
		assertTrue(tree.first());
		assertEquals("headers", tree.getKey());
		// The tree cursor descends into the nested headers IData, whose first key is the first
		// header inserted.
		assertTrue(tree.down());
		assertTrue(tree.first());
		assertEquals("Content-Type", tree.getKey());
		assertTrue(tree.up());
		tree.destroy();

		MimePartData copy = part.copy();
		assertTrue(copy.isSMime());
		// The copy shares the same headers object as the part it was copied from, while keeping
		// the S/MIME flag.
		assertSame(part.getHeaders(), copy.getHeaders());

		// an unknown charset falls back to the network encoding
		MimePartData other = MimePartData.create();
		// The key is lower case and the charset cannot be resolved. Because "abc" encodes the same
		// in US-ASCII and in most charsets, this assertion only shows that an unknown charset
		// produces bytes instead of throwing.
		other.setHeaders(IDataFactory.create(new Object[][] {{"content-type", "text/plain; charset=no-such"}}));
		other.setContent("abc");
		assertEquals("abc", new String(((InputStream) other.getContent()).readAllBytes(), "US-ASCII"));
	}
}
