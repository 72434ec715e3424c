/*
 * A three-page wizard lets the user type a SQL command and run it against the data source named by
 * the record's NAME field. Page 0 collects SQL_COMMAND and RESULT_LIMIT. Page 1 reads those values
 * back from page 0's action record, runs the command, and shows either an HTML table of rows or an
 * update count as the page message. Page 2 ends the wizard. Page 1 therefore requires page 0 to
 * have been filled in first.
 */
package com.draviren.db.events;

import com.draviren.db.DBColumn;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.db.SessionContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

public class OnDemandSQLAction extends WizardAction {
    
    WizardPage[] wp = new WizardPage[3];
    private Properties reportConfiguration = null;
    private String reportId = null;
    private String reportDescription;
    private String reportDataSource;
    private String reportDefName;
    private String reportRoles;
    
 
    /**
     * Any page number outside 0 to 2 returns null.
     */
    public WizardPage getWizardPage(DBRecord dbr,int pageNo) {
        switch (pageNo){
            case 0: 
                return getSQLCommand(dbr);
            case 1: 
                return showResults(dbr);
            case 2:
                return close();
        }
        return null;
    }
    
    private WizardPage getSQLCommand(DBRecord dbr){
        WizardPage wp = new WizardPage(0,"SQLCommand");
        wp.setTitle("Enter SQL Commnad/Query to Execute");
        
        wp.setSideBarMessage("");
        DBColumn[] dbCol = new DBColumn[2];
        dbCol[0] = new DBColumn("RESULT_LIMIT","Limit Results (Use -1 for unlimited)",Field.COL_TYPE_INT,false,true,true,false,null,null);
        // The default of 100 caps results at 100 rows unless the user changes it; -1 skips the cap
        // (see showResults).
        dbCol[0].setDefaultExpr("100");
        dbCol[1] = new DBColumn("SQL_COMMAND","SQL Command",Field.COL_TYPE_STRING,false,true,true,false,null,null);
        dbCol[1].setFormat("x:60X25");
        wp.setPageFields(dbCol);
        return wp;
    }
    
    private WizardPage showResults(DBRecord dbr){
        WizardPage wp = new WizardPage(1,"Results");
        wp.setTitle("Results");
        wp.setSideBarMessage("");
        // Marks this as the finishing page, so the results page is the last step before close.
        wp.setPageStatus(WizardPage.WIZARD_FINISH);
        String dataSource = (String)dbr.getData("NAME");
        // Both values come from page 0's action record through the parent wizard, and RESULT_LIMIT
        // must hold a non-null Integer for the unboxing to succeed; this runs outside the try.
        String command = (String)super.getWizardPage(0).getActionRec().getData("SQL_COMMAND");
        int maxRows = (Integer)super.getWizardPage(0).getActionRec().getData("RESULT_LIMIT");
        
        Connection c = null;
        String result = null;
        Statement stmt = null;
        ResultSet rst = null;
        try {
            c = SessionContext.getSessionContext().getConnection(dataSource);
            stmt = c.createStatement();
            // The command is classified by its lowercased, trimmed text starting with "select "
            // including the space. "  Select * from T" takes the query branch, while "select*from
            // T" or any other statement goes to executeUpdate.
            if (command.toLowerCase().trim().startsWith("select ")){
                // -1 leaves the driver's default row limit unchanged. Under JDBC, a limit of 0
                // also means no limit.
                if (maxRows!=-1){
                    stmt.setMaxRows(maxRows);
                }
                // Hints to the driver to fetch 100 rows per round trip; it does not limit the
                // total.
                stmt.setFetchSize(100);
                rst = stmt.executeQuery(command);
                StringBuffer sb = new StringBuffer();
                ResultSetMetaData rstMet = rst.getMetaData();
                int colCount = rstMet.getColumnCount();
                sb.append("<b>SQL Query</b><br>");
                sb.append("<textarea rows=5 cols=60>"+escapeHtml(command)+"</textarea><br><br>");
                sb.append("<b>Results</b><br>");
                sb.append("<table><tr class='tableHeading'>");
                // JDBC column indexes start at 1, hence i+1.
                for (int i=0;i<colCount;i++){
                    sb.append("<td>"+escapeHtml(rstMet.getColumnName(i+1))+"</td>");
                }
                sb.append("</tr>");
                int r=0;
                while (rst.next()){
                    // r%2 alternates between the tableRow0 and tableRow1 classes, giving striped
                    // rows.
                    sb.append("<tr class='tableRow"+(r%2)+"'>");
                    for (int i=0;i<colCount;i++){
                        sb.append("<td class='tableRow"+(r%2)+"'>");
                        // A SQL NULL makes escapeHtml return null, which StringBuffer appends as
                        // the text "null".
                        sb.append(escapeHtml(rst.getString(i+1)));
                        sb.append("</td>");
                    }
                    sb.append("</tr>");
                    r++;
                }
                sb.append("</table>");
                result = sb.toString();
            }else {
                // For example, a delete that removes 3 rows produces "Updated/Inserted 3 records".
                int updateCount = stmt.executeUpdate(command);
                result = "Updated/Inserted "+updateCount+" records";
            }
        }catch (Exception e){
            // The exception's message becomes the page message. If the exception has no message,
            // the result stays null.
            result = escapeHtml(e.getMessage());
        }finally {
            if (rst!=null) try {rst.close();}catch(SQLException ig){}
            if (stmt!=null) try {stmt.close();}catch(SQLException ig){}
            // Release is attempted by data source name even when getConnection itself failed.
            try { SessionContext.getSessionContext().releaseConnection(dataSource);}catch(SQLException e){}
        }
        wp.setMessage(result);
        return wp;
    }
    
    /**
     * Replaces the five characters < > & " ' with entities and copies everything else. For
     * example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. Null input returns null.
     */
    private static String escapeHtml(String s){
        if (s==null) return null;
        StringBuffer out = new StringBuffer(s.length());
        for (int i=0;i<s.length();i++){
            char ch = s.charAt(i);
            switch (ch){
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }
    
    private WizardPage close(){
        WizardPage wp = new WizardPage(2,"Done");
        wp.setTitle("Close");
        wp.setMessage("");
        wp.setPageStatus(WizardPage.WIZARD_DONE);
        return wp;
    }
    
    public String getWindowOptions() {
        return "WizardWindow:menubar=0,toolbar=0,location=0,status=0,scrollbars=1,width=800,height=600,resizable=1";
    }

    /**
     * This wizard keeps no saved configuration, so there is never an existing one to return.
     */
    protected Map getExistingConfiguration(DBRecord dbr) {
        return null;
    }
    
    /** Always reports this action as a system action **/
    public boolean isSystemAction(){
        return true;
    }

}
