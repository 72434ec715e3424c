package com.draviren.db;

import com.draviren.domain.User;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

/**
 * This stores information about a user
 *
 */

public class SessionContext {
	HashMap connectionMap = new HashMap(10);
	HttpSession httpSession = null;
	ArrayList registeredDBOs = new ArrayList(10);
	private User user;
	
//	This is the time when the system last used this context. 
//	This value will be used to see how long this context is held in the system and 
//	if it is idle for some durations, it will be removed.
	private long lastUsed = 0;
	
	
	//This is use to store the current user context
	private static Hashtable scMap = new Hashtable();
	

	/**
	 * Contexts are keyed by thread name, so a later registration from a thread with the same name
	 * replaces the earlier one. Each call also restamps lastUsed, and that stamp is what the idle
	 * checks measure.
	 */
	public static void registerContext(SessionContext sc){
		sc.lastUsed = new java.util.Date().getTime();
		scMap.put(Thread.currentThread().getName(), sc);
	}
	
	/**
	 * This never returns null. A thread with no registered context gets a fresh one, which is
	 * registered under its name.
	 */
	public static SessionContext getSessionContext(){
		SessionContext sc = (SessionContext)scMap.get(Thread.currentThread().getName());
		if(sc == null) {
			//This is an unhandled situation meaning this call was not initiated by a user or
			//the login process didnot register the sessioncontext
			sc = new SessionContext();
			registerContext(sc);
			System.out.println("WARN: new SessionContext created out side Login process");
		}
		return sc;
	}

	/**
	 * This method shows which connections have been opened and not closed
	 * The connectionMap in the SessionContext will hold the connections
	 */
	public void listConnections(){
		System.out.println("Connections..");
		Iterator it = connectionMap.keySet().iterator();
		while (it.hasNext()) {
			System.out.println(it.next());
		}
	}

	public String[] getConnectionNames(){
		ArrayList al = new ArrayList();
		Iterator it = connectionMap.keySet().iterator();
		while (it.hasNext()) {
			al.add(it.next());
		}
		String rv[] = new String[al.size()];
		rv = (String[])al.toArray(rv);
		return rv;
	}
	
	private Object connectionLock = new Object();
	
	/**
	 * The map is read again inside the lock because another thread may have stored a wrapper
	 * between the first check and acquiring the lock. A wrapper whose connection is closed is
	 * replaced by a new one. When ConnectionManager yields null, null is returned and no count
	 * changes.
	 */
	public Connection getConnection(String connectionName) throws SQLException {
		ConnectionContextWrapper cw = (ConnectionContextWrapper) connectionMap.get(connectionName);
		if(cw == null || cw.getConnection().isClosed()){
			synchronized(connectionLock){
				cw = (ConnectionContextWrapper) connectionMap.get(connectionName);
				if(cw == null || cw.getConnection().isClosed()){
					Connection conn = ConnectionManager.getInstance().getConnection(connectionName);
					if (conn == null) {
						return null;
					}else{
						cw = new ConnectionContextWrapper(conn);
						connectionMap.put(connectionName, cw);
						System.out.println("Connection Context: New connection [" + connectionName + "]");
					}
				}
			}
		}else{
			// The count is raised below this print, so the +1 shows the value it is about to
			// reach.
			System.out.println("Connection Context: Reuse a connection [" + connectionName + "] Share Count:" + (cw.getShareCount()+1));
		}
		// Every non-null return adds one share, which a matching releaseConnection must remove.
		cw.increaseShareCount();
		return cw.getConnection();
	}

	/**
	 * 
	 * This method will decrease the reference count of the specified connection
	 * If there are no one invoking this connection then this will be actually
	 * closed.
	 * 
	 */
	public void releaseConnection(String connectionName) throws SQLException {
		System.out.println("Release Connection:0");
		ConnectionContextWrapper cw = (ConnectionContextWrapper) connectionMap.get(connectionName);
		if(cw != null){
			System.out.println("Release Connection:1");
			synchronized(cw){
				System.out.println("Release Connection:2");
				cw.decreaseShareCount();	
				System.out.println("Release Connection:3");
				if(cw.getShareCount() == 0){
					System.out.println("Release Connection:4");
					cw.getConnection().close();
					System.out.println("Release Connection:5");
				}
			}
		}
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	private boolean valid = true;
	//Session time out is set to thirty minutes
	private static final int SESSION_TIME_OUT	= 30 * 60 * 1000; 
	
	/**
	 * Contexts idle longer than SESSION_TIME_OUT (30 * 60 * 1000 = 1,800,000 ms) are finalized.
	 * They remain in scMap, and the valid flag turns a repeat finalize into a no-op.
	 */
	public SessionContext(){
		//before adding a new context see if there are any stale context
		// A copy, taken under the table's lock: other threads register while this one scans.
		Iterator sessionIt = new ArrayList(scMap.values()).iterator();
		ArrayList gcList = new ArrayList();
		long now = new java.util.Date().getTime();
		while (sessionIt.hasNext()){
			SessionContext sc = (SessionContext)sessionIt.next();
			if (now - sc.lastUsed > SESSION_TIME_OUT){
				gcList.add(sc);
			}
		}
		for(int i=0;i<gcList.size();i++){
			SessionContext sc = (SessionContext)gcList.get(i);
			sc.finalize();
		}	
		System.out.println("Cleared " + gcList.size() + " Stale contexts");
	}
	
	/**
	 * The valid flag makes this run once per context. It closes every connection whatever its
	 * share count and ignores close failures.
	 */
	public void finalize(){
		if(valid){
			//release all resources
			System.out.println("Releasing Resources for User SessionContext " + this);
			for(int i=0;i<registeredDBOs.size();i++){
				DBObject dbo = (DBObject)registeredDBOs.get(i);
				dbo.finalize();
			}
			registeredDBOs.clear();
			Iterator ccWraperIt = connectionMap.values().iterator();
			while(ccWraperIt.hasNext()){
				ConnectionContextWrapper ccWrapper = (ConnectionContextWrapper)ccWraperIt.next();
				try{
					if(ccWrapper.getConnection()!= null){
						ccWrapper.getConnection().close();										
					}
				}catch(SQLException ex){
					//It is no problem if we are not able to close a connection here
				}
			}
			System.out.println("Released resources used by User SessionContext" + this);
			valid = false;
		}
	}
	
	public HttpSession getHttpSession() {
		return httpSession;
	}

	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}
	
	public void regiterDBO(DBObject dbo){
		registeredDBOs.add(dbo);
	}
	public void unRegisterDBO(DBObject dbo){
		registeredDBOs.remove(dbo);
	}

	/**
	 * Holds info about a connection and related session
	 *
	 */
	class ConnectionContextWrapper {
		private Connection connection;
		private int shareCount = 0;
		public ConnectionContextWrapper(Connection con){
			connection = con;
		}
		public synchronized void increaseShareCount(){
			shareCount++;
		}
		public synchronized void decreaseShareCount(){
			if (shareCount > 0){
				shareCount--;
			}
		}
		public int getShareCount(){
			return shareCount;
		}
		public Connection getConnection(){
			return connection;
		}
	}


	/**
	 * Only registerContext updates this value.
	 */
	public long getLastUsed() {
		return lastUsed;
	}
}
