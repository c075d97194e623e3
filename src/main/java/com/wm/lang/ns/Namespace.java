package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

/**
 * The node registry: the loaded packages and their nodes, found by name.
 */
public class Namespace {

	private final ConcurrentHashMap<NSName, NSNode> nodes = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, NSPackage> packages = new ConcurrentHashMap<>();

	/** The node of this name, or null. */
	public NSNode getNode(NSName name) {
		return name == null ? null : nodes.get(name);
	}

	public NSNode getNode(String name) {
		return getNode(NSName.create(name));
	}

	/** Adds or replaces the node under its name. */
	public void putNode(NSNode node) {
		nodes.put(node.getNSName(), node);
	}

	public NSNode removeNode(NSName name) {
		return nodes.remove(name);
	}

	/** The nodes that belong to the package. */
	public List<NSNode> getNodes(NSPackage pkg) {
		List<NSNode> list = new ArrayList<>();
		for (NSNode node : nodes.values()) {
			if (node.getPackage() == pkg) {
				list.add(node);
			}
		}
		return list;
	}

	public NSPackage getPackage(String name) {
		return name == null ? null : packages.get(name);
	}

	public void putPackage(NSPackage pkg) {
		packages.put(pkg.getName(), pkg);
	}

	public NSPackage removePackage(String name) {
		return packages.remove(name);
	}

	public NSPackage[] getPackages() {
		return packages.values().toArray(new NSPackage[0]);
	}

	/**
	 * Invokes the service of this name on the pipeline and returns the pipeline it gives back.
	 *
	 * @throws ServiceException where there is no service of that name
	 */
	public IData invoke(NSName name, IData pipeline) throws Exception {
		NSNode node = getNode(name);
		if (!(node instanceof NSService)) {
			throw new ServiceException("Service not found: " + name);
		}
		return ((NSService) node).invoke(pipeline);
	}
}
