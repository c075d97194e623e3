/*
 * Describes a localized message as a resource bundle name or class, a key and optional
 * substitution values, and formats it on demand for a locale. Each format call loads the bundle,
 * looks up the key and fills in substitutions with MessageFormat. For a B2BListResourceBundle it
 * also combines the product group, component, facility and numeric key into a message identifier.
 * The watt.server.response.displayISErrorCode property decides whether format(Locale) includes
 * that identifier.
 */
package com.wm.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class LocalizedExceptionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Arguments are product group, component, facility, numeric key and message text; the 0000
	 * pattern pads numbers to four digits, so facility 12 and key 5 render as .0012.0005.
	 */
	private final String format = "[{0}{1}.{2,number,0000}.{3,number,0000}] {4}";
	private final String msgIdFormat = "{0}{1}.{2,number,0000}.{3,number,0000}";
	/**
	 * Uses only argument 4, so ONLY_MSG yields the substituted text without the identifier.
	 */
	private final String msgOnlyFormat = "{4}";

	/*
	 *  type of message to return
	 */
	private static final int ENTIRE_MSG = 1;
	private static final int ONLY_MSGID = 2;
	private static final int ONLY_MSG   = 3;

	public LocalizedExceptionInfo(String aBundleBaseName, String aBundleKey, Object[] someSubstitutions, ClassLoader aClassLoader) {
		super();
		// Rejects a null base name or key with IllegalArgumentException; the class-based
		// constructors skip this check.
		assertNotNull(aBundleBaseName, aBundleKey);
		this.setBundleBaseName(aBundleBaseName);
		this.setBundleKey(aBundleKey);
		this.setSubstitutions(someSubstitutions);
		this.setResourceClassLoader(aClassLoader);
	}

	public LocalizedExceptionInfo(String aBundleBaseName, String aBundleKey, ClassLoader aClassLoader) {
		super();
		assertNotNull(aBundleBaseName, aBundleKey);
		this.setBundleBaseName(aBundleBaseName);
		this.setBundleKey(aBundleKey);
		this.setSubstitutions(null);
		this.setResourceClassLoader(aClassLoader);
	}

	public LocalizedExceptionInfo(String aBundleBaseName, String aBundleKey, String aSubstitution, ClassLoader aClassLoader) {
		super();
		assertNotNull(aBundleBaseName, aBundleKey);
		this.setBundleBaseName(aBundleBaseName);
		this.setBundleKey(aBundleKey);
		if (aSubstitution == null) {
			// A null single substitution becomes an empty string so the array still has one
			// element and MessageFormat replaces {0} with nothing.
			aSubstitution = "";
		}
		this.setSubstitutions(new Object[] {aSubstitution});
		this.setResourceClassLoader(aClassLoader);
	}
	
	public String format() {
		return this.format(Locale.getDefault());
	}

	public String formatMsgOnly() {
		return this.formatMsgOnly(Locale.getDefault());
	}

	public String formatMsgId() {
		return this.formatMsgId(Locale.getDefault());
	}

	public String format(final java.util.Locale locale) {
		// Only a property value of exactly "true" selects ENTIRE_MSG; any other value gives
		// ONLY_MSG, which drops the identifier.
		if ("true".equals(Config.getProperty(
				Boolean.toString(true), 
				"watt.server.response.displayISErrorCode"))) {
			return this.format(locale, ENTIRE_MSG);
		}
		return this.format(locale, ONLY_MSG); 
	}

	public String formatMsgOnly(final java.util.Locale locale) {
		return this.format(locale, ONLY_MSG);		
	}
	
	public String formatMsgId(final java.util.Locale locale) {
		return this.format(locale, ONLY_MSGID);
	}

	public String format(java.util.Locale aLocale, int aMessageType) {
		String msg = null;
		ResourceBundle resourceBundle = this.getResourceBundle(aLocale);
		// Only B2B bundles supply identifier parts; on the other path aMessageType is ignored and
		// the keyed string is returned with substitutions applied.
		if (resourceBundle instanceof B2BListResourceBundle) {
			try {
				B2BListResourceBundle b2bListRB = (B2BListResourceBundle)resourceBundle;
				Object o = b2bListRB.getObject(this.getBundleKey());
				if (o instanceof String) {
					msg = (String)o;
				} else if (o instanceof Object[]) {
					Object[] ar = (Object[])o;
					if (ar[2] instanceof String) {
						msg = (String)ar[2];
					}
				}
				if (substitutions != null) {
					msg = MessageFormat.format(msg, substitutions);
				}
				// Integer.valueOf needs a numeric bundle key; a non-numeric key throws
				// NumberFormatException, which the catch logs, and msg keeps whatever text it
				// already held.
				Object[] ar = new Object[] {
					b2bListRB.getProdGroup(),
					b2bListRB.getProdComponent(),
					b2bListRB.getFacility(),
					Integer.valueOf(this.getBundleKey()),
					msg
					};
				// Unrecognised message types fall through to the full bracketed format.
				switch (aMessageType) {
				case ONLY_MSGID :
					msg = MessageFormat.format(this.getMsgIdFormat(), ar);
					break;
				case ONLY_MSG :
					msg = MessageFormat.format(this.getMsgOnlyFormat(), ar);
					break;
				case ENTIRE_MSG :
				default : 
					msg = MessageFormat.format(this.getFormat(), ar);
					break;
				}
			} catch (Exception e) {
				// Log Exception
				JournalLogger.log(9998, 77, e);
			}
		} else {
			// ResourceBundle.getString throws MissingResourceException for an absent key, and
			// nothing here catches it.
			msg = resourceBundle.getString(this.getBundleKey());
			if (substitutions != null) {
				msg = MessageFormat.format(msg, substitutions);
			}
		}
		return msg;
	}

	public Object[] getSubstitutions() {
		return substitutions;
	}

	private String getBundleBaseName() {
		// A bundle class takes precedence over the base name; with neither set, formatting fails
		// with IllegalStateException.
		if ((bundleBaseName == null) && (this.getBundleClass() == null)) {
			throw new IllegalStateException();
		}
        if (this.getBundleClass() != null) {
            return this.getBundleClass().getName();
        } 
        return bundleBaseName;
	}

	private ResourceBundle getResourceBundle(java.util.Locale aLocale) {
		ClassLoader bndlClassLoader = null;
        if (this.getBundleClass() != null) {
        	// The loader comes from the bundle class if set, otherwise the supplied loader,
        	// otherwise this class's own loader.
        	bndlClassLoader = this.getBundleClass().getClassLoader();
        } else {
        	bndlClassLoader = 
        		this.getResourceClassLoader() != null ? this.getResourceClassLoader() : this.getClass().getClassLoader();
        }
		return ResourceBundle.getBundle(this.getBundleBaseName(), aLocale, bndlClassLoader);
	}

    private void assertNotNull(String aBundleBaseName, String aBundleKey) {
		if ((aBundleBaseName == null) || (aBundleKey == null)) {
			throw new IllegalArgumentException();
		}
	}

	private String getFormat() {
		return format;
	}
	
	private String getMsgIdFormat() { 
		return msgIdFormat; 
	}
	
	private String getMsgOnlyFormat() {
		return msgOnlyFormat;
	}

	public String getBundleKey() {
		return bundleKey;
	}

	private Class getBundleClass() {
		return bundleClass;
	}
	
	private ClassLoader getResourceClassLoader() {
		return resourceClassLoader;
	}

	private void setBundleBaseName(String bundleBaseName) {
		this.bundleBaseName = bundleBaseName;
	}

	private void setBundleKey(String bundleKey) {
		this.bundleKey = bundleKey;
	}

	private void setSubstitutions(Object[] substitutions) {
		this.substitutions = substitutions;
	}

	private void setBundleClass(Class bundleClass) {
		this.bundleClass = bundleClass;
	}

	private void setResourceClassLoader(ClassLoader resourceClassLoader) {
		this.resourceClassLoader = resourceClassLoader;
	}
	
	@Deprecated
	public LocalizedExceptionInfo(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions) {
		this.setBundleClass(bundleClass);
		this.setBundleKey(bundleKey);
		this.setSubstitutions(substitutions);
	}

	@Deprecated
	public LocalizedExceptionInfo(Class bundleClass, String bundleKey, String sourceID) {
		this.setBundleClass(bundleClass);
		this.setBundleKey(bundleKey);
		this.setSubstitutions(null);
	}

	@Deprecated
	public LocalizedExceptionInfo(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		this.setBundleClass(bundleClass);
		this.setBundleKey(bundleKey);
		if (substitution == null) {
			substitution = "";
		}
		this.setSubstitutions(new Object[] {substitution});
	}
	
	public LocalizedExceptionInfo(String statusCode, Class bundleClass, String bundleKey, String sourceId, String substitution) {
		this.setBundleClass(bundleClass);
		this.setBundleKey(bundleKey);
		this.statusCode = statusCode;
		if (substitution == null) {
			substitution = "";
		}
		this.setSubstitutions(new Object[] {substitution});		
	}

	public LocalizedExceptionInfo(String statusCode, Class bundleClass, String bundleKey, String sourceId,
			Object[] substitutions) {
		this.setBundleClass(bundleClass);
		this.setBundleKey(bundleKey);
		this.statusCode = statusCode;
		this.setSubstitutions(substitutions);
	}

	private String bundleBaseName;
	private String bundleKey;
	private Object[] substitutions;	
	private Class bundleClass;
	/**
	 * ClassLoader is not serializable, so this field is transient and reads back null after
	 * deserialization, making getResourceBundle fall back to this class's loader when no bundle
	 * class is set.
	 */
	private transient ClassLoader resourceClassLoader;
	private String statusCode;
}
