/*
 * Presents an IData document as a java.util.Map, so map code reads and writes the document itself.
 * Nothing is cached: each operation opens its own cursor and destroys it before returning. Keys
 * are turned into strings with String.valueOf, so a key such as 5 looks up "5". The typed getters
 * read through get and pass the raw value on.
 */
package com.talrero.is.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map view over an IData: reads and writes go straight to the document, in its
 * order. Values are converted on read by {@link DataConverter}.
 */
public class IDataMap extends AbstractMap<String, Object> {

    private final IData data;

    public IDataMap() {
        this((IData) null);
    }

    /** A view over data; a null data gives a new empty document. */
    public IDataMap(IData data) {
        // The given document is wrapped, not copied, so changes made through the map and directly
        // on the IData are visible to each other.
        this.data = data == null ? IDataFactory.create() : data;
    }

    /** A view over data. */
    public static IDataMap of(IData data) {
        return new IDataMap(data);
    }

    /** A new document holding the entries of map. */
    public IDataMap(Map map) {
        this((IData) null);
        // A null map gives an empty document. Keys 1 and "1" both become "1", so the later entry
        // overwrites the earlier one.
        if (map != null) {
            for (Object o : map.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                put(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    public IData getIData() {
        return data;
    }

    @Override
    public Object put(String key, Object value) {
        IDataCursor c = data.getCursor();
        // The old value is read before the put, so the previous value is returned as the Map
        // contract requires, or null if the key was absent.
        Object old = IDataUtil.get(c, key);
        IDataUtil.put(c, key, value);
        c.destroy();
        return old;
    }

    @Override
    public Object get(Object key) {
        IDataCursor c = data.getCursor();
        Object value = IDataUtil.get(c, String.valueOf(key));
        c.destroy();
        return value;
    }

    @Override
    public boolean containsKey(Object key) {
        IDataCursor c = data.getCursor();
        // first(key) tests whether the key is present, so a key mapped to null still counts as
        // contained, while get returns null either way.
        boolean found = c.first(String.valueOf(key));
        c.destroy();
        return found;
    }

    @Override
    public Object remove(Object key) {
        IDataCursor c = data.getCursor();
        // As in put, the old value is read first so it can be returned after the key is removed.
        Object old = IDataUtil.get(c, String.valueOf(key));
        IDataUtil.remove(c, String.valueOf(key));
        c.destroy();
        return old;
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return new AbstractSet<Map.Entry<String, Object>>() {
            @Override
            public Iterator<Map.Entry<String, Object>> iterator() {
                // Each iterator owns a fresh cursor and reads one entry ahead of the caller.
                final IDataCursor c = data.getCursor();
                return new Iterator<Map.Entry<String, Object>>() {
                    // The initializer advances once, so hasNext answers without moving the cursor.
                    // For an empty document ahead starts false and the cursor is already
                    // destroyed.
                    private boolean ahead = advance();

                    private boolean advance() {
                        boolean more = c.next();
                        if (!more)
                            c.destroy();
                        return more;
                    }

                    public boolean hasNext() {
                        return ahead;
                    }

                    // remove is not overridden, so removing through this iterator throws
                    // UnsupportedOperationException.
                    public Map.Entry<String, Object> next() {
                        if (!ahead)
                            throw new NoSuchElementException();
                        // The entry holds the key and value as read now; setValue on it changes
                        // only the entry, not the document.
                        Map.Entry<String, Object> e = new SimpleEntry<String, Object>(c.getKey(), c.getValue());
                        ahead = advance();
                        return e;
                    }
                };
            }

            @Override
            public int size() {
                // The size is counted by walking the whole document on each call, so it always
                // matches the current contents.
                int n = 0;
                IDataCursor c = data.getCursor();
                while (c.next())
                    n++;
                c.destroy();
                return n;
            }
        };
    }

    public String getAsString(String key) {
        return DataConverter.getAsString(get(key));
    }

    public String getAsString(String key, String defVal) {
        return DataConverter.getAsString(get(key), defVal);
    }

    public String[] getAsStringArray(String key) {
        return DataConverter.getAsStringArray(get(key));
    }

    public Integer getAsInteger(String key) {
        return DataConverter.getAsInteger(get(key));
    }

    public Integer getAsInteger(String key, Integer defVal) {
        return DataConverter.getAsInteger(get(key), defVal);
    }

    public Long getAsLong(String key, Long defVal) {
        return DataConverter.getAsLong(get(key), defVal);
    }

    /** The value as a Boolean; false where it is missing. */
    public Boolean getAsBoolean(String key) {
        return DataConverter.getAsBoolean(get(key));
    }

    public Boolean getAsBoolean(String key, Boolean defVal) {
        return DataConverter.getAsBoolean(get(key), defVal);
    }

    public IData getAsIData(String key) {
        return DataConverter.getAsIData(get(key));
    }

    public IData[] getAsIDataArray(String key) {
        return DataConverter.getAsIDataArray(get(key));
    }
}
