package com.wm.jdbc;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.passman.PasswordManager;

/**
 * Connection pool settings, exchanged as IData through setFromData and getAsData. All fields are
 * compile-time constants, so their values are copied into calling classes and a change takes
 * effect only once those are recompiled. The defaults are a minimum of 0 and a maximum of 10
 * connections, an idle timeout of 60000, and a threshold and waiting value of 0. The SSL accessors
 * and validate() have default bodies; every other method must be implemented.
 */
public interface IJDBCConnPoolConfig extends IDataPortable
{

	public static final String ALIAS = "db.alias";

	public static final String DBURL = "db.url";

	public static final String USERID = "db.username";

	public static final String PSWD = "db.password";

	public static final String DBTYPE = "db.type";

	public static final String FUNCALIAS = "db.funcAlias";

	public static final String ENCODED = "db.encoded";

	// default min connection pool size
	public static final int JDBCPOOL_MIN_CONNS_DEFAULT = 0;

	// default max connection pool size
	public static final int JDBCPOOL_MAX_CONNS_DEFAULT = 10;

	// default idle timeout
	public static final int JDBCPOOL_IDLE_TIMOUT_DEFAULT = 60000;

	// default pool threshold
	public static final int JDBCPOOL_POOLTHRESHOLD_DEFAULT = 0;

	// default wait for a connection
	public static final int JDBCPOOL_WAITINGTHREAD_DEFAULT = 0;

	/**
	 * Holds the name of a server setting, not a default value itself.
	 */
	public static final String WATT_PARM_SPY_DEFAULT = "watt.server.jdbc.datadirect.spy.default";

	public static final String WATT_PARM_SNOOP_DEFAULT = "watt.server.jdbc.datadirect.snoop.default";

	// valid dbTypes
	public static final String ORACLE = "oracle"; // Datadirect

	/**
	 * Upper case, unlike the other type names, so a case-sensitive comparison must use "DB2"
	 * exactly.
	 */
	public static final String DB2 = "DB2"; // Datadirect

	public static final String SQLSERVER = "sqlserver"; // Datadirect

	public static final String MYSQLCE = "mysqlce"; // MySQL Connector

	public static final String MYSQLEE = "mysqlee"; // Datadirect

	public static final String POSTGRESQL = "postgresql"; // Datadirect
	
	public static final String TIBERO = "tibero";	// Tibero Connector

	/* Drivers */
	public static final String ORACLE_DRIVER = "com.wm.dd.jdbc.oracle.OracleDriver";

	public static final String SQLSVR_DRIVER = "com.wm.dd.jdbc.sqlserver.SQLServerDriver";

	/**
	 * Sybase and Derby have driver class and alias constants but no type name in the list above.
	 */
	public static final String SYBASE_DRIVER = "com.wm.dd.jdbc.sybase.SybaseDriver";

	public static final String DB2_DRIVER = "com.wm.dd.jdbc.db2.DB2Driver";

	public static final String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

	public static final String MYSQL_CE_DRIVER = "com.mysql.jdbc.Driver";

	public static final String MYSQL_EE_DRIVER = "com.wm.dd.jdbc.mysql.MySQLDriver";

	public static final String POSTGRESQL_DRIVER = "com.wm.dd.jdbc.postgresql.PostgreSQLDriver";

	/**
	 * This is a different string from MYSQL_CE_DRIVER_ALIAS; the two are not interchangeable.
	 */
	public static final String MYSQL_CE_DRIVER_NAME = "MySQL Connector Java";

	public static final String TIBERO_DRIVER = "com.tmax.tibero.jdbc.TbDriver";

	/* Driver Aliases */
	public static final String ORACLE_DRIVER_ALIAS = "DataDirect Connect JDBC Oracle Driver";

	/**
	 * Each alias pairs with the driver class of the same prefix, e.g. SQLSVR_DRIVER_ALIAS with
	 * SQLSVR_DRIVER.
	 */
	public static final String SQLSVR_DRIVER_ALIAS = "DataDirect Connect JDBC SQL Server Driver";

	public static final String SYBASE_DRIVER_ALIAS = "DataDirect Connect JDBC Sybase Driver";

	public static final String DB2_DRIVER_ALIAS = "DataDirect Connect JDBC DB2 Driver";

	public static final String MYSQL_EE_DRIVER_ALIAS = "DataDirect Connect JDBC MySQL Driver";

	public static final String DERBY_DRIVER_ALIAS = "Embedded Database Driver";

	public static final String MYSQL_CE_DRIVER_ALIAS = "MySQL Database Java Connector Driver";

	public static final String POSTGRESQL_DRIVER_ALIAS = "DataDirect Connect JDBC PostgreSQL Driver";

	public static final String TIBERO_DRIVER_ALIAS = "Tibero Database Java Connector Driver";

	/* Functional Aliases */
	public static final String ADAPTERS_FUNCALIAS = "Adapters";

	public static final String CENTRALUSERS_FUNCALIAS = "CentralUsers";

	public static final String DOCUMENTHISTORY_FUNCALIAS = "DocumentHistory";

	public static final String ISCOREAUDIT_FUNCALIAS = "ISCoreAudit";

	public static final String ISINTERNAL_FUNCALIAS = "ISInternal";

	/**
	 * Lacks the _FUNCALIAS suffix but belongs with the functional aliases around it.
	 */
	public static final String ISDASHBOARD_STATS = "ISDashboardStats";

	public static final String MOBILESUPPORT_FUNCALIAS = "MobileSupport";

	public static final String PROCESSAUDIT_FUNCALIAS = "ProcessAudit";

	public static final String PROCESSENGINE_FUNCALIAS = "ProcessEngine";

	public static final String TN_FUNCALIAS = "TN";

	public static final String XREF_FUNCALIAS = "Xref";

	/**
	 * populate data from an idata document to an JDBCConnPoolConfig
	 * 
	 * @param idoc
	 *            the IData object
	 */
	@Override
	public void setFromData(IData idoc) ;

	/**
	 * Get database connection characteristic as IData
	 * 
	 * @return IData the database information.
	 */
	@Override
	public IData getAsData();

	/**
	 * Get the name for this connection pool
	 * 
	 * @return String the name of this data source
	 */
	public String getName();

	/**
	 * Set the name for this connection pool.
	 * 
	 * @param name
	 *            the name of the data source
	 */
	public void setName(String name);

	/**
	 * Get the JDBC URL for this connection pool
	 * 
	 * @return String the JDBC url
	 */
	public String getURL();

	/**
	 * Get the complete JDBC URL for this connection pool. This would include all the additional properties for the URL.
	 * 
	 * @return String the complete JDBC url
	 */
	public String getURLWithParams();
	
	/**
	 * Get the complete JDBC URL with SSL parms for this connection pool. Never
	 * put the URL with SSL parms in the logs.
	 * 
	 * @return String the complete JDBC url
	 */
	public String getUrlWithSSLParams();

	/**
	 * Set the JDBC URL for this connection pool
	 * 
	 * @param url
	 *            the JDBC url
	 */
	public void setURL(String url);

	/**
	 * Return the database username
	 * 
	 * @return the database username
	 */
	public String getUserid();

	/**
	 * Set the database username
	 * 
	 * @param userid
	 *            the database username
	 */
	public void setUserid(String userid);

	/**
	 * Get the clear text password
	 * 
	 * @return String the clear text password
	 */
	public String getPassword();
	
	/**
	 * Get the password handle
	 * 
	 * @return String the password handle associated to the connection configuration
	 */
	public String getPasswordHandle();

	/**
	 * Set the clear text password
	 * 
	 * @param password
	 *            the JDBC password
	 */
	public void setPassword(String password);
	
	/**
	 * Set the password handle.
	 * 
	 * @param  passwordHandle The Password Handle for the JDBCPool configuration
	 */
	public void setPasswordHandle(String passwordHandle);

	/**
	 * Get the min JDBC pool count
	 * 
	 * @return int the minimum number of database connections in the pool
	 */
	public int getMinConn();

	/**
	 * set the min JDBC pool count
	 * 
	 * @param minConn
	 *            the minimum number of database conns in the pool
	 */
	public void setMinConn(int minConn);

	/**
	 * get the max JDBC pool count
	 * 
	 * @return int maximum connections
	 */
	public int getMaxConn();

	/**
	 * set the max JDBC pool count
	 * 
	 * @param maxConn
	 *            the maximum number of database conns in the pool
	 */
	public void setMaxConn(int maxConn);

	/**
	 * Get the idle timeout for the database connections in the pool
	 * 
	 * @return int the idle timeout interval
	 */
	public int getIdleTimeout();

	/**
	 * Set the idle timeout for the database connections in the pool
	 * 
	 * @param idleTimeout
	 *            the idle timeout interval
	 */
	public void setIdleTimeout(int idleTimeout);

	/**
	 * Get the driver alias associated with this pool
	 * 
	 * @return String the driver alias that is to be used with this pool
	 */
	public String getDriverAlias();

	/**
	 * Set the driver alias associated with this pool
	 * 
	 * @param driverAlias
	 *            the driver alias that is to be used with this pool
	 */
	public void setDriverAlias(String driverAlias);

	/**
	 * Get the description of the connection pool
	 * 
	 * @return String the description of the pool
	 */
	public String getDescription();

	/**
	 * set the description of the connection pool
	 * 
	 * @param description
	 *            the description of the pool
	 */
	public void setDescription(String description);

	/**
	 * set the password manager associated with JDBC pool
	 * 
	 * @param pm
	 *            the password manager
	 */
	public void setPasswordManager(PasswordManager pm);

	/**
	 * Counterpart of setPasswordManager.
	 */
	public PasswordManager getPasswordManager();

	/**
	 * Need to cleanup the objects referred by this config
	 */
	public void cleanup();

	/**
	 * Set the Spy Parms for this connection pool
	 * 
	 * @param spyParms
	 *            the JDBC spyParams
	 */
	public void setSpyParms(String spyParms);

	/**
	 * Get the spy parms for this connection pool
	 * 
	 * @return String the JDBC spy parms
	 */
	public String getSpyParms();

	/**
	 * Set the Snoop Parms for this connection pool
	 * 
	 * @param snoopParms
	 *            the snoopParams
	 */
	public void setSnoopParms(String snoopParms);

	/**
	 * Get the Snoop parms for this connection pool
	 * 
	 * @return String the JDBC Snoop
	 */
	public String getSnoopParms();

	/**
	 * Enable Spy for this connection pool
	 * 
	 * @param spyEnabled
	 *            Spy Enabled or disabled
	 */
	public void setSpyEnabled(boolean spyEnabled);

	/**
	 * Enabled Spy for this connection pool
	 * 
	 * @return boolean true if Spy Enabled else disabled
	 */
	public boolean isSpyEnabled();

	/**
	 * Enable Snoop for this connection pool
	 * 
	 * @param snoopEnabled
	 *            Snoop Enabled or disabled
	 */
	public void setSnoopEnabled(boolean snoopEnabled);

	/**
	 * Enabled Snoop for this connection pool
	 * 
	 * @return boolean true if Snoop Enabled else disabled
	 */
	public boolean isSnoopEnabled();

	/**
	 * Get the pool threshold for this connection pool
	 * 
	 * @return int the pool threshold
	 */
	public int getPoolThreshold();

	/**
	 * Set the pool threshold for this connection pool
	 * 
	 * @param poolThreshold
	 *            Threshold value for the JDBC Pool
	 */
	public void setPoolThreshold(int poolThreshold);

	/**
	 * Get the time to Wait for a connection in the pool
	 * 
	 * @return int time to wait
	 */
	public int getWaitingThread();

	/**
	 * set the time to wait for a connection in the pool
	 * 
	 * @param waitingThread
	 *            connection waiting thread
	 */
	public void setWaitingThread(int waitingThread);

	/**
	 * Get SSL Enabled status
	 * 
	 * @return boolean true if SSL Enabled else disabled
	 */
	public default boolean isSSLEnabled() {
		// Without an override, SSL is always reported off. The default setSSLEnabled discards its
		// argument, so setting true and reading back still gives false.
		return false;
	}

	/**
	 * Set SSL Enabled status for this connection pool
	 * 
	 * @param sslEnabled
	 *            JDBC SSL Enabled status
	 */
	public default void setSSLEnabled(boolean sslEnabled) {
	}

	/**
	 * Get the TLS Version to use with SSL
	 *
	 * @return String SSl TLS version
	 */
	public default String getTlsVersion() {
		// Null unless overridden. The default setter discards its value, so callers must handle a
		// null version.
		return null;
	}

	/**
	 * Set the TLS Version to use with SSL
	 *
	 * @param tlsVersion
	 *            SSL TLS Version
	 */
	public default void setTlsVersion(String tlsVersion) {
	}

	/**
	 * Get the ALIAS for the truststore to use with SSL
	 *
	 * @return String the truststore certificate alias
	 */
	public default String getTruststoreAlias() {
		// Null unless overridden, like the other SSL aliases, so callers must expect null.
		return null;
	}

	/**
	 * Set the truststore alias for the truststore to use with SSL
	 *
	 * @param truststoreAlias
	 *            SSL truststore alias
	 */
	public default void setTruststoreAlias(String truststoreAlias) {
	}

	/**
	 * Get the ALIAS for the keystore to use with SSL
	 *
	 * @return String the keystore certificate alias
	 */
	public default String getKeystoreAlias() {
		// Null unless overridden; the default setter ignores its argument.
		return null;
	}

	/**
	 * Set the keystore alias for the keystore to use with SSL
	 *
	 * @param keystoreAlias
	 *            SSL keystore alias
	 */
	public default void setKeystoreAlias(String keystoreAlias) {
	}

	/**
	 * Get the ALIAS for the private key if needed to use with SSL
	 *
	 * @return String the private Key alias
	 */
	public default String getKeyAlias() {
		// Null unless overridden, so callers must handle a null key alias.
		return null;
	}

	/**
	 * Set the key alias for SSL
	 *
	 * @param keyAlias
	 *            SSL key alias
	 */
	public default void setKeyAlias(String keyAlias) {
	}

	/**
	 * Validates configured values.
	 * 
	 * @return false if any of the set values are not valid for the specific properties And true for all the valid values
	 */
	public default boolean validate() {
		// Accepts everything unless overridden, including a minimum above the maximum;
		// implementations add their own checks.
		return true;
	}


}
