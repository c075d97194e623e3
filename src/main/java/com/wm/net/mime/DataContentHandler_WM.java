package com.wm.net.mime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

import com.wm.util.EncUtil;

/**
 * The server's content handler for text, application, multipart, message and media types.
 * Reading gives a multipart as a MimeMultipart, text as a String in the part's charset (the
 * network encoding by default) and anything else as the raw stream. Writing takes a Multipart,
 * a Part, a String, a byte array or a stream.
 */
public class DataContentHandler_WM implements DataContentHandler {

	private static final DataFlavor[] FLAVORS = {
			new ActivationDataFlavor(InputStream.class, "application/octet-stream", "Stream") };

	public DataFlavor[] getTransferDataFlavors() {
		return FLAVORS;
	}

	public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
		return getContent(ds);
	}

	public Object getContent(DataSource ds) throws IOException {
		String type = ds.getContentType();
		String lower = type == null ? "" : type.toLowerCase();
		try {
			if (lower.startsWith("multipart/"))
				return new MimeMultipart(ds);
			if (lower.startsWith("text/")) {
				try (InputStream in = ds.getInputStream()) {
					return new String(in.readAllBytes(), charset(type));
				}
			}
		} catch (MessagingException e) {
			throw new IOException(e.getMessage(), e);
		}
		return ds.getInputStream();
	}

	public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
		try {
			if (obj instanceof Multipart) {
				((Multipart) obj).writeTo(os);
			} else if (obj instanceof Part) {
				((Part) obj).writeTo(os);
			} else if (obj instanceof String) {
				os.write(((String) obj).getBytes(charset(mimeType)));
			} else if (obj instanceof byte[]) {
				os.write((byte[]) obj);
			} else if (obj instanceof InputStream) {
				((InputStream) obj).transferTo(os);
			} else {
				throw new IOException("no content handler for " + (obj == null ? null : obj.getClass().getName()) + " as " + mimeType);
			}
		} catch (MessagingException e) {
			throw new IOException(e.getMessage(), e);
		}
		os.flush();
	}

	/** The Java name of the charset parameter of a content type, or the network encoding. */
	private static String charset(String type) {
		String cs = null;
		try {
			if (type != null)
				cs = new ContentType(type).getParameter("charset");
		} catch (ParseException e) {
		}
		return cs == null ? EncUtil.getNetEncoding() : MimeUtility.javaCharset(cs);
	}
}
