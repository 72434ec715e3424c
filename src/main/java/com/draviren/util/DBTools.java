/*
 * Runs updates and single-row queries on connections named in a session context, committing after
 * each update. The statement and the named connection are released whether the call succeeds or
 * fails. Parameters are bound by position starting at 1.
 */
package com.draviren.util;

import com.draviren.db.SessionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class DBTools {

	private SessionContext sessionCtx;
	public DBTools(SessionContext sessionCtx) {
		this.sessionCtx=sessionCtx;
	}

	public void releaseResources(String connectionName,Statement stmt,ResultSet rst){

		releaseResources(sessionCtx,connectionName,stmt,rst);
	}
	public int update(String connectionName, String sql) throws SQLException{

		Connection conn = null;
		Statement stmt = null;

		try{
			conn =sessionCtx.getConnection(connectionName);
			stmt = conn.createStatement();
			int rv =stmt.executeUpdate(sql);
			conn.commit();
			return rv;
		}finally{
			releaseResources(connectionName,stmt,null);
		}
	}

	public int update(String connectionName, String sql,Object[] values) throws SQLException{

		Connection conn = null;
		PreparedStatement stmt=null;
		try{
			conn = sessionCtx.getConnection(connectionName);
			 stmt = conn.prepareStatement(sql);
			 for(int i=0;i<values.length;i++){
				 stmt.setObject(i+1,values[i]);
			 }
			 int rv = stmt.executeUpdate();
			 conn.commit();
			 return rv;
		}finally{
			releaseResources(connectionName,stmt,null);
		}
	}


	public HashMap getDBRecordAsMap(String connectionName,String sql,String[] colList) throws SQLException{

		return getDBRecordAsMap(connectionName,sql,colList,null);
	}

	public HashMap getDBRecordAsMap(String connectionName,String sql,String[] colList,Object[] data) throws SQLException{

		Connection conn = null;
		PreparedStatement stmt=null;
		try{
			conn = sessionCtx.getConnection(connectionName);
			 stmt = conn.prepareStatement(sql);
			 return getDBRecordAsMap(colList,stmt,data);
		}finally{

			releaseResources(connectionName,stmt,null);
		}

	}
	/**
	 * Each close failure is swallowed so later resources still get released; the connection is
	 * released only when both the context and the name are given.
	 */
	public static void releaseResources(SessionContext sc,String connectionName,Statement stmt,ResultSet rst){

		if(rst!=null){

			try{

				rst.close();
			}catch(SQLException ex){}
		}
		if(stmt!=null){

			try{
				stmt.close();
			}catch(SQLException ex){}
		}
		if(sc!=null && connectionName !=null){

			try{
				sc.releaseConnection(connectionName);
			}catch(SQLException ex){}
		}
	}

	/**
	 * Returns null when the query yields no row. Column i+1 is stored under colList[i], so colList
	 * {"id","name"} takes column 1 as id and column 2 as name. clearParameters first drops
	 * bindings left from an earlier run of the same statement.
	 */
	public static HashMap getDBRecordAsMap(String[] colList,PreparedStatement stmt,Object[] data) throws SQLException{

		HashMap hm = null;
		ResultSet rst = null;
		try{

			stmt.clearParameters();
			if(data!=null){
				for(int i=0;i<data.length;i++){
					stmt.setObject(i+1,data[i]);
				}
			}
			rst = stmt.executeQuery();
			if(rst.next()){

				hm = new HashMap();
				for(int i=0;i<colList.length;i++){
					hm.put(colList[i],rst.getObject(i+1));
				}
				return hm;
			}
		}finally{
			if(rst!=null){
				// Only the result set is closed here; the statement stays with the caller.
				rst.close();
			}
		}
		return hm;
	}
}
