/*
 * Builds the pages of a multi-step wizard that defines a report and saves the result. The steps
 * are, in order: basic information and the query, a column grid derived from the query's result
 * metadata, a filter clause, runtime parameters taken from ${...} placeholders in that filter,
 * grouping choices built from the column sort orders, style settings, a styled preview, and a
 * final save. Later pages read earlier answers through super.getWizardPage(n).getActionRec(), so
 * each page assumes the pages before it were submitted. The save step writes every collected item
 * to a text file in the upload folder and stores that file's name on the record;
 * getExistingConfiguration loads that file back as Properties.
 */
package com.draviren.db.events;

import com.draviren.db.ConnectionManager;
import com.draviren.db.DBColumn;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.util.Config;
import com.draviren.util.StringTools;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public class ReportWizardAction extends WizardAction{

	WizardPage[]  wp = new WizardPage[5];
	

	/**
	 * Maps a page index to its builder. Indexes 0 to 7 are handled; any other index returns null,
	 * which callers must treat as having no such page. Pages 1, 3, 4 and 6 read answers from
	 * earlier pages, so this must be called in increasing page order.
	 */
	@Override
	public WizardPage getWizardPage(DBRecord dbr,int pageNo) {
		switch (pageNo) {
		case 0:
			return getDataSourcePage(dbr);
		case 1:
			return getColumns(dbr);
		case 2:
			return getFilterAndJoin();
		case 3:
			return getReportParams();
		case 4:
			return getGroupDepth();
		case 5:
			return getCosmetics();
		case 6:
			return previewCosmetics();
		case 7:
			return saveAndDone(dbr);
		}
		return null;
	}

	/**
	 * Loads the definition file whose name is stored in REPORT_DEF_FILE, resolved against the
	 * configured upload folder. If no file name is stored, an empty Properties is returned. An
	 * IOException while opening or reading is ignored, so the caller gets whatever was loaded
	 * before the failure, possibly nothing.
	 */
	@Override
	protected Map getExistingConfiguration(DBRecord dbr) {
		Properties oldData = new Properties();
		
		String oldDataFile = (String)dbr.getData("REPORT_DEF_FILE");
		
		if(oldDataFile != null){
			FileInputStream fis = null;
			try{
				fis = new FileInputStream(Config.getInstance().uploadFolder+
						"/"+oldDataFile);
				
				oldData.load(fis);
				
			}catch(IOException e){
				
			}finally{
				// The stream is closed in finally so that it is released whether load succeeded or
				// threw.
				try{if(fis != null)
					fis.close();
				}catch(IOException e){
					
				}
			}
		}
		
		return oldData;
		
	}

	/**
	 * Page 0 holds the title, the SQL text or table name, the row cap and the timeout. Later pages
	 * read SQL_QUERY and REPORT_TITLE from this page by those exact names.
	 */
	private WizardPage getDataSourcePage(DBRecord dbr){

		WizardPage wp = new WizardPage(0,"BasicInformation");
		wp.setTitle("Provide Basic information about the Report.");
		wp.setMessage("Title of the reprot and the database Table,View or Query the report is based on."+
		"<br>Please make sure to enter a Query,Table or a View that exist/valid in the specified Data Source");

		wp.setSideBarMessage("Report Wizard assists to setup reports");
		wp.setWizardImage("images/LiQfy.jpg");
		DBColumn[]  pageParams = new DBColumn[4];
		pageParams[0] = new DBColumn("REPORT_TITLE","Report Title",Field.COL_TYPE_STRING,false,true,true,false,null,null);
		pageParams[0].setNullable(false);
		pageParams[0].setFormat("x:40");

		pageParams[1] = new DBColumn("SQL_QUERY","SQL or Table Name",Field.COL_TYPE_STRING,false,true,true,false,null,null);
		pageParams[1].setNullable(false);
		pageParams[1].setFormat("x:40X5");

		pageParams[2] = new DBColumn("MAX_ROWS","Max Records to Query",Field.COL_TYPE_STRING,false,true,true,false,null,null);
		pageParams[2].setNullable(false);
		// Row caps are offered as fixed strings, including a non-numeric "UnLimited" choice.
		String[] enumMaxRows = {"100","500","1000","5000","10000","UnLimited"};
		pageParams[2].setEnumeration(enumMaxRows);
		pageParams[2].setLookup("Enum");
		
		
		pageParams[3] = new DBColumn("TIME_OUT","Query Timeout<br>(Seconds)",Field.COL_TYPE_INT,false,true,true,false,null,null);
		pageParams[3].setNullable(false);
		// The default is a 30-second timeout, as the field label gives the unit in seconds.
		pageParams[3].setDefaultExpr("30");
		
		wp.setPageFields(pageParams);

		return wp;
	}

	/**
	 * Runs the page 0 query against the record's DATA_SOURCE connection only to read its result
	 * metadata, then builds an editable grid with one row per result column. Each row has seven
	 * cells: name, label, display order, format, aggregation, sort order and a data type cell. The
	 * page-1 field names COL_NAME_n and COL_SORT_n, with n starting at 1, are what getGroupDepth
	 * reads later.
	 */
	private WizardPage getColumns(DBRecord dbr){
		WizardPage wp = new WizardPage(1,"Columns");
		wp.setTitle("Column Selection");
		wp.setMessage("Configure Report Columns");
		wp.setSideBarMessage("Report Wizard assists to setup reports");
		wp.setWizardImage("images/LiQfy.jpg");

		WizardPage sqlPage = super.getWizardPage(0);
	
		String sql =  (String)sqlPage.getActionRec().getData("SQL_QUERY");
		// Input without a space is treated as a bare table or view name. For example, "ORDERS"
		// becomes "SELECT * FROM ORDERS", while any text with a space runs as written.
		if(sql.indexOf(" ") == -1){
			sql = "SELECT * FROM "+sql;
		}
		
		String dataSource = (String)dbr.getData("DATA_SOURCE");

		Connection conn = null;
		Statement stmt = null;
		ResultSet rst = null;
		
		try{
			ResultSetMetaData metaData = null;
			conn = ConnectionManager.getInstance().getConnection(dataSource);
			stmt = conn.createStatement();
			// Only the metadata is read, never the rows, so a fetch size of one keeps the first
			// fetch as small as the driver allows.
			stmt.setFetchSize(1);
			rst = stmt.executeQuery(sql);
			
			metaData = rst.getMetaData();
			
			int colCount = metaData.getColumnCount();
			int colPropCount = 7;
			// The grid is a flat array of rows of seven cells each, where row 0 is the header and
			// row i covers indexes i*7 to i*7+6. With 3 result columns the array has 28 entries,
			// and column 2 fills indexes 14 to 20.
			DBColumn[] pageParams = new DBColumn[(colCount+1)*colPropCount];
			
			
			
			// Header cells all use display order 0 and are placed left to right by horizontal
			// position.
			pageParams[0] = new DBColumn("COL_HEAD_COL_NAME","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			pageParams[0].setDisplayOrder(0);
			pageParams[0].setDefaultExpr("\"Column\"");
			
			pageParams[1] = new DBColumn("COL_HEAD_COL_DESC","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			pageParams[1].setDefaultExpr("\"Label\"");
			pageParams[1].setDisplayOrder(0);
			pageParams[1].setHorizontalPosition(1);
			
			pageParams[2] = new DBColumn("COL_HEAD_COL_SELECT","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			pageParams[2].setDefaultExpr("\"Display<br>Order\"");
			pageParams[2].setDisplayOrder(0);
			pageParams[2].setHorizontalPosition(2);
			
			pageParams[3] = new DBColumn("COL_HEAD_COL_FORMAT","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			pageParams[3].setDefaultExpr("\"Format\"");
			pageParams[3].setDisplayOrder(0);
			pageParams[3].setHorizontalPosition(3);
			
			pageParams[4] = new DBColumn("COL_HEAD_COL_AGGRATE","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			pageParams[4].setDefaultExpr("\"Aggregation\"");
			pageParams[4].setDisplayOrder(0);
			pageParams[4].setHorizontalPosition(4);
			
			pageParams[5] = new DBColumn("COL_HEAD_COL_SORT","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			pageParams[5].setDefaultExpr("\"Sort<br>Order\"");
			pageParams[5].setDisplayOrder(0);
			pageParams[5].setHorizontalPosition(5);
			
			pageParams[6] = new DBColumn("COL_HEAD_COL_SORT","",Field.COL_TYPE_STRING,false,false,false,false,null,null);
			pageParams[6].setDisplayOrder(0);
			pageParams[6].setHorizontalPosition(6);
			
			
			
			// JDBC column indexes start at 1, so i is both the metadata index and the grid row.
			for (int i=1;i<colCount+1;i++){
				int sqlType = metaData.getColumnType(i);
				
				String name = metaData.getColumnName(i);
				String label = metaData.getColumnLabel(i);
				// If the driver gives no label, the column name is used as the label.
				if(label == null || label.length() == 0){
					label = name;
				}
				pageParams[i*colPropCount] = new DBColumn("COL_NAME_"+i,"",Field.COL_TYPE_STRING,false,true,false,false,null,null);
				pageParams[i*colPropCount].setDefaultExpr("\""+name+"\"");
				pageParams[i*colPropCount].setDisplayOrder(i);
				pageParams[i*colPropCount].setFormat("style=\"align:left;\"");
				
				pageParams[i*colPropCount+1] = new DBColumn("COL_DESC_"+i,"",Field.COL_TYPE_STRING,false,true,true,false,null,null);
				pageParams[i*colPropCount+1].setDefaultExpr("\""+label+"\"");
				pageParams[i*colPropCount+1].setDisplayOrder(i);
				pageParams[i*colPropCount+1].setHorizontalPosition(1);
				
				pageParams[i*colPropCount+2] = new DBColumn("COL_ORDER_"+i,"",Field.COL_TYPE_STRING,false,true,true,false,null,null);
				pageParams[i*colPropCount+2].setDisplayOrder(i);
				pageParams[i*colPropCount+2].setHorizontalPosition(2);
				// Display order choices are "Hide" followed by 1 to colCount. For 3 columns the
				// list is Hide, 1, 2, 3.
				String[] orders = new String[colCount+1];
				orders[0] = "Hide";
				for (int j=1;j<orders.length;j++){
					orders[j]=""+j;
				}
				pageParams[i*colPropCount+2].setEnumeration(orders);
				pageParams[i*colPropCount+2].setLookup("Enum");
				pageParams[i*colPropCount+2].setNullable(false);
				
				pageParams[i*colPropCount+3] = new DBColumn("COL_FORMAT_"+i,"",Field.COL_TYPE_STRING,false,true,true,false,null,null);
				pageParams[i*colPropCount+3].setDisplayOrder(i);
				pageParams[i*colPropCount+3].setHorizontalPosition(3);
				
				// The column's SQL type is mapped to the application's type code. That code
				// decides which format and aggregation choices are offered, and it is also kept in
				// the COL_TYPE_n cell.
				int dboDataType = Field.sql2dboDataType(sqlType);
				
				// Numeric columns get number patterns, and date or time columns get date patterns.
				// Any other type gets a format cell that cannot be edited.
				if(dboDataType == Field.COL_TYPE_DOUBLE || dboDataType == Field.COL_TYPE_INT ||
						dboDataType == Field.COL_TYPE_LONG ){
					String[]  numberFormats = {"###,##0.00","###,###,##0","0.00%","###,###,####","$###,###,##0.00","$###,###,##0"};
					pageParams[i*colPropCount+3].setEnumeration(numberFormats);
					pageParams[i*colPropCount+3].setLookup("Enum");
					
				}else if(dboDataType == Field.COL_TYPE_DATE || dboDataType == Field.COL_TYPE_TIME ||
						dboDataType == Field.COL_TYPE_TIME_STAMP){
					String[]  dateFormats = {"MM/dd/yyyy","MMMM-dd-yyyy","MM/dd/yyyy HH:mm","MM/dd/yy HH:mm","MM/dd","MM/yy"};
					pageParams[i*colPropCount+3].setEnumeration(dateFormats);
					pageParams[i*colPropCount+3].setLookup("Enum");
				}else{
					pageParams[i*colPropCount+3].setEditable(false);
				}
				
				pageParams[i*colPropCount+4] = new DBColumn("COL_AGGREGATE_"+i,"",Field.COL_TYPE_STRING,false,true,true,false,null,null);
				pageParams[i*colPropCount+4].setDisplayOrder(i);
				pageParams[i*colPropCount+4].setHorizontalPosition(4);
				
				
				if(dboDataType == Field.COL_TYPE_DOUBLE || dboDataType == Field.COL_TYPE_INT ||
						dboDataType == Field.COL_TYPE_LONG ){
					// Aggregation is offered only for numeric types, with "n/a" as the first
					// choice. For other types the cell cannot be edited.
					String[]  aggregateOptions = {"n/a","Sum","Average","Min","Max","Count"};
					pageParams[i*colPropCount+4].setEnumeration(aggregateOptions);
					pageParams[i*colPropCount+4].setLookup("Enum");
					pageParams[i*colPropCount+4].setNullable(false);
				}else{
					pageParams[i*colPropCount+4].setEditable(false);
				}
				
				pageParams[i*colPropCount+5] = new DBColumn("COL_SORT_"+i,"",Field.COL_TYPE_STRING,false,true,true,false,null,null);
				pageParams[i*colPropCount+5].setDisplayOrder(i);
				pageParams[i*colPropCount+5].setHorizontalPosition(5);
				// Sort order choices are "n/a" followed by 1 to colCount. getGroupDepth treats
				// "n/a" as not sorted and parses every other value as an integer.
				String[] sortOrders = new String[colCount+1];
				sortOrders[0] = "n/a";
				for (int j=1;j<sortOrders.length;j++){
					sortOrders[j]=""+j;
				}
				pageParams[i*colPropCount+5].setEnumeration(sortOrders);
				pageParams[i*colPropCount+5].setLookup("Enum");
				pageParams[i*colPropCount+5].setNullable(false);
				
				pageParams[i*colPropCount+6] = new DBColumn("COL_TYPE_"+i,"",Field.COL_TYPE_INT,false,false,false,false,null,null);
				pageParams[i*colPropCount+6].setDefaultExpr(dboDataType+"");
				
				
			}
			
			wp.setPageFields(pageParams);
			
			
		}catch(Exception e){
			wp.setErrorMessage("Invalid SQL,Table or View Specified");
			return wp;
		}finally{
			ConnectionManager.getInstance().close(conn, stmt, rst);
		}

		return wp;
	}

	/**
	 * Page 2 collects an optional WHERE clause and an optional HTML column header. getReportParams
	 * scans the WHERE_CLAUSE text for ${name} placeholders.
	 */
	private WizardPage getFilterAndJoin(){
		WizardPage wp = new WizardPage(2,"Filter");
		wp.setTitle("Filter Inoformation");
		wp.setMessage("Enter the filtering information. Use approporate SQL WHERE clause style syntax. "
				+"For runtime user inputs use ${var1} format.<br>"+
				"E.g. TIME_STMP > ${FROM_TIME} AND TIME_STMP < ${TO_TIME}");
		wp.setSideBarMessage("Report Wizard assists to setup reports");
		wp.setWizardImage("images/LiQfy.jpg");
		DBColumn[]  pageParams = new DBColumn[2];
		pageParams[0] = new DBColumn("WHERE_CLAUSE","WHERE",Field.COL_TYPE_STRING,false,true,true,false,null,null);
		pageParams[0].setNullable(true);
		pageParams[0].setFormat("x:40X5");
		
		pageParams[1] = new DBColumn("CUSTOM_COL_HEADER","Customized Column Header<br>(Optional)",Field.COL_TYPE_STRING,false,true,true,false,null,null);
		pageParams[1].setRemarks("Use this to overide auto generated column headers."+
				"Provide the header in HTML format");
		pageParams[1].setNullable(true);
		pageParams[1].setFormat("x:40X5");
		
		wp.setPageFields(pageParams);

		return wp;
	}
	
	/**
	 * Builds one row of parameter settings for each ${...} placeholder found in the page 2 WHERE
	 * clause. The rows use the same seven-cell layout as the column grid, with a header row at 0.
	 */
	private WizardPage getReportParams(){
		WizardPage wp = new WizardPage(3,"ParamDefs");
		wp.setTitle("Reprot Parameters (Run-Time)");
		wp.setMessage("Configure Report Runt-Time Parameters");
		wp.setSideBarMessage("Report Wizard assists to setup reports");
		wp.setWizardImage("images/LiQfy.jpg");

		WizardPage filterPage = super.getWizardPage(2);
		
		
		String where = (String)filterPage.getActionRec().getData("WHERE_CLAUSE");		
		// With no filter text there are no parameters, so the page is returned with no fields set.
		if(where == null || where.trim().length()==0){
			return wp;
		}
		
		
		try{
			// The pattern is non-greedy, so two placeholders in one clause, as in "${FROM_TIME}
			// AND ... ${TO_TIME}", match separately instead of as one long span.
			String[] params = StringTools.getMatches(where, "\\$\\{(.+?)\\}", false);
			int colCount = params.length;
			int colPropCount = 7;
			DBColumn[] pageParams = new DBColumn[(colCount+1)*colPropCount];
			
			
			
			pageParams[0] = new DBColumn("PARAM_HEAD_MARAM_NAME","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			pageParams[0].setDisplayOrder(0);
			pageParams[0].setDefaultExpr("\"Parameter\"");
			
			pageParams[1] = new DBColumn("PARAM_HEAD_PARAM_DESC","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			pageParams[1].setDefaultExpr("\"Label\"");
			pageParams[1].setDisplayOrder(0);
			pageParams[1].setHorizontalPosition(1);
			
			pageParams[2] = new DBColumn("PARAM_HEAD_PARAM_TYPE","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			pageParams[2].setDefaultExpr("\"Data Type\"");
			pageParams[2].setDisplayOrder(0);
			pageParams[2].setHorizontalPosition(2);
			
			pageParams[3] = new DBColumn("PARAM_HEAD_PARAM_FORMAT","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			pageParams[3].setDefaultExpr("\"Format\"");
			pageParams[3].setDisplayOrder(0);
			pageParams[3].setHorizontalPosition(3);
			
			pageParams[4] = new DBColumn("PARAM_HEAD_PARAM_LOOKUP","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			pageParams[4].setDefaultExpr("\"Lookup\"");
			pageParams[4].setDisplayOrder(0);
			pageParams[4].setHorizontalPosition(4);
			
			pageParams[5] = new DBColumn("PARAM_HEAD_PARAM_ENUM","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			pageParams[5].setDefaultExpr("\"Enumeration\"");
			pageParams[5].setDisplayOrder(0);
			pageParams[5].setHorizontalPosition(5);
			
			pageParams[6] = new DBColumn("PARAM_HEAD_PARAM_DEFAULT","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			pageParams[6].setDefaultExpr("\"Default\"");
			pageParams[6].setDisplayOrder(0);
			pageParams[6].setHorizontalPosition(6);
			
			

			
			for (int i=0;i<colCount;i++){

				// Row p: the header row above has display order 0.
				int p = i+1;

				// Field names use the 0-based match index i, so the first parameter is
				// PARAM_NAME_0, while its row and display order use p = i+1.
				pageParams[p*colPropCount] = new DBColumn("PARAM_NAME_"+i,"",Field.COL_TYPE_STRING,false,true,false,false,null,null);
				pageParams[p*colPropCount].setDefaultExpr("\""+params[i]+"\"");
				pageParams[p*colPropCount].setDisplayOrder(p);
				pageParams[p*colPropCount].setFormat("style=\"align:left;\"");

				pageParams[p*colPropCount+1] = new DBColumn("PARAM_DESC_"+i,"",Field.COL_TYPE_STRING,false,true,true,false,null,null);
				pageParams[p*colPropCount+1].setDefaultExpr("\""+params[i]+"\"");
				pageParams[p*colPropCount+1].setDisplayOrder(p);
				pageParams[p*colPropCount+1].setHorizontalPosition(1);

				// The data type cell lists the application's type codes as its enumeration and
				// must be filled in.
				pageParams[p*colPropCount+2] = new DBColumn("PARAM_TYPE_"+i,"",Field.COL_TYPE_INT,true,true,true,false,null,null);
				pageParams[p*colPropCount+2].setEnumeration(Field.COL_TYPE_ENUM);
				pageParams[p*colPropCount+2].setLookup("Enum");
				pageParams[p*colPropCount+2].setNullable(false);
				pageParams[p*colPropCount+2].setDisplayOrder(p);
				pageParams[p*colPropCount+2].setHorizontalPosition(2);

				pageParams[p*colPropCount+3] = new DBColumn("PARAM_FORMAT_"+i,"",Field.COL_TYPE_STRING,false,true,true,false,null,null);
				pageParams[p*colPropCount+3].setDisplayOrder(p);
				pageParams[p*colPropCount+3].setHorizontalPosition(3);

				// The help text here lists the three lookup formats this cell accepts: Enum, DBO::
				// with a name, and SQL:: with a connection and a query.
				pageParams[p*colPropCount+4] = new DBColumn("PARAM_LOOKUP_"+i,"..",Field.COL_TYPE_STRING,false,true,true,false,null,null,
				"Use one of the following formats<br>1. Enum  (uses the enumeration declaration for the lookup)"+
				"<br>2. DBO::<i>dboName</i> (uses the specified DBO to generate lookup values)"+
				"<br>3. SQL::<i>Connection Name</i>::SELECT <i>keyField</i>,<i>valueField</i> FROM <i>lookup table</i>");
				pageParams[p*colPropCount+4].setDisplayOrder(p);
				pageParams[p*colPropCount+4].setHorizontalPosition(4);



				pageParams[p*colPropCount+5] = new DBColumn("PARAM_ENUM_"+i,"..",Field.COL_TYPE_STRING,false,true,true,false,"",null,
				"Enter enumeration in following formats<br>1. key1::value1|key2::value2<br>2. value1|value2");
				pageParams[p*colPropCount+5].setDisplayOrder(p);
				pageParams[p*colPropCount+5].setHorizontalPosition(5);
				pageParams[p*colPropCount+5].setNullable(true);

				pageParams[p*colPropCount+6] = new DBColumn("PARAM_DEFAULT_"+i,"",Field.COL_TYPE_STRING,false,true,true,false,"",null);
				pageParams[p*colPropCount+6].setDisplayOrder(p);
				pageParams[p*colPropCount+6].setHorizontalPosition(6);
				pageParams[p*colPropCount+6].setNullable(true);
				
				
			}
			
			wp.setPageFields(pageParams);
	
		}catch(Exception e){
			wp.setErrorMessage("Invalid Filter specified");
		}
		return wp;

	}

	
	/**
	 * Offers grouping choices as growing prefixes of the sort order set on page 1. It walks
	 * COL_NAME_1, COL_NAME_2 and so on until a name is missing, and places each sorted column at
	 * the slot given by its sort number.
	 */
	private WizardPage getGroupDepth(){
		WizardPage wp = new WizardPage(4,"Grouping");
		wp.setTitle("Grouping Inoformation");
		wp.setMessage("Select the Grouping information.");
		wp.setSideBarMessage("Report Wizard assists to setup reports");
		wp.setWizardImage("images/LiQfy.jpg");

		WizardPage columnPage = super.getWizardPage(1);
		
		//get columns with sort orders
		int c = 1;	
		int oc = 0;
		// Sort numbers index this array directly, so they must be below 256. If two columns share
		// a sort number, the later column overwrites the earlier one.
		String[] orderList = new String[256];
		
		while(true){
			String colName = (String)columnPage.getActionRec().getData("COL_NAME_"+c);
			if(colName == null) break;
			
			String order = (String)columnPage.getActionRec().getData("COL_SORT_"+c);
			if(order != null && !order.equals("n/a")){
				int orderInt = Integer.parseInt(order);
				orderList[orderInt] = colName;
				if(orderInt > oc)
					oc = orderInt;
			}
			c++;
		}
		
		String orderBy = "";
		ArrayList groupList = new ArrayList();
		groupList.add("N/A");
		// Slots are visited in order, and each filled slot adds one choice listing every sorted
		// column up to that slot. For example, with A sorted 2, B sorted 1 and C at "n/a", the
		// choices are N/A, "B" and "B,A".
		for (int i=0;i<=oc;i++){
			if (orderList[i]!= null){
				orderBy = orderBy+","+orderList[i];
				// The substring drops the leading comma that each append adds.
				groupList.add(orderBy.substring(1));
			}
		}
		String[]  groupArray = new String[groupList.size()];
		groupArray = (String[])groupList.toArray(groupArray);
		if(orderBy.length()>0){
			orderBy = orderBy.substring(1);
		}

		DBColumn[]  pageParams = new DBColumn[1];
		pageParams[0] = new DBColumn("GROUPING","Grouping",Field.COL_TYPE_STRING,false,true,true,false,null,null);
		pageParams[0].setNullable(false);
		pageParams[0].setEnumeration(groupArray);
		pageParams[0].setLookup("Enum");
		wp.setPageFields(pageParams);

		return wp;
	}
	
	
	
	/**
	 * Page 5 collects optional CSS style text for the title, the headings, two alternating row
	 * styles and the group rows. previewCosmetics reads them back by these exact field names, so
	 * renaming a field here means changing it there too.
	 */
	private WizardPage getCosmetics(){
		WizardPage wp = new WizardPage(5,"Cosmetics");
		wp.setTitle("Report Cosmetics");
		wp.setMessage("This is an advance feature in which, you can customize cosmetic detail for the report<br> using HTML <b>style</b> capabilities.");
		wp.setSideBarMessage("Report Wizard assists to setup reports");
		wp.setWizardImage("images/LiQfy.jpg");
		DBColumn[]  pageParams = new DBColumn[5];
		pageParams[0] = new DBColumn("TITLE_STYLE","Title Style",Field.COL_TYPE_STRING,false,true,true,false,null,null);
		pageParams[0].setNullable(true);
		pageParams[0].setFormat("x:40");
		pageParams[0].setDefaultExpr("");

		pageParams[1] = new DBColumn("HEADING_STYLE","Heading Style",Field.COL_TYPE_STRING,false,true,true,false,null,null);
		pageParams[1].setNullable(true);
		pageParams[1].setFormat("x:40");
		pageParams[1].setDefaultExpr("");

		pageParams[2] = new DBColumn("ROW0_STYLE","Row1 Style",Field.COL_TYPE_STRING,false,true,true,false,null,null);
		pageParams[2].setNullable(true);
		pageParams[2].setFormat("x:40");
		pageParams[2].setDefaultExpr("");
		
		pageParams[3] = new DBColumn("ROW1_STYLE","Row2 Style",Field.COL_TYPE_STRING,false,true,true,false,null,null);
		pageParams[3].setNullable(true);
		pageParams[3].setFormat("x:40");
		pageParams[3].setDefaultExpr("");
		
		pageParams[4] = new DBColumn("GROUP_STYLE","Group Data Style",Field.COL_TYPE_STRING,false,true,true,false,null,null);
		pageParams[4].setNullable(true);
		pageParams[4].setFormat("x:40");
		pageParams[4].setDefaultExpr("");
		
		wp.setPageFields(pageParams);

		return wp;
	}
	
	/**
	 * Builds an HTML sample table from the page 5 styles and the page 0 title, then places it in
	 * the page message. Each style value is inserted as-is into a style attribute.
	 */
	private WizardPage previewCosmetics(){
		WizardPage wp = new WizardPage(6,"PreviewCosmetics");
		wp.setTitle("Preview Cosmetics");

		wp.setSideBarMessage("Report Wizard assists to setup reports");
		wp.setWizardImage("images/LiQfy.jpg");
		
		WizardPage cosmeticPage = super.getWizardPage(5);
		DBRecord cosmeticRecord = cosmeticPage.getActionRec();
		
		DBRecord basicInfoRecord = super.getWizardPage(0).getActionRec();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("<div style=\""+cosmeticRecord.getData("TITLE_STYLE")+"\">");
		sb.append(basicInfoRecord.getData("REPORT_TITLE"));
		sb.append("</div>");
		
		sb.append("<table>");

		sb.append("<tr>");
		// The sample table has five heading cells, followed by six data rows of five cells each.
		for (int i=0;i<5;i++){
				sb.append("<td style=\""+cosmeticRecord.getData("HEADING_STYLE")+"\">");
				sb.append("Heading ");
				sb.append(i);
				sb.append("</td>");
		}
		sb.append("</tr>");	

		for (int j=0;j<6;j++){
			sb.append("<tr>");
			for (int i=0;i<5;i++){
				// j%2 alternates the row styles, so even rows use ROW0_STYLE and odd rows use
				// ROW1_STYLE.
				sb.append("<td style=\""+cosmeticRecord.getData("ROW"+(j%2)+"_STYLE")+"\">");
				sb.append("Data ");
				sb.append(j);
				sb.append(":");
				sb.append(i);
				sb.append("</td>");
			}
			sb.append("</tr>");
		}
		
		// A final run of five cells shows the group style.
		for (int i=0;i<5;i++){
			sb.append("<td style=\""+cosmeticRecord.getData("GROUP_STYLE")+"\">");
			sb.append("Group Data ");
			sb.append(i);
			sb.append("</td>");
		}
		wp.setMessage(sb.toString());
	
		// Marks this preview page with WIZARD_FINISH, ahead of page 7, which is marked
		// WIZARD_DONE.
		wp.setPageStatus(WizardPage.WIZARD_FINISH);
		
		return wp;
	}
	
	/**
	 * Serializes all wizard data items into property text and writes it to a file in the upload
	 * folder. The file name is built from the record's keys joined with "-". The name is then
	 * stored in REPORT_DEF_FILE and the record is saved, which is the field
	 * getExistingConfiguration reads.
	 */
	private WizardPage saveAndDone(DBRecord dbr){
		
		WizardPage wp = new WizardPage(7,"Done");
		wp.setTitle("Save");
		wp.setMessage("");
		wp.setSideBarMessage("Report Wizard assists to setup reports");
		wp.setWizardImage("images/LiQfy.jpg");
		wp.setPageStatus(WizardPage.WIZARD_DONE);
		
		String dataString = StringTools.toString(StringTools.toPropertyMap(super.getWizardDataItems()));
		String fileName = "REPORT_DEF_"+dbr.getKeysAsString("-")+".txt";
		
		try{
			// The file is written before the record is updated, so a failed write leaves the
			// record's stored file name unchanged.
			StringTools.save(Config.getInstance().uploadFolder+"/"+fileName, dataString);
			dbr.setData("REPORT_DEF_FILE", fileName,true);
			dbr.save();
		}catch(Exception ex){
			ex.printStackTrace();
			wp.setErrorMessage(ex.toString());
		}
		
		return wp;
	}
	/**
	 * The text before the colon appears to be the window name, and the rest is a browser
	 * window-feature list for an 800 by 600 resizable window with scrollbars.
	 */
	public String getWindowOptions() {
		return "WizardWindow:menubar=0,toolbar=0,location=0,status=0,scrollbars=1,width=800,height=600,resizable=1";
	}
	public boolean isSystemAction(){
		return true;
	}
	
}
