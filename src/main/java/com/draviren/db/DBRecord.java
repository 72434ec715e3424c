/*
 * Represents one table row as values keyed by column name, plus the order in which columns were
 * first set. populate fills it from the current result-set row and marks it existing; save then
 * writes it as an INSERT or, once existing, an UPDATE on the key columns, and delete removes it by
 * key, first deleting matching child rows when cascading. Both commit on the DBObject's
 * connection, run the script handlers configured on the DBObject, and may ask the DBObject to
 * refresh. The DBObject is reached through the parent page unless set by Clone.
 */
package com.draviren.db;

import com.draviren.db.events.DBEventHandler;
import com.draviren.db.events.GenericDBEventHandler;
import com.draviren.util.ExpersionEvaluator;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import oracle.jdbc.OraclePreparedStatement;

public class DBRecord implements Cloneable
{

  /**
   * Column values by name; dataSeq keeps the names in the order each was first set, which
   * getData(int), getFieldNames and deepClone follow.
   */
  private HashMap data = new HashMap();
  private ArrayList dataSeq = new ArrayList();

  private DBPage parentPage;
  private DBObject dbObject;
  /**
   * Chooses INSERT over UPDATE in save; populate and a completed save clear it.
   */
  private boolean newRecord = true;
  private boolean autoRefresh = true;
  private boolean readOnly = false;
  /**
   * Names of columns to include in the next UPDATE even if not editable; only the keys count, and
   * the map is emptied each time an UPDATE is built.
   */
  private HashMap forceWrite = new HashMap();

  public boolean isNewRecord()
  {
    return newRecord;
  }

  public DBRecord(DBPage page)
  {
    parentPage = page;
  }

  public DBObject getDBObject()
  {
    // The DBObject is taken from the parent page on first use and kept; with neither a DBObject
    // nor a page, null is returned.
    if (dbObject == null && parentPage != null)
      dbObject = parentPage.getDbObject();
    return dbObject;
  }

  public void populate(ResultSet rst, DBColumn[] columns) throws SQLException
  {
    int colPos = 0;
    for (int i = 0; i < columns.length; i++)
    {
      // Columns named with a leading "#" are skipped and do not advance colPos, so positional
      // reads map the nth other column to JDBC column n. Example: columns A, #X, B read A from
      // column 1 and B from column 2.
      if (!columns[i].getName().startsWith("#"))
      {
        colPos++;
        Object dataValue = null;
        if (this.getDBObject().isAccessColumnsByName())
          dataValue = rst.getObject(columns[i].getName());
        else
          dataValue = rst.getObject(colPos);

        if (dataValue instanceof Clob)
        {
          Clob clobStr = (Clob) dataValue;
          // A Clob is read in full into a String from position 1; its length is cast to int.
          dataValue = clobStr.getSubString(1, (int) clobStr.length());
        }
        setData(columns[i].getName(), dataValue);
      }
    }

    // Marked as existing before onLoad handlers run, so a handler sees a record that save would
    // update.
    newRecord = false;
    DBEventHandler[] handlers = this.loadHandlers(getDBObject().getOnLoad());
    for (int i = 0; i < handlers.length; i++)
    {
      handlers[i].onLoad(this);
    }

  }

  public Object getData(String colName)
  {
    return data.get(colName);
  }

  public Object getData(int colNo)
  {
    return data.get((String) dataSeq.get(colNo));
  }

  public String[] getFieldNames()
  {
    String[] fieldNames = new String[dataSeq.size()];
    fieldNames = (String[]) dataSeq.toArray(fieldNames);
    return fieldNames;
  }

  public void setData(String colName, Object dataValue, boolean forceToWrite)
  {
    data.put(colName, dataValue);
    // Setting an existing column again keeps its original position in dataSeq.
    if (dataSeq.contains(colName) == false)
      dataSeq.add(colName);
    if (forceToWrite)
      forceWrite.put(colName, "");

  }

  public void setData(String colName, Object dataValue)
  {
    setData(colName, dataValue, false);
  }

  public void setExpersion(String colName, String exp)
  {
    try
    {
      // CURRENT_RECORD and CURRENT_PAGE are set on the evaluator before each evaluation; any
      // failure is printed and leaves the column unchanged.
      ExpersionEvaluator eval = getDBObject().getEvaluator();
      eval.setParams("CURRENT_RECORD", this);
      eval.setParams("CURRENT_PAGE", parentPage);
      setData(colName, eval.evaluate(exp, getDBObject().getConnection()));
    }
    catch (Exception e)
    { e.printStackTrace();
    }

  }

  public void setDataStr(String colName, String dataValueStr) throws ParseException
  {
    checkNotSQLExpr(dataValueStr);
    DBColumn col = getDBObject().getColumn(colName);
    Object dataValue = col.toDataValue(dataValueStr, this.getDBObject());
    setData(colName, dataValue);

  }

  public void setDataStr(DBColumn col, String dataValueStr) throws ParseException
  {
    checkNotSQLExpr(dataValueStr);
    Object dataValue = col.toDataValue(dataValueStr, this.getDBObject());
    setData(col.getName(), dataValue);
  }

  private static void checkNotSQLExpr(String dataValueStr) throws ParseException
  {
    // save inlines any value starting with "SQLExpr:" into INSERT SQL, so string input with that
    // prefix, even after leading spaces, is refused with a ParseException at offset 0.
    if (dataValueStr != null && dataValueStr.trim().startsWith("SQLExpr:"))
      throw new ParseException("Value may not start with \"SQLExpr:\"", 0);
  }

  public void delete() throws SQLException
  {
    // Cascade follows the DBObject setting, and the DBObject is notified afterwards.
    delete(parentPage.getDbObject().isCascadeDeleteOn(), true);

  }

  public void delete(boolean cascade, boolean autorefresh) throws SQLException
  {

    DBObject dbo = parentPage.getDbObject();

    // Each child DBObject is cloned, filtered to this record and loaded in full. Its rows are then
    // deleted recursively without refresh. An exception in this step stops the delete of this
    // record.
    if (cascade == true)
    {
      DBObject childDBO;
      DBRecord[] dbRecs;
      try
      {
        DBObject[] childDBOList = dbo.getChildDBObjects();
        for (int i = 0; i < childDBOList.length; i++)
        {
          childDBO = (DBObject) childDBOList[i].clone();

          childDBO.setParentFilter(this);
          childDBO.setPageSize( -1);
          // Page size -1 with loadPage(0) loads every matching child row into one page; each row
          // then cascades further without notifying its DBObject.
          childDBO.query(null);
          childDBO.loadPage(0);
          dbRecs = childDBO.getPage().getRecords();
          for (int j = 0; j < dbRecs.length; j++)
          {
            dbRecs[j].delete(true, false);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        throw new SQLException(e.toString(), e);
      }
    }

    Connection connection = dbo.getConnection();
    DBColumn[] cols = dbo.getDBColumns();
    StringBuffer sb = new StringBuffer();
    ArrayList paramList = new ArrayList(10);
    sb.append("DELETE FROM ").append(dbo.getQuotedName(dbo.getPrimaryTable()));

    sb.append(" WHERE ");

    int i;
    boolean firstField = true;
    // The WHERE clause joins one "= ?" per key column with AND, binding the key values in column
    // order.
    for (i = 0; i < cols.length; i++)
    {
      if (cols[i].isKeyField())
      {
        if (firstField)
          firstField = false;
        else
          sb.append(" AND ");
        // Append what ever was chosen in the column settings for the field names
        sb.append(dbo.getQuotedName(cols[i].getName()) + "= ?");
        paramList.add(this.data.get(cols[i].getName()));
      }
    }
    PreparedStatement ps = null;
    try
    {
      ps = connection.prepareStatement(sb.toString());
      for (i = 0; i < paramList.size(); i++)
        ps.setObject(i + 1, paramList.get(i));
      ps.executeUpdate();
    }
    finally
    {
      if (ps != null)
        ps.close();
    }
    // The commit is reached only when executeUpdate did not throw; onDelete handlers then run
    // after the row is gone.
    connection.commit();

    DBEventHandler[] handlers = this.loadHandlers(dbo.getOnDelete());
    for (i = 0; i < handlers.length; i++)
    {
      handlers[i].onDelete(this);
    }

    if (autorefresh == true)
      dbo.notifyDBO();
  }

  public void save() throws SQLException
  {
    DBObject dbo = parentPage.getDbObject();

    // beforeSave handlers run first, so changes they make to the data are in the SQL built below.
    DBEventHandler[] handlers = this.loadHandlers(dbo.getOnSave());
    for (int i = 0; i < handlers.length; i++)
    {
      handlers[i].beforeSave(this);
    }

    Connection connection = dbo.getConnection();
    DBColumn[] cols = dbo.getDBColumns();
    StringBuffer sb = new StringBuffer();
    ArrayList paramList = new ArrayList(10);
    int i;

    boolean firstField = true;
    if (this.newRecord)
    {
      StringBuffer valSB = new StringBuffer(" VALUES(");
      sb.append("INSERT INTO ").append(dbo.getQuotedName(dbo.getPrimaryTable())).append(" (");
      for (i = 0; i < cols.length; i++)
      {
        String colName = cols[i].getName();
        Object fieldValue = this.data.get(colName);
        // Null, calculated and "#" columns are left out of the INSERT column list, so the database
        // decides their values.
        if ( (fieldValue != null) && !cols[i].isCalculated() && !colName.startsWith("#"))
        {
          if (firstField)
          {
            firstField = false;
          }
          else
          {
            sb.append(",");
            valSB.append(",");
          }
          sb.append(dbo.getQuotedName(colName));

          // Values prefixed with "SQLExpr:" are inlined as SQL expressions instead of bound
          if (fieldValue.toString().startsWith("SQLExpr:"))
          {
            // Example: a value "SQLExpr:abc" loses its 8-character prefix and is written as (abc),
            // taking no parameter.
            valSB.append("(").append(fieldValue.toString().substring(8)).append(")");
          }
          else
          {
            valSB.append("?");
            paramList.add(fieldValue);
          }
        }

      }
      valSB.append(")");
      sb.append(")").append(valSB.toString());
    }
    else
    {
      sb.append("UPDATE ").append(dbo.getQuotedName(dbo.getPrimaryTable())).append(" SET ");

      for (i = 0; i < cols.length; i++)
      {
        // UPDATE sets every non-key, non-calculated, non-"#" column that is editable or was forced
        // with setData(..., true).
        if (!cols[i].isKeyField() && !cols[i].isCalculated() && (cols[i].isEditable() || forceWrite.get(cols[i].getName()) != null) && !cols[i].getName().startsWith("#"))
        {
          if (firstField)
            firstField = false;
          else
            sb.append(",");
          sb.append(dbo.getQuotedName(cols[i].getName())).append("= ? ");
          paramList.add(this.data.get(cols[i].getName()));
        }
      }
      // The WHERE clause is added only if some column was set, so an UPDATE with no columns ends
      // up with no parameters.
      if (firstField == false)
      {
        sb.append(" WHERE ");
        firstField = true;
        for (int k = 0; k < cols.length; k++)
        {
          if (cols[k].isKeyField())
          {
            if (firstField)
              firstField = false;
            else
              sb.append(" AND ");
            // Append what ever was chosen in the column settings for the field names
            sb.append(dbo.getQuotedName(cols[k].getName()) + "= ?");
            paramList.add(this.data.get(cols[k].getName()));
          }
        }
      }
      // Clear all the forced write columns
      forceWrite.clear();
    }
    System.out.println(sb.toString());

    PreparedStatement ps = null;
    // An UPDATE without a column to set has nothing to write.
    if (this.newRecord || !paramList.isEmpty())
    try
    {
      ps = connection.prepareStatement(sb.toString());
      for (i = 0; i < paramList.size(); i++)
      {
        try
        {
          ps.setObject(i + 1, paramList.get(i));
          System.out.println("   " + paramList.get(i));
        }
        catch (SQLException ex1)
        {
          // A failed bind of null is retried as an empty string; a failed non-null value is
          // retried as CLOB text only on an Oracle statement, and any error there is printed.
          if (paramList.get(i) == null)
          {
            ps.setObject(i + 1, "");
          }
          else
          {
            try
            {
              if (ps instanceof OraclePreparedStatement)
              {
                ( (OraclePreparedStatement) ps).setStringForClob(i + 1, (String) paramList.get(i));
              }
            }
            catch (Exception ex3)
            { ex3.printStackTrace();
            }
          }
        }
      }
      ps.executeUpdate();
    }
    finally
    {
      if (ps != null)
        ps.close();
    }
    // The commit, the onSave handlers and the change to an existing record happen even when no
    // UPDATE was run.
    connection.commit();

    for (i = 0; i < handlers.length; i++)
    {
      handlers[i].onSave(this);
    }
    // Written, the record is an existing one: a second save updates it.
    newRecord = false;
    if (autoRefresh)
      dbo.notifyDBO();
  }

  private DBEventHandler[] loadHandlers(String handlerScript)
  {
    // At most one handler is returned: a script-based one for a non-blank script, otherwise an
    // empty array.
    ArrayList al = new ArrayList(1);

    if (handlerScript != null && handlerScript.trim().length() > 0)
    {
      GenericDBEventHandler dbEventHandler = new GenericDBEventHandler();
      dbEventHandler.setScript(handlerScript);
      al.add(dbEventHandler);
    }

    DBEventHandler[] rv = new DBEventHandler[al.size()];
    rv = (DBEventHandler[]) al.toArray(rv);
    return rv;
  }

  private DBEventHandler[] loadHandlersOld(String handlerString)
  {
    // Each "|"-separated token is a class name created through its no-argument constructor and
    // given the DBObject's session context; a failing name is printed and skipped.
    ArrayList al = new ArrayList(5);

    if (handlerString != null)
    {
      StringTokenizer st = new StringTokenizer(handlerString, "|");

      while (st.hasMoreTokens())
      {
        String handlerName = st.nextToken();
        try
        {
          DBEventHandler dbEventHandler = (DBEventHandler) Class.forName(handlerName).newInstance();
          dbEventHandler.setSessionContext(this.getDBObject().getSessionContext());
          al.add(dbEventHandler);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }

    DBEventHandler[] rv = new DBEventHandler[al.size()];
    rv = (DBEventHandler[]) al.toArray(rv);
    return rv;
  }

  public DBRecord deepClone()
  {
    // The copy stays on the same page, is new, has no forced-write marks, and shares the value
    // objects of this record.
    DBRecord dbr = new DBRecord(this.parentPage);

    String[] fieldNames = this.getFieldNames();
    for (int i = 0; i < fieldNames.length; i++)
    {
      dbr.setData(fieldNames[i], this.getData(i));
    }
    return dbr;
  }

  public void listContents()
  {
    for (int i = 0; i < this.dataSeq.size(); i++)
    {
      System.out.println("" + this.dataSeq.get(i) + "=" + this.data.get(this.dataSeq.get(i)));
    }
  }

  protected HashMap getDataMap()
  {
    // The live map is returned; keys put into it directly are not in dataSeq, so getFieldNames and
    // getData(int) miss them.
    return data;
  }

  public String getKeysAsString(String keyDelimiter)
  {
    DBColumn[] cols = parentPage.getDbObject().getDBColumns();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < cols.length; i++)
    {
      // Example: key values 7 and "A" with delimiter "|" give "7|A"; a null key becomes "null",
      // and with no key columns the result is empty.
      if (cols[i].isKeyField())
        sb.append(data.get(cols[i].getName())).append(keyDelimiter);
    }
    int keyLength = sb.length();
    if (keyLength > 0)
      return sb.toString().substring(0, keyLength - keyDelimiter.length());
    return sb.toString();
  }

  public Object Clone() throws CloneNotSupportedException
  {
    // The copy is marked new and gets its own copies of the data map, the column order and the
    // forced-write marks. It is attached to the page of a cloned DBObject.
    DBRecord dbr = (DBRecord) super.clone();
    dbr.newRecord = true;
    dbr.data = (HashMap) data.clone();
    dbr.dataSeq = (ArrayList) dataSeq.clone();
    dbr.forceWrite = (HashMap) forceWrite.clone();
    dbr.dbObject = (DBObject) getDBObject().clone();
    dbr.parentPage = dbr.dbObject.getPage();
    return dbr;
  }

  public void setNewRecord(boolean newRecord)
  {
    // Setting true makes the next save insert instead of update.
    this.newRecord = newRecord;
  }

  public boolean isAutoRefresh()
  {
    // Only save reads this; delete takes its own refresh flag.
    return autoRefresh;
  }

  public void setAutoRefresh(boolean autoRefresh)
  {
    this.autoRefresh = autoRefresh;
  }

  public DBPage getParentPage()
  {
    return parentPage;
  }

  public boolean isReadOnly()
  {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;
  }
}
