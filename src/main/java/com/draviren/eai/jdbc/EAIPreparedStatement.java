/*
 * A PreparedStatement for EAIConnection that takes its plain statement behaviour from EAIStatement
 * and adds the parameter and execution methods. Every one of these throws an SQLException whose
 * message is "Not implemented (" followed by the method name. None of them reads its arguments or
 * changes any state, so parameter index, value and length play no part in the outcome. Callers
 * cannot bind parameters or execute through this type, and any such call fails at once with the
 * same kind of exception.
 */
package com.draviren.eai.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The prepared statement that EAIConnection makes: an EAIStatement whose parameters and
 * executions are not implemented either.
 */
public class EAIPreparedStatement extends EAIStatement implements PreparedStatement {

	/**
	 * Hands the connection to EAIStatement. This class adds no fields of its own, so everything it
	 * holds is whatever the superclass keeps.
	 */
	public EAIPreparedStatement(EAIConnection connection) {
		super(connection);
	}

	/**
	 * Fails before any work is done, so no ResultSet is ever produced here and there is nothing
	 * for the caller to close.
	 */
	public ResultSet executeQuery() throws SQLException {
		throw new SQLException("Not implemented (executeQuery)");
	}
	/**
	 * No update count is returned. The exception takes the place of any count, including the zero
	 * that a statement touching no rows would give.
	 */
	public int executeUpdate() throws SQLException {
		throw new SQLException("Not implemented (executeUpdate)");
	}
	/**
	 * The setters throw without looking at parameterIndex. An index of 0, or one beyond the
	 * parameter count, gives the same message as a valid index rather than an out-of-range error.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		throw new SQLException("Not implemented (setNull)");
	}
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		throw new SQLException("Not implemented (setBoolean)");
	}
	public void setByte(int parameterIndex, byte x) throws SQLException {
		throw new SQLException("Not implemented (setByte)");
	}
	public void setShort(int parameterIndex, short x) throws SQLException {
		throw new SQLException("Not implemented (setShort)");
	}
	public void setInt(int parameterIndex, int x) throws SQLException {
		throw new SQLException("Not implemented (setInt)");
	}
	public void setLong(int parameterIndex, long x) throws SQLException {
		throw new SQLException("Not implemented (setLong)");
	}
	public void setFloat(int parameterIndex, float x) throws SQLException {
		throw new SQLException("Not implemented (setFloat)");
	}
	public void setDouble(int parameterIndex, double x) throws SQLException {
		throw new SQLException("Not implemented (setDouble)");
	}
	/**
	 * A null value is not special either: setBigDecimal(1, null) throws the same "Not implemented
	 * (setBigDecimal)" as any number does.
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		throw new SQLException("Not implemented (setBigDecimal)");
	}
	public void setString(int parameterIndex, String x) throws SQLException {
		throw new SQLException("Not implemented (setString)");
	}
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		throw new SQLException("Not implemented (setBytes)");
	}
	public void setDate(int parameterIndex, Date x) throws SQLException {
		throw new SQLException("Not implemented (setDate)");
	}
	public void setTime(int parameterIndex, Time x) throws SQLException {
		throw new SQLException("Not implemented (setTime)");
	}
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		throw new SQLException("Not implemented (setTimestamp)");
	}
	/**
	 * The stream and reader setters leave the given stream unread and unclosed, so the caller
	 * keeps ownership and must close it.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("Not implemented (setAsciiStream)");
	}
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("Not implemented (setUnicodeStream)");
	}
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("Not implemented (setBinaryStream)");
	}
	/**
	 * Even clearing fails, so a caller that clears parameters in a finally block between uses will
	 * see this exception there.
	 */
	public void clearParameters() throws SQLException {
		throw new SQLException("Not implemented (clearParameters)");
	}
	/**
	 * The three setObject overloads share one message, as do the pairs of setDate, setTime,
	 * setTimestamp, setNull and the stream setters, so the text alone does not tell which overload
	 * was called.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		throw new SQLException("Not implemented (setObject)");
	}
	public void setObject(int parameterIndex, Object x) throws SQLException {
		throw new SQLException("Not implemented (setObject)");
	}
	/**
	 * execute, executeQuery and executeUpdate all fail, so no path through this class runs the
	 * prepared text.
	 */
	public boolean execute() throws SQLException {
		throw new SQLException("Not implemented (execute)");
	}
	/**
	 * Batching fails as well, so nothing is queued by this class.
	 */
	public void addBatch() throws SQLException {
		throw new SQLException("Not implemented (addBatch)");
	}
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		throw new SQLException("Not implemented (setCharacterStream)");
	}
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		throw new SQLException("Not implemented (setRef)");
	}
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		throw new SQLException("Not implemented (setBlob)");
	}
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		throw new SQLException("Not implemented (setClob)");
	}
	public void setArray(int parameterIndex, Array x) throws SQLException {
		throw new SQLException("Not implemented (setArray)");
	}
	/**
	 * Result metadata is not given either, so a caller cannot learn the columns before executing,
	 * and executing itself fails.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		throw new SQLException("Not implemented (getMetaData)");
	}
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		throw new SQLException("Not implemented (setDate)");
	}
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		throw new SQLException("Not implemented (setTime)");
	}
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		throw new SQLException("Not implemented (setTimestamp)");
	}
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		throw new SQLException("Not implemented (setNull)");
	}
	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw new SQLException("Not implemented (setURL)");
	}
	/**
	 * Parameter metadata fails too, so code that probes the parameter count or types before
	 * binding stops here.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw new SQLException("Not implemented (getParameterMetaData)");
	}
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw new SQLException("Not implemented (setRowId)");
	}
	public void setNString(int parameterIndex, String value) throws SQLException {
		throw new SQLException("Not implemented (setNString)");
	}
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		throw new SQLException("Not implemented (setNCharacterStream)");
	}
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		throw new SQLException("Not implemented (setNClob)");
	}
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("Not implemented (setClob)");
	}
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		throw new SQLException("Not implemented (setBlob)");
	}
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("Not implemented (setNClob)");
	}
	/**
	 * The SQLXML value is neither read nor freed here; the caller still owns xmlObject and must
	 * free it.
	 */
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw new SQLException("Not implemented (setSQLXML)");
	}
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		throw new SQLException("Not implemented (setObject)");
	}
	/**
	 * The long-length overloads never look at length, so a negative or oversized length gives the
	 * same message as a valid one.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("Not implemented (setAsciiStream)");
	}
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("Not implemented (setBinaryStream)");
	}
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("Not implemented (setCharacterStream)");
	}
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		throw new SQLException("Not implemented (setAsciiStream)");
	}
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		throw new SQLException("Not implemented (setBinaryStream)");
	}
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("Not implemented (setCharacterStream)");
	}
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		throw new SQLException("Not implemented (setNCharacterStream)");
	}
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("Not implemented (setClob)");
	}
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		throw new SQLException("Not implemented (setBlob)");
	}
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("Not implemented (setNClob)");
	}
}
