package com.draviren.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Title:SessionContextWatch </p>
 * <p>Description: This is a thread that continuously watches for the context of 
 * the user for idleness. If a session context is idle for a times greater than STALE_TIME
 * then it will be finalized. This is more like full garbage collection.
 * In this case it is called often, but can be relaxed.
 */

public class SessionContextWatch extends Thread {
	/**
	 * 1,800,000 ms is 30 minutes and SLEEP_TIME is 60,000 ms, so a context is finalized about 30
	 * to 31 minutes after its last registration.
	 */
	public static final int STALE_TIME = 30 * 60 * 1000;
	public static final int SLEEP_TIME = 60 * 1000;
	// Request threads add while this thread scans and removes.
	List contextList = Collections.synchronizedList(new ArrayList());
	private static SessionContextWatch contextWatch;

	private SessionContextWatch() {
	}
	/**
	 * The first call creates and starts the thread. Later calls return that same thread.
	 */
	public static synchronized SessionContextWatch instance(){
		if(contextWatch == null){
			contextWatch = new SessionContextWatch();
			contextWatch.start();
		}
		return contextWatch;
	}
	public void addSessionContextToWatch(SessionContext sc) {
		contextList.add(sc);
	}

	public void run() {
		while (true) {
			try {
				// An interrupt is swallowed and only brings the next scan forward.
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException io) {
			}
			long now = new java.util.Date().getTime();
			ArrayList evictionList = new ArrayList();
			//scan through the list and finalize
			for (int i = 0; i < contextList.size(); i++) {
				SessionContext sc = (SessionContext) contextList.get(i);
				if (now - sc.getLastUsed() > STALE_TIME) {
					evictionList.add(sc);
				}
			}
			//This action is asynchronous with the while loop above and 
			//may have problems if any thread tried to add a context to the SessionContextWatch.
			//To avoid this first we scan for the evection list and then later call the
			//objects finalize method
			for (int i = 0; i < evictionList.size(); i++) {
				// The list is collected first because removing items during the index scan would
				// shift the list and skip the element after each removal.
				SessionContext sc = (SessionContext)evictionList.get(i);
				sc.finalize();
				contextList.remove(sc);
			}
		}
	}
}
