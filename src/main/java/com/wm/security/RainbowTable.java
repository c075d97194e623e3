package com.wm.security;

import com.wm.util.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
* RainbowTable maintains pairs consisting of RainbowKey
* (which contains encryption algorithm, provider and password as array of char)
* and the generated key bytes.
 */
public class RainbowTable {

    private static Map<RainbowKey, byte[]> rainbowTable = Collections.synchronizedMap(new HashMap<RainbowKey, byte[]>());
    // time of the last full scrub of the in-memory cache
    private static long clearedEpoch = 0L;
    public static final String RAINBOW_CACHE_MAX_SIZE_KEY = "watt.client.hashKey.cache.maxSize";
    public static final int RAINBOW_CACHE_DEFAULTSIZE = 50000;
	/**
	 * A size of zero or less turns caching off: set stores nothing and get returns null.
	 */
	private static int rainbowCacheSize = Config.getIntProperty(RAINBOW_CACHE_DEFAULTSIZE, RAINBOW_CACHE_MAX_SIZE_KEY);
	// background thread that periodically scrubs the table
	private static volatile Thread tableScrubRunner = null;

    /**
    * RainbowValue is the encrypted value, a byte array generated using the rainbowkey as the identifier.
    * This rainbow value can be used to check the encrypted values.
    */
    public static void setRainbowValue(RainbowKey rainbowKey, byte[] rainbowValue) {
    	if(rainbowCacheSize>0) {
			// When full, the whole table is scrubbed rather than one entry evicted. For example,
			// with 50000 the 50001st insert empties the table first.
			if(((rainbowTable.size()+1)>rainbowCacheSize)) {
				clearTable();
			}
			rainbowTable.put(rainbowKey,rainbowValue);
			// launch background scrubbing daemon
			if(tableScrubRunner==null) {
				// lock on the class to avoid starting two threads
			    synchronized (RainbowTable.class) {
			        if (tableScrubRunner==null) {
			            tableScrubRunner=new Thread(null, new TableScrubber(), "TableScrubRunner");
			            tableScrubRunner.setDaemon(true);
			            tableScrubRunner.start();
			        }
			    }
			}
    	}
    }

    /**
    * Get the encrypt value from the key. Returns null if the key does not exist or the cache is disabled.
    */
    public static byte[] getRainbowValue(RainbowKey rainbowKey) {
        if(rainbowKey==null||rainbowCacheSize==0) {
        	// disabled cache
        	return null;
        }
        return rainbowTable.get(rainbowKey);
    }

    /**
    * Set the maximum cache size.
    */
    static void setCacheMaxSize(int sz) {
    	// resetting the cache always requires a full scrub.
    	clearTable();
    	rainbowCacheSize=sz;
    }

    /**
    * Size of the table.
    */
    public static int size() {
        return rainbowTable.size();
    }

    public static void clearTable() {
    	// Removing through the iterator avoids ConcurrentModificationException. Stored arrays are
    	// the ones handed out by getRainbowValue, so zeroing them here also zeroes arrays callers
    	// still hold.
    	synchronized (rainbowTable) {
	    	for (Iterator<RainbowKey> it = rainbowTable.keySet().iterator(); it.hasNext(); ) {
	    		RainbowKey k = it.next();
	            byte[] v = rainbowTable.get(k);
	    		it.remove();  // immediately remove
	    		k.scrubbed(); // scrub the internal values
	    		java.util.Arrays.fill(v,(byte)0); // zero out the saved entry
	        }
    	}
        clearedEpoch = System.currentTimeMillis();
    }
    
    /**
    * Stops the scrubbing daemon, which empties the table as it ends; the next set starts a new one.
    */
    public static void stopScrubber() {
        Thread t = tableScrubRunner;
        if (t != null) {
            t.interrupt();
        }
    }

    public long lastCleared() {
        return clearedEpoch;
    }

    /**
    * Remove the rainbow value and key. 
    * @return true if key existed
    */
    public static boolean removeRainbowValue(RainbowKey rainbowKey) {
        if(rainbowKey==null) {
        	return false;
        }
        byte[] val = rainbowTable.remove(rainbowKey);
        // The passed key is scrubbed even when it was not in the table.
        rainbowKey.scrubbed();
        boolean exists = false;
        if(val!=null) {
        	exists = true;
    		// explicitly scrub the value before dropping from memory
    		java.util.Arrays.fill(val,(byte)0);
        }
      	return exists;
    }

	private static class TableScrubber implements Runnable {
	    @Override
	    public void run() {
	    	try {
				while(true) {
				    try {
				    	Thread.currentThread();
				    	// ten minute interval
						Thread.sleep(Duration.ofMinutes(10).toMillis());
				    } catch (InterruptedException ie) {
				    	Thread.currentThread().interrupt();
				    	// Clearing the field lets the next setRainbowValue start a new scrubber.
				    	tableScrubRunner = null;
				    	return;
				    } finally {
				    	// This runs on every wake-up and also on interrupt, so the table is
				    	// emptied every ten minutes whatever its size.
				    	clearTable();
				    }
				}
	    	} catch(Exception e) {
		    	// Any exception ends the thread and allows a new one to start.
		    	tableScrubRunner = null;
		    }
	    }
	}
}
