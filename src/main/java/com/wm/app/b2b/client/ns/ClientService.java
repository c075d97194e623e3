package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * The client-side node of a server's service: built from the values the server lists, and
 * invoked on that server through the client's session.
 */
public class ClientService extends NSService {

	private final ContextWrapper context;

	public ClientService(Namespace ns, Values values, ContextWrapper context) {
		super(ns, values);
		this.context = context;
	}

	/** Runs the service on the server; a failure there is thrown as the service's exception. */
	@Override
	public IData invoke(IData pipeline) throws Exception {
		try {
			return context.invoke(getNSName().getFullName(), null, pipeline);
		} catch (NSRuntimeException e) {
			throw e.se;
		}
	}
}
