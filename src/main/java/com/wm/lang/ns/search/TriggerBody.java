package com.wm.lang.ns.search;

/** An item found in the conditions of a trigger. */
public class TriggerBody extends LocationType {
}
