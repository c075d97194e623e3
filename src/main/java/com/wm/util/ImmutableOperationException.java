package com.wm.util;

/**
 * Exception class to throw when an attempted operation in an immutable class is invalid because
 * it requires write access to underlying data.
 */
public class ImmutableOperationException extends UnsupportedOperationException {
    /**
     * Extends UnsupportedOperationException, so callers catching that type also catch writes
     * refused by the immutable wrappers.
     */
    public ImmutableOperationException(String message) {
        super(message);
    }
}
