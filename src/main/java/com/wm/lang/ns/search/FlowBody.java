package com.wm.lang.ns.search;

/** An item found in the steps of a flow service. */
public class FlowBody extends LocationType {
}
