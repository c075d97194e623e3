package com.talrero.is.lang;

/**
 * A function of one argument.
 */
@FunctionalInterface
public interface Closure<I, R> {

	R invoke(I in);
}
