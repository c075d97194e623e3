package com.wm.app.b2b.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.talrero.is.client.HotDeploymentProxy;
import com.talrero.is.client.IHotDeployment;
import com.talrero.is.client.IWebSocketServerEndpointManager;
import com.talrero.is.client.WebSocketServerEndpointManagerProxy;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSAccount;
import com.wm.lang.ns.NSConnectionType;
import com.wm.lang.ns.NSFtpAccount;
import com.wm.lang.ns.NSHTTPAccount;
import com.wm.lang.ns.NSIdIndex;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRestAccount;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSftpAccount;
import com.wm.lang.ns.NSSmtpAccount;
import com.wm.lang.ns.NSSoapAccount;
import com.wm.lang.ns.NSWebSocketEndpoint;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.SchemaDoctypeRegistry;
import com.wm.passman.PasswordManagerException;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.GlobalVariablesFile;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Values;
import com.wm.util.WhiteListClassChecker;
import com.wm.util.coder.IDataXMLCoder;

/**
 * Loads the packages under <code>&lt;root&gt;/packages/</code> into the {@link Namespace}.
 * Each folder there is a package; every <code>*.xml</code> file under its <code>ns/</code>
 * folder is one node, an IData written with the XML coder that names the node
 * (<code>node_nsName</code>) and its kind (<code>node_type</code>, <code>node_subtype</code>).
 * The kind picks the factory that makes the node: first <code>type/subtype</code> (for a
 * service the sub-type is its <code>svc_type</code>), then <code>type</code>. A flow service
 * (<code>svc_type</code> flow) holds its steps under <code>flow</code>. A package's variables
 * (its <code>config/globalVariables.cnf</code>) are registered while it is loaded and saved
 * when it is unloaded; its keystores and truststores (<code>config/keystore</code>) and its class
 * allow-list (<code>config/whitelistclasses.xml</code>) likewise.
 */
public class PackageLoader {

	/** Makes a node of one kind from its data. */
	public interface NodeFactory {
		NSNode create(Namespace ns, IData data) throws Exception;
	}

	/** The key of a flow service's steps (the root step) in its node file. */
	public static final String KEY_FLOW = "flow";

	private static final ConcurrentHashMap<String, NodeFactory> factories = new ConcurrentHashMap<>();

	static {
		registerNodeFactory(NSRecord.TYPE.getType(), NSRecord::create);
		registerNodeFactory(NSService.TYPE.getType(), (ns, data) -> new NSService(ns, Values.use(data)));
		registerNodeFactory(NSService.TYPE.getType() + "/flow", (ns, data) -> {
			IDataCursor c = data.getCursor();
			IData flow = IDataUtil.getIData(c, KEY_FLOW);
			c.destroy();
			return new FlowService(ns, data, flow);
		});
		registerNodeFactory(NSWebSocketEndpoint.TYPE.getType(), NSWebSocketEndpoint::create);
		String account = NSConnectionType.KEY_TYPE;
		registerNodeFactory(account, NSAccount::create);
		registerNodeFactory(account + "/" + NSFtpAccount.subType, NSFtpAccount::create);
		registerNodeFactory(account + "/" + NSHTTPAccount.subType, NSHTTPAccount::new);
		registerNodeFactory(account + "/" + NSRestAccount.subType, NSRestAccount::new);
		registerNodeFactory(account + "/" + NSSftpAccount.subType, NSSftpAccount::create);
		registerNodeFactory(account + "/" + NSSmtpAccount.subType, NSSmtpAccount::create);
		registerNodeFactory(account + "/" + NSSoapAccount.subType, NSSoapAccount::create);
	}

	/** Sets the factory for a kind of node, <code>type</code> or <code>type/subtype</code>. */
	public static void registerNodeFactory(String kind, NodeFactory factory) {
		factories.put(kind, factory);
	}

	private final Namespace ns;
	private final File packagesDir;

	public PackageLoader(Namespace ns, File packagesDir) {
		this.ns = ns;
		this.packagesDir = packagesDir;
	}

	/** Loads every package folder, in name order. */
	public void loadAll() throws IOException {
		File[] dirs = packagesDir.listFiles(File::isDirectory);
		if (dirs == null) {
			return;
		}
		Arrays.sort(dirs);
		for (File dir : dirs) {
			load(dir.getName());
		}
	}

	/**
	 * Loads the package's variables and nodes, marked as being deployed meanwhile; a package
	 * of that name that is loaded already is unloaded first.
	 *
	 * @throws IOException where the variables or a node file can't be read, or a node made or
	 *         registered; after a bad node nothing of the package stays loaded
	 */
	public NSPackage load(String name) throws IOException {
		IHotDeployment hot = HotDeploymentProxy.getInstance().getHotDeploymentManager();
		HotDeploymentManager marks = hot instanceof HotDeploymentManager ? (HotDeploymentManager) hot : null;
		if (marks != null) {
			marks.begin(name);
		}
		try {
			unload(name);
			NSPackage pkg = new NSPackage(name, new File(packagesDir, name));
			ns.putPackage(pkg);
			try {
				GlobalVariablesFile.loadPackage(name, pkg.getDir());
				ISKeyStoreManager.getInstance().loadPackageStores(name);
				WhiteListClassChecker.add(whiteList(pkg));
			} catch (PasswordManagerException | ServerException e) {
				throw new IOException(e);
			}
			List<File> files = new ArrayList<>();
			listNodeFiles(new File(pkg.getDir(), "ns"), files);
			IDataXMLCoder coder = new IDataXMLCoder();
			for (File f : files) {
				NSNode node;
				try {
					IData data = coder.readFromFile(f);
					IDataCursor c = data.getCursor();
					IDataUtil.put(c, NSNode.KEY_PKG, name);
					c.destroy();
					node = createNode(data);
					added(node);
				} catch (Exception e) {
					unload(name);
					throw new IOException("Node not loaded from " + f + ": " + e.getMessage(), e);
				}
				ns.putNode(node);
			}
			return pkg;
		} finally {
			if (marks != null) {
				marks.end(name);
			}
		}
	}

	/**
	 * Removes the package and its nodes from the namespace, its variables saved and dropped;
	 * false where it wasn't loaded.
	 */
	public boolean unload(String name) {
		NSPackage pkg = ns.getPackage(name);
		if (pkg == null) {
			return false;
		}
		for (NSNode node : ns.getNodes(pkg)) {
			ns.removeNode(node.getNSName());
			removed(node);
		}
		ns.removePackage(name);
		try {
			GlobalVariablesFile.unloadPackage(name, pkg.getDir());
		} catch (IOException e) {
			JournalLogger.logError(9999, 77, "Package variables of " + name + " not saved: " + e);
		}
		try {
			try {
				ISKeyStoreManager.getInstance().unLoadPackageStores(name);
			} finally {
				WhiteListClassChecker.remove(whiteList(pkg));
			}
		} catch (ServerException | IOException e) {
			JournalLogger.logError(9999, 77, "Package stores or allow-list of " + name + " not unloaded: " + e);
		}
		return true;
	}

	/** The package's class allow-list, config/whitelistclasses.xml. */
	private static File whiteList(NSPackage pkg) {
		return new File(new File(pkg.getDir(), "config"), Server.WHITELIST_FILE);
	}

	/** Unloads every package. */
	public void unloadAll() {
		for (NSPackage pkg : ns.getPackages()) {
			unload(pkg.getName());
		}
	}

	private NSNode createNode(IData data) throws Exception {
		IDataCursor c = data.getCursor();
		String type = IDataUtil.getString(c, NSNode.KEY_TYPE);
		String sub = IDataUtil.getString(c, NSService.TYPE.getType().equals(type) ? NSService.KEY_SVC_TYPE : NSNode.KEY_SUBTYPE);
		c.destroy();
		NodeFactory f = sub == null ? null : factories.get(type + "/" + sub);
		if (f == null && type != null) {
			f = factories.get(type);
		}
		if (f == null) {
			throw new IOException("Unknown node type " + type);
		}
		return f.create(ns, data);
	}

	/** Registers a loaded node where its kind is indexed. */
	private void added(NSNode node) {
		if (node instanceof NSRecord) {
			NSIdIndex.current().register((NSRecord) node);
			SchemaDoctypeRegistry.register((NSRecord) node);
		} else if (node instanceof NSWebSocketEndpoint) {
			IWebSocketServerEndpointManager m = WebSocketServerEndpointManagerProxy.getInstance().getEndpointManager();
			if (m != null) {
				m.register((NSWebSocketEndpoint) node);
			}
		}
	}

	private void removed(NSNode node) {
		if (node instanceof NSRecord) {
			NSIdIndex.current().unregister((NSRecord) node);
			SchemaDoctypeRegistry.unregister((NSRecord) node);
		} else if (node instanceof NSWebSocketEndpoint) {
			IWebSocketServerEndpointManager m = WebSocketServerEndpointManagerProxy.getInstance().getEndpointManager();
			if (m != null) {
				m.unregister((NSWebSocketEndpoint) node);
			}
		}
	}

	private static void listNodeFiles(File dir, List<File> out) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				listNodeFiles(f, out);
			} else if (f.getName().endsWith(".xml")) {
				out.add(f);
			}
		}
	}
}
