/*
 * Unchecked exception signalling that a regular-expression match exceeded its time limit.
 */
package com.wm.util.regex;

public class RegexTimeoutException extends RuntimeException {
    public RegexTimeoutException(String message) {
        super(message);
    }
}
