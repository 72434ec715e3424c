/*
 * Runs a configured report as a three-page wizard. Page 0 reads the report's row from DBO_REPORT
 * on the BGSMeta connection, loads its Properties definition file from the upload folder, and
 * builds input fields from the ParamDefs_* entries, plus a REPORT_MODE choice. Page 1 turns those
 * properties into a ReportDefinition, binds the values entered on page 0 to the query's
 * placeholders, runs the query and renders an HTML table with group and grand-total summary rows.
 * Page 2 only closes the wizard. reportConfiguration and reportDataSource are set by page 0 and
 * read by page 1, so page 0 must run first.
 */
package com.draviren.db.events;

import com.draviren.db.ConnectionManager;
import com.draviren.db.DBColumn;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.util.Config;
import com.draviren.util.StringTools;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.oro.text.regex.MalformedPatternException;

public class ReportGenerateAction extends WizardAction {
	/**
	 * Only a row whose FORMAT column is 9 is found; if no row matches, the property fields stay as
	 * they were.
	 */
	private static final String SQL_STMT_REPORT = "SELECT DESCRIPTION,REPORT_DEF_FILE,ROLES,DATA_SOURCE FROM DBO_REPORT WHERE REPORT_ID=? AND FORMAT=9";
	WizardPage wp[] = new WizardPage[3];
	private Properties reportConfiguration=null;
	private String reportId=null;
	private String reportDescription;
    private String reportDataSource;
	private String reportDefName;
	private String reportRoles;
	private static final String GROUP_PREFIX = "____GROUP___";

	public boolean isSystemAction() {
		return true;
	}

	/**
	 * Page 1 takes its values from page 0 (through super.getWizardPage(0)), so pages are expected
	 * in order.
	 */
	public WizardPage getWizardPage(DBRecord dbr, int pageNo) {
		switch (pageNo) {
		case 0:	return getReportParams(dbr);
		case 1: return generateReport();
		case 2: return close();
		default:
			return null;
		}
	}

	/**
	 * Builds the report HTML into the page's message. Any failure, including a bad definition in
	 * the ReportDefinition constructor or an SQL error, is caught below and shown as the page's
	 * error message. Resources are released in the finally block either way.
	 */
	private WizardPage generateReport() {
		WizardPage wp=new WizardPage(1,"ReportGeneration");
		wp.setTitle("");
		wp.setSideBarMessage("");
		wp.setPageStatus(WizardPage.WIZARD_DONE);
		ReportDefinition reportDef =new ReportDefinition(reportConfiguration);
		Connection rConn=null;
		PreparedStatement ps=null;
		ResultSet rst=null;
		try{
			rConn=ConnectionManager.getInstance().getConnection(reportDataSource);
			ps=rConn.prepareStatement(reportDef.getSQL());
			// The base class keeps page 0, and its action record holds the values the user
			// entered, keyed by parameter name.
			WizardPage paramPage=super.getWizardPage(0);
			DBRecord paramRec=paramPage.getActionRec();
			boolean dataOnly="Data Only".equals(paramRec.getData("REPORT_MODE"));
			// Placeholders are in the order they appear in the where clause, matching the '?'
			// marks put in their place. JDBC indexes from 1, hence i+1. For example, "A=${X} AND
			// B=${Y}" binds X to 1 and Y to 2.
			for (int i=0;i<reportDef.paramPlaceHolders.length;i++){
				ps.setObject(i+1, paramRec.getData(reportDef.paramPlaceHolders[i]));
			}

			ps.setQueryTimeout(reportDef.timeOut);
			// maxRecs stays -1 when BasicInformation_MAX_ROWS is missing or not a number, and then
			// no row limit is set.
			if (reportDef.maxRecs!=-1)
			    ps.setMaxRows(reportDef.maxRecs);
			
			ps.setFetchSize(500);
			rst=ps.executeQuery();
			int recCount=0;
			StringBuffer sb=new StringBuffer();
			// Each row style also gets a "right" variant with right alignment. getPrintString
			// picks that variant for non-string columns.
			sb.append("<STYLE>\r\n");
			sb.append(".title{" + reportDef.titleStyle + "}\r\n");
			sb.append(".heading{" + reportDef.headStyle + "}\r\n");
			sb.append(".row0{" + reportDef.row0Style + "}\r\n");
			sb.append(".row0right{" + reportDef.row0Style + ";text-align:right;}\r\n");
			sb.append(".row1{" + reportDef.row1Style + "}\r\n");
			sb.append(".row1right{" + reportDef.row1Style + ";text-align:right;}\r\n");
			sb.append(".group{" + reportDef.groupStyle + "}\r\n");
			sb.append(".groupright{" + reportDef.groupStyle + ";text-align:right;}\r\n");
			sb.append("</STYLE>\r\n");
			sb.append("<div class=\"title\">"+reportDef.title+"</div><br><br>");
			sb.append("<table border='0' cellspacing='0'>");
			sb.append("<tr>");
			for (int i=0;i<reportDef.dispPointers.length;i++){
				sb.append("<td class=\"heading\">"+reportDef.fieldList[reportDef.dispPointers[i]].getDescription()+"</td>");
			}
			sb.append("</tr>");
			
			// Values are read by position, so fieldList must match the query's select columns one
			// for one. Hidden columns still take their slot.
			while(rst.next()){
				for(int i=0;i<reportDef.fieldList.length;i++){
					Object dbData=rst.getObject(i+1);
					reportDef.fieldList[i].currentValue=dbData;
				}
				// Data Only mode, or a grouping of "N/A", emits plain rows with no summaries.
				if (!dataOnly && !reportDef.noGrouping){
					checkGroups(sb,reportDef,false);
				}
				// The parity of recCount alternates the row0 and row1 classes.
				sb.append(getPrintString(reportDef.fieldList,reportDef,recCount));
				recCount++;
			}
			if (!dataOnly && !reportDef.noGrouping){
				// finish=true closes every open group after the last row without opening new ones.
				checkGroups(sb,reportDef,true);
				// no grand total exists when the query returned no rows
				SummaryEntry grandTotal=(SummaryEntry)groupData.get("___GRAND_TOTAL___");
				if (grandTotal!=null){
					sb.append(getPrintString(grandTotal.getPrintData(),reportDef,-1));
				}
			}
			
			sb.append("</table>");
			String reportString=sb.toString();
			wp.setMessage(reportString);
			if (runtimeMode){
				wp.setShowTitle(false);
				wp.setCloseable(false);
			}
			return wp;
		}catch(Throwable e){
			e.printStackTrace();
			wp.setErrorMessage(e.toString());
			return wp;
		}finally{
			ConnectionManager.getInstance().closeResources(rConn,ps,rst);
		}
	}
	
	/**
	 * The first group level whose stored value differs from the current row closes that level and
	 * all deeper ones. Outer levels stay open. Example: groups REGION,CITY go from (East,Boston)
	 * to (East,Paris). Level 0, "East", is unchanged. Level 1 differs, so the "East/Boston"
	 * summary is written and removed. Then the stored values become (East,Paris), "East" is
	 * aggregated and "East/Paris" is started.
	 */
	private void checkGroups(StringBuffer sb, ReportDefinition reportDef,boolean finish) {
		for (int i=0;i<reportDef.groups.length;i++){
			// A group is open once it has a summary; its value may be null.
			if (groupData.get(reportDef.getGroupKey(i))!=null){
				if (!java.util.Objects.equals(reportDef.groupValues[i], reportDef.fieldList[reportDef.groupPointers[i]].currentValue) || finish){
					// Deepest first, so inner totals print before the totals that enclose them.
					for (int j=reportDef.groups.length-1;j>=i;j--){
						sb.append("<tr bgcolor=black></tr><tr><td>");
						String groupKey=reportDef.getGroupKey(j);
						sb.append(getPrintString(((SummaryEntry)groupData.get(groupKey)).getPrintData(), reportDef,-1));
						groupData.remove(groupKey);
						sb.append("</td></tr><tr bgcolor=black></tr>");
					}
					// Deeper levels were closed in the loop above, so later levels need no check.
					break;
				}
			}
		}
		if (!finish){
			for (int i=0;i<reportDef.groups.length;i++){
				// Values are stored before the keys are built, so each key names the current row's
				// group path.
				reportDef.groupValues[i]=reportDef.fieldList[reportDef.groupPointers[i]].currentValue;
				String groupKey=reportDef.getGroupKey(i);
				SummaryEntry entry=(SummaryEntry)groupData.get(groupKey);
				if (entry==null){
					entry=new SummaryEntry(reportDef,groupKey);
					entry.populate(reportDef.fieldList);
					groupData.put(groupKey, entry);
				}else{
					entry.aggregate(reportDef.fieldList);
				}
			}
			// The grand total takes in every grouped row, under a fixed key that generateReport
			// reads after the final flush.
			SummaryEntry grandTotal=(SummaryEntry)groupData.get("___GRAND_TOTAL___");
			if (grandTotal==null){
				grandTotal=new SummaryEntry(reportDef,"Grand Suammary");
				grandTotal.populate(reportDef.fieldList);
				groupData.put("___GRAND_TOTAL___", grandTotal);
			}else{
				grandTotal.aggregate(reportDef.fieldList);
			}
		}
	}

	/**
	 * Maps a group path key such as "East/Boston" to its running SummaryEntry. An entry is removed
	 * when its group closes.
	 */
	private HashMap groupData=new HashMap();

	/**
	 * Sets reportId and the report fields, and loads reportConfiguration. It then returns page 0
	 * with one field per parameter.
	 */
	private WizardPage getReportParams(DBRecord dbr) {
		WizardPage wp=new WizardPage(0,"Report Parameters");
		wp.setTitle("Report Parameters (Run-Time)");
		wp.setMessage("Provide Report Parameters");
		wp.setSideBarMessage("");
		if (runtimeMode){
			wp.setShowTitle(false);
		}
		try{
			// A REPORT_ID set in the action's own parameters takes precedence over the one on the
			// record.
			reportId=super.getActionParams().getProperty("REPORT_ID");
			if (reportId==null)
				reportId=(String)dbr.getData("REPORT_ID");
			
			// Read the Report Definitions file
			Connection metaConn=null;
			PreparedStatement rptStmt=null;
			ResultSet rptRst=null;
			FileInputStream fis=null;
			try{
				metaConn=ConnectionManager.getInstance().getConnection("BGSMeta");
				rptStmt=metaConn.prepareStatement(SQL_STMT_REPORT);
				rptStmt.setString(1, reportId);
				rptRst=rptStmt.executeQuery();
				if (rptRst.next()){
					reportDescription=rptRst.getString("DESCRIPTION");
					reportDefName=rptRst.getString("REPORT_DEF_FILE");
					reportRoles=rptRst.getString("ROLES");
					reportDataSource=rptRst.getString("DATA_SOURCE");
					reportConfiguration=new Properties();
					fis = new FileInputStream(Config.getInstance().uploadFolder+"/"+ reportDefName);
					reportConfiguration.load(fis);
				}
			}catch (Exception e){
				wp.setErrorMessage("Error Loading Report Definition. Please contact Administrator");
				e.printStackTrace();
				return wp;
			}finally{
				// An IOException from closing the file goes to the outer catch and shows the
				// generic definition error.
				if (fis!=null){fis.close();}
				if (rptRst!=null){try {rptRst.close();} catch (SQLException e) {	}}
				if (rptStmt!=null){try {rptStmt.close();} catch (SQLException e) {	}}
				if (metaConn!=null){try {metaConn.close();} catch (SQLException e) {	}}
			}

			// Construct the page fields
			int fc=0;
			ArrayList reportParamAL=new ArrayList();
			// Parameters are numbered from 0 in sequence, and the first missing PARAM_NAME ends
			// the list. A PARAM_TYPE that is not an integer goes to the outer catch.
			while(true){
				String paramName=reportConfiguration.getProperty("ParamDefs_PARAM_NAME_"+fc);
				if (paramName==null){
					break;
				}
				DBColumn dbCol=new DBColumn(paramName,
						reportConfiguration.getProperty("ParamDefs_PARAM_DESC_"+fc),
						Integer.parseInt(reportConfiguration.getProperty("ParamDefs_PARAM_TYPE_"+fc)),
						false, true, true, false,null,null);
				// An enumeration sets the lookup to "Enum". A non-empty PARAM_LOOKUP set next
				// replaces that lookup.
				String property = reportConfiguration.getProperty("ParamDefs_PARAM_ENUM_"+fc);
				if (property!=null && property.trim().length()>0){
					dbCol.setEnumeration(property);
					dbCol.setLookup("Enum");
				}
				String lookup=reportConfiguration.getProperty("ParamDefs_PARAM_LOOKUP_"+fc);
				if (lookup!=null && lookup.trim().length()>0){
					dbCol.setLookup(lookup);
				}
				dbCol.setFormat(reportConfiguration.getProperty("ParamDefs_PARAM_FORMAT_"+fc));
				dbCol.setNullable(false);
				reportParamAL.add(dbCol);
				fc++;
			}
			// Always added last. generateReport compares its value with "Data Only".
			DBColumn reportMode = new DBColumn("REPORT_MODE", "Report Mode", Field.COL_TYPE_STRING, false, true, true, false, null, null);
			String[] reportModes = new String[]{"Standard","Data Only"};
			reportMode.setEnumeration(reportModes);
			reportMode.setLookup("Enum");
			reportMode.setNullable(false);
            reportParamAL.add(reportMode); // special mode for report 
			DBColumn pageParams[]=new DBColumn[reportParamAL.size()];
			pageParams=(DBColumn[])reportParamAL.toArray(pageParams);
			wp.setPageFields(pageParams);
			if (pageParams.length==0)
				return generateReport();
		
		}catch(Exception e){
			wp.setErrorMessage("Error in Report Definition. Please contact Administrator");
			return wp;
		}
		return wp;
	}
	
	private WizardPage close() {
		WizardPage wp=new WizardPage(2,"Done");
		wp.setTitle("Close");
		wp.setMessage("");
		wp.setPageStatus(WizardPage.WIZARD_DONE);
		return wp;
	}

	public String getWindowOptions() {
		return "WizardWindow:menubar=0,toolbar=0,location=0,status=0,scrollbars=1,width=800,height=600,resizable=1";
	}

	protected Map getExistingConfiguration(DBRecord dbr) {
		return new HashMap();
	}

	/**
	 * Returns no configuration fields for the Reports_Standard object. Otherwise returns one
	 * required REPORT_ID field that looks up report ids and descriptions from BGSMeta.
	 */
	public DBColumn[] getActionConfigurationFields(DBRecord dbr) {
		if (dbr.getDBObject().getName().equals("Reports_Standard")) return null;
		DBColumn fld[]=new DBColumn[1];
		fld[0]=new DBColumn("REPORT_ID","ReportID",Field.COL_TYPE_STRING,true,true,true,true,"",null);
		fld[0].setLookup("SQL::BGSMeta::SELECT  REPORT_ID,DESCRIPTION FROM DBO_REPORT ORDER BY DESCRIPTION");
		fld[0].setNullable(false);
		return fld;
	}
	/**
	 * A column that also carries the current row value, a sort rank (99 unless set), its
	 * zero-based position in the result set, and an aggregate name.
	 */
	class ReportDBColumn extends DBColumn{
		Object currentValue=null;
		int sortOrder=99;
		int fieldPosition=0;
		String aggregateFunction=null;
		public ReportDBColumn(String name, String description, int sqlType,
				boolean listable, boolean viewable, boolean editable,
				boolean filterable, String defaultExpr, String group) {
			super(name, description, sqlType, listable, viewable, editable,
					filterable, defaultExpr, group);
			}
	}
	class ReportDefinition{
		String title;
		String baseQuery;
		int timeOut;
		int maxRecs=-1;
		ReportDBColumn[] fieldList;
		int[] dispPointers;
		int[] groupPointers;
		DBColumn[] runtimeParams;
		String[] aggrFunctions;
		String orderBy;
		String[] groups;
		Object[] groupValues;
        String whereClause;
        String grouping;
		String[] paramPlaceHolders=new String[]{};
		String titleStyle;
		String headStyle;
		String row0Style;
		String row1Style;
		boolean noGrouping=false;
		String groupStyle;
		/**
		 * TIME_OUT must parse and Grouping_GROUPING must be present, or the constructor throws
		 * into generateReport's catch.
		 */
		public ReportDefinition(Properties reportConfiguration) {
			title=reportConfiguration.getProperty("BasicInformation_REPORT_TITLE");
			baseQuery=reportConfiguration.getProperty("BasicInformation_SQL_QUERY");
			timeOut=Integer.parseInt(reportConfiguration.getProperty("BasicInformation_TIME_OUT"));
			try{
			    maxRecs=Integer.parseInt(reportConfiguration.getProperty("BasicInformation_MAX_ROWS"));
			}catch (Exception e){}
			grouping=reportConfiguration.getProperty("Grouping_GROUPING");
			if ("N/A".equals(grouping)) noGrouping=true;
			groups=grouping.split(",");
			groupValues=new Object[groups.length];
			groupPointers=new int[groups.length];
			whereClause=reportConfiguration.getProperty("Filter_WHERE_CLAUSE");
			// A query with no space is taken as a table name: "ORDERS" becomes "SELECT * FROM
			// ORDERS".
			if (baseQuery.indexOf(" ")==-1){
				baseQuery="SELECT * FROM " + baseQuery;
			}
			// Columns are numbered from 1 in the properties. fieldPosition is the zero-based index
			// into fieldList and the result set.
			int i=1;
			ArrayList colArray=new ArrayList();
			ArrayList dispArray=new ArrayList();
			ArrayList orderArray=new ArrayList();
			while(true){
				String dispOrder=reportConfiguration.getProperty("Columns_COL_ORDER_"+i);
				if (dispOrder==null){
					break;
				}
				ReportDBColumn dbColumn = new ReportDBColumn(
						reportConfiguration.getProperty("Columns_COL_NAME_"+i),
						reportConfiguration.getProperty("Columns_COL_DESC_"+i),
						Integer.parseInt(reportConfiguration.getProperty("Columns_COL_TYPE_"+i)),
						true,true,true,true,"",null);
				dbColumn.fieldPosition=i-1;
				dbColumn.setFormat(reportConfiguration.getProperty("Columns_COL_FORMAT_"+i));
				// A hidden column stays in fieldList to keep result positions aligned, but is left
				// out of dispPointers.
				if (dispOrder.equals("Hide")){
					dbColumn.setDisplayOrder(999);
					dbColumn.setViewable(false);
				}else{
					dispArray.add(dbColumn);
					dbColumn.setDisplayOrder(Integer.parseInt(dispOrder));
					dbColumn.setViewable(true);
				}
				String aggrfunc = reportConfiguration.getProperty("Columns_COL_AGGREGATE_"+i);
				if (aggrfunc!=null && !aggrfunc.equals("n/a")){
					dbColumn.aggregateFunction=aggrfunc;
				}
				// A group name that matches no column leaves its pointer at 0, the first column.
				for (int g=0;g<groups.length;g++){
					if (groups[g].equals(dbColumn.getName())){
						groupPointers[g]=i-1;
					}
				}
				String sortOrder = reportConfiguration.getProperty("Columns_COL_SORT_"+i);
				if (sortOrder!=null && !sortOrder.equals("n/a")){
					dbColumn.sortOrder=Integer.parseInt(sortOrder);
					orderArray.add(dbColumn);
				}
				colArray.add(dbColumn);
				i++;
			}
			fieldList=new ReportDBColumn[colArray.size()];
			fieldList=(ReportDBColumn[])colArray.toArray(fieldList);
			
			// Collections.sort is stable, so equal display orders keep definition order. Example:
			// A order 2, B hidden, C order 1 gives dispPointers [2,0].
			Collections.sort(dispArray, new Comparator(){
				public int compare(Object arg0, Object arg1) {
					int o0 = ((ReportDBColumn)arg0).getDisplayOrder();
					int o1 = ((ReportDBColumn)arg1).getDisplayOrder();
					if (o0<o1) return -1;
					if (o0==o1) return 0;
					return 1;
				}
				public boolean equals(Object obj) {
					return super.equals(obj);
				}
			});
			dispPointers=new int[dispArray.size()];
			for (int d=0;d<dispPointers.length;d++){
				dispPointers[d]=((ReportDBColumn)dispArray.get(d)).fieldPosition;
			}
			// Builds ORDER BY from the columns that have a sort rank. Example: X rank 2 and Y rank
			// 1 give " ORDER BY Y,X". substring(1) drops the leading comma.
			Collections.sort(orderArray, new Comparator(){
				public int compare(Object arg0, Object arg1) {
					int o0 = ((ReportDBColumn)arg0).sortOrder;
					int o1 = ((ReportDBColumn)arg1).sortOrder;
					if (o0<o1) return -1;
					if (o0==o1) return 0;
					return 1;
				}
				public boolean equals(Object obj) {
					return super.equals(obj);
				}
			});
			StringBuffer soBuff=new StringBuffer();
			for (i=0;i<orderArray.size();i++){
				soBuff.append(",").append(((ReportDBColumn)orderArray.get(i)).getName());
			}
			if (soBuff.length()>0){
				orderBy=" ORDER BY " + soBuff.toString().substring(1);
			}
			try {
				// Each ${name} becomes '?', and the names are kept in order so generateReport can
				// bind them.
				paramPlaceHolders = StringTools.getMatches(whereClause, "\\$\\{(.+?)\\}" , true);
				whereClause = whereClause.replaceAll("\\$\\{(.+?)\\}" , "?");
			} catch (MalformedPatternException e) {
			}
			titleStyle=reportConfiguration.getProperty("Cosmetics_TITLE_STYLE");
			headStyle=reportConfiguration.getProperty("Cosmetics_HEADING_STYLE");
			row0Style=reportConfiguration.getProperty("Cosmetics_ROW0_STYLE");
			row1Style=reportConfiguration.getProperty("Cosmetics_ROW1_STYLE");
			groupStyle=reportConfiguration.getProperty("Cosmetics_GROUP_STYLE");
		}
		/**
		 * Joins the stored group values from level 0 through depth with "/". Example:
		 * (East,Boston) at depth 1 gives "East/Boston"; a null value appears as "null".
		 */
		String getGroupKey(int depth){
		    StringBuffer sb=new StringBuffer();
		    depth++;
		    for (int i=0;i<depth;i++){
		    	sb.append("/").append(String.valueOf(groupValues[i]));
		    }
		    return sb.toString().substring(1);
		}
		/**
		 * The where clause is wrapped in parentheses. It is joined with AND if the upper-cased
		 * base query contains " WHERE ", otherwise with WHERE. Example: "SELECT * FROM T" with
		 * "A=?" gives "SELECT * FROM T WHERE (A=?)".
		 */
		public String getSQL() {
			return this.baseQuery+
			(StringTools.isEmpty(this.whereClause) ? "" :
			(this.baseQuery.toUpperCase().indexOf(" WHERE ")==-1?" WHERE (":" AND (")+this.whereClause+")")+
					(orderBy != null ? orderBy : "");
		}
	}

	/**
	 * Emits one table row over the visible columns only. A recCount of -1 marks a summary row and
	 * uses the "group" classes. Values go through the column's format, then escapeHtml.
	 */
	private String getPrintString(ReportDBColumn[] data, ReportDefinition repDef, int recCount) {
		StringBuffer sb=new StringBuffer();
		sb.append("<tr>");
		for (int i=0;i<repDef.dispPointers.length;i++){
			ReportDBColumn rc = data[repDef.dispPointers[i]];
			String styleClass=(recCount==-1?"group":((recCount%2)==0?"row0":"row1"));
			styleClass+=(rc.getSqlType()==Field.COL_TYPE_STRING?"":"right");
			sb.append("<td class=\""+styleClass+"\">");
			sb.append(rc.currentValue!=null?escapeHtml(rc.getFormattedString(rc.currentValue, null)):"");
			sb.append("</td>");
		}
		sb.append("</tr>");
		return sb.toString();
	}
	/**
	 * Replaces the five HTML-significant characters with entities so that values cannot alter the
	 * markup. A null input gives an empty string.
	 */
	private static String escapeHtml(String s) {
		if (s==null) return "";
		StringBuffer out=new StringBuffer(s.length());
		for (int i=0;i<s.length();i++){
			char c=s.charAt(i);
			switch (c){
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	/**
	 * When set, hides page titles, and the result page cannot be closed.
	 */
	private boolean runtimeMode=false;
	public boolean isRuntimeMode() {
		return runtimeMode;
	}
	public void setRuntimeMode(boolean runtimeMode) {
		this.runtimeMode = runtimeMode;
	}
	/**
	 * Holds one group's running figures. data is indexed by display slot, not field index. Slot 0
	 * starts as the label, so the first visible column shows it unless that column is aggregated.
	 */
	class SummaryEntry{
		int count=0;
		Object[] data;
		ReportDefinition repDef;
		public SummaryEntry(ReportDefinition definition, String groupId) {
			this.repDef=definition;
			data=new Object[repDef.dispPointers.length];
            data[0]=groupId;
		}
		/**
		 * Starts the count at 1. Aggregated slots take the row value as a Double, and an
		 * unparsable or null value becomes 0.0.
		 */
		public void populate(ReportDBColumn[] cols) {
			count=1;
			for (int i=0;i<data.length;i++){
				ReportDBColumn rc = cols[repDef.dispPointers[i]];
				if (rc.aggregateFunction!=null){
					try{
						data[i]=new Double(cols[repDef.dispPointers[i]].currentValue.toString());
					}catch (Exception e){
						data[i]=new Double(0.0);
					}
				}
			}
		}

		/**
		 * Clones the columns so formats and types carry over without touching the row's
		 * currentValue. Example for values 4, 6 and 11: Sum gives 21.0, Average 7.0, Count 3, Min
		 * 4.0 and Max 11.0.
		 */
		public ReportDBColumn[] getPrintData() {
			ReportDBColumn[] rv=new ReportDBColumn[repDef.fieldList.length];
			for (int i=0;i<rv.length;i++){
				try {
					rv[i]=(ReportDBColumn)repDef.fieldList[i].clone();
				}catch (CloneNotSupportedException e){
				}
			}
			for (int i=0;i<data.length;i++){
				ReportDBColumn rc = rv[repDef.dispPointers[i]];
				if (rc.aggregateFunction!=null){
					if (rc.aggregateFunction.equals("Sum")){
						rc.currentValue=data[i];
					}else if (rc.aggregateFunction.equals("Average")){
						rc.currentValue=new Double(((Double)data[i]).doubleValue()/count);
					}else if (rc.aggregateFunction.equals("Count")){
						rc.currentValue=new Integer(count);
					}else{
						rc.currentValue=data[i];
					}
				}else{
					rc.currentValue=data[i];
				}
			}
			return rv;
		}
		/**
		 * Min and Max keep the extreme value, and any other function adds. An unparsable value
		 * leaves the total unchanged but still raises count, which Average divides by.
		 */
		private void aggregate(ReportDBColumn[] cols) {
			count++;
			for (int i=0;i<data.length;i++){
				ReportDBColumn rc = cols[repDef.dispPointers[i]];
				if (rc.aggregateFunction!=null){
					try{
						double d=((Double)data[i]).doubleValue(), v=Double.parseDouble(cols[repDef.dispPointers[i]].currentValue.toString());
						data[i]=new Double(rc.aggregateFunction.equals("Min")?Math.min(d,v):rc.aggregateFunction.equals("Max")?Math.max(d,v):d+v);
					}catch (Exception e){}
				}
			}
			
		}
		public boolean isSystemAction() {
			return true;
		}
	}
	
}
