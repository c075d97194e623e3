package com.wm.lang.ns.search;

/** An item found in the input signature of a service. */
public class Input extends LocationType {
}
