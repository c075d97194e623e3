/*
 * Gives read-only access to a Values object by passing reads and navigation to one native cursor
 * over it. Each mutating method throws ImmutableOperationException, and so do the error-mode,
 * error-query, home and clone methods. getValue wraps nested Values in ImmutableValues, so the
 * data below the top level stays read-only too.
 */
package com.wm.util;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

/**
 * This class implements the IDataCursor class. See the description
 * in that class for all the details.
 */
public class ImmutableCursor implements IDataCursor {
    /**
     * Immutable view of the wrapped Values, built once in the constructor.
     */
    Values readOnly            = null;

    /** The one native cursor over the wrapped data; it holds this cursor's position. */
    private IDataCursor cursor;
    
    /**
     * Prevents building a cursor with no wrapped data, which would leave cursor null and make
     * every delegating method fail.
     */
    private ImmutableCursor () { }

    /**
     * Create an ImmutableCursor based on passed Values.
     */
    ImmutableCursor(Values values) {
        readOnly = ImmutableValues.createImmutable(values);
        // The cursor comes from the original values, not the read-only view, so blocking writes is
        // left to the throwing methods of this class.
        cursor = values.getCursor();
    }
    
    //////////////////////////////////////////////////////////////////////
    // Implement IDataCursor methods for read-only Values objects
    //////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    public void setErrorMode(int mode) {
        throw new ImmutableOperationException("ImmutableCursor");
    }
    
    /**
     * {@inheritDoc}
     */
    public DataException getLastError() {
        throw new ImmutableOperationException("ImmutableCursor");
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasMoreErrors() {
        throw new ImmutableOperationException("ImmutableCursor");
    }

    /**
     * {@inheritDoc}
     */
    public void home() {
        throw new ImmutableOperationException("ImmutableCursor");
    }

    /**
     * {@inheritDoc}
     */
    public String getKey() {
        return cursor.getKey();
    }

    /**
     * {@inheritDoc}
     */
    public Object getValue() {
        // A Values child is wrapped afresh on each call, so it cannot be changed through this
        // cursor. A child that is already ImmutableValues, or is not a Values at all, is returned
        // unchanged.
        Object obj = cursor.getValue();
        if(!(obj instanceof ImmutableValues) &&
           (obj instanceof Values)) {
            obj = new ImmutableValues((Values)obj);
        }
        return obj;
    }

    /**
     * {@inheritDoc}
     */
    public void setKey(String key) {
        throw new ImmutableOperationException("ImmutableCursor");
    }

    /**
     * {@inheritDoc}
     */
    public void setValue(Object value) {
        throw new ImmutableOperationException("ImmutableCursor");
    }

    /**
     * {@inheritDoc}
     */
    public boolean delete() {
        throw new ImmutableOperationException("ImmutableCursor");
    }

    /**
     * {@inheritDoc}
     */
    public void insertBefore(String key, Object value) {
        throw new ImmutableOperationException("ImmutableCursor");
    }

    /**
     * {@inheritDoc}
     */
    public void insertAfter(String key, Object value) {
        throw new ImmutableOperationException("ImmutableCursor");
    }

    /**
     * {@inheritDoc}
     */
    public IData insertDataBefore(String key) {
        throw new ImmutableOperationException("ImmutableCursor");
    }

    /**
     * {@inheritDoc}
     */
    public IData insertDataAfter(String key) {
        throw new ImmutableOperationException("ImmutableCursor");
    }

    /**
     * {@inheritDoc}
     */
    public boolean next() {
        // Navigation only moves the shared native cursor, so getKey and getValue read whatever
        // entry it now points at.
        return cursor.next();
    }

    /**
     * {@inheritDoc}
     */
    public boolean next(String key) {
        return cursor.next(key);
    }

    /**
     * {@inheritDoc}
     */
    public boolean previous() {
        return cursor.previous();
    }

    /**
     * {@inheritDoc}
     */
    public boolean previous(String key) {
        return cursor.previous(key);
    }

    /**
     * {@inheritDoc}
     */
    public boolean first() {
        return cursor.first();
    }

    /**
     * {@inheritDoc}
     */
    public boolean first(String key) {
        return cursor.first(key);
    }

    /**
     * {@inheritDoc}
     */
    public boolean last() {
        return cursor.last();
    }

    /**
     * {@inheritDoc}
     */
    public boolean last(String key) {
        return cursor.last(key);
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasMoreData() {
        return cursor.hasMoreData();
    }

    /**
     * {@inheritDoc}
     */
    public void destroy() {
        cursor.destroy();
    }

    /**
     * {@inheritDoc}
     */
    public IDataCursor getCursorClone() {
        // Throwing here means callers cannot get a second cursor that might bypass the read-only
        // checks.
        throw new ImmutableOperationException("ImmutableCursor");
    }
}
