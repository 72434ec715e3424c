package com.draviren.eai.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The statement that EAIConnection makes. It keeps its connection; it runs no SQL, so every
 * other operation reports that it is not implemented.
 */
public class EAIStatement implements Statement {
	private final EAIConnection connection;
	private boolean closed = false;

	public EAIStatement(EAIConnection connection) {
		this.connection = connection;
	}

	public Connection getConnection() throws SQLException { return connection; }
	public void close() throws SQLException { closed = true; }
	public boolean isClosed() throws SQLException { return closed; }
	public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLException("Not implemented (unwrap)"); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return false; }

	public ResultSet executeQuery(String p0) throws SQLException { throw new SQLException("Not implemented (executeQuery)"); }
	public int executeUpdate(String p0) throws SQLException { throw new SQLException("Not implemented (executeUpdate)"); }
	public int getMaxFieldSize() throws SQLException { throw new SQLException("Not implemented (getMaxFieldSize)"); }
	public void setMaxFieldSize(int p0) throws SQLException { throw new SQLException("Not implemented (setMaxFieldSize)"); }
	public int getMaxRows() throws SQLException { throw new SQLException("Not implemented (getMaxRows)"); }
	public void setMaxRows(int p0) throws SQLException { throw new SQLException("Not implemented (setMaxRows)"); }
	public void setEscapeProcessing(boolean p0) throws SQLException { throw new SQLException("Not implemented (setEscapeProcessing)"); }
	public int getQueryTimeout() throws SQLException { throw new SQLException("Not implemented (getQueryTimeout)"); }
	public void setQueryTimeout(int p0) throws SQLException { throw new SQLException("Not implemented (setQueryTimeout)"); }
	public void cancel() throws SQLException { throw new SQLException("Not implemented (cancel)"); }
	public SQLWarning getWarnings() throws SQLException { throw new SQLException("Not implemented (getWarnings)"); }
	public void clearWarnings() throws SQLException { throw new SQLException("Not implemented (clearWarnings)"); }
	public void setCursorName(String p0) throws SQLException { throw new SQLException("Not implemented (setCursorName)"); }
	public boolean execute(String p0) throws SQLException { throw new SQLException("Not implemented (execute)"); }
	public ResultSet getResultSet() throws SQLException { throw new SQLException("Not implemented (getResultSet)"); }
	public int getUpdateCount() throws SQLException { throw new SQLException("Not implemented (getUpdateCount)"); }
	public boolean getMoreResults() throws SQLException { throw new SQLException("Not implemented (getMoreResults)"); }
	public void setFetchDirection(int p0) throws SQLException { throw new SQLException("Not implemented (setFetchDirection)"); }
	public int getFetchDirection() throws SQLException { throw new SQLException("Not implemented (getFetchDirection)"); }
	public void setFetchSize(int p0) throws SQLException { throw new SQLException("Not implemented (setFetchSize)"); }
	public int getFetchSize() throws SQLException { throw new SQLException("Not implemented (getFetchSize)"); }
	public int getResultSetConcurrency() throws SQLException { throw new SQLException("Not implemented (getResultSetConcurrency)"); }
	public int getResultSetType() throws SQLException { throw new SQLException("Not implemented (getResultSetType)"); }
	public void addBatch(String p0) throws SQLException { throw new SQLException("Not implemented (addBatch)"); }
	public void clearBatch() throws SQLException { throw new SQLException("Not implemented (clearBatch)"); }
	public int[] executeBatch() throws SQLException { throw new SQLException("Not implemented (executeBatch)"); }
	public boolean getMoreResults(int p0) throws SQLException { throw new SQLException("Not implemented (getMoreResults)"); }
	public ResultSet getGeneratedKeys() throws SQLException { throw new SQLException("Not implemented (getGeneratedKeys)"); }
	public int executeUpdate(String p0, int p1) throws SQLException { throw new SQLException("Not implemented (executeUpdate)"); }
	public int executeUpdate(String p0, int[] p1) throws SQLException { throw new SQLException("Not implemented (executeUpdate)"); }
	public int executeUpdate(String p0, String[] p1) throws SQLException { throw new SQLException("Not implemented (executeUpdate)"); }
	public boolean execute(String p0, int p1) throws SQLException { throw new SQLException("Not implemented (execute)"); }
	public boolean execute(String p0, int[] p1) throws SQLException { throw new SQLException("Not implemented (execute)"); }
	public boolean execute(String p0, String[] p1) throws SQLException { throw new SQLException("Not implemented (execute)"); }
	public int getResultSetHoldability() throws SQLException { throw new SQLException("Not implemented (getResultSetHoldability)"); }
	public void setPoolable(boolean p0) throws SQLException { throw new SQLException("Not implemented (setPoolable)"); }
	public boolean isPoolable() throws SQLException { throw new SQLException("Not implemented (isPoolable)"); }
	public void closeOnCompletion() throws SQLException { throw new SQLException("Not implemented (closeOnCompletion)"); }
	public boolean isCloseOnCompletion() throws SQLException { throw new SQLException("Not implemented (isCloseOnCompletion)"); }}
