package com.wm.lang.ns.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/**
 * The state of one exact search through a service: the field path searched for (as
 * {@link com.wm.lang.ns.NSField#getPath()} writes it), the service's signature, the items found so
 * far, and the paths of the arrays of the loops the search is inside.
 */
public class SearchData {

	private final Namespace ns;
	private final NSSignature svcSignature;
	private final String searchPath;
	private final Collection<Item> list = new ArrayList<Item>();
	private final List<String> loopArrays = new ArrayList<String>();

	public SearchData(Namespace ns, NSSignature svcSignature, String searchPath) {
		this.ns = ns;
		this.svcSignature = svcSignature;
		this.searchPath = searchPath;
	}

	public Namespace getNamespace() {
		return ns;
	}

	public NSSignature getSvcSignature() {
		return svcSignature;
	}

	public String getSearchPath() {
		return searchPath;
	}

	/** The items found; callers add to it. */
	public Collection<Item> getList() {
		return list;
	}

	public List<String> getLoopArrays() {
		return loopArrays;
	}

	/** Marks an array that a loop walks; added once per call, so nested loops may add it twice. */
	public void addArrayPath(String path) {
		loopArrays.add(path);
	}

	public void removeArrayPath(String path) {
		loopArrays.remove(path);
	}
}
