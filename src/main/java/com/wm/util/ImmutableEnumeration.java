package com.wm.util;

import java.util.Enumeration;

/**
 * This class implements the Enumeration interface for read-only Values objects.
 *
 */
public class ImmutableEnumeration implements Enumeration {
    private Enumeration eInst      = null;

    /**
     * Create an instance of ImmutableEnumeration based on passed Enumeration.
     */
    public ImmutableEnumeration(Enumeration e) {
        // Null is rejected here so that the delegating methods never meet a null enumeration.
        if(e == null) {
            throw new IllegalArgumentException("e is required");
        }
        eInst = e;
    }

    //////////////////////////////////////////////////////////////////////
    // Implement Enumeration methods.
    //////////////////////////////////////////////////////////////////////

    /**
     * Returns boolean indicating if there are more elements in the Enumeration.
     * @return boolean - true if one or more elements, false otherwise.
     */
    public boolean hasMoreElements() {
        return eInst.hasMoreElements();
    }

    /**
     * Returns next element in the Enumeration.
     * @return Object - next element in Enumeration.
     */
    public Object nextElement() {
        // Each Values element gets a new read-only wrapper. ImmutableValues and all other objects
        // are passed through unchanged.
        Object retObj = null;
        Object obj = eInst.nextElement();
        if(obj instanceof ImmutableValues) {
            retObj = obj;
        }
        else if(obj instanceof Values) {
            retObj = new ImmutableValues((Values)obj);
        }
        else {
            retObj = obj;
        }
        return retObj;
    }
}
