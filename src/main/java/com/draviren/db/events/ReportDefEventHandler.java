/*
 * On every save, not only for new records, this handler loads the uploaded report definition file
 * named by REPORT_DEF_FILE and parses it into a JDOM element. For each direct "parameter" child,
 * it registers a row in DBO_REPORT_PARAMS keyed by REPORT_ID and the parameter's name, unless such
 * a row already exists. New rows use the name as their description and the string column type.
 * Failures are printed, and connection cleanup happens in finally.
 */
package com.draviren.db.events;

import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.util.Config;
import com.draviren.util.XMLTools;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.jdom.Element;

public class ReportDefEventHandler extends DBEventHandler {
    
    private static final String REPORT_DEF_FILE_FLD_NAME = "REPORT_DEF_FILE";
    private static final String REPORT_DEF_PARAMETER_TAG = "parameter";
    
    /** Creates a new instance of ReportDefEventHandler */
    public ReportDefEventHandler() {
    }

    public void beforeSave(DBRecord dbr) {
       
    }

    public void onDelete(DBRecord dbr) {
        
    }

    public void onLoad(DBRecord dbr) {
        }
    
    public void onSave(DBRecord dbr) {
        Connection metaConn = null;
        PreparedStatement metaStmtIns = null;
        PreparedStatement metaStmtSel = null;
        String reportId=(String)dbr.getData("REPORT_ID");
        try {
            // The path is the configured upload folder, a slash, and the stored file name; for
            // example, "/data/up" and "rep.xml" give "/data/up/rep.xml". A missing file makes the
            // save do nothing here.
            File reportDefFile = new File(Config.getInstance().uploadFolder+"/"+dbr.getData(REPORT_DEF_FILE_FLD_NAME));
            if (reportDefFile.exists()){
                FileInputStream fis = new FileInputStream(reportDefFile);
                // The buffer is sized from the file length cast to int.
                byte[] fileData = new byte[(int)reportDefFile.length()];
                fis.read(fileData);
                fis.close();
                System.out.println("RPT XML\n"+new String(fileData));
                // new String(fileData) decodes with the platform default charset.
                Element jasperReportDef = new XMLTools().parseToJDOMElement(new String(fileData));
                // getChildren returns only direct children named "parameter" with no namespace;
                // nested elements are not searched.
                List paramList = jasperReportDef.getChildren(REPORT_DEF_PARAMETER_TAG);
                metaConn=super.getSessionContext().getConnection("BGSMeta");
                metaStmtIns = metaConn.prepareStatement("INSERT INTO DBO_REPORT_PARAMS (REPORT_ID,FLD_NAME,DESCRIPTION,SQL_TYPE ) VALUES (?,?,?,?)");
                // The lookup runs before each insert so that re-saving adds only new names. For
                // example, a file with parameters A and B, when the table already holds A, inserts
                // only B and leaves A's row unchanged.
                metaStmtSel = metaConn.prepareStatement("SELECT * FROM DBO_REPORT_PARAMS WHERE REPORT_ID=? AND FLD_NAME=?");
                for (int i=0;i<paramList.size();i++){
                    Element param = (Element)paramList.get(i);
                    String name = param.getAttributeValue("name");
                    metaStmtSel.setString(1,reportId);
                    metaStmtSel.setString(2,name);
                    ResultSet rst  = metaStmtSel.executeQuery();
                    if (rst.next()){
                        //Parameter already exists
                    }else {
                        metaStmtIns.setString(1,reportId);
                        metaStmtIns.setString(2,name);
                        metaStmtIns.setString(3,name);
                        metaStmtIns.setInt(4,Field.COL_TYPE_STRING);
                        metaStmtIns.execute();
                        // Parameters are cleared after each use so that no binding carries over to
                        // the next parameter.
                        metaStmtIns.clearParameters();
                    }
                    rst.close();
                    metaStmtSel.clearParameters();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (metaStmtIns!=null) try {metaStmtIns.close();}catch(Exception ig){}
            if (metaStmtSel!=null) try {metaStmtSel.close();}catch(Exception ig){}
            // The metadata connection is handed back by name rather than closed.
            if (metaConn!=null) try {super.getSessionContext().releaseConnection("BGSMeta");}catch(Exception ig){}
        }    }

}
