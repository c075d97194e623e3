package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * A web-socket endpoint node: the URI template it answers on, or connects to, and its
 * behaviour (keys <code>uriTemplate</code>, <code>behaviour</code>).
 */
public class NSWebSocketEndpoint extends NSNode {

	public static final NSType TYPE = NSType.create("webSocketEndpoint", null);

	public static final String KEY_URI_TEMPLATE = "uriTemplate";
	public static final String KEY_BEHAVIOUR = "behaviour";

	/** Whether the endpoint is served by this server or connects to another one. */
	public enum Behaviour {
		SERVER, CLIENT;

		/** The behaviour of this name, ignoring case; SERVER where it is null or unknown. */
		public static Behaviour create(String s) {
			for (Behaviour b : values()) {
				if (b.name().equalsIgnoreCase(s)) {
					return b;
				}
			}
			return SERVER;
		}
	}

	protected String uriTemplate;
	protected Behaviour behaviour = Behaviour.SERVER;

	public NSWebSocketEndpoint(Namespace ns, IData data) {
		super(ns, null, null, TYPE);
		setFromData(data);
	}

	public static NSWebSocketEndpoint create(Namespace ns, IData data) {
		return new NSWebSocketEndpoint(ns, data);
	}

	public String getUriTemplate() {
		return uriTemplate;
	}

	@Override
	public NSType getNodeTypeObj() {
		return TYPE;
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		IDataCursor c = data.getCursor();
		c.last();
		c.insertAfter(KEY_URI_TEMPLATE, uriTemplate);
		c.insertAfter(KEY_BEHAVIOUR, behaviour.name());
		c.destroy();
		return data;
	}

	@Override
	public void setFromData(IData data) {
		if (data == null) {
			return;
		}
		super.setFromData(data);
		IDataCursor c = data.getCursor();
		String s = IDataUtil.getString(c, KEY_URI_TEMPLATE);
		if (s != null) {
			uriTemplate = s;
		}
		s = IDataUtil.getString(c, KEY_BEHAVIOUR);
		if (s != null) {
			behaviour = Behaviour.create(s);
		}
		c.destroy();
	}
}
