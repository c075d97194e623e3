package com.talrero.is.connectors;

import com.wm.data.IData;

import java.util.List;
import java.util.Map;

/**
 * Interface that should be implemented by all Connectors / RAs
 */
public interface IConnector {

	/**
	 * Shared by every implementation. The NON-NLS marker keeps the key out of translation because
	 * it is a lookup key, not display text.
	 */
	public static final String PASSWORD_KEY = "password"; //$NON-NLS-1$

	/**
	 * Create Connection with backend and wait till credentials are fetched
	 * 
	 * @param params
	 * @throws ConnectorConfigException
	 */
	String createAccount(Map<String, String> params) throws ConnectorConfigException;

	/**
	 * Attach action to resource
	 * 
	 * @param accountName
	 * @param resource
	 * @param operation
	 * @throws ConnectorConfigException
	 */
	void createAction(String accountName, String resource, String operation) throws ConnectorConfigException;

	/**
	 * List resources that user has access to in backend
	 * 
	 * @param accountName
	 * @throws ConnectorConfigException
	 */
	List<String> listResources(String accountName) throws ConnectorConfigException;

	/**
	 * Update Connection with backend and wait till credentials are fetched
	 *
	 * @param params
	 * @throws ConnectorConfigException
	 */
	void updateAccount(Map<String, String> params) throws ConnectorConfigException;

	/**
	 * Delete defaultAccount
	 * 
	 * @throws ConnectorConfigException
	 */
	void deleteAccount(String accountName) throws ConnectorConfigException;

	/**
	 * 
	 * @param serviceName service to browse against
	 * @throws ConnectorConfigException
	 */
	IData getServiceSignature(String serviceName) throws ConnectorConfigException;
	
	/**
	 * 
	 * @param accountName
	 * @throws ConnectorConfigException
	 */
	Map<String, String> fetchAccountProperties(String accountName) throws ConnectorConfigException;
	
	/**
	 * List operations of resource
	 * 
	 * @param resourceName
	 * @throws ConnectorConfigException
	 */
	List<ServiceInfo> listOperations(String resourceName) throws ConnectorConfigException;

	/**
	 * List Accounts inside connector
	 * 
	 * @throws ConnectorConfigException
	 */
	List<IData> listAccounts(String connectorName) throws ConnectorConfigException;
	
	/**
	 * Create connector (and folder)
	 * @throws ConnectorConfigException
	 */
	void createConnector(IData connectorData) throws ConnectorConfigException;
	
	/**
	 * Delete Connector (and folder)
	 * @throws ConnectorConfigException
	 */
	void deleteConnector(String namespace) throws ConnectorConfigException;

	/**
	 * Get Bean holding connector metadata
	 */
    ConnectorInfo getConnectorInfo();
}
