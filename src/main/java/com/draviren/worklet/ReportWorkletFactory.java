/*
 * Builds ReportWorklet objects from the DBO_REPORT and DBO_REPORT_PARAMS metadata tables. The
 * public create(String) and listAll() open their own connection from FACTORY_CON_CTX, then hand
 * each report row to the private create(Connection, ResultSet). That method copies the row into
 * the worklet and a new Report, then loads the report's parameters into the initial state on the
 * same connection. list(User) calls listAll() and keeps only the worklets the user can access.
 * Each public method closes the result set, statement and connection it opened; the private create
 * closes only its own parameter query.
 */
package com.draviren.worklet;

import com.draviren.domain.Report;
import com.draviren.domain.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The implementation of <code>WorkletFactory</code> for <code>ReportWorklet</code>.
 * It overrides <code>create(String workletID)</code>, <code>list(User user)</code>, and <code>listAll()</code> methods.
 * Report worklets need to be defined in the metadatabase, the following tables are needed:
 * <ul>
 * <li>DBO_REPORT for information about the report worklets
 * <li>DBO_REPORT_PARAMS for information about parameters
 * </ul>
 */
public class ReportWorkletFactory extends WorkletFactory {

    private static final String SQL_STMT_REPORT = "SELECT * FROM DBO_REPORT WHERE REPORT_ID=?";
    private static final String SQL_STMT_REPORT_ALL = "SELECT * FROM DBO_REPORT ORDER BY DESCRIPTION";
    private static final String SQL_STMT_REPORT_PARAM = "SELECT * FROM DBO_REPORT_PARAMS WHERE REPORT_ID=?";
    
    /* (non-Javadoc)
     * @see com.draviren.worklet.WorkletFactory#create(java.lang.String)
     */
    public Worklet create(String id){
        Connection metaConn = null;
        PreparedStatement rptStmt = null;
        ResultSet rptRst = null;
        
        try{
            metaConn = FACTORY_CON_CTX.getConnection("BGSMeta");
            rptStmt = metaConn.prepareStatement(SQL_STMT_REPORT);
            rptStmt.setString(1, id);
            rptRst = rptStmt.executeQuery();
            // Only the first matching row is used. If there is no row, or any exception occurs,
            // the method falls through to return null.
            if(rptRst.next()){
                // The private create must finish its parameter query before returning, because the
                // finally block below closes metaConn.
                return create(metaConn, rptRst);
            }
        }catch (Exception e){
            e.printStackTrace();   
        }finally {
            if(rptRst != null) try{ rptRst.close(); } catch(SQLException ex) {}
            if (rptStmt != null) try { rptStmt.close(); } catch (SQLException ex) {}
            if (metaConn != null) try { metaConn.close(); } catch (SQLException ex) {}
        }
        return null;
    }
    
    /**
     * Creates a <code>Worklet</code> using the resultset and the connection passed in
     * @param metaConn the connection object
     * @param reportRst the resulset object
     * @return <code>Worklet</code>
     * @throws SQLException in case of error
     */
    private Worklet create(Connection metaConn, ResultSet reportRst) throws SQLException {
        // The constructor has already registered both states, so getState(STATE_ID_INITIAL)
        // further down finds the initial state.
        ReportWorklet rptWorklet = new ReportWorklet();
        String reportId = reportRst.getString("REPORT_ID");
        String appGroup = reportRst.getString("APP_GROUP");
        String description = reportRst.getString("DESCRIPTION");
        String secRole = reportRst.getString("ROLES");
        String rptDef = reportRst.getString("REPORT_DEF_FILE");
        String menuPath = reportRst.getString("MENU_PATH");
        int rptFormat = reportRst.getInt("FORMAT");
        String dataSource = reportRst.getString("DATA_SOURCE");
        
        rptWorklet.setId(reportId);
        rptWorklet.setDescription(description);
        rptWorklet.setAppGroup(appGroup);
        rptWorklet.setSecurityRoles(secRole);
        rptWorklet.setMenuMap(menuPath);
        
        Report rpt = new Report();
        rpt.setName(reportId);
        rpt.setDescription(description);
        rpt.setTemplate(rptDef);
        rpt.setReportFormat(rptFormat);
        rpt.setDataSource(dataSource);
        rptWorklet.setReport(rpt);
        
        PreparedStatement paramStmt = null;
        ResultSet paramRst = null;
        try{
            paramStmt = metaConn.prepareStatement(SQL_STMT_REPORT_PARAM);
            paramStmt.setString(1, reportId);
            paramRst = paramStmt.executeQuery();
            
            // Parameters go on the initial state, so ReportGen receives their values through
            // getParamMap().
            State initialState = rptWorklet.getState(Worklet.STATE_ID_INITIAL);
            int paramCount = 0;
            while(paramRst.next()){
                Parameter param = super.loadParameter(paramRst);
                initialState.addParam(param);
                paramCount++;
            }
            // With parameters, the initial state gets a visualization, so doWork stops there for
            // user input. With none, its visualization stays null and its single transition runs
            // the report straight away.
            if (paramCount > 0)
            {
              initialState.setDescription("Report: " + description);
              initialState.setVisualization("GetWorkletParams.jsp");
            }
            return rptWorklet;
        }finally{
            if(paramRst != null) try{ paramRst.close(); } catch(SQLException ex) {}
            if (paramStmt != null) try { paramStmt.close(); } catch (SQLException ex) {}
        }
    }
    
    /* (non-Javadoc)
     * @see com.draviren.worklet.WorkletFactory#list(com.draviren.domain.User)
     */
    public Worklet[] list(User user){
        Worklet [] allWorklets = listAll();
        ArrayList userWL = new ArrayList();
        for(int i = 0; i < allWorklets.length; i++){
            // This walks the full list built by listAll, so it costs one report query plus one
            // parameter query per report, even for reports the user cannot open.
            if(allWorklets[i].canAccess(user)) userWL.add(allWorklets[i]);
        }
        Worklet [] userWorklets = new Worklet[userWL.size()];
        userWorklets = (Worklet [])userWL.toArray(userWorklets);
        return userWorklets;
    }
    
    /* (non-Javadoc)
     * @see com.draviren.worklet.WorkletFactory#listAll()
     */
    public Worklet[] listAll(){
        Connection metaConn = null;
        PreparedStatement rptStmt = null;
        ResultSet rptRst = null;
        ArrayList reportsAL = new ArrayList();
        try{
            metaConn = FACTORY_CON_CTX.getConnection("BGSMeta");
            rptStmt = metaConn.prepareStatement(SQL_STMT_REPORT_ALL);
            rptRst = rptStmt.executeQuery();
            // Each row runs its own parameter query while rptRst is still open on the same
            // connection. An exception ends the loop, and the worklets built so far are still
            // returned. For example, a failure on the third report returns the first two.
            while(rptRst.next()){
                Worklet rptWorklet = create(metaConn, rptRst);
                reportsAL.add(rptWorklet);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(rptRst != null) try{ rptRst.close(); } catch(SQLException ex) {}
            if (rptStmt != null) try { rptStmt.close(); } catch (SQLException ex) {}
            if (metaConn != null) try { metaConn.close(); } catch (SQLException ex) {}
        }
        // An empty list, from no reports or an early failure, gives a zero-length array rather
        // than null.
        Worklet [] worklets = new Worklet[reportsAL.size()];
        worklets = (Worklet [])reportsAL.toArray(worklets);
        return worklets;
    }

}
