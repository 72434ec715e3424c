/*
 * Base for event handlers: it holds a session context, fetched lazily from the current session
 * unless one was set, and names the action result parameters.
 */
package com.draviren.db.events;

import com.draviren.db.SessionContext;

public abstract class EventHandler {

	private SessionContext sessionContext;
	
	public static final String ACTION_PARAM_ERROR="$ACTION_ERROR";
	public static final String ACTION_PARAM_MSG="$ACTION_MSG";
	public static final String ACTION_PARAM_ALERT = "$ACTION_ALERT";
	
	public EventHandler() {
		super();
	}
	public SessionContext getSessionContext() {
		// The first call without a set context caches SessionContext.getSessionContext(), so later
		// calls return that same instance.
		if (sessionContext==null)
			sessionContext=SessionContext.getSessionContext();
		
		return sessionContext;
	}
	
	/**
	 * @param sessionContext The sessionContext to set.
	 */
	public void setSessionContext(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}
}
