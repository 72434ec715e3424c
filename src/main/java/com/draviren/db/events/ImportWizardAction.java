/*
 * Runs a three-step wizard that loads an application from an uploaded export file. Step 0 asks for
 * the file, and step 1 parses it and offers a required choice of existing data source for each
 * data source the file's tables name. Step 2 rereads the file, maps each source to the target
 * picked on step 1, and passes the file text and this mapping to ConnectionManager.importApp.
 * Steps 1 and 2 read earlier answers through the parent wizard, so the pages must be visited in
 * order.
 */
package com.draviren.db.events;

import com.draviren.db.ConnectionManager;
import com.draviren.db.DBColumn;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.util.XMLTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Element;
import org.jdom.JDOMException;

public class ImportWizardAction extends WizardAction {
    WizardPage[] wp = new WizardPage[5];

    /**
     * Any page number outside 0 to 2 yields null.
     */
    public WizardPage getWizardPage(DBRecord dbr, int pageNo) {
	switch (pageNo) {
	case 0:
	    return uploadDataFile(dbr);
	case 1:
	    return showConnectionMap(dbr);
	case 2:
	    return saveAndDone(dbr);
	default:
	    return null;
	}
    }

    protected Map getExistingConfiguration(DBRecord dbr) {
	Properties oldData = new Properties();
	return oldData;
    }

    private WizardPage uploadDataFile(DBRecord dbr) {
	WizardPage wp = new WizardPage(0, "Upload File");
	wp.setTitle("Upload file");
	wp.setMessage("Upload Application export file.");
	wp.setSideBarMessage("Import Wizard assists to import applications.");
	wp.setWizardImage("images/LiQfy.jpg");
	DBColumn[] pageParams = new DBColumn[1];
	// The uploaded value is read back by steps 1 and 2 as a file name inside a fixed upload
	// folder.
	pageParams[0] = new DBColumn("IMPORT_FILE", "Import File", Field.COL_TYPE_FILE, false, false, true, false,
                "", "");
	wp.setPageFields(pageParams);
	return wp;
    }

    private WizardPage showConnectionMap(DBRecord dbr) {
	WizardPage wp = new WizardPage(1, "Map the Data Sources");
	wp.setTitle("");
	wp.setMessage("Map the data sources defined in the import file to the existing data sources.<br>Note: Necessasry table structures will be created in the target data source.");
	wp.setSideBarMessage("Import Wizard assists to export applications.");
	wp.setWizardImage("images/LiQfy.jpg");
	WizardPage uploadPage = super.getWizardPage(0);
	String fileName = (String) uploadPage.getActionRec()
		.getData("IMPORT_FILE");
	String fileData = XMLTools.readFile("./LiQfy/webDBupload/"
        + fileName);
	XMLTools xmltools = new XMLTools();
	try {
	    Element importXML = xmltools
		    .parseToJDOMElement(fileData);
	    // Only direct table children of the root element are examined.
	    List tableList = importXML.getChildren("table");
	    ArrayList dsList = new ArrayList();
	    for (int i = 0; i < tableList.size(); i++) {
		Element tableElm = (Element) tableList.get(i);
		String ds = tableElm.getAttributeValue("dataSource");
		// Duplicates and BGSMeta are skipped; for example, sources A, A, B, BGSMeta give [A, B].
		if (!ds.equals("BGSMeta") && !dsList.contains(ds))
		    dsList.add(ds);
	    }
	    DBColumn[] pageParams = new DBColumn[dsList.size()];
	    for (int i = 0; i < dsList.size(); i++) {
		String dsName = (String) dsList.get(i);
		// The key is the source name plus _MAP, which saveAndDone reads back.
		pageParams[i] = new DBColumn(dsName + "_MAP", dsName,
			Field.COL_TYPE_STRING, false, true, true, false, "",
			"");
		// Choices are the data source names currently known to ConnectionManager; the field is not
		// nullable, so a target must be picked.
		pageParams[i].setEnumeration(ConnectionManager
			.getInstance().getDSNames());
		pageParams[i].setLookup("Enum");
		pageParams[i].setNullable(false);
	    }
	    wp.setPageFields(pageParams);
	} catch (IOException ex) {
	} catch (JDOMException ex) {
	}
	// FINISH is set even when reading or parsing fails; the page then has no mapping fields.
	wp.setPageStatus(WizardPage.WIZARD_FINISH);
	return wp;
    }

    private WizardPage saveAndDone(DBRecord dbr) {
	WizardPage wp = new WizardPage(2, "Done");
	wp.setTitle("Import - Save");
	wp.setMessage("");
	wp.setSideBarMessage("Import Wizard assists to export applications.");
	wp.setWizardImage("images/LiQfy.jpg");
	WizardPage uploadPage = super.getWizardPage(0);
	String fileName = (String) uploadPage.getActionRec()
		.getData("IMPORT_FILE");
	String fileData = XMLTools.readFile("./LiQfy/webDBupload/"
        + fileName);
	XMLTools xmltools = new XMLTools();
	try {
	    Element importXML = xmltools
		    .parseToJDOMElement(fileData);
	    List tableList = importXML.getChildren("table");
	    ArrayList dsList = new ArrayList();
	    // Repeats step 1's collection so that the same _MAP keys are looked up.
	    for (int i = 0; i < tableList.size(); i++) {
		Element tableElm = (Element) tableList.get(i);
		String ds = tableElm.getAttributeValue("dataSource");
		if (!ds.equals("BGSMeta") && !dsList.contains(ds))
		    dsList.add(ds);
	    }
	    WizardPage mapPage = super.getWizardPage(1);
	    HashMap dsMap = new HashMap();
	    for (int i = 0; i < dsList.size(); i++) {
		String dsName = (String) dsList.get(i);
		String dsTarget = (String) mapPage.getActionRec()
			.getData(dsName + "_MAP");
		dsMap.put(dsName, dsTarget);
	    }
	    // BGSMeta was kept out of the choices, so it is always mapped to itself.
	    dsMap.put("BGSMeta", "BGSMeta");
	    ConnectionManager.getInstance().importApp(fileData, dsMap);
	    wp.setMessage("Succesfully loaded the application. Please refresh the application list.");
	} catch (Exception ex) {
	    // Any exception, including one from importApp, produces this generic message; the
	    // exception itself is not shown on the page.
	    wp.setErrorMessage("Failed importing the application. Please check the logs for details.");
	}
	// DONE is set whether the import succeeded or failed.
	wp.setPageStatus(WizardPage.WIZARD_DONE);
	return wp;
    }

    public boolean isSystemAction() {
	return true;
    }

    public String getWindowOptions() {
	return "WizardWindow:menubar=0,toolbar=0,location=0,status=0,scrollbars=1,width=800,height=600,resizable=1";
    }
}
