package com.talrero.sc.security.passman;

/**
 * Stand-in for the shared-component library's password-manager failure. It is unchecked: the
 * callers use the manager in methods that declare no such exception.
 */
public class PasswordManagerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PasswordManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
