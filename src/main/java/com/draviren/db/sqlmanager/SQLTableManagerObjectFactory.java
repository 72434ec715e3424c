/*
 * Supplies a DBObject that lists the tables of a named database connection from its JDBC metadata.
 * The object declares columns matching the names that getTables returns, plus CONNECTION and
 * TABLE_STRUCT. The CONNECTION value in the parent filter selects the connection to open. query
 * then calls getTables with the catalog, schema and type filters and wraps the result. Two
 * computed columns are added: CONNECTION repeats the connection name, and TABLE_STRUCT describes
 * each table's columns.
 */
package com.draviren.db.sqlmanager;

import com.draviren.db.CustomDBOFactory;
import com.draviren.db.DBColumn;
import com.draviren.db.DBObject;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.db.Filter;
import com.draviren.db.datasource.BGSResultSet;
import com.draviren.db.datasource.ExtensionColumn;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;

import javax.naming.NamingException;

public class SQLTableManagerObjectFactory extends CustomDBOFactory
{

	public SQLTableManagerObjectFactory()
	{
	}
	public DBObject create(String[] args)
	{
		// args is not read; each call builds a new object bound to this factory.
		return new SQLTableDBObject(this);
	}
	static class SQLTableDBObject extends DBObject
	{
		private String connectionName;
		private final SQLTableManagerObjectFactory factory;
		public SQLTableDBObject(SQLTableManagerObjectFactory factory)
		{
			this.factory=factory;
			setName("SQLTableManager");
			setDescription("SQLTableManager");
			setAppGroup("Config");
			setListWidth(350);
			setDetailWidth(350);
			setHeight(400);
			setPageSize(-1);
			DBColumn connectionCol = new DBColumn("CONNECTION","Connection",Field.COL_TYPE_STRING,false,false,false,false,"",null);
			connectionCol.setForeignKey("NAME");
			addColumn(connectionCol);
			DBColumn tableNameCol = new DBColumn("TABLE_NAME","Table",Field.COL_TYPE_STRING,true,true,false,false,"",null);
			addColumn(tableNameCol);
			DBColumn tableTypeCol = new DBColumn("TABLE_TYPE","Type",Field.COL_TYPE_STRING,true,true,false,true,"",null);
			// These are the JDBC table type names; the enumeration offers them as choices for
			// TABLE_TYPE.
			String[] tableTypes = {"TABLE","VIEW","SYSTEM TABLE","GLOBAL TEMPORARY","LOCAL TEMPORARY","ALIAS","SYNONYM"};
			tableTypeCol.setEnumeration(tableTypes);
			tableTypeCol.setLookup("Enum");
			addColumn(tableTypeCol);
			DBColumn schemaCol = new DBColumn("TABLE_SCHEM","Schema",Field.COL_TYPE_STRING,true,true,false,true,"","More..");
			addColumn(schemaCol);
			DBColumn catCol = new DBColumn("TABLE_CAT","Catalog",Field.COL_TYPE_STRING,false,true,false,true,"","More..");
			addColumn(catCol);
			DBColumn remarksCol = new DBColumn("REMARKS","Remarks",Field.COL_TYPE_STRING,false,true,false,false,"","More..");
			remarksCol.setFormat("x:40X10");
			addColumn(remarksCol);
			DBColumn tableStructureCol = new DBColumn("TABLE_STRUCT","Structure",Field.COL_TYPE_STRING,false,true,false,false,"",null);
		 	tableStructureCol.setFormat("x:40X10");
			addColumn(tableStructureCol);
			addKey("CONNECTION");
		}

		public void setParentFilter(DBRecord pf)
		{
			super.setParentFilter(pf);
			// Releases the previous connection before switching; a SQLException from the release
			// is ignored.
			if(super.getConnectionName() != null)
			{
				try
				{
					super.getSessionContext().releaseConnection(super.getConnectionName());
				}
				catch(SQLException ex)
				{

				}
			}
			// The connection name is taken from the CONNECTION value of the parent filter and cast
			// to String.
			super.setConnectionName((String)super.getParentFilter().getData("CONNECTION"));
			try
			{
				// Connect failures are swallowed here; query calls connect again when the object
				// is not connected.
				super.connect();
			}
			catch(ParseException ex1)
			{

			}
			catch(NamingException ex1)
			{

			}
			catch(SQLException ex1)
			{
			}
		}
		public boolean isAccessColumnsByName()
		{
			return true;
		}
		public synchronized void query(Filter filterRec) throws SQLException,NamingException,ParseException
		{
			// The previous result is closed before a new one replaces it; synchronized keeps
			// concurrent queries on one object from interleaving.
			closeQuery();
			if(!isConnected())
				connect();
			String catFilter = filterRec != null?(String)filterRec.getData("TABLE_CAT"):null;
			String schFilter = filterRec != null?(String)filterRec.getData("TABLE_SCHEM"):null;
			String typeFilter = filterRec != null?(String)filterRec.getData("TABLE_TYPE"):null;
			// A comma-separated filter such as "TABLE,VIEW" becomes {"TABLE","VIEW"}; parts are
			// not trimmed. A null filter value places no limit, and the null table name pattern
			// matches all tables.
			String[] typeFilterArray = typeFilter == null?null:typeFilter.split(",");
			Connection conn = super.getConnection();
			ResultSet rst = conn.getMetaData().getTables(catFilter, schFilter,null,typeFilterArray);
			BGSResultSet bgsRst = new BGSResultSet(rst);
			// Every row gets the name of its connection for CONNECTION.
			bgsRst.addExtensionColumn("CONNECTION",new ExtensionColumn()
			{
				public Object getValue(HashMap params)
				{
					return getConnectionName();
				}
			});
			// factory.new is needed because TableStructExtension is an inner class of the factory,
			// while SQLTableDBObject is a static nested class.
			TableStructExtension tse = factory.new TableStructExtension(getConnection());
			bgsRst.addExtensionColumn("TABLE_STRUCT",tse);
			super.setResultSet(bgsRst);
		}
	}
	class TableStructExtension extends ExtensionColumn
	{
		private Connection conn;
		public TableStructExtension(Connection c)
		{
			conn = c;
		}
		public Object getValue(HashMap params)
		{
			StringBuffer sb = new StringBuffer();
			try
			{
				// TABLE_NAME comes from the current row; with null catalog and schema, same-named
				// tables in other schemas also add their columns.
				ResultSet colRst = conn.getMetaData().getColumns(null, null, (String)params.get("TABLE_NAME"), null);
				while(colRst.next())
				{
					// COLUMN_NAME ID, TYPE_NAME INTEGER, COLUMN_SIZE 10 and DECIMAL_DIGITS 0 give
					// "ID INTEGER (10 ,0 ) " plus CRLF; without decimal digits it gives "ID
					// INTEGER (10 ) ".
					String decDigits=colRst.getString("DECIMAL_DIGITS");
					sb.append(colRst.getString("COLUMN_NAME")).append(" ").append(colRst.getString("TYPE_NAME")).append(" (").
					append(colRst.getString("COLUMN_SIZE"));
					if(decDigits!=null)
					{
						sb.append(" ,").append(decDigits);

					}
					sb.append(" ) ").append("\r\n");
				}
				colRst.close();
			}
			catch(SQLException ex)
			{
				// On failure the stack trace is printed and the text built so far is returned.
				ex.printStackTrace();
			}
			return sb.toString();
		}
	}
}
