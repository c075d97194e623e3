package com.talrero.is.client;

/**
 * Thread local object holding data about tenant id, stage,
 * environment, account, user name and realm urls for the current thread
 *
 */
public class ServerInvokeState {
	/**
	 * Inheritable, so a thread started after set() begins with its parent's object. The same
	 * instance is shared, not copied, so setter changes are seen by both threads.
	 */
	private static InheritableThreadLocal<ServerInvokeState> currentThreadState = new InheritableThreadLocal<ServerInvokeState>();
	
	private String  tenantId;
	private String stage;
	private String envName;
	private String accountId;
	private String userName;
	private String realmUrls;
	
	
	/**
	 * Create current server invoke state for the thread 
	 */
	public ServerInvokeState () {
		// Constructing an instance replaces the calling thread's current state as a side effect.
		currentThreadState.set(this);
	}
	
	/**
	 * Create current server invoke state
	 * @param tenantId
	 * @param stage
	 * @param userName
	 * @param realmUrls 
	 */
	public ServerInvokeState (String tenantId, String stage, String userName, String realmUrls) {
		this.tenantId = tenantId;
		this.stage = stage;
		this.userName = userName;
		this.realmUrls = realmUrls;
		// Registered only after the fields are filled. envName and accountId stay null until their
		// setters run.
		currentThreadState.set(this);
	}
	
	/**
	 * Get the current server state for the thread
	 * @return the current server state for the thread
	 */
	public static ServerInvokeState getCurrentState () {
		// Returns null if no instance was constructed on this thread or inherited from a parent
		// thread.
		return currentThreadState.get();
	}
	
	/**
	 * Get the current tenantId
	 * @return the current tenantId
	 */
	public String getTenantId () {
		return tenantId;
	}
	
	/**
	 * Get the current stage
	 * @return the current stage
	 */
	public String getStage () {
		return stage;
	}
	
	/**
	 * Get the current userName
	 * @return the current userName
	 */
	public String getUserName () {
		return userName;
	}
	
	/**
	 * Get the realm urls
	 * @return the realm urls
	 */
	public String getRealmUrls () {
		return realmUrls;
	}
	/**
	 * Get the current envName
	 * @return the current envName
	 */
	public String getEnvName () {
		return envName;
	}
	
	/**
	 * Get the current accountId
	 * @return the current accountId
	 */
	public String getAccountId () {
		return accountId;
	}
	
	public void setTenantId (String tenantId) {
		this.tenantId = tenantId;
	}
	
	public void setStage (String stage) {
		this.stage = stage;
	}
	
	public void setUserName (String userName) {
		this.userName = userName;
	}
	
	public void setRealmUrls (String realmUrls) {
		this.realmUrls = realmUrls;
	}
	
	public void setEnvName (String envName) {
		this.envName = envName;
	}
	
	public void setAccountId (String accountId) {
		this.accountId = accountId;
	}
}
