package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * A named node of a package in the {@link Namespace}. Its data holds the name
 * (<code>node_nsName</code>), the package (<code>node_pkg</code>) and the type
 * (<code>node_type</code>, <code>node_subtype</code>); subclasses add their own keys.
 */
public class NSNode implements IDataPortable, ValuesCodable {

	public static final String KEY_NSNAME = "node_nsName";
	public static final String KEY_PKG = "node_pkg";
	public static final String KEY_TYPE = "node_type";
	public static final String KEY_SUBTYPE = "node_subtype";

	protected Namespace ns;
	protected NSName name;
	protected NSPackage pkg;
	protected NSType type;

	protected NSNode() {
	}

	protected NSNode(Namespace ns, NSPackage pkg, NSName name, NSType type) {
		this.ns = ns;
		this.pkg = pkg;
		this.name = name;
		this.type = type;
	}

	/**
	 * Creates the node from its data. The package named in the data must already be in
	 * the namespace for the node to belong to it.
	 */
	protected NSNode(Namespace ns, IData data) {
		this.ns = ns;
		setFromData(data);
	}

	public Namespace getNamespace() {
		return ns;
	}

	public NSName getNSName() {
		return name;
	}

	public void setNSName(NSName name) {
		this.name = name;
	}

	/** The package the node belongs to, or null. */
	public NSPackage getPackage() {
		return pkg;
	}

	public NSType getNodeTypeObj() {
		return type;
	}

	/** The nodes this node refers to. */
	public NSReference[] getDependencies() {
		return NSReference.REFERENCE_NONE;
	}

	/** Follows a rename of a node this one refers to; true where this node changed. */
	public boolean nodeChanged(NSName oldName, NSName newName) {
		return false;
	}

	@Override
	public IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor c = data.getCursor();
		if (name != null) {
			c.insertAfter(KEY_NSNAME, name.getFullName());
		}
		if (pkg != null) {
			c.insertAfter(KEY_PKG, pkg.getName());
		}
		NSType t = getNodeTypeObj();
		if (t != null) {
			c.insertAfter(KEY_TYPE, t.getType());
			if (t.getSubType() != null) {
				c.insertAfter(KEY_SUBTYPE, t.getSubType());
			}
		}
		c.destroy();
		return data;
	}

	/** Takes the name, package and type that the data holds; absent keys leave them as they are. */
	@Override
	public void setFromData(IData data) {
		if (data == null) {
			return;
		}
		IDataCursor c = data.getCursor();
		String s = IDataUtil.getString(c, KEY_NSNAME);
		if (s != null) {
			name = NSName.create(s);
		}
		s = IDataUtil.getString(c, KEY_PKG);
		if (s != null && ns != null) {
			pkg = ns.getPackage(s);
		}
		s = IDataUtil.getString(c, KEY_TYPE);
		if (s != null) {
			type = NSType.create(s, IDataUtil.getString(c, KEY_SUBTYPE));
		}
		c.destroy();
	}

	@Override
	public Values getValues() {
		return Values.use(getAsData());
	}

	@Override
	public void setValues(Values values) {
		setFromData(values);
	}

	@Override
	public String toString() {
		return name == null ? super.toString() : name.getFullName();
	}
}
