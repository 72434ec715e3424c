/*
 * Runs a three-step export wizard for the application group held in the record's APP_GROUP field.
 * Step 0 lists the group's DBOBJECT entries, and step 1 lists their distinct primary tables, each
 * with a box asking whether its data should go too. Step 2 concatenates exports of the DBOBJECT,
 * DBCOLUMN, DBOACTION and DBO_APP rows and of every primary table inside one application element,
 * then saves the text under the configured upload folder. Step 2 reads the boxes ticked on step 1
 * through the parent wizard, so step 1 must have been shown first.
 */
package com.draviren.db.events;

import com.draviren.db.ConnectionManager;
import com.draviren.db.DBColumn;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.util.Config;
import com.draviren.util.StringTools;
import com.draviren.web.Html;

import java.util.Map;
import java.util.Properties;

public class ExportWizardAction extends WizardAction {
    WizardPage[] wp = new WizardPage[5];

    /**
     * Pages 0 to 2 are built fresh on every call; any other page number yields null.
     */
    public WizardPage getWizardPage(DBRecord dbr, int pageNo) {
	switch (pageNo) {
	case 0:
	    return showDBObjects(dbr);
	case 1:
	    return showTables(dbr);
	case 2:
	    return saveAndDone(dbr);
	default:
	    return null;
	}
    }

    /**
     * Returns a new, empty Properties on each call, so there are no stored settings to report.
     */
    protected Map getExistingConfiguration(DBRecord dbr) {
	Properties oldData = new Properties();
	return oldData;
    }

    private WizardPage showDBObjects(DBRecord dbr) {
	WizardPage wp = new WizardPage(0, "DBObjects to be Exported");
	wp.setTitle("DBObjects to be Exported");
	wp.setMessage("Following DB Objects will be exported for this application.");
	wp.setSideBarMessage("Export Wizard assists to export applications.");
	wp.setWizardImage("images/LiQfy.jpg");
	String appName = (String) dbr.getData("APP_GROUP");
	// The Config group ends the wizard here with DONE status, before any query is run.
	if (appName.equals("Config")) {
	    wp.setMessage("<font color=red><b>Config</b> application is an internal Data Facade Application and cannot be exported.</font>");
	    wp.setPageStatus(WizardPage.WIZARD_DONE);
	    return wp;
	}
	// The numeric argument matches the number of selected columns; APP_GROUP is bound to the
	// single placeholder.
	Object[][] dbObjects = ConnectionManager.getInstance().getData(
		"BGSMeta",
		"SELECT dboName,description FROM DBOBJECT WHERE APPLICATIONGROUP=?"
			+ " ORDER BY DBONAME", 2, appName);
	DBColumn[] pageParams = new DBColumn[dbObjects.length];
	for (int i = 0; i < dbObjects.length; i++) {
	    // Field keys are numbered by row, e.g. two objects give DBO_NAME0 and DBO_NAME1; the
	    // object name is the label and its italic, quoted description the shown value.
	    pageParams[i] = new DBColumn("DBO_NAME" + i,
		    (String) dbObjects[i][0], Field.COL_TYPE_STRING, false,
		    true, false, false, "\"<i>" + dbObjects[i][1] + "</i>\"",
		    "");
	}
	wp.setPageFields(pageParams);
	return wp;
    }

    private WizardPage showTables(DBRecord dbr) {
	WizardPage wp = new WizardPage(1, "Tables to be Exported");
	wp.setTitle("Table to be Exported");
	wp.setMessage("Following Tables will be exported for this application. Please mark if the data also needs to be exported.");
	wp.setSideBarMessage("Export Wizard assists to export applications.");
	wp.setWizardImage("images/LiQfy.jpg");
	String appName = (String) dbr.getData("APP_GROUP");
	Object[][] tables = ConnectionManager
		.getInstance()
		.getData(
			"BGSMeta",
			"SELECT DISTINCT primaryTable FROM DBOBJECT WHERE APPLICATIONGROUP=?"
				+ " ORDER BY primaryTable", 1, appName);
	// Slot 0 holds a header row, so table i is stored at index i + 1.
	DBColumn[] pageParams = new DBColumn[tables.length + 1];
	pageParams[0] = new DBColumn("head1", "Table Name", Field.COL_TYPE_STRING,
		false, true, false, false, "\"Export Data?\"", "");
	for (int i = 0; i < tables.length; i++) {
	    // The key is the table name plus _SELECT, e.g. ORDERS becomes ORDERS_SELECT; saveAndDone
	    // reads the ticked value back under this same key.
	    pageParams[i + 1] = new DBColumn(tables[i][0] + "_SELECT",
		    (String) tables[i][0], Field.COL_TYPE_BOOLEAN, false, true,
		    true, false, "", "");
	}
	wp.setPageFields(pageParams);
	wp.setPageStatus(WizardPage.WIZARD_FINISH);
	return wp;
    }

    private WizardPage saveAndDone(DBRecord dbr) {
	WizardPage wp = new WizardPage(2, "Done");
	wp.setTitle("Expot - Save");
	wp.setMessage("");
	wp.setSideBarMessage("Export Wizard assists to export applications.");
	wp.setWizardImage("images/LiQfy.jpg");
	wp.setPageStatus(WizardPage.WIZARD_DONE);
	String appName = (String) dbr.getData("APP_GROUP");
	String appDesc = (String) dbr.getData("DESCRIPTION");
	// DISTINCT covers both columns, so a table listed under two connections appears twice and is
	// exported twice.
	Object[][] tables = ConnectionManager
		.getInstance()
		.getData(
			"BGSMeta",
			"SELECT DISTINCT primaryTable,connectionName FROM DBOBJECT WHERE APPLICATIONGROUP=?"
				+ " ORDER BY primaryTable", 2, appName);
	Object[][] dbos = ConnectionManager
		.getInstance()
		.getData(
			"BGSMeta",
			"SELECT DBONAME FROM DBOBJECT WHERE APPLICATIONGROUP=?"
				+ " ORDER BY DBONAME", 1, appName);
	StringBuffer sb = new StringBuffer();
	// Both attribute values are escaped with Html.esc before being placed inside the single-quoted
	// attributes.
	sb.append("<application name='" + Html.esc(appName) + "' description='" + Html.esc(appDesc)
		+ "'>");
	// Export DBObjects
	sb.append(ConnectionManager.getInstance().export(
		"BGSMeta",
		"SELECT * FROM DBOBJECT WHERE APPLICATIONGROUP=?", true, appName));
	// Export Columns and Actions for each DBO
	for (int i = 0; i < dbos.length; i++) {
	    String dboName = (String) dbos[i][0];
	    // The columns and actions of each object follow the DBOBJECT rows, always with the flag
	    // set to true.
	    sb.append(ConnectionManager.getInstance().export("BGSMeta",
		    "SELECT * FROM DBCOLUMN WHERE DBONAME=?",
		    true, dboName));
	    sb.append(ConnectionManager.getInstance().export("BGSMeta",
		    "SELECT * FROM DBOACTION WHERE DBONAME=?",
		    true, dboName));
	}
	// Step 1's stored answers come from the parent wizard rather than from dbr.
	WizardPage tablePage = super.getWizardPage(1);
	for (int i = 0; i < tables.length; i++) {
	    // A box never set gives null, which the export call below treats as false.
	    Boolean exportData = (Boolean) tablePage.getActionRec().getData(
		    tables[i][0] + "_SELECT");
	    // Export Tables
	    sb.append(ConnectionManager
		    .getInstance()
		    .export(
			    (String) tables[i][1],
			    "SELECT * FROM " + tables[i][0],
			    (exportData == null ? false : exportData
				    .booleanValue())));
	}
	// Export DBO_APP RECORD
	sb.append(ConnectionManager.getInstance().export(
		"BGSMeta",
		"SELECT * FROM DBO_APP WHERE APP_GROUP=?", true, appName));
	sb.append("</application>");
	try {
	    String fileName = appName + "_EXPORT.DFAapp";
	    // Any failure while saving only prints a stack trace, so the page keeps its empty message
	    // and is still returned with DONE status.
	    StringTools.save(Config.getInstance().uploadFolder + "/"
		    + fileName, sb.toString());
	    wp.setMessage("Application sucessfully exported. Please Save the <a href='ViewFile.jsp?ViewFileName="
		    + fileName
		    + "&FilePath=./LiQfy/webDBupload'><b>"
		    + fileName + "</b></a>");
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return wp;
    }

    public String getWindowOptions() {
	// The part before the colon names the window; the rest lists its window features.
	return "WizardWindow:menubar=0,toolbar=0,location=0,status=0,scrollbars=1,width=800,height=600,resizable=1";
    }

    public boolean isSystemAction() {
	return true;
    }
}
