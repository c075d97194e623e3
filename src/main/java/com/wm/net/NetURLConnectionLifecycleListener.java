/*
 * Closes a held HTTP connection, flagging a lifecycle timeout first, when a lifecycle event of
 * type 1, 2 or 3 arrives; setUrlConnection must run first or nothing closes.
 */
package com.wm.net;

import com.wm.util.JournalLogger;
import com.wm.util.lifecycle.LifecycleEvent;
import com.wm.util.lifecycle.LifecycleListener;

public class NetURLConnectionLifecycleListener implements LifecycleListener {
	
	/**
	 * Stays null until setUrlConnection is called, and while null closeConnection does nothing.
	 */
	private HttpURLConnection urlConnection = null;
	
	public NetURLConnectionLifecycleListener() {	
	}
	
	public void setUrlConnection(HttpURLConnection urlConnection){
		this.urlConnection = urlConnection;
	}

	@Override
	public void update (LifecycleEvent e) {
		// Other event types are ignored; each handled type logs its own debug code, then closes.
		if (e.getEventType() == 1){
			JournalLogger.logDebugPlus(5, 142);
			closeConnection(e.getMessage());
		}
		else if (e.getEventType() == 2){
			JournalLogger.logDebugPlus(6, 142);
			closeConnection(e.getMessage());
		}
		else if (e.getEventType() == 3){
			JournalLogger.logDebugPlus(17, 142);
			closeConnection(e.getMessage());
		}                                                   
	}
	
	protected void closeConnection(String message){	
		if (urlConnection!=null) {
			JournalLogger.logDebugPlus(12, 142);
			urlConnection.setLifeCycleTimeoutTriggered(true);
			urlConnection.close();
		}
	}




}
