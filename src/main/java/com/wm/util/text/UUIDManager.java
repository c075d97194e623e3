package com.wm.util.text;

import com.wm.util.JournalLogger;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Maintains a queue of UUIDs.
 */
public class UUIDManager{

	private BlockingQueue<String> queue = 
		  new ArrayBlockingQueue<String>(MAXUUIDS);
    
	private UUIDMgrDaemon daemon = new UUIDMgrDaemon();
    
	private UUIDMgrMonitor monitor;
    
	//this is the ref to the single instance in this JVM
	private static UUIDManager uuidMgr = new UUIDManager();

	private static boolean useQueue = false;

	private static final int MAXUUIDS = 500000;
	
	private static final int CONSUMER_POLL_MS = 1;
	private static final int PRODUCER_OFFER_MS = 50;
	
	public UUIDManager(){
	    
		daemon.setDaemon( true );
		daemon.setName( "UUIDManagerDaemon-" + daemon.getName());
		daemon.start();
		
		monitor = new UUIDMgrMonitor();
		monitor.setDaemon( true );
		monitor.setName( "UUIDMonitor-" + monitor.getName());
		monitor.start();
	}
    
	public static UUIDManager current(){
	    
		//all accesses are through this static variable
		return uuidMgr;
	}
    
	/**
	 * Get another UUID from this manager.
	 * @return a UUID that is different from any other already generated.
	 */
	public String generate(){
	    
		try{
			// Waits at most 1 ms; an empty queue yields null and a freshly generated UUID is
			// returned instead.
			String uuid = (String)queue.poll( CONSUMER_POLL_MS,
					TimeUnit.MILLISECONDS);
			if( uuid != null )
				return uuid;
		}
		catch( InterruptedException ie ){
			// Restores the interrupt flag for the caller; a UUID is still returned.
			Thread.currentThread().interrupt();
		}catch( Exception e ){
		    JournalLogger.logError( 9999, 77,
                    new Object[] { "UUIDManager",
		            "poll failed; falling back: " + e } );			
		}

		// if we can't get one within the timeout,
		// just generate another
		// should only happen if consumers are asking
		// too many uuids too fast, or daemon thread is dead.
		return java.util.UUID.randomUUID().toString();
	}
    
	/**
	 * This method will provide the ability to look at queue size.
	 * @return true if uuidmanager should be used else false
	 */
	public boolean useQueue(){
		return useQueue;
	}

	/**
	 * Stops the monitor and the producer threads (at server shutdown); generate() then
	 * takes what is left in the queue and makes the rest itself.
	 */
	public void shutdown(){
		monitor.shutdown();
		monitor.interrupt();
		try{
			monitor.join(1000);
		}catch( InterruptedException ie ){
			Thread.currentThread().interrupt();
		}
		monitor.killAllDaemons();
		daemon.shutdown();
	}
    
    
    
	/**
	 * Fill the queue as needed.  This saves time when we need the UUID.
	 */
	class UUIDMgrDaemon extends Thread {
		/**
		 * volatile because shutdown is called from the monitor thread, not the producer.
		 */
		private volatile boolean done = false;
	    
		public UUIDMgrDaemon(){
		}
        
        
		public void run(){
			while( !done ){
				try{
					//generate a uuid in this thread
					String uuid = UUID._generate( true );
					//put it in the queue managed by the consumer thread.
					if( ! queue.offer(uuid, PRODUCER_OFFER_MS, TimeUnit.MILLISECONDS)){	
						//Give the consumer a chance to catch up when the queue is consistently full...
						try{
							// A full queue costs about 100 ms per round: the 50 ms offer timeout
							// plus this sleep.
							Thread.sleep( PRODUCER_OFFER_MS );
						}catch(InterruptedException e){
							// The flag is set again, so the next offer throws InterruptedException
							// at once and the outer catch ends the loop.
							Thread.currentThread().interrupt(); 
						}						
					}
					
				}catch( InterruptedException ie ){					
					Thread.currentThread().interrupt();  
					break; //bail out						
				}
				catch( Throwable t ){
					JournalLogger.logError( 9999, 77,
							new Object[] { "UUIDManager",
					"producer failed " + t } );
				}
			}
		}

		/**
		 * Trigger to stop.
		 */
		public void shutdown(){
			// done is set before the interrupt so a producer woken from offer or sleep sees it and
			// stops.
			this.done = true;
			this.interrupt();
		}
	}
    
	class UUIDMgrMonitor extends Thread{
	    
		private static final int MAXDAEMONS = 1;
	    
		private ArrayList<UUIDMgrDaemon> workers = 
								new ArrayList<UUIDMgrDaemon>();
	    
		private boolean done = false;
	    
		private Object sync = new Object();
        
		private int numDaemons = 0;
	    
		public UUIDMgrMonitor(){
		}
        
		public void run(){
	        
			while( !done ){
				try{
					int n = queue.remainingCapacity();
                    
					// start a producer while the queue is under 75% full,
					// stop producers otherwise
					if( n > 0 ){
						// n becomes the number of queued IDs: with 125000 slots left, 375000 are
						// queued and pct is 0.75, which stops producers.
						n = UUIDManager.MAXUUIDS - n;
						double pct = n / ((double)UUIDManager.MAXUUIDS);
						if( pct >= 0 && pct < .75 ){
							spawnDaemon();
						}else{
							killAllDaemons();
						}
	                    
						// useQueue turns false below 10% full and true above 75% full, and keeps
						// its value in between.
						if( pct < .10){
							UUIDManager.useQueue = false;
						}
						if( pct > .75 ){
							UUIDManager.useQueue = true;
						}
					}
					else{
						UUIDManager.useQueue = true;
						if( workers.size() > 0 )
							killAllDaemons();
					}
	                    
					synchronized( sync ){
						sync.wait(250);
					}
				}catch( Throwable t ){
				}
			}
		}
	        
		private void spawnDaemon(){
			// At most MAXDAEMONS extra producers run. The daemon started by the constructor is not
			// in workers, so killAllDaemons never stops it.
			if( numDaemons < MAXDAEMONS ){
				UUIDMgrDaemon t = new UUIDMgrDaemon();
				t.setDaemon( true );
				t.start();
				workers.add( t );
				++numDaemons;
			}
		}
	        
	        
		private void killAllDaemons(){
			for( int i = 0; i < workers.size(); ++i ){
				UUIDMgrDaemon t = (UUIDMgrDaemon)workers.remove( 0 );
				t.shutdown();
				if( numDaemons > 0 )
					--numDaemons;
			}
		}
	        
		public void shutdown(){
			this.done = true;
		}
	}
}
