package com.wm.lang.ns.search;

/** An item found in the fields of a document type. */
public class DocBody extends LocationType {
}
