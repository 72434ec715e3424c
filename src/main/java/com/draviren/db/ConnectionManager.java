/*
 * Keeps a registry of named DataSources plus a cache of lookup maps, and runs JDBC work against
 * them. The first getInstance builds the manager: it registers the "BGSMeta" source from
 * com.draviren.util.Config settings, then loads MIME_MAPPING into the lookup cache, then registers
 * every DB_CONNECTIONS row; both loads read through BGSMeta, so it must be registered first.
 * Callers fetch connections by name with getConnection, or use getData, listTables and export,
 * which open and close their own connections. export writes a query's structure and optionally its
 * rows as a table XML element, and importApp reads such elements back, creating or widening tables
 * and inserting rows.
 */
package com.draviren.db;

import com.draviren.db.datasource.BGSDataSource;
import com.draviren.domain.User;
import com.draviren.util.EncDecTools;
import com.draviren.util.StringTools;
import com.draviren.util.XMLTools;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.jdom.Element;

public class ConnectionManager
{
	

	/**
	 * Group key under which the MIME_MAPPING extension-to-type map sits in dbLookupCache; pass it
	 * as the group to metaLookup.
	 */
	public static String META_LOOKUP_MIME_MAP = "MIME_MAP";

	private static String CONFIG_PROP_META_CONNECTION_DRIVER =
		"com.draviren.db.MetaConnectionDriver";
	private static String CONFIG_PROP_META_CONNECTION_STRING =
		"com.draviren.db.MetaConnectionString";
	private static String CONFIG_PROP_META_CONNECTION_USER =
		"com.draviren.db.MetaConnectionUserId";
	private static String CONFIG_PROP_META_CONNECTION_PASS =
		"com.draviren.db.MetaConnectionPassword";
	private static String CONFIG_PROP_ADMIN_PASSWORD =
		"com.draviren.db.AdminPassword";

	private static ConnectionManager instance;
	/**
	 * Connection name to DataSource; registerDataSource skips names already present, so the first
	 * registration of a name wins.
	 */
	private HashMap dsMap = new HashMap(10);
	/**
	 * Lookup group name to a HashMap of string keys and values.
	 */
	private HashMap dbLookupCache = new HashMap(10);
	/**
	 * Registered names in order of first registration, as returned by getDSNames.
	 */
	private ArrayList dsNames = new ArrayList(10);

	private static final String LOAD_USER_SQL =
		"SELECT userId,name,password,status,DEFAULT_DBO FROM Users WHERE userId=?";

	/**
	 * The second parameter is bound to true so only enabled roles are returned.
	 */
	private static final String LOAD_USER_ROLES_SQL =
		"SELECT roleId FROM UserRoles WHERE userId=? AND enabled=?";

	public static ConnectionManager getInstance()
	{
		if (instance == null)
			instance = new ConnectionManager();
		return instance;
	}

	private ConnectionManager()
	{
		com.draviren.util.Config cfg = com.draviren.util.Config.getInstance();
		try
		{
			// The meta source gets no extra params, a pool size of 10, a test interval of 0 and an
			// empty test query.
			registerDataSource(
				"BGSMeta",
				cfg.getProperty(CONFIG_PROP_META_CONNECTION_DRIVER),
				cfg.getProperty(CONFIG_PROP_META_CONNECTION_STRING),
				cfg.getProperty(CONFIG_PROP_META_CONNECTION_USER),
				EncDecTools.getInstance().decryptWithPrefix(
					cfg.getProperty(CONFIG_PROP_META_CONNECTION_PASS)),
				null,
				10,
				0,
				"");
			loadMetaLookupCache();
			loadConnections();
		}
		catch(NamingException e){}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void loadMetaLookupCache()
	{
		Connection c = null;
		Statement stmt = null;
		ResultSet rst = null;
		try
		{
			c = getConnection("BGSMeta");
			stmt = c.createStatement();
			rst = stmt.executeQuery("SELECT * FROM MIME_MAPPING");
			HashMap mimeMap = new HashMap();
			while (rst.next())
			{
				// Keyed by EXTENSION; a repeated extension keeps the last row's MIME_TYPE.
				mimeMap.put(rst.getString("EXTENSION"), rst.getString("MIME_TYPE"));
			}
			// Replaces any earlier map for the group, so a reload swaps the whole map at once.
			dbLookupCache.put(META_LOOKUP_MIME_MAP, mimeMap);

		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeResources(c, stmt, rst);
		}
	}

	/**
	 * Returns the names of all tables and views of the named connection, sorted ascending; any
	 * SQLException propagates after the connection is closed.
	 */
	public String[] listTables(String connectionName) throws SQLException
	{
		Connection conn = null;
		ResultSet rst = null;
		try
		{
			conn = getConnection(connectionName);
			// Sorts names and merges duplicates, so a name present in two schemas appears once.
			TreeMap tList = new TreeMap();
			DatabaseMetaData dbMeta = conn.getMetaData();
			String[] tableTypes = { "TABLE", "VIEW" };
			rst = dbMeta.getTables(null, null, null, tableTypes);
			while (rst.next())
			{
				tList.put(rst.getString("TABLE_NAME"), "");
			}
			String tables[] = new String[tList.size()];
			Iterator tableIt = tList.keySet().iterator();
			// The key iterator yields names in ascending order, matching the array size exactly.
			for (int i = 0; i < tables.length; i++)
				tables[i] = (String) tableIt.next();

			return tables;
		}
		finally
		{
			close(conn, null, rst);
		}
	}
	
	public String metaLookup(String lookUpGroup,String key)
	{
		String rv=null;
		// Yields null when the group was never loaded or the key is absent.
		HashMap map = (HashMap) dbLookupCache.get(lookUpGroup);
		if (map != null)
		{
			rv = (String) map.get(key);
		}
		return rv;
	}

	/**
	 * Builds a DataSource for a new name: a connect string starting "jndi:" is looked up through
	 * JNDI, anything else becomes a BGSDataSource with the given pool settings. An already
	 * registered name is left untouched.
	 */
	public void registerDataSource(
		String name,
		String driver,
		String connectString,
		String userId,
		String password,
		Properties params,
		int poolSize,
		int testInterval,
		String testQuery)
		throws NamingException, SQLException
	{
		if (dsMap.get(name) == null)
		{
			System.out.println(
				"Registering Data source " + name + " " + connectString);
			DataSource ds = null;
			if (connectString.startsWith("jndi:"))
			{
				// substring(6) drops six characters, "jndi:" plus the next one; e.g.
				// "jndi:/jdbc/Main" looks up "jdbc/Main".
				ds = (DataSource) new InitialContext().lookup(connectString.substring(6));
			}
			else
			{
				ds =
					new BGSDataSource(
						driver,
						connectString,
						userId,
						EncDecTools.getInstance().decryptWithPrefix(password),
						params,
						poolSize,
						testInterval,
						testQuery);
			}
			dsMap.put(name, ds);

			if (!dsNames.contains(name))
				dsNames.add(name);
		}

	}

	public String[] getDSNames()
	{
		String rv[] = new String[dsNames.size()];
		// The array is sized to the list, so toArray fills and returns it.
		rv = (String[]) dsNames.toArray(rv);
		return rv;
	}
	
	public void loadConnections()
	{
		Connection c = null;
		Statement stmt = null;
		ResultSet rst = null;
		try
		{
			c = getConnection("BGSMeta");
			stmt = c.createStatement();
			rst =
				stmt.executeQuery(
					"SELECT NAME,DRIVER,CONNECT_STRING,USER_ID,PASSWORD,POOL_SIZE,PARAMS,TEST_INTERVAL,TEST_QUERY FROM DB_CONNECTIONS ORDER BY NAME");
			// Each row has its own try, so a bad row is only logged and later rows are still
			// registered.
			while (rst.next())
			{
				try
				{
					String name = rst.getString(1);
					String driver = rst.getString(2);
					String connectString = rst.getString(3);
					String uid = rst.getString(4);
					String pwd = rst.getString(5);
					// getInt gives 0 for a SQL NULL, so an empty POOL_SIZE or TEST_INTERVAL passes
					// 0.
					int poolSize = rst.getInt(6);
					String params = rst.getString(7);
					int testInterval = rst.getInt(8);
					String testQuery = rst.getString(9);
					Properties prop = new Properties();
					// PARAMS holds text in Properties format, e.g. "a=1\nb=2" becomes two entries;
					// getBytes uses the platform charset.
					if (params != null)
						prop.load(new ByteArrayInputStream(params.getBytes()));
					registerDataSource(
						name,
						driver,
						connectString,
						uid,
						pwd,
						prop,
						poolSize,
						testInterval,
						testQuery);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeResources(c, stmt, rst);
		}
	}
	
	/**
	 * Closes in the order result set, statement, connection, each in its own try so one failure
	 * still lets the rest close; the connection is closed only if not already closed.
	 */
	public void closeResources(Connection c, Statement stmt, ResultSet rst)
	{
		if (rst != null)
		{
			try
			{
				rst.close();
			}
			catch (SQLException ex)
			{
			}
		}

		if (stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch (SQLException ex1)
			{
			}
		}

		try
		{
			if (c != null && !c.isClosed())
				c.close();
		}
		catch (SQLException ex2)
		{
		}
	}


	/**
	 * Returns null when no source is registered under the name; otherwise a fresh connection the
	 * caller must close.
	 */
	public Connection getConnection(String connectionName) throws SQLException
	{
		Connection connection = null;
		DataSource ds = (DataSource) dsMap.get(connectionName);
		if (ds != null)
		{
			connection = ds.getConnection();
		}
		return connection;
	}
	
	/**
	 * Each child of the root is a table element as export produces. Sources other than BGSMeta are
	 * renamed through dataSourceMap, and when a mapping exists the table is created or widened
	 * before data is inserted; BGSMeta tables never get structure changes. Any exception is logged
	 * and stops the remaining tables.
	 */
	public void importApp(String appXML,Map dataSourceMap)
	{
		XMLTools xmlTools = new XMLTools();
		try{
			Element app = xmlTools.parseToJDOMElement(appXML);
			List<Element> tables = app.getChildren();
			for(int i=0;i<tables.size();i++){
				Element table = tables.get(i);
				String dataSrc = table.getAttributeValue("dataSource");
				String tableName = table.getAttributeValue("tableName");
				
				if(!"BGSMeta".equals(dataSrc)){
					// An unmapped name yields null, which skips the structure step.
					dataSrc = (String)dataSourceMap.get(dataSrc);
					if(dataSrc!=null){
						createTableStructure(table.getChild("structure"),dataSrc,tableName);
					}
				}
				if(table.getChild("data")!=null){
					importData(table.getChild("structure"),table.getChild("data"),dataSrc,tableName,dataSourceMap);
				}
				
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds one INSERT with a ? per structure column, in structure order, and executes it once
	 * per record; e.g. columns A and B give "INSERT INTO T(A,B) VALUES (?,?)". Table and column
	 * names pass checkIdentifier first, so an invalid one throws before any connection opens.
	 */
	private void importData(Element defXML,Element dataXML,String connectionName,String tableName,Map dataSourceMap) throws SQLException
	{
		List rows = dataXML.getChildren();
		List colList = defXML.getChildren("column");
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		StringBuffer sbVals = new StringBuffer();
		StringBuffer sbCols = new StringBuffer();
		
		ArrayList<Field> sqlTypes = new ArrayList<Field>();
		for (int i = 0; i < colList.size(); i++){
			Element colEle = (Element) colList.get(i);
			sbCols.append(",").append(checkIdentifier(colEle.getChildText("name")));
			sbVals.append(",?");
			Field fld = new Field(
				colEle.getChildText("name"),
				colEle.getChildText("description"),
				Integer.parseInt(colEle.getChildText("dboType")),
				false,
				false,
				"",
				"");
			sqlTypes.add(fld);
		}
		// At least one column is required: with none, substring(1) on the empty buffer throws.
		String insertStmt =
			"INSERT INTO " + checkIdentifier(tableName) + "(" + sbCols.substring(1) + ") VALUES (" + sbVals.substring(1) + ")";

		try
		{
			conn = getConnection(connectionName);
			stmt = conn.prepareStatement(insertStmt);
			for (int i = 0; i < rows.size(); i++)
			{
				for(int j=0;j<sqlTypes.size();j++){
					Field fld = sqlTypes.get(j);
					
					Element row = (Element) rows.get(i);
					
					// The record child named after the column supplies the text; JDOM returns null
					// when that child is missing.
					String val = row.getChildText(fld.getName());
					
					// For DBOBJECT rows imported into BGSMeta, CONNECTIONNAME is replaced by its
					// target name from dataSourceMap; an unmapped name becomes null.
					if("BGSMeta".equals(connectionName) && tableName.equals("DBOBJECT") && fld.getName().equals("CONNECTIONNAME")){
						val = (String)dataSourceMap.get(val);
					}
					
					// The column's Field converts the text before binding; the index is j+1
					// because JDBC parameters start at 1.
					stmt.setObject(j+1,fld.toDataValue(val,null));
				}
				
				stmt.execute();
				stmt.clearParameters();
			}			
		}
		catch (Exception e)
		{
			// A failure ends the remaining records of this table; it is logged and not rethrown.
			e.printStackTrace();
		}
		finally
		{
			close(conn, stmt, rst);
		}

	}

	/**
	 * Validates every name, then probes the table with SELECT *. If the probe succeeds, each
	 * structure column missing from the result metadata is added with ALTER TABLE; if the probe
	 * throws, the table is created with all columns. The existence test compares names exactly, so
	 * a case difference in database metadata counts as missing.
	 */
	private void createTableStructure( Element defXML,String connectionName,String tableName)
		throws SQLException
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rst = null;
		List colList = defXML.getChildren("column");
		
		try
		{
			checkIdentifier(tableName);
			for (int i = 0; i < colList.size(); i++)
			{
				checkIdentifier(((Element) colList.get(i)).getChildText("name"));
			}
			conn = getConnection(connectionName);
			stmt = conn.createStatement();
			try{
				// The probe serves only to read the column list; any SQLException here is taken to
				// mean the table is absent.
				rst = stmt.executeQuery("SELECT * FROM "+tableName);
				ResultSetMetaData rstMeta = rst.getMetaData();
				int colCount = rstMeta.getColumnCount();
				ArrayList colListExisting = new ArrayList();
				for (int i = 0; i < colCount; i++)
				{
					colListExisting.add(rstMeta.getColumnName(i + 1));
				}
				for (int i = 0; i < colList.size(); i++)
				{
					Element colEle = (Element) colList.get(i);
					String colName = colEle.getChildText("name");
					if (!colListExisting.contains(colName))
					{
						StringBuffer sbCols = new StringBuffer();
						// The column type text comes from Field.dboTypes2SQL92 using the dboType,
						// length and precision children.
						sbCols.append(colName).append(" ").append(
							Field.dboTypes2SQL92(
								Integer.parseInt(colEle.getChildText("dboType")),
								Integer.parseInt(colEle.getChildText("length")),
								Integer.parseInt(colEle.getChildText("precision"))));
						String alterSQL = "ALTER TABLE "+tableName+" ADD " + sbCols.toString();
						try{
							stmt.executeUpdate(alterSQL);
						}catch(SQLException ae){
							// The table exists: this column stays out and the next ones are still added.
							ae.printStackTrace();
						}
					}					
				}
			}catch(SQLException se){
				// table does not exist yet, so create it with all columns
				StringBuffer sbCols = new StringBuffer();
				for (int i = 0; i < colList.size(); i++)
				{
					Element colEle = (Element) colList.get(i);
					sbCols.append(",").append(colEle.getChildText("name")).append(" ").append(
						Field.dboTypes2SQL92(
							Integer.parseInt(colEle.getChildText("dboType")),
							Integer.parseInt(colEle.getChildText("length")),
							Integer.parseInt(colEle.getChildText("precision"))));		
				}
				// substring(1) drops the leading comma, giving "CREATE TABLE T(<col1 def>,<col2
				// def>)".
				String insertSQL = "CREATE TABLE "+tableName+"(" + sbCols.toString().substring(1)+")";
				stmt.executeUpdate(insertSQL);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(conn, stmt, rst);
		}

	}
	
	/**
	 * Accepts letters, digits and the characters _ $ # . only, so a qualified name like
	 * SCHEMA.TABLE passes; null or empty is rejected. Character.isLetterOrDigit also accepts
	 * non-ASCII letters. Returns the name unchanged so calls can be used inline.
	 */
	private static String checkIdentifier(String name) throws SQLException
	{
		if (name == null || name.length() == 0)
			throw new SQLException("Invalid identifier: " + name);
		for (int i = 0; i < name.length(); i++)
		{
			char ch = name.charAt(i);
			if (!Character.isLetterOrDigit(ch) && ch != '_' && ch != '$' && ch != '#' && ch != '.')
				throw new SQLException("Invalid identifier: " + name);
		}
		return name;
	}
	
	/**
	 * Runs SQL with positional params, describes each result column as a Field, and builds a table
	 * element with dataSource and tableName attributes, a structure child and, when exportData is
	 * set, a data child. Returns the element as a string, or null on any failure.
	 */
	public String export(String connectionName,String SQL,boolean exportData,Object... params){
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		ArrayList dataList = new ArrayList(100);
		try
		{
			conn = getConnection(connectionName);
			stmt = conn.prepareStatement(SQL);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);

			rst = stmt.executeQuery();

			ResultSetMetaData rstMeta = rst.getMetaData();

			int colCount = rstMeta.getColumnCount();
			ArrayList colList = new ArrayList();
			for (int i = 0; i < colCount; i++)
			{
				int c = i + 1;
				String name = rstMeta.getColumnName(c);
				String label = rstMeta.getColumnLabel(c);
				int colType = rstMeta.getColumnType(c);

				if (label == null || label.length() == 0)
					label = name;

				Field fld = new Field(
					name,
					label,
					Field.sql2dboDataType(colType),
					false,
					false,
					"",
					"");
				fld.setDbType(colType);
				fld.setDbTypeName(rstMeta.getColumnTypeName(c));
				fld.setDbFieldLength(rstMeta.getColumnDisplaySize(c));
				fld.setDbPrecision(rstMeta.getPrecision(c));

				colList.add(fld);
			}
			Field[] colArr = new Field[colList.size()];
			colArr = (Field[]) colList.toArray(colArr);
			Element table = new Element("table");
			// The table name is the first text after " FROM " up to the next space; the appended
			// space lets a name ending the SQL match, e.g. "SELECT * FROM DBOBJECT " yields
			// "DBOBJECT".
			String[] tableNames =
				StringTools.getMatches(
					SQL + " ",
					" FROM (.+?) ",
					true);
			table.setAttribute("dataSource",connectionName);
			table.setAttribute("tableName",tableNames[0]);
			Element structure = new Element("structure");
			for (int i = 0; i < colArr.length; i++)
			{
				Element col = new Element("column");
				structure.addContent(col);
				col.addContent(XMLTools.newElement("name", colArr[i].getName()));
				col.addContent(XMLTools.newElement("label", colArr[i].getDescription()));
				col.addContent(XMLTools.newElement("type", "" + colArr[i].getDbType()));
				col.addContent(XMLTools.newElement("typeName", colArr[i].getDbTypeName()));
				col.addContent(XMLTools.newElement("length", "" + colArr[i].getDbFieldLength()));
				col.addContent(XMLTools.newElement("precision", "" + colArr[i].getDbPrecision()));
				// createTableStructure reads name, dboType, length and precision back from these
				// children.
				col.addContent(XMLTools.newElement("dboType", "" + colArr[i].getSqlType()));
			}
			table.addContent(structure);
			
			if(exportData){
				Element data = new Element("data");
				table.addContent(data);
				// Reads the same result set the metadata came from, from its first row.
				while (rst.next()){
					Element record = new Element("record");
					data.addContent(record);
					for(int i=0;i<colCount;i++){
						int c = i+1;
						// The element is named after the column, which is how importData finds the
						// value with getChildText.
						record.addContent(XMLTools.newElement(colArr[i].getName(),rst.getString(c)));
					}
				}
			}
			
			return new XMLTools().elementToString(table);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(conn, stmt, rst);
		}		
				
		return null;
	}
	
	/**
	 * Returns one Object array per row holding the first colCount columns by position. On failure
	 * it returns the rows read so far, possibly none; the result is never null.
	 */
	public Object[][] getData(String connectionName, String SQL, int colCount, Object... params)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;

		ArrayList aList = new ArrayList(100);

		try
		{
			conn = getConnection(connectionName);
			stmt = conn.prepareStatement(SQL);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);

			rst = stmt.executeQuery();

			while (rst.next())
			{
				Object[] rowData = new Object[colCount];
				for (int i = 0; i < colCount; i++)
				{
					rowData[i] = rst.getObject(i + 1);
				}
				aList.add(rowData);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(conn, stmt, rst);
		}
		Object[][] data = new Object[aList.size()][];
		data = (Object[][]) aList.toArray(data);
		return data;
	}

	


	/**
	 * Like closeResources but closes the connection without an isClosed check, ignoring every
	 * exception.
	 */
	public void close(Connection conn, Statement stmt, ResultSet rst)
	{
		try
		{
			if (rst != null)
				rst.close();
		}
		catch (Exception e)
		{
		}
		try
		{
			if (stmt != null)
				stmt.close();
		}
		catch (Exception e)
		{
		}
		try
		{
			if (conn != null)
				conn.close();
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * DF_SYS_ADMIN is built in memory with its password from com.draviren.util.Config and the
	 * DF_SYS_ADMIN and Admin roles, with no database access. Other ids are read from Users, then
	 * their enabled roles from UserRoles; when several user rows match, the last one wins.
	 */
	public User loadUser(String userId)
	{
		User u=null;
		
		if(userId.equals("DF_SYS_ADMIN")){
			u = new User(userId,userId);
			u.setPassword(com.draviren.util.Config.getInstance().getProperty(CONFIG_PROP_ADMIN_PASSWORD));
			u.addRole("DF_SYS_ADMIN");
			u.addRole("Admin");
			return u;
		}
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		ArrayList aList = new ArrayList(10);
		try
		{
			conn = getConnection(DBObjectFactory.getMetaConnectionName());
			stmt = conn.prepareStatement(LOAD_USER_SQL);
			stmt.setString(1, userId);
			rst = stmt.executeQuery();
			while (rst.next())
			{
				String name = rst.getString("name");
				String password = rst.getString("password");
				String status = rst.getString("status");
				String defaultDBO = rst.getString("DEFAULT_DBO");
				u = new User(userId, name);
				u.setPassword(password);
				u.setDefaultDBO(defaultDBO);
			}
			// Closes only the first query's statement and result set so the same connection serves
			// the roles query.
			close(null, stmt, rst);
			stmt = conn.prepareStatement(LOAD_USER_ROLES_SQL);
			stmt.setString(1, userId);
			stmt.setBoolean(2, true);
			rst = stmt.executeQuery();
			while (rst.next())
			{
				u.addRole(rst.getString("roleId"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(conn, stmt, rst);
		}
		return u;
	}
	
	/**
	 * Exports DBOBJECT with its rows, wraps it in the application root importApp expects, and
	 * imports it with an empty map, so rows go back into BGSMeta with no structure step.
	 */
	public static void main(String[] args){
	    String exp = ConnectionManager.getInstance().export("BGSMeta","SELECT * FROM DBOBJECT",true);
	    
	    exp = "<application>"+exp+"</application>";
	    System.out.println(exp);
	    ConnectionManager.getInstance().importApp(exp,new HashMap());
	}
}
