/*
 * Carries an optional LocalizedExceptionInfo and an optional IData of error details alongside a
 * standard exception. Each message accessor formats through the info when it is present and
 * otherwise falls back to the plain Throwable message. getLocalizedMessage turns a null result
 * into an empty string, while getMessage, getMsgId and getMsgOnly may return null. Constructors
 * either build the info from bundle arguments or, when wrapping a LocalizedException cause, reuse
 * that cause's info object.
 */
package com.wm.util;

import com.wm.data.IData;

import java.util.Locale;

/**
 * Exception whose message can be described by a LocalizedExceptionInfo and
 * formatted for a given locale.
 */
public class LocalizedException extends Exception implements SpecifiedLocale  {

	public IData getErrorDetails() {
		return details;
	}

	public void setErrorDetails(IData details) {
		this.details = details;
	}

	/**
	 * Returns the localized error message in the default locale
	 * 
	 * @return String of the localized error message if available else
	 *         empty string
	 */
	public String getLocalizedMessage() {
		String ret;
		if (info == null) {
			ret = super.getLocalizedMessage();
		} else {
			ret = info.format();
		}
		// The info's format can return null, for example when its B2B path catches an exception,
		// and super's message is null when none was given; both become an empty string here.
		return ret == null ? "" : ret;
	}

	/**
	 * Kept only as an alias for getCause, so it returns whatever cause the Throwable constructor
	 * received.
	 */
	@Deprecated
	public Throwable getWrappedException() {
		return getCause();
	}
	
	/**
	 * Returns the localized error message for the passed in locale
	 * 
	 * @return String of the localized error message if available else
	 *         empty string
	 */
	public String getLocalizedMessage(Locale locale) {
		String ret;
		if (info == null) {
			ret = super.getLocalizedMessage();
		} else {
			// A null locale falls back to info.format(), which formats for the JVM default locale.
			ret = locale != null ? info.format(locale) : info.format();
		}
		return ret == null ? "" : ret;
	}

	/**
	 * Returns the message formatted for LocalizedMessage.NULL_LOCALE, or the
	 * plain exception message if there is no localized info.
	 */
	public String getMessage() {
		// Unlike getLocalizedMessage, this can return null and formats for
		// LocalizedMessage.NULL_LOCALE rather than the default locale.
		if (info == null)
			return super.getMessage();
		else
			return info.format(LocalizedMessage.NULL_LOCALE);
	}

    public String getMsgId() {
    	// Yields only the bracketless message identifier, or null when there is no info.
    	return info == null ? null : info.formatMsgId(LocalizedMessage.NULL_LOCALE);
    }
    
    public String getMsgOnly() {
        return getMsgOnly(LocalizedMessage.NULL_LOCALE);
    }

    public String getMsgOnly(Locale locale) {
        // Returns null rather than an empty string when no info is present, so callers must check.
        if ( null == info )
            return null;
        
        if (locale == null)
        	locale = java.util.Locale.getDefault();

        return info.formatMsgOnly(locale);
    }
    
	public final LocalizedExceptionInfo getInfo() {
		return info;
	}
	
	public LocalizedException() {
		super();
	}

	public LocalizedException(LocalizedExceptionInfo aInfo) {
		info = aInfo;
	}

	public LocalizedException(String message) {
		super(message);
	}

	public LocalizedException(Throwable cause) {
		super(cause);
		// Reusing the cause's info makes this exception format the same localized text as the
		// wrapped one; a cause of any other type leaves info null, so messages come from
		// Throwable, which builds them from the cause's toString.
		if( cause instanceof LocalizedException ) {
			info = ((LocalizedException)cause).getInfo();
		}
	}

	public LocalizedException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader) {
		info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader);
	}

	public LocalizedException(String bundleBaseName, String bundleKey, String substitution, ClassLoader theBundleClassLoader) {
		info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, theBundleClassLoader);
	}

	public LocalizedException(String bundleBaseName, String bundleKey, Object[] substitutions, ClassLoader theBundleClassLoader) {
		info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
	}

	/**
	 * The cause goes to Throwable while the message comes only from the bundle key and
	 * substitutions.
	 */
	public LocalizedException(String bundleBaseName, String bundleKey, Throwable cause, Object[] substitutions, ClassLoader theBundleClassLoader) {
		super(cause);
		info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
	}

	@Deprecated
	public LocalizedException(Class bundleClass, String bundleKey, String sourceID) {
		info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
	}

	@Deprecated
	public LocalizedException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);
	}

	@Deprecated
	public LocalizedException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions) {
		info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
	}

	@Deprecated
	public LocalizedException(Class bundleClass, String bundleKey, String sourceID, Throwable cause, Object[] substitutions) {
		super(cause);
		info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
	}
	
	public LocalizedException(String statusCode, Class bundleClass, String bundleKey, String sourceId, Throwable cause, Object[] substitutions) {
		super(cause);
		info = new LocalizedExceptionInfo(statusCode, bundleClass, bundleKey, sourceId, substitutions);
	}
	
	public LocalizedException(String statusCode, Class bundleClass, String bundleKey, String sourceId, String substitution) {
		info = new LocalizedExceptionInfo(statusCode, bundleClass, bundleKey, sourceId, substitution);
	}

	public LocalizedException(String statusCode, Class bundleClass, String bundleKey, String sourceID, Object[] substitutions) {
		info = new LocalizedExceptionInfo(statusCode, bundleClass, bundleKey, sourceID, substitutions);
	}



	/**
	 * Throws any Throwable, checked ones included, without a throws clause: T is inferred as an
	 * unchecked type at the call site and the cast is erased. The RuntimeException return type
	 * only lets callers write throw rethrow(e); the method never returns normally.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T)throwable;
	}
	

	/**
	 * Null after the no-argument, plain-message and non-localized-cause constructors; every
	 * message method tests it first.
	 */
	LocalizedExceptionInfo info;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * No constructor assigns this; only setErrorDetails does, so it is null until then.
	 */
	IData details ;
}
