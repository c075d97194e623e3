package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.xml.WMDocumentException;

/**
 * Checks data against a record. {@link #validate()} returns <code>isValid</code> (a Boolean)
 * and <code>errors</code>, an IData[] whose entries hold <code>pathName</code>,
 * <code>errorCode</code> and <code>errorMessage</code>. {@link #create} gives the validator of
 * plain document types; others, such as the OpenAPI one, are made by their callers.
 */
public abstract class Validator {

	protected ValidationWorkspace _workspace;
	protected Namespace _ns;

	/** The namespace that record references are resolved in. */
	public void setNamespace(Namespace ns) {
		_ns = ns;
	}

	public abstract IData validate() throws WMDocumentException;

	public static ValidatorOptions getDefaultOptions() {
		return new ValidatorOptions();
	}

	/** A validator of the data against the record's fields: presence, nulls, types and dimensions. */
	public static Validator create(IData data, NSRecord record, ValidatorOptions options) {
		return new RecordValidator(data, record);
	}

	/**
	 * The result of a validation: isValid and the errors, at most maximumErrors of them where that
	 * is not negative. Entries of extra, an IData where it is not null, are added.
	 */
	protected IData createResult(boolean valid, IData[] errors, int maximumErrors, Object extra) {
		if (errors == null) {
			errors = new IData[0];
		}
		if (maximumErrors >= 0 && errors.length > maximumErrors) {
			IData[] first = new IData[maximumErrors];
			System.arraycopy(errors, 0, first, 0, maximumErrors);
			errors = first;
		}
		IData result = IDataFactory.create();
		IDataCursor c = result.getCursor();
		c.insertAfter("isValid", Boolean.valueOf(valid));
		c.insertAfter("errors", errors);
		c.destroy();
		if (extra instanceof IData) {
			com.wm.data.IDataUtil.append((IData) extra, result);
		}
		return result;
	}

	/**
	 * The class a value is checked as: for an array of objects the class of its elements (a list of
	 * byte arrays gives byte[]), else the value's own class; null for null.
	 */
	protected Class getObjectClass(Object value) {
		if (value == null) {
			return null;
		}
		Class c = value.getClass();
		while (c.isArray() && !c.getComponentType().isPrimitive()) {
			c = c.getComponentType();
		}
		return c;
	}
}
