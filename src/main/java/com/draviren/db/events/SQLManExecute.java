/*
 * Runs the record's LAST_COMMAND on the connection named by the parent record and keeps the
 * outcome in the HTTP session. One SQLQueryResources per session holds the connection, a
 * scrollable read-only statement and the last result set; it is reused while the connection name
 * stays the same and replaced, with the old one released, when the name changes. Query results are
 * stored under SQL_RSC_NAME for later reading, while updates report their row count as an alert.
 */
package com.draviren.db.events;

import com.draviren.db.DBRecord;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class SQLManExecute extends Action
{
	private static final String SQL_SES_NAME="$SYS_SQL_RSC_SESSION";
	public static final String SQL_RSC_NAME="$SYS_SQL_RESULTSET";
	public static final String SQL_RESULT="$SYS_SQL_RESULT";
	public int perform(DBRecord dbr, Properties params){
		String connectionName=(String)dbr.getDBObject().getParentRecord().getData("NAME");
		String sql=(String)dbr.getData("LAST_COMMAND");
		Statement stmt=null;
		try {
			SQLQueryResources sqlQueryRsc=(SQLQueryResources)super.getSessionContext().getHttpSession().getAttribute(SQLManExecute.SQL_SES_NAME);
			if(sqlQueryRsc==null||!sqlQueryRsc.getName().equals(connectionName)){
				SQLQueryResources previous=sqlQueryRsc;
				sqlQueryRsc=new SQLQueryResources(connectionName);
				// The connection used before is given back.
				if(previous!=null) previous.finalize();
				super.getSessionContext().getHttpSession().setAttribute(SQLManExecute.SQL_SES_NAME,sqlQueryRsc);
			}
			// The earlier result set is closed and removed from the session before each run, so a
			// failed command leaves no stale rows behind.
			sqlQueryRsc.closeResultSet();
			super.getSessionContext().getHttpSession().removeAttribute(SQLManExecute.SQL_RSC_NAME);
			ResultSet rst=null;
			if(((String)dbr.getData("TYPE")).equals("Query")){				
				rst=sqlQueryRsc.executeQuery(sql);
				super.getSessionContext().getHttpSession().setAttribute(SQLManExecute.SQL_RSC_NAME,rst);
			}else{
				int uCount=sqlQueryRsc.executeUpdate(sql);
				params.put(ACTION_PARAM_ALERT,"Updated "+uCount);
			}
			
		}
		catch(Exception ex){
			// Errors reach the user through ACTION_PARAM_ERROR; perform still returns 0.
			ex.printStackTrace();
			params.put(ACTION_PARAM_ERROR,"Error Executing the command<br>"+ ex.toString());
		}
		
		return 0;
	}
	
	public boolean isSystemAction(){
		return true;
	}
	class SQLQueryResources{
		String connectionName;
		Connection connection;
		Statement stmt;
		ResultSet rst;
		public SQLQueryResources( String name) throws SQLException{
			this.connectionName=name;
			try{
			this.connection=SQLManExecute.this.getSessionContext().getConnection(this.connectionName);
			// A scroll-sensitive statement lets the stored result set be moved back and forth
			// later; every command in the session runs through this one statement.
			this.stmt=this.connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			}
			catch(SQLException ex){
				throw ex;
			}
			
		}
			
		public String getName(){
			return this.connectionName;
		}
		private void closeResultSet() {
			
			if(this.rst!=null){
				try{
					rst.close();
				}
				catch(SQLException ex){}
			}
		}
		public ResultSet executeQuery(String sqlStmt) throws SQLException{
			this.closeResultSet();
			this.rst=this.stmt.executeQuery(sqlStmt);
			return this.rst;
			
		}
		public int executeUpdate(String sqlStmt) throws SQLException{
			this.closeResultSet();
			// Clearing rst stops a later finalize from closing this already closed set again.
			this.rst=null;
			return this.stmt.executeUpdate(sqlStmt);
			
		}
		public void finalize(){
			if(this.rst!=null){
				try{
					rst.close();
				}
				catch(SQLException ex){}
			}
			if(this.stmt!=null){
				try{ stmt.close(); }catch(SQLException ex){}                  			
			}
			try{
				SQLManExecute.this.getSessionContext().releaseConnection(this.connectionName);
				// Given back once: a later call, by the collector, releases nothing.
				this.connectionName=null;
			}
			catch(SQLException ex){
			}
		}
	}
}
