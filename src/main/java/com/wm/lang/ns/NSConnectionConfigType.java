package com.wm.lang.ns;

/**
 * <p>
 * The type used to identify {@link com.wm.lang.ns.NSNode NSNode} objects representing a Connection configuration.
 * </p>
 *
 */
public class NSConnectionConfigType extends NSType {

    /** Identifies the connection configuration type. */
    public static final String KEY_TYPE = "connectionConfiguration";

    /** Prevents creation outside factory method. */
    private NSConnectionConfigType() {
        // The key is fixed, and each create call returns a new instance.
        super( KEY_TYPE );
    }

    /** Factory method */
    public static NSConnectionConfigType create() {
        // Create a new NSConnectionConfigType
        NSConnectionConfigType type = new NSConnectionConfigType();
        return type;
    }

}
