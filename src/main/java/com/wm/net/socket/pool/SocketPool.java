/*
 * Pools idle client sockets for one host and port in a FIFO ConcurrentLinkedQueue, with an
 * AtomicInteger count kept beside it, and opens a new socket through a socket factory when no
 * cached one is usable. Sockets return through put or the stale sweep, both via addToCache, which
 * closes rather than queues a socket that exceeds the size, aging or usage limits.
 * getSocketWrapper and getSocket take from the head, closing expired or broken sockets until one
 * passes. removeStaleSockets drains a snapshot-sized number of entries, closes the stale ones and
 * re-adds the rest, while flush closes everything queued. No lock guards the queue itself; locks
 * appear only around the waiter check and, when configured, around factory calls.
 */
package com.wm.net.socket.pool;

import com.wm.net.socket.ISocketFactory;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketPool {

	/** Log message id used when waiters are found on the pool */
    private static final int NETSVC0027 = 27;
    
	/**
	 * count tracks this queue separately: it is incremented after each add and decremented after
	 * each successful remove.
	 */
	private ConcurrentLinkedQueue<SocketWrapper> socketCache;
    private String hostname;
    private int port;
    private String protocol;
    private String certKey;
    private boolean handshake;
    /**
     * Set only by the port-only constructor or setRG; true lifts the maxKeepAliveConns limit in
     * addToCache and is passed to isStale.
     */
    private boolean isRG = false;
    
    private AtomicInteger count;
    private int maxKeepAliveConns;
    private int keepAliveTimeout;
    /**
     * Counts threads registered through addWaiter and not yet removed; removeStaleSockets only
     * logs it.
     */
    private AtomicInteger waiters = new AtomicInteger(0);
    /**
     * When set, it names the pool in monitor logs and is passed to the factory lookup; otherwise
     * logs use hostname@port.
     */
    private String key = null;
    
    public SocketPool(String host, int port, String protocol, boolean handshake) {
        this.hostname = host;
        this.port = port;
        this.protocol = protocol;
        this.handshake = handshake;
        this.socketCache = new ConcurrentLinkedQueue<SocketWrapper>();
        this.count = new AtomicInteger();
    }

    public SocketPool(String host, int port, String protocol, boolean handshake, String certKey) {
        this.hostname = host;
        this.port = port;
        this.protocol = protocol;
        this.certKey = certKey;
        this.handshake = handshake;
        this.socketCache = new ConcurrentLinkedQueue<SocketWrapper>();
        this.count = new AtomicInteger();
    }
    
    /**
     * hostname, protocol and certKey stay null here unless set later through the setters.
     */
    public SocketPool(int port) {    	
    	this.port = port;
    	setRG(true);
        this.socketCache = new ConcurrentLinkedQueue<SocketWrapper>();
        this.count = new AtomicInteger();
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getCertKey() {
        return certKey;
    }

    public void setCertKey(String certKey) {
        this.certKey = certKey;
    }

    public void setRG(boolean isRG) {
    	this.isRG = isRG;
    }
    
    public boolean isRG() {
    	return isRG;
    }
    
    public int getMaxKeepAliveConns() {
        return maxKeepAliveConns;
    }

    public void setMaxKeepAliveConns(int maxKeepAliveConns) {
        this.maxKeepAliveConns = maxKeepAliveConns;
    }

    public int getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    public void setKeepAliveTimeout(int keepAliveTimeout) {
        this.keepAliveTimeout = keepAliveTimeout;
    }
    
    /**
     * Reads the counter rather than the queue, so during a concurrent add or remove it can briefly
     * differ from the queue's contents.
     */
    public int getSize() {
        return count.intValue();
    }

    public boolean isEmpty() {
        return socketCache.isEmpty();
    }

    /**
     * add the SocketWrapper to the Cache
     * 
     * @param sockwrap
     */
    public void put(SocketWrapper sockwrap) {
        addToCache(sockwrap);
    }

    /**
     * Reports local and remote address, port and connected state for each socket in this pool's
     * own queue. The iterator is weakly consistent, so sockets added or removed during the walk
     * may or may not appear. A null finalPool gives an empty list.
     */
    public ArrayList<SocketPoolInfo> getAllSockets(int port, SocketPool finalPool) {
    	ArrayList<SocketPoolInfo> socketList = new ArrayList<SocketPoolInfo>();

        if (finalPool != null) {
        	
        	ConcurrentLinkedQueue<SocketWrapper> queue = socketCache;
        	if (!queue.isEmpty()) {
        		Iterator<SocketWrapper> e = queue.iterator();
        		
        		while (e.hasNext()) {
        			SocketWrapper sw = e.next();
        			Socket s = sw.getSocket();
        			SocketPoolInfo details = new SocketPoolInfo();
        			details.setSrcPort(Integer.toString(s.getLocalPort()));
        			details.setSrcIP(s.getLocalAddress().toString());
        			details.setDestPort(Integer.toString(s.getPort()));
        			details.setDestIP(s.getInetAddress().toString());
        			details.setConnected(s.isConnected());
        			socketList.add(details);
        		}
        	}
        }
        return socketList;
	}
    /**
     * adds the socketwrapper to the socketpool
     * 
     * @return true if the socket was pooled, false if it was discarded
     */
    private boolean addToCache(SocketWrapper sockwrap) {
    	
    	if(sockwrap == null){
    		return false;
    	}    	
    	boolean closeSocket = false;
    	long aging = System.currentTimeMillis() - sockwrap.getTimeCreated();

		// The size limit applies only to non-RG pools and is checked before adding. Example: with
		// maxKeepAliveConns 3, count 3 means the socket is discarded and count 2 lets it pass. A
		// limit of 0, the field's initial value, discards every socket.
		if (!isRG() && (maxKeepAliveConns == 0
						|| count.intValue() >= maxKeepAliveConns)) {
			if (SocketPoolManager.isDebug(sockwrap.host)) {
				if (maxKeepAliveConns == 0) {
					SocketPoolManager.log("<SocketPool> Discarding socket; max cache size is set to 0");
				} else {
					SocketPoolManager.log("<SocketPool> Discarding socket; already pooled " + count.intValue() + " sockets");
				}
		}
			closeSocket = true;
    	}
    	
    	// The current SocketPoolManager's aging and usage limits apply to every pool, RG included;
    	// aging is measured from the wrapper's getTimeCreated.
    	if (aging >= SocketPoolManager.getCurrent().getAgingLimit() || 
    		sockwrap.getUsageCount() >= SocketPoolManager.getCurrent().getUsageLimit()) {
    		if (SocketPoolManager.isDebug(hostname)) {
    			SocketPoolManager.log("<SocketPool> Discarding socket " + ((sockwrap != null) ? sockwrap.getSocket().hashCode() : "NULL") + " as Usage limit/Aging limit reached");
    		}
    		
    		closeSocket = true;
    	}
    	
    	if (!closeSocket) {
    		socketCache.add(sockwrap);
    		count.incrementAndGet();
    		if (SocketPoolManager.isDebug(hostname)) {
    			SocketPoolManager.log("<SocketPool> adding socket " + ((sockwrap != null) ? sockwrap.getSocket().hashCode() : "NULL") + " to the cache");
    		}
    	}    	
    	
    	// A rejected socket is closed here, so after put the caller's socket is either queued or
    	// closed.
    	if (closeSocket) {
    		sockwrap.close();
    	}

		return !closeSocket;

    }

    /**
     * With isRetry set, the cache is skipped and a new socket is always created. Otherwise
     * wrappers come from the head; any past keepAliveTimeout or failing isValidSocket is closed
     * and the next is tried. If another thread empties the queue between isEmpty and remove,
     * removeFromCache throws before touching count and the loop re-checks.
     */
    protected SocketWrapper getSocketWrapper(Values context) throws IOException {
    	boolean isRetry = context.getBoolean("isRetry");
    	
    	
        while (!isRetry && !socketCache.isEmpty()) {
        	SocketWrapper sw;
        	try {

        		sw = removeFromCache();
        		
        		if (sw.isExpired(getKeepAliveTimeout())){
        			if (SocketPoolManager.isDebug(hostname)) {
        				SocketPoolManager.log("<SocketPool> Found an existing socket " + sw.getSocket().hashCode() + " but it has expired, looking for another.");
        			}
        			
        			sw.close();//cleanup, dead socket                    
        			continue;
        		}
        		
        		if (!sw.isValidSocket()) {        			
        			if (SocketPoolManager.isDebug(hostname)) {
        				SocketPoolManager.log("<SocketPool> Found an existing socket " + sw.getSocket().hashCode() + " but it's either closed/not connected/input or output is shutdown, looking for another.");
        			}
        			sw.close();
        			continue;
        		}

        		//we got there.. we are able to reuse an existing socket
        		
        		if (SocketPoolManager.isDebug(hostname)) {
        			SocketPoolManager.log("\tSocketpool is not empty... returning existing socket " + sw.getSocket().hashCode());
        		}  
        		
        		return sw;

        	} catch (NoSuchElementException ne) {
        		// cache emptied concurrently; check again
        	}
        }
        
        // When watt.net.clientFactorySync is true, creation is serialized on the factory object,
        // so threads sharing that factory run createSocket on it one at a time.
        ISocketFactory fac = SocketFactoryManager.getInstance().getScoketFactory(context, key, protocol);
        SocketWrapper sw;

        if (Config.getBooleanProperty(false, "watt.net.clientFactorySync")) {
            synchronized (fac) {
                sw = createSocket(fac, context);
            }
        }
        else
            sw = createSocket(fac, context);

        return sw;
    }

	public Socket getSocket() {
		return getSocket(false);
	}
	
	/**
     * grab a valid socket from the cache; returns null if the cache is empty
     * or no valid socket could be found.
     * @param test
     * @return
     */
    public Socket getSocket(boolean test) {
    	
    	if (socketCache.isEmpty()) {
    		return null;
    	}
    	
    	Socket socket = null;
    	SocketWrapper sw = null;
    	try {
    		
    		// With test set, a socket must also pass isValidRGSocket before the usual validity
    		// check. The loop ends when a socket passes, or when removeFromCache throws on an
    		// empty queue; the catch then leaves the result null. Only the bare Socket is
    		// returned, and its wrapper is not kept.
    		while (true) {
    			sw = removeFromCache();
    			if (test) {
    				if (SocketPoolManager.isDebug(sw.host)) {
    					SocketPoolManager.log("<SocketPool> TEST flag set; TESTING socket " + ((sw.getSocket()!=null)?sw.getSocket().hashCode():"NULL"));
    				}

    				if (!SocketWrapper.isValidRGSocket(sw.getSocket())) {
    					sw.close();
    					continue;
    				}    				
    			}

    			if (!sw.isValidSocket()) {
    				if (SocketPoolManager.isDebug(sw.host)) {
    					SocketPoolManager.log("<SocketPool> Socket " + sw.getSocket().hashCode() + " is either closed/not connected/ input or output is shutdown, try again.");
    				}
    				
    				sw.close();
    				continue;
    			}
    			
    			break;
    		}    		

    		// socket is assigned before getSoTimeout, so if reading the timeout throws, the found
    		// socket is still returned.
    		socket = sw.getSocket();
    		int sotimeout = socket.getSoTimeout();
			if (SocketPoolManager.isDebug(sw.host)) {
    			SocketPoolManager.log("<SocketPool> Found a existing and valid socket " + ((socket!=null) ?( socket.hashCode()+ " soTimeout="+ sotimeout):"NULL"));
    		}

    	} catch (Exception e) {
    		// return whatever was found so far
    	}
    	return socket;
    }

	/**
	 * ConcurrentLinkedQueue.remove throws NoSuchElementException on an empty queue before count is
	 * decremented, so a failed take leaves count unchanged.
	 */
	private SocketWrapper removeFromCache() {
		SocketWrapper sw = (SocketWrapper) socketCache.remove();
		count.decrementAndGet();
		return sw;
	}
    
    /**
     * looks up the sockets in this socketpool and close the stale socket.
     */
    public void removeStaleSockets() {
    	// Logs a critical journal message with the waiter count and port whenever any thread is
    	// registered as waiting.
    	synchronized (waiters) {
        	if (waiters.get() > 0) {            		
        		JournalLogger.logCritical(NETSVC0027, 64,
        				new Object[]{Integer.toString(waiters.get()), Integer.toString(port)});
        	}
		}	    
    	
    	if (socketCache.isEmpty()) {
    		return;
    	}
    	
    	// The starting count bounds the loop, because sockets re-added by addToCache go to the
    	// tail and would otherwise be revisited in the same sweep. Example: with 4 queued, at most
    	// 4 removals are attempted.
    	int counter = count.intValue();
    	
    	String poolKey = null;
    	if(key == null){
    		poolKey = hostname+"@"+port;
    	} else {
    		poolKey = key;
    	}
    	
		if (SocketPoolManager.isDebug(hostname)) {
			SocketPoolManager.log("<SocketMonitor> Now processing pool " + poolKey + " (socket count=" + counter + ")");
		}
    	

    	int timeout = getKeepAliveTimeout();
    	
    	SocketWrapper sw = null;
    	for (int i = 0; i < counter; i++) {
    		try {

    			// count drops before the staleness check, so addToCache measures the limit against
    			// the pool minus this socket. Example: with maxKeepAliveConns 2 and count 2,
    			// taking one leaves 1 and re-adding passes.
    			sw = (SocketWrapper) socketCache.remove();
    			count.decrementAndGet();

    		} catch (NoSuchElementException nse) {
    			sw=null;
    		}
    		
    		// An empty queue means another thread took the rest; the sweep stops without the
    		// finished log.
    		if (sw == null) {
    			return;
    		}
    		
    		if(sw.isStale(timeout, isRG())){    			
    			if (SocketPoolManager.isDebug(hostname)) {
    				SocketPoolManager.log("<SocketMonitor> socket " + sw.getSocket().hashCode() + " is Stale; closing it");
    			}

    			sw.close();
    		}
    		else{  
    			// addToCache can still close a non-stale socket that hit the size, aging or usage
    			// limit; the NOT Stale log appears only when the socket was queued again.
    			if (addToCache(sw)) {
	    			if (SocketPoolManager.isDebug(hostname)) {
	    				SocketPoolManager.log("<SocketMonitor> socket " + sw.getSocket().hashCode() + " is NOT Stale");
	    			}
    			} 
    		}
    		
    	}      	
    	
		if (SocketPoolManager.isDebug(hostname)) {
			SocketPoolManager.log("<SocketMonitor> Finished processing pool " + poolKey + " (socket count=" + socketCache.size() + ")");
		}
	
    }
    
    /**
     * close all the sockets currently in this pool
     */
    public void flush() {    	
    	// The weakly consistent iterator tolerates concurrent changes. remove(sw) is true only for
    	// the caller that actually took the wrapper out, so each socket is counted down and closed
    	// once.
    	Iterator<SocketWrapper> itr = socketCache.iterator();
        while (itr.hasNext()) {
        	SocketWrapper sw = itr.next();
            if (socketCache.remove(sw)) {
            	count.decrementAndGet();
            	sw.close();
            }
        }
    }

    /**
     * register a thread waiting on this pool
     */
    public void addWaiter() {
    	waiters.incrementAndGet();
    }

    /**
     * unregister a thread waiting on this pool
     */
    public void removeWaiter() {
    	waiters.decrementAndGet();
    }

	/**
	 * @return Returns the key.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key The key to set.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
    /**
     * Applies the pool's handshake setting to the factory before connecting, times the attempt for
     * debug logs, and rethrows a failed connect after logging. TCP_NODELAY is enabled on every new
     * socket, disabling Nagle's algorithm so small writes are sent without waiting to be
     * coalesced.
     */
    private SocketWrapper createSocket(ISocketFactory fac, Values context) throws IOException{
    	long begin = System.currentTimeMillis();
        long end = -1;
        Socket sock = null;
        fac.setAutoHandshake(handshake);
        try {
			if (SocketPoolManager.isDebug(hostname)) {
				SocketPoolManager.log("<SocketPool> Creating new socket to "
						+ hostname + ":" + port + " using context (" + context
						+ ")");
			}
            sock = fac.createSocket(hostname, port, context);
            end = System.currentTimeMillis();
			if (SocketPoolManager.isDebug(hostname)) {
				SocketPoolManager.log("<SocketPool> <SocketPool> Created Socket  " + sock.hashCode() + " SUCCEEDED in "
						+ (end - begin) + " ms using " + fac.getClass());
			}
        } catch (IOException ioe) {
            end = System.currentTimeMillis();
            
			if (SocketPoolManager.isDebug(hostname)) {
				SocketPoolManager.log("<SocketPool> Connection attempt FAILED in " + (end - begin) + " ms. Exception: " + ioe.getMessage());
			}

            throw ioe;
        }

        sock.setTcpNoDelay(true);
        SocketWrapper sw = new SocketWrapper(sock, true);
        return sw;
    }
}
