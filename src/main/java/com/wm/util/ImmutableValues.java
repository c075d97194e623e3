package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.sort.Sortable;

import java.util.Enumeration;

public class ImmutableValues extends Values {

	/**
	 * This creates an immutable object of type Values from the Values object that was passed in.
	 * @param values a Values object that is to be made immutable
	 * @return Values an immutable Values object which has the same keys and values as the Values object that was
	 *	passed in.  If the value of the watt property is true or if the property is not found, this will return
	 * an object of type ImmutableValues.  Otherwise, this will return the object that was passed in to this method,
	 * or a new empty Values if that object was null.
	 */
	public static Values createImmutable(Values values) {
		Values retVal = values;
		if (immutableEnabled) {		
			if (values == null) {
				retVal = new ImmutableValues(new Values());
			}
			else {
				if (values instanceof ImmutableValues) {
					retVal = values;
				}
				else {
					retVal = new ImmutableValues(values);
				}				
			}
		}
		else {
			if (values == null) {
				retVal = new Values();
			}
		}
		return retVal;
	}
	
	/**
	* Returns TRUE if watt.client.immutableValues.enabled is not set to "false" . Returns FALSE if watt.client.immutableValues.enabled is set to "false"
 	* @return boolean
	*/
	public static final boolean isEnabled() {
		return immutableEnabled;
	}	
	
	/**
	 * The Config key which, when set to "false", indicates that immutable Values objects are explicitly disabled.
	 */
	public static final String IMMUTABLE_VALUES_ENABLED_WATT_KEY = "watt.client.immutableValues.enabled";
	
	/**
	 * The default value of the Config key which indicates whether or not immutable Values objects are enabled.
	 */
	public static final boolean IMMUTABLE_VALUES_ENABLED_DEFAULT = true;

	private volatile Values values;
	
	private static final boolean immutableEnabled =
		Config.getBooleanProperty(IMMUTABLE_VALUES_ENABLED_DEFAULT, IMMUTABLE_VALUES_ENABLED_WATT_KEY);
	
	
	private ImmutableValues() {
		values = new Values();
	}

	public ImmutableValues(Values values) {
		this.values = values;
	}

	/**
	 * Returns a cursor over the contents of this immutable <code>Values</code>.
	 * 
	 * @return an immutable cursor to the top of this <code>Values</code>.
	 */
	public IDataCursor getCursor() {
		return new ImmutableCursor(values);
	}
	
	/**
	 * Returns a cursor over the contents of the wrapped <code>Values</code>.
	 */
	IDataCursor getNativeCursor() {
		return values.getCursor();
	}

	/**
	 * Compares two Sortable objects.
	 */
	public int compare(Sortable compareTo, boolean sortReverse, int sortType) {
		return values.compare(compareTo, sortReverse, sortType);
	}

	/**
	 * Cannot be called on an ImmutableValues object
	 * 
	 * @param key the <tt>String</tt> key.
	 * @param value the value.
	 */
	public void setValue(String key, Object value) {
		throw new ImmutableOperationException("ImmutableValues");
	}

	/**
	 * Reserved for internal use; always throws on an ImmutableValues object.
	 */
	public String[] getValueKeys() {
		throw new ImmutableOperationException("ImmutableValues: Reserved for internal use -- do not use.");
	}

	/**
	 * Reserved for internal use; always throws on an ImmutableValues object.
	 */
	public String getSortKey() {
		throw new ImmutableOperationException("ImmutableValues: Reserved for internal use -- do not use.");
	}

	public String getSortKeyValue() {
		throw new ImmutableOperationException("ImmutableValues: Reserved for internal use -- do not use.");
	}

	/**
	 * Reserved for internal use; always throws on an ImmutableValues object.
	 * 
	 * @param key
	 *            String that specifies what field is to be the sort field for
	 *            this Values.
	 */
	public void setSortKey(String key) {
		throw new ImmutableOperationException("ImmutableValues: Reserved for internal use -- do not use.");
	}

	/**
	 * Reserved for internal use; always throws on an ImmutableValues object.
	 * 
	 * @param key
	 *            private key
	 */
	public Object getPrivate(String key) {
		throw new ImmutableOperationException("ImmutableValues: Reserved for internal use -- do not use.");
	}

	/**
	 * Reserved for internal use; always throws on an ImmutableValues object.
	 * 
	 * @param key
	 *            private key
	 * @param val
	 *            associated object.
	 */
	public void setPrivate(String key, Object val) {
		throw new ImmutableOperationException("ImmutableValues: Reserved for internal use -- do not use.");
	}

	/**
	 * Reserved for internal use; always throws on an ImmutableValues object.
	 * 
	 * @param key
	 *            private key
	 */
	public void removePrivate(String key) {
		throw new ImmutableOperationException("ImmutableValues: Reserved for internal use -- do not use.");
	}

	/**
	 * Reserved for internal use; always throws on an ImmutableValues object.
	 * 
	 * @param that
	 *            Values to copy private data from
	 */
	public void copyPrivateDataFrom(Values that) {
		throw new ImmutableOperationException("ImmutableValues: Reserved for internal use -- do not use.");
	}

	/**
	 * Not supported for ImmutableValues; always throws.
	 */
	 public static Object wrapIData(Object data) {
		throw new ImmutableOperationException("ImmutableValues");
	}

	/**
	 * Cannot perform this action on an ImmutableValues object
	 */
	public Object put(String key, Object value) {
		throw new ImmutableOperationException("ImmutableValues");
	}

	/**
	 * Cannot call on ImmutableValues object
	 */
	public Object remove(String key) {
		throw new ImmutableOperationException("ImmutableValues");
	}

	/**
	 * Cannot call on ImmutableValues object
	 */
	public void renameKey(String oldkey, String newkey) {
		throw new ImmutableOperationException("ImmutableValues");
	}
	
	/**
	 * Take an object and provide an Immutable wrapper around it, if possible.
	 * 
	 * @param data the object to wrap
	 * @return little-i or big-I Values object. Little-i IData can't be wrapped.
	 */

	private Object wrap(Object data) {
		Object ret = data;

		if ((data instanceof ImmutableValues)|| (data instanceof ImmutableValues[])) {
	
			ret = data;
		}
		else if (data instanceof Values) {		
			ret = new ImmutableValues((Values)data);
		}
		else if (data instanceof Values[])		{
			Values[] vals = (Values[])data;
			ImmutableValues[] iVals = new ImmutableValues[vals.length];
			for (int idx =0; idx < vals.length; idx ++) {
				iVals[idx] = vals[idx] == null ? null : new ImmutableValues(vals[idx]);
			}
			ret = iVals;
		}
		else if (data instanceof IData) {
			ret = new ImmutableValues(Values.use((IData)data));
		}
		else if (data instanceof IData[]) {
			IData[] iArray = (IData[])data;
			ImmutableValues[] vArray = new ImmutableValues[iArray.length];
			for (int i = 0; i < iArray.length; i++) {
				vArray[i] = iArray[i] == null ? null : new ImmutableValues(Values.use(iArray[i]));
			}

			ret = vArray;
		}
		return ret;
	}

	/**
	 * Retrieves the object, if any, associated with the given key. If no
	 * object corresponds to the key, null is returned.
	 * @param key the key to be used to retrieve the object.
	 * @return the value associated with the given key, or <tt>null</tt>.
	 * If it is a <code>Values</code>, it is returned as an ImmutableValues;
	 * if it is a <code>Values[]</code> or an <code>IData[]</code>, it is returned as an ImmutableValues[].
	 */
	public Object get(String key) {
		IDataCursor item = values.getCursor();
		Object val = null;
		if( item.first(key) ) {
			val = item.getValue();
		}
		item.destroy();
		val = wrap(val);
		return val;
	}

	/**
	 * Returns TRUE if the wrapped object contains an entry that associates the
	 * specified <code>value</code> with any key. Returns FALSE otherwise.
	 * 
	 * @param value
	 *            an <code>Object</code> with the value to check for
	 * @return TRUE if the specified <code>value</code> exists in this object.
	 */
	public boolean contains(Object value) {
		return values.contains(value);
	}

	/**
	 * Returns TRUE if the wrapped object contains an entry with the specified
	 * <code>key</code>.
	 * 
	 * @param key
	 *            a <code>String</code> with the key to check for
	 * @return TRUE if the specified <code>key</code> exists in this object.
	 */
	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	/**
	 * Returns the number of entries in this object.
	 * 
	 * @return the number of entries in this object.
	 */
	public int size() {
		return values.size();
	}

	/**
	 * Returns an enumeration of the keys in this object.
	 * 
	 * @return an enumeration of the keys in this object.
	 */
	public Enumeration<String> keys() {
		return values.keys();
	}

	/**
	 * Returns an immutable enumeration of the values in this object.
	 * 
	 * @return an enumeration of the values in this object.
	 */
	public Enumeration elements() {
		return new ImmutableEnumeration(values.elements());
	}

	/**
	 * Retrieves the IData of the wrapped object. A <code>Values</code> result
	 * is returned as an ImmutableValues.
	 * 
	 * @return the IData object, or a null if there is none.
	 */
	public IData getIData() {

		Object obj = values.getIData();

		if (obj == null) {
			return null;
		} else if (obj instanceof ImmutableValues) {
			return (ImmutableValues) obj;
		} else if (obj instanceof Values) {
			return new ImmutableValues((Values) obj);
		} else {
			return (IData) obj;
		}

	}

	/**
	 * Retrieves a Values object from this object, wrapped as an
	 * ImmutableValues. If there is no such Values, a null is returned.
	 * 
	 * @param key
	 *            a <code>String</code> with the key to retrieve the Values
	 *            object for
	 * @return an immutable Values object with the specified key, or a
	 *         null, if this object does not contain such a Values.
	 */
	public Values getValues(String key) {

		Object obj = values.getValues(key);
		
		if (obj == null) {
			return null;
		} else if (obj instanceof ImmutableValues) {
			return (ImmutableValues) obj;
		} else {
			return new ImmutableValues((Values) obj);
		}

	}
	
	/**
	 * Retrieves an array of Values objects with the specified name from
	 * this Values object, either stored directly or as a Table. If there is
	 * no such array, null is returned. Each element is returned as an
	 * ImmutableValues.
	 * 
	 * @param key
	 *            a <code>String</code> with the key for the array of Values
	 *            objects to be retrieved.
	 * @return an array of immutable Values objects associated with the
	 *         specified key.
	 */
	public Values[] getValuesArray(String key) {

		Values[] vals = null;
		ImmutableValues[] iVals = null;
		
		Object o = values.get(key);
		if (o instanceof Values[]) {
			vals = (Values[]) o;
		}
		if (o instanceof Table) {
			vals = ((Table) o).getValues();
		}
		
		if (vals != null) {
			iVals = new ImmutableValues[vals.length];
			for (int idx = 0; idx < vals.length; idx++) {
				if (vals[idx] == null || vals[idx] instanceof ImmutableValues) {
					iVals[idx] = (ImmutableValues) vals[idx];
				} else {
					iVals[idx] = new ImmutableValues(vals[idx]);
				}
			}
		}
		
		return iVals;
	}

	
	/**
	 * Retrieves a <code>String</code> object from the wrapped object.
	 * 
	 * @param key
	 *            a <code>String</code> with the key to retrieve the
	 *            <code>String</code> object for
	 * @return a <code>String</code> from this object with the specified key.
	 */
	public String getString(String key) {
		return values.getString(key);
	}

	/**
	 * Retrieves a non-empty <code>String</code> object from the wrapped object.
	 * 
	 * @param key
	 *            a <code>String</code> with the key to retrieve the
	 *            <code>String</code> object for
	 * @return a <code>String</code> from this object with the specified key.
	 */
	public String getNonEmptyString(String key) {
		return values.getNonEmptyString(key);
	}

	/**
	 * Not supported for ImmutableValues; always throws.
	 */
	public synchronized Enumeration<String> sortedKeys() {
		throw new ImmutableOperationException("ImmutableValues");
	}

	/**
	 * Retrieves an object, if any, from this object at the specified index.
	 * This method implements a linear search through this object and should be
	 * used carefully.
	 * 
	 * @param index the index number of the object to retrieve.
	 * @return the object at the specified position, or <tt>null</tt>
	 * if the index is not defined in this object.
	 */
	public Object get( int index )
	{
		Object retVal = null;
		Object obj = null;

		if( index >= this.size() ) return null;

		IDataCursor item = values.getCursor();
		item.first();
		for( int i=0; i<index; i++ ) {
			item.next();
		}

		obj = item.getValue();
		if( obj instanceof ImmutableValues ) {
			retVal = (ImmutableValues)obj;
		} 
		else if( obj instanceof Values ) {
			retVal = new ImmutableValues( (Values)obj );
		} 
		else {
			// string or other class
			retVal = wrap(obj);
		}

		return retVal;
	}

	/**
	 * Returns the String representation of this object.
	 * <p>
	 * <b>Warning:</b> This method is unsynchronized.
	 * 
	 * @return the String representation of this object.
	 */
	public String toString() {
		return unsyncedToString();
	}
	
	/**
	 * Not supported for ImmutableValues; always throws.
	 */
	public static Values use(IData data) {
		
		throw new ImmutableOperationException("ImmutableValues");
	}

}
