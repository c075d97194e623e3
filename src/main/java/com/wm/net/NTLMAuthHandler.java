package com.wm.net;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.wm.util.Base64;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

/**
 * The NTLM handshake over one kept-alive connection: a bare "NTLM" challenge is answered with the
 * negotiate message, the server's challenge message with the authenticate message. A bare
 * challenge after the authenticate message (the credentials refused) gets no answer. The messages
 * are made by jcifs.
 */
public class NTLMAuthHandler extends AuthenticationHandler {

	private static final String SCHEME = "NTLM";

	private boolean authenticateSent;

	protected String getScheme() {
		return SCHEME;
	}

	/** Without credentials there is nothing to answer with. */
	public String getHttpAuth(String challenge) throws NetException {
		return getHttpAuth(challenge, null);
	}

	public String getHttpAuth(String challenge, NTLMCredentials cred) throws NetException {
		if (cred == null || challenge == null) {
			return null;
		}
		String token = challenge.trim().substring(SCHEME.length()).trim();
		if (token.length() == 0) {
			if (authenticateSent) {
				return null;
			}
			Type1Message t1 = new Type1Message(Type1Message.getDefaultFlags(), cred.getDomain(), cred.getWorkstation());
			return SCHEME + " " + encode(t1.toByteArray());
		}
		try {
			Type2Message t2 = new Type2Message(Base64.decode(token.getBytes(StandardCharsets.US_ASCII)));
			Type3Message t3 = new Type3Message(t2, cred.getPassword(), cred.getDomain(), cred.getUsername(),
					cred.getWorkstation(), t2.getFlags());
			authenticateSent = true;
			return SCHEME + " " + encode(t3.toByteArray());
		} catch (IOException | IllegalArgumentException e) {
			// a challenge we cannot read is not answered
			return null;
		}
	}

	private static String encode(byte[] b) {
		return new String(Base64.encode(b, false), StandardCharsets.US_ASCII);
	}

	public boolean needKeepAlive() {
		return true;
	}
}
