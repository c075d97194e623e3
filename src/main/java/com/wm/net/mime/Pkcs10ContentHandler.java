/*
 * Lets JavaBeans Activation read and write application/pkcs10 content. Reading returns the data
 * source's raw input stream. Writing sends a certification request, byte array, input stream or
 * MIME body part to the output stream.
 */
package com.wm.net.mime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.io.Streams;

public class Pkcs10ContentHandler implements DataContentHandler {

	private static final ActivationDataFlavor FLAVOR = new ActivationDataFlavor(
			InputStream.class, "application/pkcs10",
			"PKCS#10 Certificate Request");
	private static final DataFlavor[] FLAVORS = { FLAVOR };

	@Override
	public Object getContent(DataSource ds) throws IOException {
		return ds.getInputStream();
	}

	@Override
	public Object getTransferData(DataFlavor df, DataSource ds)
			throws IOException {
		// Only the single application/pkcs10 flavor, whose representation class is InputStream, is
		// served; any other flavor yields null.
		if (FLAVOR.equals(df)) {
			return getContent(ds);
		}
		return null;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return FLAVORS;
	}

	@Override
	public void writeTo(Object obj, String mimeType, OutputStream os)
			throws IOException {
		// mimeType is not consulted; the object's type alone picks the path. A request is written
		// in its getEncoded form, and a MessagingException from a body part becomes an
		// IOException. An unsupported type raises an IOException whose message is the object's
		// string form.
		if (obj instanceof PKCS10CertificationRequest) {
			PKCS10CertificationRequest request = (PKCS10CertificationRequest) obj;
			byte[] encoded = request.getEncoded();
			os.write(encoded);
		} else if (obj instanceof byte[]) {
			os.write((byte[]) obj);
		} else if (obj instanceof InputStream) {
			Streams.pipeAll((InputStream) obj, os);
		} else if (obj instanceof MimeBodyPart) {
			try {
				((MimeBodyPart) obj).writeTo(os);
			} catch (MessagingException e) {
				throw new IOException(e.getMessage());
			}
		} else {
			throw new IOException(String.valueOf(obj));
		}
	}

}
