package com.talrero.is.connectors;

import com.wm.data.IData;

import java.util.List;
import java.util.Map;

/**
 * Wraps {@link IConnector} implementations
 */
public interface IConnectorConfigManager {
	
	/**
	 * Register Connector impl
	 * 
	 * @param typeName
	 * @param con
	 */
	public void registerConnector(String typeName, IConnector con);

	/**
	 * Remove Connector impl
	 * 
	 * @param name
	 */
	public void unregisterConnector(String name);

	/**
	 * Create connection with backend and wait till credentials are fetched
	 *
	 * @param connectorName
	 * @param params
	 * @throws ConnectorConfigException
	 */
	String createAccount(String connectorName, Map<String, String> params) throws ConnectorConfigException;

	/**
	 *
	 * @param connectorName
	 * @param accountName
	 * @param resource
	 * @param operation
	 * @throws ConnectorConfigException
	 */
	void createAction(String connectorName, String accountName, String resource, String operation)
			throws ConnectorConfigException;
	
	/**
	 * List resources that user has access to in backend
	 * 
	 * @param connectorName
	 * @param accountName
	 * @throws ConnectorConfigException
	 */
	List<String> listResources(String connectorName, String accountName) throws ConnectorConfigException;

	/**
	 * Update connection with backend and wait till credentials are fetched
	 *
	 * @param connectorName
	 * @param params
	 * @throws ConnectorConfigException
	 */
	void updateAccount(String connectorName, Map<String, String> params) throws ConnectorConfigException;

	/**
	 * Delete defaultAccount
	 *
	 * @param connectorName
	 * @throws ConnectorConfigException
	 */
	void deleteAccount(String connectorName, String accountName) throws ConnectorConfigException;

	/**
	 *
	 * @param connectorName
	 * @param serviceName
	 *            service to browse against
	 * @throws ConnectorConfigException
	 */
	IData getServiceSignature(String connectorName, String serviceName) throws ConnectorConfigException;

    /**
     *
     * @param connectorName
     * @param accountName
     * @throws ConnectorConfigException
     */
    Map<String, String> fetchAccountProperties(String connectorName, String accountName) throws ConnectorConfigException;
    
    /**
     * List operations of resource
     * 
     * @param connectorName
     * @param resourceName
     * @throws ConnectorConfigException
     */
    List<ServiceInfo> listOperations(String connectorName, String resourceName) throws ConnectorConfigException;

    /**
     * List Accounts inside connector
     * 
     * @param connectorName
     * @param namespace
     * @throws ConnectorConfigException
     */
    List<IData> listAccounts(String connectorName, String namespace) throws ConnectorConfigException;
    
    /**
	 * Create connector (and folder)
	 * @throws ConnectorConfigException
	 */
	void createConnector(String connectorName, IData connectorData) throws ConnectorConfigException;
	
	/**
	 * Delete Connector (and folder)
	 * @throws ConnectorConfigException
	 */
	void deleteConnector(String connectorName, String namespace) throws ConnectorConfigException;
}
