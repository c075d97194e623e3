package com.wm.passman;

import com.wm.util.LocalizedMessage;

/**
 * A failure of a password store. The message is either a message handle
 * ({@code <component>.<major>.<minor>}) resolved in a bundle, or that of the wrapped cause.
 */
public class PasswordManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String bundleBaseName;

	public PasswordManagerException(String messageHandle, String bundleBaseName) {
		super(messageHandle);
		this.bundleBaseName = bundleBaseName;
	}

	public PasswordManagerException(Throwable cause) {
		super(cause);
		this.bundleBaseName = null;
	}

	/**
	 * The handle's text in the bundle (keyed "major.minor"), or the handle itself when the bundle
	 * has none.
	 */
	public String getMessage() {
		String handle = super.getMessage();
		if (bundleBaseName == null || handle == null) {
			return handle;
		}
		try {
			String text = new LocalizedMessage(bundleBaseName, handle.substring(handle.indexOf('.') + 1), null)
					.getLocalizedMessage();
			return text == null ? handle : text;
		} catch (RuntimeException e) {
			return handle;
		}
	}
}
