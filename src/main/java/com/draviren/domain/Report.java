/*
 * Holds one report definition: identity, group, template, data source, output format and the Role
 * objects allowed to use it. generate picks a ReportBuilder method from reportFormat and passes
 * itself with the parameters. getConnection opens a connection for the data source through
 * ConnectionManager on first use and reuses it until it is closed; closeConnection releases it, so
 * the next getConnection opens a new one.
 */
package com.draviren.domain;

import com.draviren.db.ConnectionManager;
import com.draviren.util.ReportBuilder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Place Holder for report definition.
 */
public class Report {

        //////////////////////////// MODE CONST//////////////////////
        public static final int REPORT_MODE_SCHEDULED = 0;
        public static final int REPORT_MODE_ON_DEMAND = 1;


        //////////////////////////// STATE CONST//////////////////////
        public static final int REPORT_STATE_UNDER_CONSTRUCTION = 0;
        public static final int REPORT_STATE_FINALIZED = 1;
        public static final int REPORT_STATE_READY = 2;

        //////////////////////////// FORMAT CONST//////////////////////
        public static final int REPORT_FORMAT_PDF = 0;
        public static final int REPORT_FORMAT_XLS = 1;
        public static final int REPORT_FORMAT_HTML = 2;
        public static final int REPORT_FORMAT_XML = 3;
        /**
         * Indexed by the format constants, so the order must match them: PDF 0 gives "pdf", HTML 2
         * gives "htm".
         */
        public static final String[] REPORT_EXTENSIONS = {"pdf","xls","htm","xml"};



	private int reportId;

	private int groupId;

	private String name;

	private String description;

	/**
	 * the template name.
	 */
	private String template;

	private int mode;

	private int state;

	/**
	 * Holds Role objects; 10 is only the initial capacity.
	 */
	private ArrayList roleList = new ArrayList(10);

	private String dataSource;

        private int reportFormat = REPORT_FORMAT_PDF;

        /**
         * Shared by getConnection and closeConnection; it stays null until the first
         * getConnection.
         */
        private Connection connection;

	public Report() {


	}

	public String getDescription() {
		return description;
	}

	public int getMode() {
		return mode;
	}

	public String getName() {
		return name;
	}

	public int getReportId() {
		return reportId;
	}

	public String getTemplate()
{
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}


	public void setName(String name) {
		this.name = name;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void addRole(Role role){
		roleList.add(role);
	}

	/**
	 * ArrayList.remove(Object) drops only the first entry equal to role, so a role added twice
	 * stays listed once.
	 */
	public void removeRole(Role role){
		roleList.remove(role);
	}

	/**
	 * Returns a new array sized to the list, so changing the array does not change the list.
	 */
	public Role[] getRoles(){
		Role[] roles = new Role[roleList.size()];
		return (Role [])roleList.toArray(roles);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public int getReportFormat() {
		return reportFormat;
	}

	public void setReportFormat(int reportFormat) {
		this.reportFormat = reportFormat;
	}

	public String generate(Map parameters) throws Exception{
        switch(reportFormat) {
            case REPORT_FORMAT_PDF:
                 return ReportBuilder.generatePDFReportToFile(this, parameters);

            case REPORT_FORMAT_XLS:
                 return ReportBuilder.generateXLSReportToFile(this, parameters);

            case REPORT_FORMAT_HTML:
                 return ReportBuilder.generateHTMLReportToFile(this, parameters);

            case REPORT_FORMAT_XML:
                 return ReportBuilder.generateXMLReportToFile(this, parameters);

            // A format outside 0 to 3 produces no report and returns null.
            default:
                 return null;
        }

	}

        /**
         * With name "sales" and reportFormat 1 the result is "sales.xls". reportFormat must be 0
         * to 3 to index REPORT_EXTENSIONS.
         */
        public String getInstanceName(){
            return name + "." + REPORT_EXTENSIONS[reportFormat];
        }

        /**
         * Replaces the whole list, keeping the order of the array.
         */
        public void setRoles(Role[] roles){
            roleList.clear();
            for(int i = 0; i < roles.length; i++){
              roleList.add(roles[i]);
            }
        }

        /**
         * The data source is read only when a connection is opened, so changing it does not affect
         * an open connection until that one is closed.
         */
        public Connection getConnection() throws SQLException{
            if(connection == null || connection.isClosed()){
               connection = ConnectionManager.getInstance().getConnection(getDataSource());
            }
            return connection;
        }
        /**
         * The closed connection stays referenced; isClosed then makes the next getConnection open
         * a new one.
         */
        public void closeConnection() throws SQLException{
           if(connection != null && !connection.isClosed()){
              connection.close();
           }
        }
}
