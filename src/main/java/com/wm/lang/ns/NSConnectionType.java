package com.wm.lang.ns;

/**
 * <p>
 * The type used to identify {@link com.wm.lang.ns.NSNode NSNode} objects
 * representing an Connection.
 * </p>
 *
 */
public class NSConnectionType extends NSType {

    /** Identifies the IS connector account type. */
    public static final String KEY_TYPE = "connectorAccount";

    /** Prevents creation outside factory method. */
    private NSConnectionType(String subType) {
        // Every connection type shares the connectorAccount key and differs only by the subType
        // passed in.
        super(KEY_TYPE, subType);
    }

    /** Factory method */
    public static NSConnectionType create(String subType) {
        // Create a new NSConnectionType
        NSConnectionType type = new NSConnectionType(subType);
        return type;
    }

}
