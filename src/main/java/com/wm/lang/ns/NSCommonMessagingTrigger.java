package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * The part that messaging triggers share: the messaging provider and the service that
 * monitors the trigger's resources. A trigger keeps its settings in the <code>trigger</code>
 * document of its node data.
 */
public abstract class NSCommonMessagingTrigger extends NSNode {

	public static final String KEY_TRIGGER = "trigger";
	public static final String KEY_RESOURCE_MONITORING_SERVICE = "resourceMonitoringService";

	protected NSName resourceMonitoringSvcName;

	protected NSCommonMessagingTrigger(Namespace ns, IData data, NSTriggerType type) {
		super(ns, null, null, type);
		setFromData(data);
	}

	public abstract String getProviderName();

	public abstract void setProviderName(String providerName);

	public abstract String getProviderVersion();

	public abstract void setProviderVersion(String providerVersion);

	/** Sets the fields to their starting values before the data is read. */
	protected void init() {
		resourceMonitoringSvcName = null;
	}

	/** Clears what a kind of trigger holds beyond its data. */
	protected void reset() {
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		IData trigger = IDataFactory.create();
		IDataCursor c = trigger.getCursor();
		if (resourceMonitoringSvcName != null) {
			c.insertAfter(KEY_RESOURCE_MONITORING_SERVICE, resourceMonitoringSvcName.getFullName());
		}
		c.destroy();
		c = data.getCursor();
		c.last();
		c.insertAfter(KEY_TRIGGER, trigger);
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
		IData trigger = IDataUtil.getIData(c, KEY_TRIGGER);
		c.destroy();
		if (trigger != null) {
			c = trigger.getCursor();
			String s = IDataUtil.getString(c, KEY_RESOURCE_MONITORING_SERVICE);
			if (s != null) {
				resourceMonitoringSvcName = NSName.create(s);
			}
			c.destroy();
		}
	}
}
