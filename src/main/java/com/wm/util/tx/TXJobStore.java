package com.wm.util.tx;

import com.talrero.is.net.IPAddressUtil;
import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.text.UUID;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Abstract provider of synchronization and storage for {@link com.wm.util.tx.TXJob}'s.
 * This abstraction allows a TXJob to block on a container-wide synchronization object or 
 * container-specific synchronization object based on cluster membership.
 */
public abstract class TXJobStore {

	// lock name used by the sweeper
  protected static final String SWEEPER_LOCK = "Sweeper";

	// tag for locking container job objects for this JobStore
  protected static final String JOB_KEY = "TXJob";
  /**
   * Keys of the two entries in ownerId.
   */
  protected static final String OWNER_KEY = "ownerId";
  protected static final String OWNER_INSTANCE = "ownerInstance";
  
  /*
   * Data structures for blocking when a container job is locked for local access when not in a cluster
   */
  // Jobs waiting for an event to trigger resumption - for JVM-specific containers only
  List<TXJob> waitList = new Vector<>();
  
  // A Java-language monitor object to use for supporting resource-level synchronization support
  Object jobLock = new Object();

  // are we participating in a cluster
  private boolean inCluster;
  
  /**
   * Timeout in milliseconds for the clustered wait in doWait; the field default of 0 waits without
   * a timeout.
   */
  private long jobPendingWait;

  /*
   * Identification of container for lock ownership
   */
  // the host name/IP address where this JVM is running
  protected String ownerHost;
  // the server port number to which clients can connect
  protected String ownerPort;
  // a unique instance ID
  protected String ownerInstance;
  
  // Values object containing the owner host:port and instance ID as Strings
  protected Values ownerId;

	
	/**
	  * Constructor usable by subclasses to help initialize owner ID subclass data
	  */
	public TXJobStore() {
		// resolve the server hostname and port; fall back to localhost:5555
		String host, port;
		try {
			host = Config.getLocalHost().getHostName();
			// Any exception in either lookup replaces both values, so a host that did resolve is
			// also dropped in favour of localhost.
			port = Config.getProperty("5555", "watt.server.port");
		}
		catch (Exception e){
			host = "localhost";
			port = "5555";
		}
		ownerHost = host;
		ownerPort = port;
		// A new ID for each store object, so two stores reporting the same host:port still have
		// distinct owners.
		ownerInstance = com.wm.util.text.UUID.generate();
		
		// populate the object identifying the container by host:port and instance ID
		Object[][] ownerPairs = {
				{OWNER_KEY,      IPAddressUtil.concatHostAndPortString(ownerHost, ownerPort)},
				{OWNER_INSTANCE, ownerInstance}
		};
		// ownerId maps OWNER_KEY to the host:port string and OWNER_INSTANCE to the instance ID.
		ownerId = new Values(ownerPairs);

	}

	/**
	  * Load all jobs from the underlying store
	  */
	public abstract Hashtable loadJobs()
		throws TXJobException;

	/**
	  * release any resources held by the job store
	  */
	public abstract void shutdown();

	/**
	  * determine whether there is a job for the tid 
	  *
	  * @param tid <code>String</code> key for the job
	  * @return <code>boolean</code> indicating whether a job exists or not  
	  */
	public abstract boolean jobExists(String tid)
		throws TXJobException;

  /**
   * Determine whether there is no longer a job for the tid.
   * This method is like jobExists, but does not lock the job.
   * 
   * @param tid <code>String</code> key for the job
   * @return <code>boolean</code> indicating whether the job is gone
   */
  public abstract boolean jobGone(String tid);

	/**
	  * Return a view of the job object for the tid that does not obtain
	  * any lock, at the caller's peril.
	  *
	  * @param tid <code>String</code> key for the job.
	  * @return <code>TXJob</code> object corresponding to the tid, or null 
	  * indicates the job was not found
	  * @see #getJobNoWait(String)
	  */
	public abstract Object viewJob(String tid);

	/**
	  * Return the job object for the tid without waiting for its lock.
	  *
	  * @param tid <code>String</code> key for the job.
	  * @return <code>TXJob</code> object corresponding to the tid, or null 
	  * indicates the job was not found
	  */
	public abstract Object getJobNoWait(String tid)
		throws TXJobException;


	/**
	  * Return the job object for the tid. This call blocks until the job is
	  * locked for this JVM.
	  *
	  * @param tid <code>String</code> key for the job.
	  * @return <code>TXJob</code> object corresponding to the tid, or null 
	  * indicates the job was not found
	  */
	public abstract Object getJob(String tid)
		throws TXJobException;

	/**
	  * Clear any persistent storage locks matching the given
	  * lock values.
	  *
	  * @param owner <code>Values</code> containing the owner to match.
	  */
	public abstract void purgeStaleLocks(Values owner);

	/**
	  * Return the job object for the tid if it belongs to this owner.
	  *
	  * @param tid <code>String</code> key for the job.
	  * @return <code>TXJob</code> object corresponding to the tid.
	  */
 	public abstract Object getJobIfMine(String tid)
		throws TXJobException;

	/**
	  * Release the lock held on a job.
	  *
	  * @param tid <code>String</code> key for the job.
	  */
	public abstract void releaseJob(String tid)
		throws TXJobException;

	/**
	  * Put a job in the job store.
	  *
	  * @param tid <code>String</code> key for the job.
	  * @param tj the <code>TXJob</code> to be added to the job store.
	  */
	public abstract boolean addJob(String tid, TXJob tj)
		throws TXJobException;

	/**
	  * Read the job data from the job store
	  *
	  * @param tj <code>TXJob</code> containing the tid
	  * @return <code>IData</code> containing the IData for the job.
	  */
 	public abstract IData getJobData(TXJob tj)
		throws TXJobException;

	/**
	  * Store the job data in the job store.
	  * <p/>
	  * @param tj <code>TXJob</code> to store
	  * @param edittime boolean indicating whether to update project edit time
	  * @param projecttime boolean indicating whether to update edit time of project
	  */
	public abstract void updateJob(TXJob tj, boolean edittime, boolean projecttime)
		throws TXJobException;

  /**
	  * Remove a job from the job store
	  *
	  * @param tid <code>String</code> key for the job.
	  */
	public abstract void removeJob(String tid)
		throws TXJobException;

	/**
	  * Get a list of keys (TIDs) for jobs in the job store
	  *
	  * @return <code>Enumeration</code> object corresponding to the tids.
	  */
	public abstract Enumeration<String> jobKeys();

  /**
   * determine if there is a sweeper already running; if not, then
   * register this sweeper
   *
   * @return <code>boolean</code> indicating the outcome of the sweep registration
   */
  public abstract boolean startSweep()
    throws TXJobException;

  /**
   * end a started sweep process 
   */
  public abstract void endSweep() throws TXJobException;

  /**
   * Get rid of any unused resources held by the store.
   */
  public abstract void cleanup();

	/**
	  * Wait until an event has happened; interruption ends the wait silently.
	  *
	  * @param tj <code>TXJob</code> that is associated to the locking object for the wait
	  */
 	public void doWait(TXJob tj)
		throws TXJobException
	{
		// The InterruptedException is swallowed and the interrupt flag is not restored, so callers
		// cannot see the interrupt afterwards.
		try {
			if ( !inCluster )  {
				synchronized( waitList ) {
					waitList.add( tj );
				}
				// tj.wait requires the caller to already hold tj's monitor. The job is added to
				// waitList first so doNotify can remove it after waking it.
				tj.wait();
			}
			else {
				synchronized( jobLock ) {
					// release the job before waiting so others can take it
					releaseJob( tj.getTid() );
					// wait gives up jobLock while blocked; a timeout of 0 means waiting until
					// notified.
					jobLock.wait( jobPendingWait );
				}
			}
		}
		catch( InterruptedException ie ) {
		}
	}

	/**
	 * Notify a job that its event has happened.
	 *
	 * @param tj the <code>TXJob</code> to be notified.
	 */
	public void doNotify(TXJob tj)
		throws TXJobException
	{
		if ( !inCluster ) {
			// As in doWait, the caller must hold tj's monitor; notify wakes only one thread
			// waiting on tj.
			tj.notify();
			synchronized ( waitList ) {
				waitList.remove( tj );
			}
		}
		else {
			synchronized( jobLock ) {
				// wake all local waiters and release the job's lock
				jobLock.notifyAll();
		    // Woken waiters cannot run until jobLock is left, by which point the job is already
		    // released.
		    releaseJob( tj.getTid() );
			}
		}

	}

	/** 
   * Check if a job has data associated with the job.
	 *
	 * @param tj <code>TXJob</code> to retrieve data for.
	 * @return <code>boolean</code> indicating whether the job has data  
	 */
	public boolean jobHasData(TXJob tj)
		throws TXJobException
	{
		// Reads the full job data only to test it for null.
		return getJobData(tj) != null;
	}

	/**
	 * Store the job data in the job store without updating edit times
	 * <p/>
   * @param tj <code>TXJob</code> to store
	 */
 	public void updateJob(TXJob tj)
		throws TXJobException
	{
		// Neither edit time is updated.
		updateJob(tj, false, false);
	}

	/**
	  * Get the host:port string for this owner of jobs.
	  * @return the host:port string for this container 
	  **/
  public String getOwner() {
		// Same string as the OWNER_KEY entry of ownerId, rebuilt on each call.
		return IPAddressUtil.concatHostAndPortString(ownerHost, ownerPort);
	}

	/**
	  * Get the host for this owner of jobs.
		* This can be used by subclasses to match against the store
		* to find only locks held by this host (whether owned by this JVM or not).
	  * @return the host name or IP address for this container.
	  **/
	public String getOwnerHost() {
		return ownerHost;
	}

	/**
	  * Get the port for this owner of jobs.
	  * @return the port used by the owner of jobs for the host.
		* This is useful for matching against lock fields in a store.
	  **/
	public String getOwnerPort() {
		return ownerPort;
	}
}
