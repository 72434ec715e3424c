/*
 * Presents a JDBC ResultSet through a row cache: each navigation call moves the wrapped cursor,
 * then populateRow copies every column of the reached row into an array by position and a map by
 * name, or leaves both empty when no row was reached. Typed getters by index or name go through
 * getData, which casts the cached object. By name, parent columns are found through the
 * name-to-position map built once in the constructor, and other names fall back to ExtensionColumn
 * objects registered with addExtensionColumn, whose value is computed from the row map and stored
 * there until the next move. Streams, readers, calendar-based getters, cursor state and row
 * operations are forwarded to the wrapped set, and a navigation call has to come before any column
 * read because only populateRow creates the cache arrays.
 */
package com.draviren.db.datasource;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a JDBC ResultSet. The values of the current row are cached on each call to next(),
 * and extension columns can be registered whose values are computed from the cached row.
 * Most typed getters read the cached values; streams and calendar-based getters delegate to
 * the parent ResultSet, and navigation moves the parent and caches the row it reaches.
 */
public class BGSResultSet implements ResultSet {
	/**
	 * The wrapped set; navigation, streams, readers and row operations are forwarded to it, and
	 * its current row is the one held in the cache below.
	 */
	private ResultSet rst;				//JDBC output
	
	/**
	 * Name-to-value map rebuilt by each populateRow; it holds the parent columns of the current
	 * row plus any extension values computed for that row, so an extension can read both.
	 */
	private HashMap rowData;			//current row keyed by column name
	/**
	 * Registered ExtensionColumn objects; entries last for the wrapper's life and are not cleared
	 * by navigation.
	 */
	private HashMap extensionColumns = new HashMap();	//extension columns keyed by name
	
	/**
	 * Maps each parent column name to its zero-based slot in rowDataArray; with duplicate names
	 * the later slot wins, because put overwrites the earlier entry.
	 */
	private HashMap standardColumns = new HashMap();	
	/**
	 * Positional copy of the current row, zero-based, so JDBC index 1 is slot 0; null until the
	 * first navigation call.
	 */
	private Object[] rowDataArray;
	/**
	 * Column names in metadata order, used by populateRow as the keys of rowData.
	 */
	private String[] colNames;
	/**
	 * Captured once here and returned by getMetaData without asking the parent again.
	 */
	private ResultSetMetaData metaData;
	
	/**
	 * Column names are read once here, so name lookups never go back to the parent. A failing
	 * metadata call is thrown.
	 */
	public BGSResultSet(ResultSet rst) throws SQLException{
		this.rst = rst;	
		try {
			this.metaData = rst.getMetaData();
			// The array length fixes the column count for the wrapper's life; every populateRow
			// allocates arrays of this size.
			this.colNames = new String[metaData.getColumnCount()];
			for(int i = 0; i < colNames.length; i++){
				// JDBC columns are one-based, hence i+1; the third column goes to colNames[2] and
				// is mapped to slot 2.
				colNames[i] = metaData.getColumnName(i+1);
				standardColumns.put(colNames[i], new Integer(i));
			}
		} catch (SQLException ex){
			//metadata unavailable
			throw ex;
		}		
	}
	
	
	/**
	 * A later registration under the same name replaces the earlier one; a name that matches a
	 * parent column is never reached, because getData(String) checks parent columns first.
	 */
	public void addExtensionColumn(String name, ExtensionColumn extCol) {
		extensionColumns.put(name, extCol);
	} 
	
	//Caches the values of the current row after each next()
	private boolean populateRow(boolean populate) throws SQLException {
		// New containers on every call drop the previous row's values, including computed
		// extension values, so extensions are recomputed for the new row.
		this.rowData = new HashMap();
		this.rowDataArray = new Object[colNames.length];
		// When the parent reports no row, both containers stay empty, so reads by index return
		// null instead of the previous row's values.
		if (populate){
			for(int i = 0; i < colNames.length; i++){
				// Each column is read with getObject, so the cached types are whatever the driver
				// returns for getObject.
				rowDataArray[i] = rst.getObject(i+1);
				rowData.put(colNames[i], rowDataArray[i]);
			}
		}
		// Returns the parent's result unchanged so next(), first(), absolute() and the other moves
		// can pass it through.
		return populate;
	}
	
	
	private Object getData(int i) throws SQLException {
		try {
			// The index is one-based, so getData(1) reads slot 0; an index of 0, or 4 when there
			// are three columns, raises ArrayIndexOutOfBoundsException, as does a read before any
			// navigation, and both end as SQLException below.
			return rowDataArray[i-1];
		} catch (Exception e){
			// Keeps the ResultSet contract of throwing SQLException; the message carries only the
			// text of the caught exception.
			throw new SQLException(e.toString());
		}
	}
	
	/**
	 * Looks up parent columns by position first and only then tries the row map and the extension
	 * registry.
	 */
	private Object getData(String name) throws SQLException {
		int colPointer = -1;
		try {
			//Speeds things up if the column is defined in the ResultSet
			colPointer = ((Integer) standardColumns.get(name)).intValue();
			// For a name that is not a parent column, get returns null and intValue throws
			// NullPointerException, which sends control to the catch block; a parent column
			// returns its cached value even when that value is null.
			return rowDataArray[colPointer]; 
		} catch (NullPointerException e){
			//Not a standard column: use a cached or computed extension value
			Object rv = rowData.get(name);
			// Null here means either that no extension value has been computed for this row yet or
			// that the name is unknown, so the registry is consulted.
			if (rv == null) {
				ExtensionColumn extCol = (ExtensionColumn) extensionColumns.get(name);	
				if (extCol != null){
					// The extension receives the live row map, so it can read parent columns by
					// name and any extension values already stored for this row.
					rv = extCol.getValue(rowData);
					// Stores the result so later reads of the same name on this row skip the
					// computation; populateRow discards it on the next move.
					rowData.put(name, rv);
				}
			}
			if (rv == null){
				// Thrown both for an unknown name and for an extension whose computed value is
				// null, since the two cases are not told apart here.
				throw new SQLException("No such column " + name);
			} else {
				return rv;
			}
		}
	}
	
	
 	/**
 	 * next() and the navigation methods below refresh the cache with the row they reach.
 	 */
 	public boolean next() throws SQLException {
 		// A false result from the parent leaves an empty cache, so after the last row a read by
 		// index returns null rather than old values.
 		return populateRow(rst.next());
 	}

	/* Attempts to close the parent JDBC ResultSet.
	 */
	public void close() throws SQLException {
		// Only the parent is closed; the cached containers are left as they are.
		rst.close();
	}

	/* Delegates to the parent JDBC ResultSet.
	 */
	public boolean wasNull() throws SQLException {
 		return rst.wasNull();
	}
	 
 		
	/**
	 * Index getters cast the cached object without conversion, so getInt on a column the driver
	 * cached as Long throws ClassCastException, and the primitive getters need a non-null value to
	 * unbox.
	 */
	public String getString(int columnIndex) throws SQLException { return (String) getData(columnIndex); }
	public boolean getBoolean(int columnIndex) throws SQLException  { return ((Boolean) getData(columnIndex)).booleanValue(); }
	public byte getByte(int columnIndex) throws SQLException  { return ((Byte) getData(columnIndex)).byteValue(); }	
	public short getShort(int columnIndex) throws SQLException  { return ((Short) getData(columnIndex)).shortValue(); }	
	public int getInt(int columnIndex) throws SQLException  { return ((Integer) getData(columnIndex)).intValue(); }		
	public long getLong(int columnIndex) throws SQLException  { return ((Long) getData(columnIndex)).longValue(); }	
	public float getFloat(int columnIndex) throws SQLException  { return ((Float) getData(columnIndex)).floatValue(); }	
	public double getDouble(int columnIndex) throws SQLException  { return ((Double) getData(columnIndex)).doubleValue(); }	
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException  { return (BigDecimal) getData(columnIndex); }	
	public byte[] getBytes(int columnIndex) throws SQLException { return (byte[]) getData(columnIndex); }
	public Date getDate(int columnIndex) throws SQLException  { return (Date) getData(columnIndex); }	
	public Time getTime(int columnIndex) throws SQLException  { return (Time) getData(columnIndex); }	
	public Timestamp getTimestamp(int columnIndex) throws SQLException  { return (Timestamp) getData(columnIndex); }	
	/**
	 * Stream getters read the parent directly; since each navigation here also moves the parent,
	 * they see the same row as the cache.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException  { return rst.getAsciiStream(columnIndex); }
	/* Deprecated */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException  { return rst.getUnicodeStream(columnIndex); }
	public InputStream getBinaryStream(int columnIndex) throws SQLException  { return rst.getBinaryStream(columnIndex); }
 		
	/**
	 * Same casting as the index getters, but the name may also resolve to a registered extension
	 * column.
	 */
	public String getString(String columnLabel) throws SQLException  { return (String) getData(columnLabel); }
	public boolean getBoolean(String columnLabel) throws SQLException  { return ((Boolean) getData(columnLabel)).booleanValue(); }
	public byte getByte(String columnLabel) throws SQLException  { return ((Byte) getData(columnLabel)).byteValue(); }	
	public short getShort(String columnLabel) throws SQLException  { return ((Short) getData(columnLabel)).shortValue(); }	
	public int getInt(String columnLabel) throws SQLException  { return ((Integer) getData(columnLabel)).intValue(); }		
	public long getLong(String columnLabel) throws SQLException  { return ((Long) getData(columnLabel)).longValue(); }	
	public float getFloat(String columnLabel) throws SQLException  { return ((Float) getData(columnLabel)).floatValue(); }	
	public double getDouble(String columnLabel) throws SQLException  { return ((Double) getData(columnLabel)).doubleValue(); }	
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException  { return (BigDecimal) getData(columnLabel); }
	public byte[] getBytes(String columnLabel) throws SQLException { return (byte[]) getData(columnLabel); }
	public Date getDate(String columnLabel) throws SQLException  { return (Date) getData(columnLabel); }	
	public Time getTime(String columnLabel) throws SQLException  { return (Time) getData(columnLabel); }	
	public Timestamp getTimestamp(String columnLabel) throws SQLException  { return (Timestamp) getData(columnLabel); }	
	public InputStream getAsciiStream(String columnLabel) throws SQLException  { return rst.getAsciiStream(columnLabel); }	
	/* Deprecated */
	public InputStream getUnicodeStream(String columnLabel) throws SQLException  { return rst.getUnicodeStream(columnLabel); }
	public InputStream getBinaryStream(String columnLabel) throws SQLException  { return rst.getBinaryStream(columnLabel); }
 		
	
	/**
	 * Warnings and cursor name come from the parent.
	 */
	public SQLWarning getWarnings() throws SQLException  { return rst.getWarnings(); }	
	public void clearWarnings() throws SQLException  { rst.clearWarnings(); }		
	public String getCursorName() throws SQLException  { return rst.getCursorName(); }	
	/**
	 * Describes only the parent's columns; extension columns do not appear in it.
	 */
	public ResultSetMetaData getMetaData() {return metaData; }	
	/**
	 * Returns the cached object itself; the name form below can also return an extension value.
	 */
	public Object getObject(int columnIndex) throws SQLException  { return getData(columnIndex); }
	public Object getObject(String columnLabel) throws SQLException  { return getData(columnLabel); }
	/**
	 * Resolved by the parent, so extension names are not found here even though getObject(String)
	 * accepts them.
	 */
	public int findColumn(String columnLabel) throws SQLException  { return rst.findColumn(columnLabel); }
	public Reader getCharacterStream(int columnIndex) throws SQLException  { return rst.getCharacterStream(columnIndex); }
	public Reader getCharacterStream(String columnLabel) throws SQLException  { return rst.getCharacterStream(columnLabel); }
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException  { return (BigDecimal) getData(columnIndex); }		
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException  { return (BigDecimal) getData(columnLabel); }
	/**
	 * Position queries are answered by the parent, whose cursor matches the cached row.
	 */
	public boolean isBeforeFirst() throws SQLException  { return rst.isBeforeFirst(); }	
	public boolean isAfterLast() throws SQLException  { return rst.isAfterLast(); }	
	public boolean isFirst() throws SQLException  { return rst.isFirst(); }	
	public boolean isLast() throws SQLException  { return rst.isLast(); }	
	/**
	 * These move the parent cursor and cache the row it reaches; before the first or after the
	 * last row the cache is empty.
	 */
	public void beforeFirst() throws SQLException  { rst.beforeFirst(); populateRow(false); }		
	public void afterLast() throws SQLException  { rst.afterLast(); populateRow(false); }	
	/**
	 * first and last pass the parent's result to populateRow, so a failed move leaves an empty
	 * cache.
	 */
	public boolean first() throws SQLException  { return populateRow(rst.first()); }	
	public boolean last() throws SQLException  { return populateRow(rst.last()); }	
	/**
	 * The row number is the parent's.
	 */
	public int getRow() throws SQLException  { return rst.getRow(); }	
	/**
	 * absolute and relative move the parent by the parent's own rules; the cache follows whatever
	 * row the parent reports reaching.
	 */
	public boolean absolute(int row) throws SQLException  { return populateRow(rst.absolute(row)); }	
	public boolean relative(int rows) throws SQLException  { return populateRow(rst.relative(rows)); }	
	public boolean previous() throws SQLException  { return populateRow(rst.previous()); }	
	/**
	 * Fetch direction and size apply to the parent only.
	 */
	public void setFetchDirection(int direction) throws SQLException  { rst.setFetchDirection(direction); }		
	public int getFetchDirection() throws SQLException  { return rst.getFetchDirection(); }	
	public void setFetchSize(int rows) throws SQLException  { rst.setFetchSize(rows); }	
	public int getFetchSize() throws SQLException  { return rst.getFetchSize(); }		
	public int getType() throws SQLException  { return rst.getType(); }	
	public int getConcurrency() throws SQLException  { return rst.getConcurrency(); }	
	public boolean rowUpdated() throws SQLException  { return rst.rowUpdated(); }	
	public boolean rowInserted() throws SQLException  { return rst.rowInserted(); }	
	public boolean rowDeleted() throws SQLException  { return rst.rowDeleted(); }
		
	/**
	 * These three forward the change to the parent's current row; the cache is not touched, so
	 * reads through this wrapper keep returning the values cached at the last move.
	 */
	public void updateNull(int columnIndex) throws SQLException  { rst.updateNull(columnIndex); }
	public void updateBoolean(int columnIndex, boolean value) throws SQLException  { rst.updateBoolean(columnIndex, value); }
	public void updateByte(int columnIndex, byte value) throws SQLException  { rst.updateByte(columnIndex, value); }
	public void updateShort(int columnIndex, short value) {}
	public void updateInt(int columnIndex, int value) {}
	public void updateLong(int columnIndex, long value) {}
	public void updateFloat(int columnIndex, float value) {}
	public void updateDouble(int columnIndex, double value) {}
	public void updateBigDecimal(int columnIndex, BigDecimal value) {}
	public void updateString(int columnIndex, String value) {}
	public void updateBytes(int columnIndex, byte[] value) {}
	public void updateDate(int columnIndex, Date value) {}
	public void updateTime(int columnIndex, Time value) {}
	public void updateTimestamp(int columnIndex, Timestamp value) {}
	public void updateAsciiStream(int columnIndex, InputStream inputStream, int length) {}
	public void updateBinaryStream(int columnIndex, InputStream inputStream, int length) {}
	public void updateCharacterStream(int columnIndex, Reader reader, int length) {}
	public void updateObject(int columnIndex, Object value, int scale) {}
	public void updateObject(int columnIndex, Object value) {}
	public void updateNull(String columnLabel) {}
	public void updateBoolean(String columnLabel, boolean value) {}
	public void updateByte(String columnLabel, byte value) {}
	public void updateShort(String columnLabel, short value) {}
	public void updateInt(String columnLabel, int value) {}	
	public void updateLong(String columnLabel, long value) {}	
	public void updateFloat(String columnLabel, float value) {}	
	public void updateDouble(String columnLabel, double value) {}	
	public void updateBigDecimal(String columnLabel, BigDecimal value) {}	
	public void updateString(String columnLabel, String value) {}	
	public void updateBytes(String columnLabel, byte[] value) {}	
	public void updateDate(String columnLabel, Date value) {}	
	public void updateTime(String columnLabel, Time value) {}	
	public void updateTimestamp(String columnLabel, Timestamp value) {}	
	public void updateAsciiStream(String columnLabel, InputStream inputStream, int length) {}	
	public void updateBinaryStream(String columnLabel, InputStream inputStream, int length) {}	
	public void updateCharacterStream(String columnLabel, Reader reader, int length) {}	
	public void updateObject(String columnLabel, Object value, int scale) {}	
	public void updateObject(String columnLabel, Object value) {}
	
	/**
	 * Row operations act on the parent; the cache stays as it was at the last move.
	 */
	public void insertRow() throws SQLException { rst.insertRow(); }	
	public void updateRow() throws SQLException { rst.updateRow(); }	
	public void deleteRow() throws SQLException { rst.deleteRow(); }	
	public void refreshRow() throws SQLException {
		 rst.refreshRow(); 
	} 
	public void cancelRowUpdates() throws SQLException {
		rst.cancelRowUpdates();
	}	
	public void moveToInsertRow() throws SQLException {
		rst.moveToInsertRow();
	}
	public void moveToCurrentRow() throws SQLException {
		rst.moveToCurrentRow();
	}
	/**
	 * Returns the parent's statement.
	 */
	public Statement getStatement() throws SQLException {
		return rst.getStatement();
	}
	
	/**
	 * The map-based getObject reads the parent and bypasses both the cache and the extension
	 * columns; the name form further down does the same.
	 */
	public Object getObject(int columnIndex, Map map) throws SQLException {
		return rst.getObject(columnIndex, map);
	}
	/**
	 * Ref, Blob, Clob and Array getters cast the object the driver returned from getObject when
	 * the row was cached.
	 */
	public Ref getRef(int columnIndex) throws SQLException {
		return (Ref) getData(columnIndex);
	}
	public Blob getBlob(int columnIndex) throws SQLException {
		return (Blob) getData(columnIndex);
	}
	public Clob getClob(int columnIndex) throws SQLException {
		return (Clob) getData(columnIndex);
	}
	
	public Array getArray(int columnIndex) throws SQLException {
		return (Array) getData(columnIndex);
	}
	
	public Object getObject(String columnLabel, Map map) throws SQLException {
		return rst.getObject(columnLabel, map);
	}
	
	public Ref getRef(String columnLabel) throws SQLException {
		return (Ref) getData(columnLabel);
	}
	public Blob getBlob(String columnLabel) throws SQLException {
		return (Blob) getData(columnLabel);
	}
	
	public Clob getClob(String columnLabel) throws SQLException {
		return (Clob) getData(columnLabel);
	}
	public Array getArray(String columnLabel) throws SQLException {
		return (Array) getData(columnLabel);
	}
	
	/**
	 * Calendar-based getters read the parent so the driver applies the calendar; the getDate,
	 * getTime and getTimestamp forms without a calendar use the cache instead.
	 */
	public Date getDate(int columnIndex, Calendar calendar) throws SQLException {
		return rst.getDate(columnIndex, calendar);
	}
	public Date getDate(String columnLabel, Calendar calendar) throws SQLException {
		return rst.getDate(columnLabel, calendar);
	}
	
	public Time getTime(int columnIndex, Calendar calendar) throws SQLException {
		return rst.getTime(columnIndex, calendar);
	}
	public Time getTime(String columnLabel, Calendar calendar) throws SQLException {
		return rst.getTime(columnLabel, calendar);
	}
	
	public Timestamp getTimestamp(int columnIndex, Calendar calendar) throws SQLException {
		return rst.getTimestamp(columnIndex, calendar);
	}
	
	public Timestamp getTimestamp(String columnLabel, Calendar calendar) throws SQLException {
		return rst.getTimestamp(columnLabel, calendar);
	}
	
	/**
	 * URL getters cast the cached object, so a column that the driver returns as another type
	 * gives ClassCastException.
	 */
	public URL getURL(int columnIndex) throws SQLException {
		return (URL) getData(columnIndex);
	}
	public URL getURL(String columnLabel) throws SQLException {
		return (URL) getData(columnLabel);
	}
	
	public void updateRef(int columnIndex, Ref ref) {}
	public void updateRef(String columnLabel, Ref ref) {}
	public void updateBlob(int columnIndex, Blob blob) {}
	public void updateBlob(String columnLabel, Blob blob) {}
	public void updateClob(int columnIndex, Clob clob) {}
	public void updateClob(String columnLabel, Clob clob) {}
	public void updateArray(int columnIndex, Array array) {}
	public void updateArray(String columnLabel, Array array) {}

	/**
	 * These getters also read the cache and cast the stored object.
	 */
	public RowId getRowId(int columnIndex) throws SQLException { return (RowId) getData(columnIndex); }
	public RowId getRowId(String columnLabel) throws SQLException { return (RowId) getData(columnLabel); }
	public NClob getNClob(int columnIndex) throws SQLException { return (NClob) getData(columnIndex); }
	public NClob getNClob(String columnLabel) throws SQLException { return (NClob) getData(columnLabel); }
	public SQLXML getSQLXML(int columnIndex) throws SQLException { return (SQLXML) getData(columnIndex); }
	public SQLXML getSQLXML(String columnLabel) throws SQLException { return (SQLXML) getData(columnLabel); }
	public String getNString(int columnIndex) throws SQLException { return (String) getData(columnIndex); }
	public String getNString(String columnLabel) throws SQLException { return (String) getData(columnLabel); }
	/**
	 * Class.cast passes null through and throws ClassCastException for a mismatched type; no
	 * conversion is attempted.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { return type.cast(getData(columnIndex)); }
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return type.cast(getData(columnLabel)); }
	/**
	 * Character readers come from the parent, like the other stream getters.
	 */
	public Reader getNCharacterStream(int columnIndex) throws SQLException { return rst.getNCharacterStream(columnIndex); }
	public Reader getNCharacterStream(String columnLabel) throws SQLException { return rst.getNCharacterStream(columnLabel); }
	/**
	 * Holdability and closed state are the parent's.
	 */
	public int getHoldability() throws SQLException { return rst.getHoldability(); }
	public boolean isClosed() throws SQLException { return rst.isClosed(); }

	public void updateRowId(int columnIndex, RowId x) {}
	public void updateRowId(String columnLabel, RowId x) {}
	public void updateNString(int columnIndex, String nString) {}
	public void updateNString(String columnLabel, String nString) {}
	public void updateNClob(int columnIndex, NClob nClob) {}
	public void updateNClob(String columnLabel, NClob nClob) {}
	public void updateNClob(int columnIndex, Reader reader, long length) {}
	public void updateNClob(String columnLabel, Reader reader, long length) {}
	public void updateNClob(int columnIndex, Reader reader) {}
	public void updateNClob(String columnLabel, Reader reader) {}
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) {}
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) {}
	public void updateNCharacterStream(int columnIndex, Reader x, long length) {}
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) {}
	public void updateNCharacterStream(int columnIndex, Reader x) {}
	public void updateNCharacterStream(String columnLabel, Reader reader) {}
	public void updateAsciiStream(int columnIndex, InputStream x, long length) {}
	public void updateAsciiStream(String columnLabel, InputStream x, long length) {}
	public void updateAsciiStream(int columnIndex, InputStream x) {}
	public void updateAsciiStream(String columnLabel, InputStream x) {}
	public void updateBinaryStream(int columnIndex, InputStream x, long length) {}
	public void updateBinaryStream(String columnLabel, InputStream x, long length) {}
	public void updateBinaryStream(int columnIndex, InputStream x) {}
	public void updateBinaryStream(String columnLabel, InputStream x) {}
	public void updateCharacterStream(int columnIndex, Reader x, long length) {}
	public void updateCharacterStream(String columnLabel, Reader reader, long length) {}
	public void updateCharacterStream(int columnIndex, Reader x) {}
	public void updateCharacterStream(String columnLabel, Reader reader) {}
	public void updateBlob(int columnIndex, InputStream inputStream, long length) {}
	public void updateBlob(String columnLabel, InputStream inputStream, long length) {}
	public void updateBlob(int columnIndex, InputStream inputStream) {}
	public void updateBlob(String columnLabel, InputStream inputStream) {}
	public void updateClob(int columnIndex, Reader reader, long length) {}
	public void updateClob(String columnLabel, Reader reader, long length) {}
	public void updateClob(int columnIndex, Reader reader) {}
	public void updateClob(String columnLabel, Reader reader) {}

	/**
	 * Returns this wrapper when it already implements iface, otherwise defers to the parent's
	 * unwrap.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { return iface.isInstance(this) ? iface.cast(this) : rst.unwrap(iface); }
	/**
	 * True when either this wrapper or the parent can supply iface, checked in the same order as
	 * unwrap.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this) || rst.isWrapperFor(iface); }
}
