package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

/**
 * Client-side stand-in of a server node: its package, name and type, and the node data
 * where the client has it.
 */
public class NSNodeStub extends NSNode {

	public NSNodeStub(NSPackage nsPackage, NSName nsName, NSType nsType, IData data) {
		super(null, nsPackage, nsName, nsType);
		setFromData(data);
	}
}
