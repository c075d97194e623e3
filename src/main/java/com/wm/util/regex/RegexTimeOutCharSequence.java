/*
 * Wraps a character sequence so that a regular-expression match reading it stops with a
 * RegexTimeoutException once a deadline passes. The deadline is fixed when the wrapper is built,
 * and only charAt checks it; length, subSequence and toString run no timing check.
 */
package com.wm.util.regex;

import com.wm.util.JournalLogger;

import java.util.concurrent.TimeUnit;

public class RegexTimeOutCharSequence implements CharSequence {
    private final CharSequence input;
    private final long timeoutMillis;
    private final long timeoutTime; // Absolute time deadline
    private final String regularExpression;
    private int callCounter = 0;
    private static final int CHECK_INTERVAL = 10; // Check every 10 calls to limit System.nanoTime() calls

    public RegexTimeOutCharSequence(CharSequence input, long timeoutMillis, String regularExpression) {
        this.input = input;
        this.timeoutMillis = timeoutMillis;
        this.regularExpression = regularExpression;
        // The deadline is in System.nanoTime units; for timeoutMillis 500 it is the current
        // nanoTime plus 500,000,000.
        this.timeoutTime = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
    }

    @Override
    public char charAt(int index) {
        callCounter++;
        // With CHECK_INTERVAL 10, only the 10th, 20th, 30th and later calls read the clock, so up
        // to nine reads can pass the deadline before the exception.
        if (callCounter % CHECK_INTERVAL == 0 && System.nanoTime() > timeoutTime) {
            JournalLogger.logError(9999, 0,"Timeout occurred after " + timeoutMillis + "ms while processing regular expression '" + regularExpression + "' on input '" + input.toString()+"'!");
            throw new RegexTimeoutException(
                    "Timeout occurred after " + timeoutMillis + "ms while processing regular expression '" + regularExpression + "' on input '" + input.toString()+"'!");
        }
        return input.charAt(index);
    }

    @Override
    public int length() {
        return input.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // The new wrapper gets its own counter and a deadline measured from this call.
        return new RegexTimeOutCharSequence(input.subSequence(start, end), timeoutMillis, regularExpression);
    }

    @Override
    public String toString() {
        return input.toString();
    }
}
