package com.wm.util.sort;

/** An object that orders itself against another of its kind. */
public interface Sortable {

	int compare(Sortable other, boolean sortReverse, int sortType);
}
