/*
 * Holds one page of DBRecord rows read from the result set of its DBObject, which each record
 * reaches back through this page. populate clears the list, positions the cursor and reads either
 * one page of rows or, for page -1 or a forward-only cursor, every remaining row, then records in
 * eol whether the end was reached. createDBRecord builds a fresh record from the DBObject's filter
 * and column default expressions, and setFirstRecord moves a record to the front by key.
 */
package com.draviren.db;

import com.draviren.util.StringTools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DBPage
{
  private int pageNo;
  /**
   * Raw list of DBRecord objects in read order; getRecord and getRecords index it from 0.
   */
  private ArrayList records = new ArrayList();
  private int activeRow;
  /**
   * True when the last populate read up to the end of the rows rather than stopping at a full
   * page.
   */
  private boolean eol = false;

  private DBObject dbObject;

  public DBPage(DBObject dbo)
  {
    dbObject = dbo;
  }

  public DBRecord[] getRecords()
  {
    DBRecord[] dbr = new DBRecord[records.size()];
    dbr = (DBRecord[]) records.toArray(dbr);
    return dbr;
  }

  public DBRecord getRecord(int recordNumber)
  {
    return (DBRecord) records.get(recordNumber);
  }

  public void addRecord(DBRecord record)
  {
    records.add(record);
  }

  /**
   * Records match when their key values, joined with "|", are equal. Only the first match is
   * removed, then the given record goes to index 0, so a record with no match makes the list one
   * longer.
   */
  public void setFirstRecord(DBRecord firstRecord)
  {
    // remove the first record occurence of this record
    String firstRecordKey = firstRecord.getKeysAsString("|");
    int delRec = -1;
    for (int i = 0; i < records.size(); i++)
    {
      if (((DBRecord) records.get(i)).getKeysAsString("|").equals(firstRecordKey))
      {
        delRec = i;
        break;
      }
    }
    if (delRec > -1)
      records.remove(delRec);
    records.add(0, firstRecord);
    for (int i = 0; i < records.size(); i++)
      System.out.println(((DBRecord) records.get(i)).getKeysAsString("|"));

  }

  public DBRecord createDBRecord()
  {
    DBRecord filterRecord = dbObject.getFilter();
    // The filter's values seed the new record through deepClone, which keeps the filter record's
    // page; without a filter the record starts empty on this page.
    DBRecord dbr = filterRecord != null ? filterRecord.deepClone() : new DBRecord(this);
    DBColumn[] dbCol = dbObject.getDBColumns();
    for (int i = 0; i < dbCol.length; i++)
    {
      // A default expression is evaluated only for columns whose value StringTools reports empty,
      // so filter values win over defaults.
      if (StringTools.isEmpty(dbr.getData(dbCol[i].getName())) == true && StringTools.isEmpty(dbCol[i].getDefaultExpr()) == false)
      {
        dbr.setExpersion(dbCol[i].getName(), dbCol[i].getDefaultExpr());
      }
    }
    return dbr;
  }

  public void clearRecords()
  {
    records.clear();
  }

  public void populate(int pageNo)
  {

    if (dbObject.isConnected())
    {
      records.clear();

      int rowsPerPage = dbObject.getPageSize();

      // Page -1 means read every row; the page is then stored as 0.
      if (pageNo == -1)
      {
        pageNo = 0;
        rowsPerPage = -1;
      }

      // Pages count from 1. Example: page 3 with 20 rows per page gives 40; absolute(40) sits on
      // row 40, so the first next() reads row 41. Pages 1 and 0 both give a value below 1 and
      // start before the first row.
      int nextRow = (pageNo - 1) * rowsPerPage;
      if (rowsPerPage == -1)
        nextRow = 0;

      int row = 1;

      ResultSet resultSet = dbObject.getResultSet();

      if (resultSet == null && rowsPerPage == -1)
      {
        try
        {
          dbObject.reQuery();
          resultSet = dbObject.getResultSet();
        }
        catch (Exception ex)
        {
        }
      }

      if (resultSet != null)
      {
        DBColumn[] cols = dbObject.getDBColumns();
        try
        {
          if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY)
          {
            if (nextRow < 1)
              resultSet.beforeFirst();
            else
              resultSet.absolute(nextRow);
          }
          else
          {
            rowsPerPage = -1;
          }
          while (resultSet.next())
          {
            // A full page costs one extra next() that finds row rowsPerPage+1 and breaks, so a
            // page that is exactly full leaves eol false.
            if (rowsPerPage == -1 || row <= rowsPerPage)
            {
              DBRecord dbr = new DBRecord(this);
              dbr.populate(resultSet, cols);
              records.add(dbr);
            }
            else
              break;
            row++;
          }
          // Row ends one past the last row read. Example: a page size of 20 with 7 rows read gives
          // row 8, so eol is true. Reading every row always ends at the last one.
          eol = rowsPerPage == -1 || row <= rowsPerPage;
        }
        catch (SQLException e)
        {
          e.printStackTrace();
        }
        this.pageNo = pageNo;
        if (rowsPerPage == -1)
          dbObject.closeQuery();
      }
      else
      {
        eol = true;
      }

    }
  }

  public int getActiveRow()
  {
    return activeRow;
  }

  public void setActiveRow(int activeRow)
  {
    this.activeRow = activeRow;
  }

  public int getPageNo()
  {
    return pageNo;
  }

  public void setPageNo(int pageNo)
  {
    this.pageNo = pageNo;
  }

  public boolean isEol()
  {
    return eol;
  }

  public void setEol(boolean eol)
  {
    this.eol = eol;
  }

  public DBObject getDbObject()
  {
    return dbObject;
  }

  public int getRecordCount()
  {
    return records.size();
  }
}
