/*
 * Wraps one physical JDBC connection for a BGSDataSource pool. Almost every Connection method
 * forwards straight to the wrapped connection. close() instead passes this wrapper to the data
 * source's releaseConnection, and isClosed() combines the pool's active flag with the physical
 * connection's own state. A new wrapper starts inactive and reports itself closed until
 * setActive(true) is called. Session settings changed through the wrapper live on the physical
 * connection, and this class does not reset them when the wrapper is handed back.
 */
package com.draviren.db.datasource;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A pooled connection of a BGSDataSource. Every call passes to the underlying connection,
 * except close(), which hands the connection back to its data source.
 */
public class BGSConnection implements Connection {
	/**
	 * The physical connection that every forwarding method uses. It is set once in the constructor
	 * and never replaced, so a wrapper stays tied to one driver connection for its whole life.
	 */
	private Connection connection;	//JDBC connection
	private BGSDataSource parentDS;
	/**
	 * Starts false, so isClosed() is true for a fresh wrapper, and this class changes it only
	 * through setActive.
	 */
	private boolean active = false;

	/**
	 * Neither argument is checked. While the wrapper is inactive, isClosed() returns true without
	 * touching connection, because the !active test short-circuits.
	 */
	public BGSConnection(Connection connection, BGSDataSource parentDS){
		this.connection = connection;
		this.parentDS = parentDS;
	}

	/**
	 * The pool that close() hands this wrapper back to.
	 */
	public BGSDataSource getParentDS() { return parentDS; }
	public void setActive(boolean active) { this.active = active; }
	/**
	 * Gives the driver connection itself. Closing that object closes the physical connection
	 * instead of returning it to the pool, and the wrapper's isClosed() then reports true through
	 * connection.isClosed().
	 */
	public Connection getUnderlyingConnection() { return connection; }

	/**
	 * Returns the connection to the pool instead of closing it.
	 */
	public void close() throws SQLException { parentDS.releaseConnection(this); }
	/**
	 * True from close() until the pool issues the connection again, or while the underlying
	 * connection is closed.
	 */
	public boolean isClosed() throws SQLException { return !active || connection.isClosed(); }

	/**
	 * None of the forwarding methods below consult active, so they behave the same whether or not
	 * the pool has issued this wrapper. Statements are created by the physical connection, so
	 * their getConnection() gives that connection, not the wrapper.
	 */
	public Statement createStatement() throws SQLException { return connection.createStatement(); }
	public PreparedStatement prepareStatement(String sql) throws SQLException { return connection.prepareStatement(sql); }
	public CallableStatement prepareCall(String sql) throws SQLException { return connection.prepareCall(sql); }
	public String nativeSQL(String sql) throws SQLException { return connection.nativeSQL(sql); }
	/**
	 * Auto-commit, read-only, catalog, isolation, holdability, type map, schema and client info
	 * all change the physical connection. A value set here is still in place after close() hands
	 * the connection back.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException { connection.setAutoCommit(autoCommit); }
	public boolean getAutoCommit() throws SQLException { return connection.getAutoCommit(); }
	/**
	 * Nothing in this wrapper commits or rolls back on close(), so a transaction left open when
	 * the wrapper is closed stays open on the pooled connection.
	 */
	public void commit() throws SQLException { connection.commit(); }
	public void rollback() throws SQLException { connection.rollback(); }
	public DatabaseMetaData getMetaData() throws SQLException { return connection.getMetaData(); }
	public void setReadOnly(boolean readOnly) throws SQLException { connection.setReadOnly(readOnly); }
	public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
	public void setCatalog(String catalog) throws SQLException { connection.setCatalog(catalog); }
	public String getCatalog() throws SQLException { return connection.getCatalog(); }
	public void setTransactionIsolation(int level) throws SQLException { connection.setTransactionIsolation(level); }
	public int getTransactionIsolation() throws SQLException { return connection.getTransactionIsolation(); }
	public SQLWarning getWarnings() throws SQLException { return connection.getWarnings(); }
	public void clearWarnings() throws SQLException { connection.clearWarnings(); }
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { return connection.createStatement(resultSetType, resultSetConcurrency); }
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return connection.prepareStatement(sql, resultSetType, resultSetConcurrency); }
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return connection.prepareCall(sql, resultSetType, resultSetConcurrency); }
	public Map<String, Class<?>> getTypeMap() throws SQLException { return connection.getTypeMap(); }
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException { connection.setTypeMap(map); }
	public void setHoldability(int holdability) throws SQLException { connection.setHoldability(holdability); }
	public int getHoldability() throws SQLException { return connection.getHoldability(); }
	public Savepoint setSavepoint() throws SQLException { return connection.setSavepoint(); }
	public Savepoint setSavepoint(String name) throws SQLException { return connection.setSavepoint(name); }
	public void rollback(Savepoint savepoint) throws SQLException { connection.rollback(savepoint); }
	public void releaseSavepoint(Savepoint savepoint) throws SQLException { connection.releaseSavepoint(savepoint); }
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability); }
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability); }
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability); }
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { return connection.prepareStatement(sql, autoGeneratedKeys); }
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { return connection.prepareStatement(sql, columnIndexes); }
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { return connection.prepareStatement(sql, columnNames); }
	public Clob createClob() throws SQLException { return connection.createClob(); }
	public Blob createBlob() throws SQLException { return connection.createBlob(); }
	public NClob createNClob() throws SQLException { return connection.createNClob(); }
	public SQLXML createSQLXML() throws SQLException { return connection.createSQLXML(); }
	/**
	 * Checks only the physical connection, so a wrapper that has already been handed back can
	 * report valid while isClosed() is true.
	 */
	public boolean isValid(int timeout) throws SQLException { return connection.isValid(timeout); }
	public void setClientInfo(String name, String value) throws SQLClientInfoException { connection.setClientInfo(name, value); }
	public void setClientInfo(Properties properties) throws SQLClientInfoException { connection.setClientInfo(properties); }
	public String getClientInfo(String name) throws SQLException { return connection.getClientInfo(name); }
	public Properties getClientInfo() throws SQLException { return connection.getClientInfo(); }
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return connection.createArrayOf(typeName, elements); }
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException { return connection.createStruct(typeName, attributes); }
	public void setSchema(String schema) throws SQLException { connection.setSchema(schema); }
	public String getSchema() throws SQLException { return connection.getSchema(); }
	/**
	 * Aborting ends the physical connection without touching active, so isClosed() turns true only
	 * once the driver reports the connection closed.
	 */
	public void abort(Executor executor) throws SQLException { connection.abort(executor); }
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { connection.setNetworkTimeout(executor, milliseconds); }
	public int getNetworkTimeout() throws SQLException { return connection.getNetworkTimeout(); }
	/**
	 * Answers with the wrapper itself when iface is a type it implements, and otherwise asks the
	 * driver. For example, unwrap(Connection.class) and unwrap(BGSConnection.class) both give this
	 * wrapper, so reaching the driver object takes getUnderlyingConnection().
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { return iface.isInstance(this) ? iface.cast(this) : connection.unwrap(iface); }
	/**
	 * Follows the same order as unwrap: it is true at once for Connection or BGSConnection, and
	 * otherwise the driver decides.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this) || connection.isWrapperFor(iface); }
}
