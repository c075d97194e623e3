package com.wm.lang.ns.search;

/** An item found in the output signature of a service. */
public class Output extends LocationType {
}
