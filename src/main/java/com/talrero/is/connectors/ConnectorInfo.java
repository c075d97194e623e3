/*
 * Holds a connector's identity and descriptive fields, and converts them to and from IData
 * documents. setIData, which the two-argument constructor also calls, reads the flat keys and a
 * nested serviceMetadata/services document into ServiceInfo objects, and getAsIData writes the
 * fields back out. Equality and hashing use only name and type, so two instances with different
 * ids or versions compare equal. addConnectorMetadata copies the identity fields onto a
 * SimpleAsset as source metadata.
 */
package com.talrero.is.connectors;

import com.talrero.is.dynamicvariables.assets.impl.SimpleAsset;
import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Metadata for Connector
 *
 */
public class ConnectorInfo {
    /**
     * These keys are used to read an IData in setIData and to write one in getAsIData and
     * addConnectorMetadata, so changing a value changes the exchanged format.
     */
    public static final String CONNECTOR_NAME_PARAM = "connectorName";
    public static final String CONNECTOR_ID_PARAM = "id";
    public static final String CONNECTOR_TYPE_PARAM = "type";
    public static final String CONNECTOR_CLASS_NAME_PARAM = "className";
    public static final String CONNECTOR_VERSION_PARAM = "version";
    public static final String CONNECTOR_SERVICE_METADATA_PARAM = "serviceMetadata";
    public static final String CONNECTOR_SERVICES_PARAM = "services";
    public static final String CONNECTOR_DISPLAY_NAME_PARAM = "displayName";

    private String id;
    private String name;
    private String type;
    private String className;
    private String version;
    private String displayName;
    /**
     * Stays null until setIData finds a services document or setServices is called, and getAsIData
     * then leaves out serviceMetadata.
     */
    private List<ServiceInfo> services;

    public ConnectorInfo() {

    }

    /**
     * The given name is kept unless the IData has its own connectorName key, which setIData then
     * uses instead.
     */
    public ConnectorInfo(String name, IData connectorData) {
        this.name = name;
        setIData(connectorData);
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param displayName
     *            the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<ServiceInfo> getServices() {
        return services;
    }

    public void setServices(List<ServiceInfo> services) {
        this.services = services;
    }

    /**
     * The name changes only when its key is present, but the other five string fields are set from
     * idata on every call. The services list is replaced only when both serviceMetadata and its
     * services document exist; otherwise the earlier list stays.
     */
    public void setIData(IData idata) {
        IDataMap dataMap = IDataMap.of(idata);

        if (dataMap.containsKey(CONNECTOR_NAME_PARAM)) {
            setName(dataMap.getAsString(CONNECTOR_NAME_PARAM));
        }

        setId(dataMap.getAsString(CONNECTOR_ID_PARAM));
        setType(dataMap.getAsString(CONNECTOR_TYPE_PARAM));
        setClassName(dataMap.getAsString(CONNECTOR_CLASS_NAME_PARAM));
        setVersion(dataMap.getAsString(CONNECTOR_VERSION_PARAM));
        setDisplayName(dataMap.getAsString(CONNECTOR_DISPLAY_NAME_PARAM));

        IData serviceMetadata = dataMap.getAsIData(CONNECTOR_SERVICE_METADATA_PARAM);

        if (serviceMetadata != null) {
            IDataMap serviceMetadataMap = IDataMap.of(serviceMetadata);

            IData servicesData = serviceMetadataMap.getAsIData(CONNECTOR_SERVICES_PARAM);

            if (servicesData != null) {
                List<ServiceInfo> serviceList = new ArrayList<>();
                IDataCursor cursor = servicesData.getCursor();

                // Each entry of the services document is keyed by service name. Entries whose
                // value is not an IData are skipped, so the list can be shorter than the document,
                // or empty.
                while (cursor.next()) {
                    Object value = cursor.getValue();
                    String key = cursor.getKey();
                    if (value instanceof IData) {
                        ServiceInfo serviceInfo = new ServiceInfo(key, (IData) value);
                        serviceList.add(serviceInfo);
                    }
                }

                cursor.destroy();

                setServices(serviceList);
            }
        }
    }

    /**
     * serviceMetadata is written as an IData array of the services, and is omitted when services
     * is null.
     */
    public IData getAsIData() {
        IData data = IDataFactory.create();
        IDataCursor cursor = data.getCursor();

        cursor.setKey(name);
        // The fields are inserted one after another, so the output keeps this key order.
        cursor.insertAfter(CONNECTOR_NAME_PARAM, name);
        cursor.insertAfter(CONNECTOR_DISPLAY_NAME_PARAM, displayName);
        cursor.insertAfter(CONNECTOR_ID_PARAM, id);
        cursor.insertAfter(CONNECTOR_TYPE_PARAM, type);
        cursor.insertAfter(CONNECTOR_CLASS_NAME_PARAM, className);
        cursor.insertAfter(CONNECTOR_VERSION_PARAM, version);
        if (services != null) {
            // Each ServiceInfo converts itself through its own getAsIData, in list order.
            cursor.insertAfter(CONNECTOR_SERVICE_METADATA_PARAM,
                    services.stream().map(service -> service.getAsIData()).toArray(IData[]::new));
        }

        cursor.destroy();

        return data;
    }

    /**
     * Uses only name and type, the same fields as equals, so hash-based collections treat
     * connectors with the same name and type as one entry. Changing either field after insertion
     * would make the entry impossible to find.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An instance of any subclass also passes this check and is compared on name and type
        // alone.
        if (obj instanceof ConnectorInfo) {
            ConnectorInfo bean = (ConnectorInfo) obj;
            return Objects.equals(this.name, bean.name) && Objects.equals(this.type, bean.type);
        }
        return false;
    }


    /**
     * Copies five fields and leaves out services and className. Null values from the getters are
     * passed to SimpleAsset as they are.
     */
    public void addConnectorMetadata(SimpleAsset sa) {
        sa.addSourceMetadata(ConnectorInfo.CONNECTOR_ID_PARAM, this.getId());
        sa.addSourceMetadata(ConnectorInfo.CONNECTOR_NAME_PARAM, this.getName());
        sa.addSourceMetadata(ConnectorInfo.CONNECTOR_DISPLAY_NAME_PARAM, this.getDisplayName());
        sa.addSourceMetadata(ConnectorInfo.CONNECTOR_VERSION_PARAM, this.getVersion());
        sa.addSourceMetadata(ConnectorInfo.CONNECTOR_TYPE_PARAM, this.getType());
    }
}
