package com.wm.lang.schema;

/**
 * How a validation runs; the default options report every error.
 */
public class ValidatorOptions {
}
