package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;

/**
 * A client's session with a server. The session reaches a server of this program running in
 * the same JVM and invokes services in its namespace; a service that fails is reported as an
 * {@link NSRuntimeException} carrying the service's exception.
 */
public class ContextWrapper {

	private final Server server;

	public ContextWrapper(Server server) {
		this.server = server;
	}

	/**
	 * Invokes a service and returns its output pipeline. The service is named by its interface
	 * and name or, where name is null, by its full name in ifc (<code>folder:service</code>).
	 *
	 * @throws Exception where the session has no running server
	 */
	public IData invoke(String ifc, String name, IData pipeline) throws Exception {
		if (server == null || !server.isRunning()) {
			throw new Exception("The session has no running server");
		}
		NSName svc = name == null ? NSName.create(ifc) : NSName.create(ifc, name);
		try {
			return server.getNamespace().invoke(svc, pipeline);
		} catch (ServiceException e) {
			throw new NSRuntimeException(e);
		} catch (Exception e) {
			throw new NSRuntimeException(new ServiceException(e));
		}
	}
}
