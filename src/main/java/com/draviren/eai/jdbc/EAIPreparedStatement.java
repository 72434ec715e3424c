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

	public EAIPreparedStatement(EAIConnection connection) {
		super(connection);
	}

	public ResultSet executeQuery() throws SQLException { throw new SQLException("Not implemented (executeQuery)"); }
	public int executeUpdate() throws SQLException { throw new SQLException("Not implemented (executeUpdate)"); }
	public void setNull(int p0, int p1) throws SQLException { throw new SQLException("Not implemented (setNull)"); }
	public void setBoolean(int p0, boolean p1) throws SQLException { throw new SQLException("Not implemented (setBoolean)"); }
	public void setByte(int p0, byte p1) throws SQLException { throw new SQLException("Not implemented (setByte)"); }
	public void setShort(int p0, short p1) throws SQLException { throw new SQLException("Not implemented (setShort)"); }
	public void setInt(int p0, int p1) throws SQLException { throw new SQLException("Not implemented (setInt)"); }
	public void setLong(int p0, long p1) throws SQLException { throw new SQLException("Not implemented (setLong)"); }
	public void setFloat(int p0, float p1) throws SQLException { throw new SQLException("Not implemented (setFloat)"); }
	public void setDouble(int p0, double p1) throws SQLException { throw new SQLException("Not implemented (setDouble)"); }
	public void setBigDecimal(int p0, BigDecimal p1) throws SQLException { throw new SQLException("Not implemented (setBigDecimal)"); }
	public void setString(int p0, String p1) throws SQLException { throw new SQLException("Not implemented (setString)"); }
	public void setBytes(int p0, byte[] p1) throws SQLException { throw new SQLException("Not implemented (setBytes)"); }
	public void setDate(int p0, Date p1) throws SQLException { throw new SQLException("Not implemented (setDate)"); }
	public void setTime(int p0, Time p1) throws SQLException { throw new SQLException("Not implemented (setTime)"); }
	public void setTimestamp(int p0, Timestamp p1) throws SQLException { throw new SQLException("Not implemented (setTimestamp)"); }
	public void setAsciiStream(int p0, InputStream p1, int p2) throws SQLException { throw new SQLException("Not implemented (setAsciiStream)"); }
	public void setUnicodeStream(int p0, InputStream p1, int p2) throws SQLException { throw new SQLException("Not implemented (setUnicodeStream)"); }
	public void setBinaryStream(int p0, InputStream p1, int p2) throws SQLException { throw new SQLException("Not implemented (setBinaryStream)"); }
	public void clearParameters() throws SQLException { throw new SQLException("Not implemented (clearParameters)"); }
	public void setObject(int p0, Object p1, int p2) throws SQLException { throw new SQLException("Not implemented (setObject)"); }
	public void setObject(int p0, Object p1) throws SQLException { throw new SQLException("Not implemented (setObject)"); }
	public boolean execute() throws SQLException { throw new SQLException("Not implemented (execute)"); }
	public void addBatch() throws SQLException { throw new SQLException("Not implemented (addBatch)"); }
	public void setCharacterStream(int p0, Reader p1, int p2) throws SQLException { throw new SQLException("Not implemented (setCharacterStream)"); }
	public void setRef(int p0, Ref p1) throws SQLException { throw new SQLException("Not implemented (setRef)"); }
	public void setBlob(int p0, Blob p1) throws SQLException { throw new SQLException("Not implemented (setBlob)"); }
	public void setClob(int p0, Clob p1) throws SQLException { throw new SQLException("Not implemented (setClob)"); }
	public void setArray(int p0, Array p1) throws SQLException { throw new SQLException("Not implemented (setArray)"); }
	public ResultSetMetaData getMetaData() throws SQLException { throw new SQLException("Not implemented (getMetaData)"); }
	public void setDate(int p0, Date p1, Calendar p2) throws SQLException { throw new SQLException("Not implemented (setDate)"); }
	public void setTime(int p0, Time p1, Calendar p2) throws SQLException { throw new SQLException("Not implemented (setTime)"); }
	public void setTimestamp(int p0, Timestamp p1, Calendar p2) throws SQLException { throw new SQLException("Not implemented (setTimestamp)"); }
	public void setNull(int p0, int p1, String p2) throws SQLException { throw new SQLException("Not implemented (setNull)"); }
	public void setURL(int p0, URL p1) throws SQLException { throw new SQLException("Not implemented (setURL)"); }
	public ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLException("Not implemented (getParameterMetaData)"); }
	public void setRowId(int p0, RowId p1) throws SQLException { throw new SQLException("Not implemented (setRowId)"); }
	public void setNString(int p0, String p1) throws SQLException { throw new SQLException("Not implemented (setNString)"); }
	public void setNCharacterStream(int p0, Reader p1, long p2) throws SQLException { throw new SQLException("Not implemented (setNCharacterStream)"); }
	public void setNClob(int p0, NClob p1) throws SQLException { throw new SQLException("Not implemented (setNClob)"); }
	public void setClob(int p0, Reader p1, long p2) throws SQLException { throw new SQLException("Not implemented (setClob)"); }
	public void setBlob(int p0, InputStream p1, long p2) throws SQLException { throw new SQLException("Not implemented (setBlob)"); }
	public void setNClob(int p0, Reader p1, long p2) throws SQLException { throw new SQLException("Not implemented (setNClob)"); }
	public void setSQLXML(int p0, SQLXML p1) throws SQLException { throw new SQLException("Not implemented (setSQLXML)"); }
	public void setObject(int p0, Object p1, int p2, int p3) throws SQLException { throw new SQLException("Not implemented (setObject)"); }
	public void setAsciiStream(int p0, InputStream p1, long p2) throws SQLException { throw new SQLException("Not implemented (setAsciiStream)"); }
	public void setBinaryStream(int p0, InputStream p1, long p2) throws SQLException { throw new SQLException("Not implemented (setBinaryStream)"); }
	public void setCharacterStream(int p0, Reader p1, long p2) throws SQLException { throw new SQLException("Not implemented (setCharacterStream)"); }
	public void setAsciiStream(int p0, InputStream p1) throws SQLException { throw new SQLException("Not implemented (setAsciiStream)"); }
	public void setBinaryStream(int p0, InputStream p1) throws SQLException { throw new SQLException("Not implemented (setBinaryStream)"); }
	public void setCharacterStream(int p0, Reader p1) throws SQLException { throw new SQLException("Not implemented (setCharacterStream)"); }
	public void setNCharacterStream(int p0, Reader p1) throws SQLException { throw new SQLException("Not implemented (setNCharacterStream)"); }
	public void setClob(int p0, Reader p1) throws SQLException { throw new SQLException("Not implemented (setClob)"); }
	public void setBlob(int p0, InputStream p1) throws SQLException { throw new SQLException("Not implemented (setBlob)"); }
	public void setNClob(int p0, Reader p1) throws SQLException { throw new SQLException("Not implemented (setNClob)"); }}
