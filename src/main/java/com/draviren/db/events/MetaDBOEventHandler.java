/*
 * When a new record is saved, this handler reads the column list of the table named in the
 * record's PRIMARYTABLE field through JDBC metadata on the connection named by CONNECTIONNAME. It
 * inserts one DBColumn row per column into the database reached through "BGSMeta". Only columns
 * whose SQL type maps to a DBO type are inserted. It then clears the session attribute for that
 * DBO. The other three event hooks do nothing, and errors are printed rather than thrown.
 */
package com.draviren.db.events;

import com.draviren.db.DBRecord;
import com.draviren.db.Field;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MetaDBOEventHandler extends DBEventHandler {

    /** Creates a new instance of MetaDBOEventHandler */
    public MetaDBOEventHandler() {
     
    }

    
    public void beforeSave(DBRecord dbr) {
       
    }

    public void onDelete(DBRecord dbr) {
        
    }

    public void onLoad(DBRecord dbr) {
        }
    
    public void onSave(DBRecord dbr) {
        System.out.println("OnSave");
        Connection conn = null;
        Connection metaConn = null;
        PreparedStatement metaStmt = null;
        // Only a record being saved for the first time triggers the import, so saving an existing
        // DBO again never re-reads its columns.
        if (dbr.isNewRecord()){
            try {
                conn = super.getSessionContext().getConnection((String)dbr.getData("CONNECTIONNAME"));
                metaConn = super.getSessionContext().getConnection("BGSMeta");
                // DISPLAY_ORDER 9999 and HORIZ_POS 0 are fixed in the SQL text. Parameter 1 is
                // bound once before the loop because DBONAME is the same for every row, while
                // parameters 2 to 10 are rebound for each column.
                metaStmt = metaConn.prepareStatement("INSERT INTO DBColumn (DBONAME,COL_ID,FLDNAME,DESCRIPTION,SQLTYPE,NULLABLE,VIEWABLE,EDITABLE,LISTABLE,FILTERABLE,DISPLAY_ORDER,HORIZ_POS) VALUES (?,?,?,?,?,?,?,?,?,?,9999,0)");
                metaStmt.setString(1,(String)dbr.getData("DBONAME"));
                DatabaseMetaData dbm = conn.getMetaData();
                // Null catalog and schema arguments match the table name in any catalog or schema,
                // and a null column pattern returns every column of each match.
                ResultSet cols = dbm.getColumns(null,null,(String)dbr.getData("PRIMARYTABLE"),null);
                while (cols.next()){
                    String colName = cols.getString("COLUMN_NAME");
                    int dataType = cols.getInt("DATA_TYPE");
                    // Replaces the java.sql.Types code with the program's own type code; the check
                    // below relies on the converted value.
                    dataType = Field.sql2dboDataType(dataType);
                    System.out.println("Insert "+colName);
                    // -9999 marks a SQL type that has no DBO equivalent
                    if (dataType!=-9999){
                        int colSize =0;
                        // Each optional attribute is read in its own try, so a driver that fails
                        // on one attribute still yields a row, using size 0, not nullable, or the
                        // column name as its description.
                        try {
                            colSize = cols.getInt("COLUMN_SIZE");
                        }catch (Exception e){}
                        int nullableInt = 0;
                        try {
                            nullableInt = cols.getInt("NULLABLE");
                        }catch (Exception e){}
                        // Only columnNullable counts as nullable; columnNullableUnknown and
                        // columnNoNulls both store false.
                        boolean nullable = (nullableInt==DatabaseMetaData.columnNullable); 
                        String description = null; 
                        try {
                            description = cols.getString("REMARKS");
                        }catch(Exception e){}
                        // For example, a column CUST_ID with empty or missing REMARKS gets the
                        // description "CUST_ID".
                        if (description==null || description.length()==0){
                            description = colName;
                        }
                        metaStmt.setString(2,colName);
                        metaStmt.setString(3,colName);
                        metaStmt.setString(4,description);
                        metaStmt.setInt(5,dataType);
                        metaStmt.setBoolean(6,nullable);
                        // Every imported column starts out viewable and editable but neither
                        // listable nor filterable.
                        metaStmt.setBoolean(7,true);
                        metaStmt.setBoolean(8,true);
                        metaStmt.setBoolean(9,false);
                        metaStmt.setBoolean(10,false);
                        metaStmt.execute();
                    }
                }
                cols.close();
                // Sets the session attribute keyed "DBO:" plus the DBONAME (for example
                // "DBO:ORDERS") to null, discarding whatever the session held for this DBO.
                super.getSessionContext().getHttpSession().setAttribute("DBO:"+dbr.getData("DBONAME"),null);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // Connections are handed back by name to the session context instead of being
                // closed, and each release is guarded so that one failure does not skip the
                // others.
                if (metaStmt!=null) try {metaStmt.close();}catch(Exception ig){}
                if (metaConn!=null) try {super.getSessionContext().releaseConnection("BGSMeta");}catch(Exception ig){}
                if (conn!=null) try {super.getSessionContext().releaseConnection((String)dbr.getData("CONNECTIONNAME"));}catch(Exception ig){}
            }
        }
    }

}
