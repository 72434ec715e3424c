/*
 * Connection for the EAI JDBC driver. The protected constructor takes the transformer, transporter
 * and connect string that EAIJdbcDriver.parseUrl placed in the properties, initialises both
 * objects with the same properties, and opens the transporter through connect. Statements created
 * here are handed this connection. The connection keeps only an open/closed flag of its own.
 * Transaction, read-only and isolation settings are accepted but not recorded, and most other
 * Connection methods either throw SQLException or return null, 0 or false. The no-argument
 * constructor leaves the driver, transformer and transporter null and does not connect.
 */
package com.draviren.eai.jdbc;

import com.draviren.eai.Transformer;
import com.draviren.eai.Transporter;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.NClob;
import java.sql.PreparedStatement;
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
 * EAI Connection
 */
public class EAIConnection implements Connection {

    /**
     * Set only by the protected constructor, so getDriver returns null for a connection made with
     * the no-argument constructor.
     */
    private Driver driver = null;
    /**
     * Starts true and never changes, because setAutoCommit does not store its argument;
     * getAutoCommit therefore always reports true.
     */
    private boolean autoCommit = true;
    private int transactionIsolationLevel = TRANSACTION_READ_COMMITTED;
    /**
     * Set by close and never cleared. Only isClosed and isValid read it; the other methods here do
     * not check it after close.
     */
    private boolean isClosed = false;
    private final static String JDBC_PROPERTY_USER = "user";
    private final static String JDBC_PROPERTY_PASSWORD = "password";
    private String connectString;
    private String user;
    private String password;
    private Transformer transformer;
    private Transporter transporter;
    /**
     * Becomes true once transporter.connect returns without throwing; a failed connect leaves it
     * as it was.
     */
    private boolean loggedIn = false;

    /*
     * Public Interface
     */
    public EAIConnection() {
        super();
    }

    protected EAIConnection(Driver driver, Properties prop)
        throws SQLException {

        super();

        this.driver = driver;

        // A missing connect string becomes an empty string. User and password stay null when
        // absent; user only appears in the console message, and password is stored but not read in
        // this class.
        this.connectString = prop.getProperty(EAIJdbcDriver.CONNECT_STRING_PROPERTY, "");
        this.user = prop.getProperty(JDBC_PROPERTY_USER);
        this.password = prop.getProperty(JDBC_PROPERTY_PASSWORD);
        // These must be present as objects in prop, as EAIJdbcDriver.parseUrl puts them; a missing
        // one is null, and the init call below then throws NullPointerException.
        this.transformer = (Transformer)prop.get(EAIJdbcDriver.TRANSFORMER_PROPERTY);
        this.transporter = (Transporter)prop.get(EAIJdbcDriver.TRANSPORTER_PROPERTY);

        // Both get the full property list before connect runs, so the transporter is configured
        // before transporter.connect is called.
        this.transformer.init(prop);
        this.transporter.init(prop);

        connect();
    }

    protected void connect()
        throws SQLException {

        // Any exception from the transporter becomes an SQLException whose message is the connect
        // string, a CRLF, then the original message; the original exception object itself is not
        // attached.
        try {
            transporter.connect();

            if (loggedIn) {
                loggedIn = false;
            }

            System.out.println("Connecting to " + connectString + " as " + user);

            loggedIn = true;
        } catch (Exception e) {
            throw new SQLException("EAI Connection Exception to " + connectString + "\r\n" + e.getMessage());
        }
    }

    //
    // Override Connection
    //

    public Driver getDriver() {
        return this.driver;
    }

    /**
     * Each call builds a new statement bound to this connection. Nothing keeps track of these
     * statements, so close does not reach them.
     */
    public Statement createStatement() throws SQLException {
        return new EAIStatement(this);
    }

    public PreparedStatement prepareStatement(String sql)
        throws SQLException {

        // The sql argument is not passed on; the statement receives only this connection.
        return new EAIPreparedStatement(this);
    }

    public CallableStatement prepareCall(String sql)
        throws SQLException {
        throw new SQLException("CallableStatement not supported");
    }

    public String nativeSQL(String sql)
        throws SQLException {

        throw new SQLException("Not implemented (nativeSQL)");
    }

    public void setAutoCommit(boolean autoCommit)
        throws SQLException {
    }

    public boolean getAutoCommit()
        throws SQLException {

        return autoCommit;
    }

    /**
     * Commit and rollback do nothing, which matches a connection that always reports autoCommit as
     * true.
     */
    public void commit()
        throws SQLException {
    }

    public void rollback()
        throws SQLException {
    }

    public void close()
        throws SQLException {

        // Only flips the flag; no call reaches the transporter or transformer.
        this.isClosed = true;
    }

    public boolean isClosed() throws SQLException {
        return isClosed;
    }

    public DatabaseMetaData getMetaData()
        throws SQLException {

        // Returns null, so callers asking for metadata get no object back.
        return null;
    }

    public void setReadOnly(boolean readOnly)
        throws SQLException {
    }

    public boolean isReadOnly() throws SQLException {
        return true;
    }

    public void setCatalog(String catalog)
        throws SQLException {

        throw new SQLException("Not implemented (setCatalog)");
    }

    public String getCatalog()
        throws SQLException {

        throw new SQLException("Not implemented (getCatalog)");
    }

    public void setTransactionIsolation(int level)
        throws SQLException {
    }

    public int getTransactionIsolation() throws SQLException {
        // Always TRANSACTION_NONE; neither setTransactionIsolation nor the
        // transactionIsolationLevel field affects it.
        return TRANSACTION_NONE;
    }

    public SQLWarning getWarnings()
        throws SQLException {

        throw new SQLException("Not implemented (getWarnings)");
    }

    public void clearWarnings()
        throws SQLException {

        throw new SQLException("Not implemented (clearWarnings)");
    }

    public Map getTypeMap()
        throws SQLException {

        throw new SQLException("Not implemented (getTypeMap)");
    }

    public void setTypeMap(Map typeMap)
        throws SQLException {

        throw new SQLException("Not implemented (setTypeMap)");
    }

    /**
     * These two- and three-argument overloads throw SQLException, while the overloads further down
     * that also take holdability return null instead.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException {

        throw new SQLException("Not implemented (prepareCall)");
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException {

        throw new SQLException("Not implemented (createStatement)");
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException {

        throw new SQLException("Not implemented (prepareStatement)");
    }

    //
    // Unsupported operations: these do nothing and return null, 0 or false
    //

    public void setHoldability(int holdability) {
    }

    public int getHoldability() {
        return 0;
    }

    public Savepoint setSavepoint() {
        return null;
    }

    public Savepoint setSavepoint(String name) {
        return null;
    }

    public void rollback(Savepoint savepoint) {
    }

    public void releaseSavepoint(Savepoint savepoint) {
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        return null;
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        return null;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        return null;
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) {
        return null;
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) {
        return null;
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) {
        return null;
    }

    public Clob createClob() throws SQLException {
        return null;
    }

    public Blob createBlob() throws SQLException {
        return null;
    }

    public NClob createNClob() throws SQLException {
        return null;
    }

    public SQLXML createSQLXML() throws SQLException {
        return null;
    }

    public boolean isValid(int timeout) throws SQLException {
        // The timeout is ignored and the transporter is not contacted; a connection counts as
        // valid until close is called.
        return !isClosed;
    }

    public void setClientInfo(String name, String value) {
    }

    public void setClientInfo(Properties properties) {
    }

    public String getClientInfo(String name) throws SQLException {
        return null;
    }

    public Properties getClientInfo() throws SQLException {
        return null;
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return null;
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return null;
    }

    public void setSchema(String schema) throws SQLException {
    }

    public String getSchema() throws SQLException {
        return null;
    }

    public void abort(Executor executor) throws SQLException {
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    }

    public int getNetworkTimeout() throws SQLException {
        return 0;
    }

    /**
     * Reports no wrapped interfaces, and unwrap returns null for any class.
     */
    public boolean isWrapperFor(Class iface) throws SQLException {
        return false;
    }

    public Object unwrap(Class iface) throws SQLException {
        return null;
    }
}
