/*
 * Drives a three-page wizard that browses the tables and views of the data source named in the
 * record's NAME field. Page 0 reads JDBC metadata and builds a grid of generated fields, one row
 * per table with a Boolean select box. Page 1 reads back which rows were ticked from the action
 * record behind page 0, reads the metadata again and renders HTML details plus a collapsible
 * column list for each chosen table. Page 2 marks the wizard done. Both metadata pages borrow a
 * connection from the session context by data source name and release it by that name in a finally
 * block.
 */
package com.draviren.db.events;

import com.draviren.db.ConnectionManager;
import com.draviren.db.DBColumn;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.db.SessionContext;
import com.draviren.util.EncDecTools;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DBMetaDataAction extends WizardAction {
	
		
	WizardPage[] wp=new WizardPage[3];
	private Properties reportConfiguration=null;
	private String reportId=null;
	
	private String reportDescription;
	private String reportDataSource;
	private String reportDefName;
	private String reportRoles;
			
    /**
     * Dispatches on the page index: 0 builds the table list, 1 the results for the selections made
     * on page 0, and 2 the closing page; any other number yields null.
     */
    public WizardPage getWizardPage(DBRecord dbr,int pageNo){
    	switch (pageNo){
    		case 0:
    			return showTables(dbr);
    		case 1:
    			return showResults(dbr);
    		case 2:
    			return close();
    	}
    	return null;
    }

   
	/**
	 * The page message is an HTML header with the data source name, product name and version. The
	 * page fields form a grid where display order is the row and horizontal position the column:
	 * row 0 holds bold headings, and each table or view found becomes row n+1 with five fields
	 * whose names end in n. On an exception the message becomes the exception text and no page
	 * fields are set.
	 */
	private WizardPage showTables(DBRecord dbr) {
		WizardPage wp=new WizardPage(0,"Tables");
		wp.setTitle("Tables");
		
		wp.setSideBarMessage("");
		
		String dataSource=(String)dbr.getData("NAME");
		
		Connection c=null;
		String result = null;
		Statement stmt = null;
		ResultSet rst = null;
		StringBuffer sb=new StringBuffer();
		
		try {
			c = SessionContext.getSessionContext()
					.getConnection(dataSource);
			
			// When the session has no connection under this name, the data source is registered
			// from the record's own fields, with the password decrypted, and the lookup is
			// repeated; POOL_SIZE and TEST_INTERVAL must parse as integers or the
			// NumberFormatException lands in the catch below.
			if (c==null) { //may not have defined it yet
				Properties props=new Properties();
				ConnectionManager.getInstance().registerDataSource(
						dbr.getData("NAME").toString(),
						dbr.getData("DRIVER").toString(),
						dbr.getData("CONNECT_STRING").toString(),
						dbr.getData("USER_ID").toString(),
						EncDecTools.getInstance().decryptWithPrefix(dbr.getData("PASSWORD").toString()),
						props,
						Integer.parseInt(dbr.getData("POOL_SIZE").toString()), 
						Integer.parseInt(dbr.getData("TEST_INTERVAL").toString()), 
						dbr.getData("TEST_QUERY").toString());
				
				c = SessionContext.getSessionContext()
					.getConnection(dataSource);		
			}
			DatabaseMetaData dbMeta = c.getMetaData();
			
			String[] tableTypes={"TABLE","VIEW"};
			
			// Null catalog, schema and name patterns ask for every table and view the driver
			// reports.
			rst=dbMeta.getTables(null, null, null, tableTypes);

			sb.append("<b>Data Source: "+escapeHtml(dataSource)+"</b><br><br>");	
						
			sb.append("<table width=300>");
			sb.append("<tr><td valign=top>Product Name</td><td valign=top>"+escapeHtml(dbMeta.getDatabaseProductName())+"</td></tr>");
			sb.append("<tr><td valign=top>Version</td><td valign=top>"+escapeHtml(dbMeta.getDatabaseProductVersion())+"</td></tr>");
			
			sb.append("</table>");
			
			ArrayList dbCol=new ArrayList();
				
			//TABLE_CAT 	String => table catalog (may be null)
	        //TABLE_SCHEM String => table schema (may be null)
	        //TABLE_NAME String => table name
	        //TABLE_TYPE String => table type. Typical types are "TABLE", "VIEW",	"SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
	        //REMARKS String => explanatory comment on the table
	        
			DBColumn colHeadTable=new DBColumn("COL_HEAD_TABLE_NAME","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			// Display order 0 puts the heading row first, and positions 0 to 4 fix the column
			// order Table, Select, Type, Schema, Catalog that the data rows below repeat.
			colHeadTable.setDisplayOrder(0);
			colHeadTable.setHorizontalPosition(0);
			// The default expression is a quoted literal, so the field shows the bold heading
			// text.
			colHeadTable.setDefaultExpr("\"<b>Table</b>\"");
			dbCol.add(colHeadTable);
			
			DBColumn colHeadSelect=new DBColumn("COL_HEAD_SELECT","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			colHeadSelect.setDisplayOrder(0);
			colHeadSelect.setHorizontalPosition(1);
			colHeadSelect.setDefaultExpr("\"<b>Select</b>\"");
			dbCol.add(colHeadSelect);
			
			DBColumn colHeadType=new DBColumn("COL_HEAD_TYPE","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			colHeadType.setDisplayOrder(0);
			colHeadType.setHorizontalPosition(2);
			colHeadType.setDefaultExpr("\"<b>Type</b>\"");
			dbCol.add(colHeadType);
			
			DBColumn colHeadSchema=new DBColumn("COL_HEAD_SCHEMA_NAME","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			colHeadSchema.setDisplayOrder(0);
			colHeadSchema.setHorizontalPosition(3);
			colHeadSchema.setDefaultExpr("\"<b>Schema</b>\"");
			dbCol.add(colHeadSchema);
			
			DBColumn colHeadCat=new DBColumn("COL_HEAD_CAT_NAME","",Field.COL_TYPE_STRING,false,true,false,false,null,null);
			colHeadCat.setDisplayOrder(0);
			colHeadCat.setHorizontalPosition(4);	       
			colHeadCat.setDefaultExpr("\"<b>Catalog</b>\"");
			dbCol.add(colHeadCat);
			
			// oCount numbers the data rows from 0; it suffixes every field name and, plus one,
			// sets the row's display order. For example the third table gets COL_TABLE_NAME2,
			// COL_SELECT2 and so on at display order 3.
			int oCount=0;
			
			// loop on the metadata
			while (rst.next()) {
				// TABLE_CAT 			String => table catalog (may be null)
				String tableCat		=rst.getString("TABLE_CAT");
				// TABLE_SCHEM			String => table schema (may be null)
				String tableSchema	=rst.getString("TABLE_SCHEM");
				// TABLE_NAME			String => table name
				String tableName	=rst.getString("TABLE_NAME");
				// TABLE_TYPE			String => table type. Typical types are "TABLE", "VIEW",	"SYSTEM TABLE", 
				//						"GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", and "SYNONYM".
				String tableType	=rst.getString("TABLE_TYPE");
				// REMARKS				String => explanatory comment on the table
				String tableRemarks	=rst.getString("REMARKS");
				
				// COL_TABLE_NAME<n> carries the table name that showResults reads back; the
				// numbering must stay contiguous from 0 because that loop stops at the first
				// missing index.
				DBColumn colTable=new DBColumn("COL_TABLE_NAME"+oCount,"",Field.COL_TYPE_STRING,false,true,false,false,null,null);
				colTable.setDefaultExpr("\""+tableName+"\"");
				colTable.setDisplayOrder(oCount+1);
				colTable.setHorizontalPosition(0);
				dbCol.add(colTable);
				
				// Boolean field with no default; showResults treats a null or false value as not
				// chosen.
				DBColumn colSelect=new DBColumn("COL_SELECT"+oCount,"",Field.COL_TYPE_BOOLEAN,false,true,true,false,null,null);
				colSelect.setDisplayOrder(oCount+1);
				colSelect.setHorizontalPosition(1);
				dbCol.add(colSelect);
				
				DBColumn colType=new DBColumn("COL_TYPE"+oCount,"",Field.COL_TYPE_STRING,false,true,false,false,null,null);
				colType.setDefaultExpr("\""+tableType+"\"");
				colType.setDisplayOrder(oCount+1);
				colType.setHorizontalPosition(2);
				dbCol.add(colType);
				
				DBColumn colSch=new DBColumn("COL_SCH"+oCount,"",Field.COL_TYPE_STRING,false,true,false,false,null,null);
				// A null schema or catalog is concatenated as the text null inside the literal.
				colSch.setDefaultExpr("\""+tableSchema+"\"");
				colSch.setDisplayOrder(oCount+1);
				colSch.setHorizontalPosition(3);
				dbCol.add(colSch);
				
				DBColumn colCat=new DBColumn("COL_CAT"+oCount,"",Field.COL_TYPE_STRING,false,true,false,false,null,null);
				colCat.setDefaultExpr("\""+tableCat+"\"");
				colCat.setDisplayOrder(oCount+1);
				colCat.setHorizontalPosition(4);
				dbCol.add(colCat);
				
				oCount++;
		
			}
			
			// Passing a presized array lets toArray fill it rather than allocate a new one.
			DBColumn[] pageFields=new DBColumn[dbCol.size()];
			pageFields=(DBColumn[])dbCol.toArray(pageFields);
			
			wp.setPageFields(pageFields);
			
			result=sb.toString();
			
		} catch (Exception e) {
			// The exception message replaces the HTML header as the page message, so a failed
			// connection shows its error text.
			result = e.getMessage();
		} finally {
			if (rst != null)
				try {
					rst.close();
				} catch (SQLException e) {
					
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					
				}
			try {
				// The connection goes back to the session by data source name, even when the
				// lookup above failed.
				SessionContext.getSessionContext().releaseConnection(
						dataSource);
			} catch (SQLException s) {
				
			}
		}
		wp.setMessage(result);
		return wp;
	}
	
	/**
	 * Final wizard page. It collects the table names ticked on page 0, lists every table and view
	 * again in driver order, and for each ticked one emits a detail block and a hidden table of
	 * its columns. Errors replace the message with the exception text.
	 */
	private WizardPage showResults(DBRecord dbr) {
		WizardPage wp=new WizardPage(1,"Results");
		wp.setTitle("Results");
		wp.setSideBarMessage("");
		wp.setPageStatus(WizardPage.WIZARD_FINISH);
		
		String dataSource=(String)dbr.getData("NAME");
		
		// pull out the selected tables from the record behind the table page
		WizardPage tablePage=super.getWizardPage(0);
		
		HashMap selectedTables=new HashMap();
		int t=0;
		
		// Walks COL_TABLE_NAME0, 1, ... on page 0's action record until a name is missing, keeping
		// ticked names as map keys; with no tables it stops at index 0 and the map stays empty.
		while (true) {
			DBRecord actionRec=tablePage.getActionRec();
			String colName=(String)actionRec.getData("COL_TABLE_NAME"+t);
			Boolean selected=(Boolean)actionRec.getData("COL_SELECT"+t);
			
			if (colName == null)
				break;
			
			if (selected != null && selected.booleanValue()==true) {
				// Only the keys matter; the empty value just marks membership.
				selectedTables.put(colName,"");
			}
			t++;
		}
		
		Connection c=null;
		String result = null;
		Statement stmt = null;
		ResultSet rst = null;
		StringBuffer sb=new StringBuffer();
		
		try {
			c = SessionContext.getSessionContext()
					.getConnection(dataSource);
			
			// No registration is tried here; it relies on a connection found or registered when
			// page 0 was built, and a null connection ends in the catch below.
			DatabaseMetaData dbMeta = c.getMetaData();
			
			String[] tableTypes={"TABLE","VIEW"};
			
			rst=dbMeta.getTables(null, null, null, tableTypes);
			
			// rowCount counts only the tables shown, giving each column table a distinct id
			// tableMeta0, tableMeta1 and so on.
			int rowCount=0;

			sb.append("<b>Data Source: "+escapeHtml(dataSource)+"</b><br><br>");	
						
			sb.append("<table>");
			sb.append("<tr><td>Product Name</td><td>"+escapeHtml(dbMeta.getDatabaseProductName())+"</td></tr>");
			sb.append("<tr><td>Version</td><td>"+escapeHtml(dbMeta.getDatabaseProductVersion())+"</td></tr>");
			
			sb.append("</table>");
			
			sb.append("<table>");
			
			
			// loop on the metadata
			while (rst.next()) {
				// TABLE_CAT 			String => table catalog (may be null)
				String tableCat		=rst.getString("TABLE_CAT");
				// TABLE_SCHEM			String => table schema (may be null)
				String tableSchema	=rst.getString("TABLE_SCHEM");
				// TABLE_NAME			String => table name
				String tableName	=rst.getString("TABLE_NAME");
				// TABLE_TYPE			String => table type. Typical types are "TABLE", "VIEW",	"SYSTEM TABLE", 
				//						"GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", and "SYNONYM".
				String tableType	=rst.getString("TABLE_TYPE");
				// REMARKS				String => explanatory comment on the table
				String tableRemarks	=rst.getString("REMARKS");
				
				
				// Matching is by table name only, so same-named tables in different schemas are
				// all shown when that name is ticked.
				if (selectedTables.get(tableName) == null) {
					
					continue;
				}
				
				sb.append("<tr class='tableHeading'><td colspan=6  class='tableRow0'>");
				sb.append("<table>");
				sb.append("<tr><td valign=top>Catalog :</td><td valign=top>"+((tableCat!=null) ? escapeHtml(tableCat):"N/A")+"</td></tr>");
				sb.append("<tr><td valign=top>Schema :</td><td valign=top>"+((tableSchema!=null)? escapeHtml(tableSchema):"N/A")+"</td></tr>");
				sb.append("<tr><td valign=top>Table name :</td><td valign=top><b>"+escapeHtml(tableName)+"</td></tr>");
				sb.append("<tr><td valign=top>Table Type :</td><td valign=top>"+escapeHtml(tableType)+"</td></tr>");
				sb.append("<tr><td valign=top>Remarks :</td><td valign=top><textarea rows=3 cols=80>"+
						((tableRemarks!=null) ? escapeHtml(tableRemarks):"")+"</textarea></td></tr>");
			
				
				// The link calls the script function togleVisibility with the id of the hidden
				// column table that follows.
				sb.append("<tr><td valign=top><a onClick=\"togleVisibility('tableMeta"+rowCount+"');return false;\" " +
						"href='#'>Columns[+/-]</a></td><td valign=top>&nbsp;</td></tr>");
		
				sb.append("</table>");
				
				// get columns for the table
                ResultSet colRst = dbMeta.getColumns(tableCat, tableSchema, tableName, null);
                
				
				int r=0;
                
                // display results in row format
                
                sb.append("<table id='tableMeta"+rowCount+"' style=\"display: none;\">");
                sb.append("<tr class='tableHeading'><td><b>Column Name</b></td><td><b>Type</b></td><td><b>Column Size</b></td><td><b>Decimals</b></td><td><b>Remarks</b></td>"+
                		"<td><b>Nullable</b></td></tr>");
                
				// An exception while reading one column drops only that column's row; r is not
				// advanced, so the striping carries on unbroken.
				while (colRst.next()) {					
					try {
						String colName = colRst.getString("COLUMN_NAME");
						String colType = colRst.getString("TYPE_NAME");
						String colSize = colRst.getString("COLUMN_SIZE");
						String colDec = colRst.getString("DECIMAL_DIGITS");
	
						String colRemarks = colRst.getString("REMARKS");
	
						String colNull = colRst.getString("IS_NULLABLE");
	
						// r % 2 alternates the row class between tableRow0 and tableRow1 for
						// striping.
						sb.append("<tr valign=top class='tableRow" + (r % 2) + "'>");
						sb.append("<td valign=top class='tableRow" + (r % 2)
								+ "'>" + escapeHtml(colName) + "</td>");										
						sb.append("<td valign=top class='tableRow" + (r % 2)
								+ "'>" + escapeHtml(colType) + "</td>");
						sb.append("<td valign=top class='tableRow" + (r % 2)
								+ "'>" + ((colSize != null) ? escapeHtml(colSize):"") + "</td>");
						sb.append("<td valign=top class='tableRow" + (r % 2)
								+ "'>" + ((colDec != null) ? escapeHtml(colDec):"") + "</td>");
						sb.append("<td valign=top class='tableRow" + (r % 2)
								+ "'>" + ((colRemarks==null) ? "":"<textarea rows=3 cols=30>"+escapeHtml(colRemarks)+"</textarea>") + "</td>");
						
						sb.append("<td valign=top class='tableRow" + (r % 2)
								+ "'>" + ((colNull != null) ? escapeHtml(colNull):"") + "</td>");
						
						sb.append("</tr>");
						r++;
					} catch (Exception e) {
						
					}
				}
				sb.append("</table>");
				sb.append("</td></tr>");
				// Advanced after each shown table so the next column table gets a new id.
				rowCount++;
				sb.append("<tr><td colspan=6>&nbsp</tr>");
				// Each table's column result set is closed before the next table is read.
				colRst.close();
		
			}
			
			result=sb.toString();
			
		} catch (Exception e) {
			result = e.getMessage();
		} finally {
			if (rst != null)
				try {
					rst.close();
				} catch (SQLException e) {
					
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					
				}
			try {
				SessionContext.getSessionContext().releaseConnection(
						dataSource);
			} catch (SQLException s) {
				
			}
		}
		wp.setMessage(result);
		return wp;
	}
	
	/**
	 * Closing page with an empty message and done status; it touches no data.
	 */
	private WizardPage close() {
		WizardPage wp=new WizardPage(2,"Done");
		wp.setTitle("Close");
		wp.setMessage("");
		wp.setPageStatus(WizardPage.WIZARD_DONE);
		
		return wp;
	}

	/**
	 * A null input stays null. The other characters pass through. For example, a<b'c becomes
	 * a&lt;b&#39;c.
	 */
	private static String escapeHtml(String s) {
		// Callers wrap nullable metadata in null checks so a blank, not the text null, is written.
		if (s == null)
			return null;
		// The input length is a lower bound, since each escape only lengthens the text.
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(ch);
			}
		}
		return out.toString();
	}

	
	/**
	 * Window name, a colon, then a window-features string: no menu, toolbar, location or status
	 * bar, scrollable and resizable at 800 by 600.
	 */
	public String getWindowOptions(){
		return "DBMetaDataWindow:menubar=0,toolbar=0,location=0,status=0,scrollbars=1,width=800,height=600," +
		"resizable=1";
	}
	/**
	 * Returns null, as no stored configuration is used.
	 */
	protected Map getExistingConfiguration(DBRecord dbr) {
		return null;
	}

	public boolean isSystemAction() {
		return true;
	}
}
