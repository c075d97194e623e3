package com.talrero.is.connectors;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * Metadata of one connector service (operation): its name and the data the connector keeps for
 * it.
 */
public class ServiceInfo {

	public static final String SERVICE_NAME_PARAM = "serviceName";

	private final String serviceName;
	private final IData serviceData;

	public ServiceInfo(String serviceName, IData serviceData) {
		this.serviceName = serviceName;
		this.serviceData = serviceData;
	}

	/**
	 * The service's name under serviceName, followed by a copy of its data.
	 */
	public IData getAsIData() {
		IData data = IDataFactory.create(SERVICE_NAME_PARAM, serviceName);
		IDataUtil.append(serviceData, data);
		return data;
	}
}
