/*
 * Turns the request and reply XML schemas stored on a service request record into metadata rows on
 * the "BGSMeta" connection: DBOBJECT rows, their DBCOLUMN rows and one DBOACTION row per schema.
 * perform first deletes the rows already tied to the record's NAME, then runs generateDBO for the
 * request schema and then for the reply schema. generateDBO walks the schema recursively through
 * generate, which opens a new DBO for the root element and for each repeating element, and adds
 * columns for attributes and typed leaf elements to the DBO in scope. Rows are buffered in dboRecs
 * and dbcRecs, while dboTrackerList holds each DBO's column count and base xpath, indexed by DBO
 * number. createRecs then inserts the buffers, which are cleared before the next schema starts.
 */
package com.draviren.db.events;

import com.draviren.db.DBRecord;
import com.draviren.util.DBTools;
import com.draviren.util.XMLTools;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Description:  Class SRDBOGenerator
 *               Generates the DBObject, DBColumn and DBOAction meta records
 *               for the request and reply schemas of a service request.
 */
public class SRDBOGenerator extends Action {
  /**
   * Parses the schema text and finds the root, base and descendant elements used during the walk.
   */
  private XMLTools  xmlTools = null;
  private DBTools   dbTools = null;
  /**
   * One parameter array per DBO, in DBO_INSERT_STMT placeholder order; the list index equals the
   * DBO number. Index 0 is DBONAME, 3 is CHILDREN and 8 is SR_XPATH.
   */
  private ArrayList dboRecs = new ArrayList(10);
  /**
   * Parameter arrays of eleven values each, in DBC_INSERT_STMT placeholder order.
   */
  private ArrayList dbcRecs = new ArrayList(50);
  private String srName;
  /**
   * Ten placeholders; the remaining columns are fixed, such as table SR_DATA and the Cascade
   * display mode.
   */
  private static final String DBO_INSERT_STMT =
     "INSERT INTO DBOBJECT(DBONAME, DESCRIPTION, PRIMARYTABLE, CONNECTIONNAME, DATEFORMAT, PAGESIZE, KEYS, ORDER_BY, CHILDREN, ONLOAD, ONSAVE, ONDELETE, DELETECASCADE, CHILDDISPLAYMODE, RECORDDISPLAYMODE, HEIGHT, LISTWIDTH, DETAILWIDTH, RECORDSEARCHMODE, MENUPATH, APPLICATIONGROUP, ROLES, HELP_FILE, CLONABLE, INSERTABLE, DELETEABLE, SR_XPATH, SR_NAME)  VALUES (?,?,'SR_DATA','BGSMeta','MM/dd/yyyy',-1,?,'REC_ID',?,'','','',false,'Cascade','RHS',320,320,400,? ,'',?,'','',false,? ,? ,? ,?)";
  /**
   * Eleven placeholders; SQLTYPE is always 1, and every column is neither filterable nor a key
   * field.
   */
  private static final String DBC_INSERT_STMT =
     "INSERT INTO DBCOLUMN(DBONAME, FLDNAME, DESCRIPTION, SQLTYPE, LOOKUPDB, DEFAULTEXPR, FORMAT, VALIDATOR, ENUMERATION, FOREIGNKEY, LISTABLE, VIEWABLE, EDITABLE, NULLABLE, FILTERABLE, KEYFIELD, DISPLAY_GROUP, DISPLAY_ORDER, DYNAMICEDITFACTORY, REMARKS, HORIZ_POS, PACK_POLICY, REL_XPATH) VALUES (?,?,?,1,'',?,'','','',? ,? ,? ,? ,? ,false,false,'',? ,'','',0 ,0 ,? )";
  /**
   * The only placeholder is the DBO name that receives the Submit action.
   */
  private static final String DBA_INSERT_STMT =
     "INSERT INTO DBOACTION(DBONAME, DESCRIPTION, ACTIONNAME, ACTIONCLASS) VALUES (?,'Submit','Submit','com.draviren.eai.SRSubmit')";

  public SRDBOGenerator(){
    xmlTools = new XMLTools();
    dbTools = new DBTools(super.getSessionContext());
  }
  /**
   * perform the action
   *
   * The processing logic of the action goes here.
   *
   * @param dbr The DBRecord instance to which the actions are associated with.
   * @param params any parameters passed by the caller / .
   *
   * @return int Value 0-success Any number other than zero denotes an error.
   */
  public int perform(DBRecord dbr, Properties params){
	  // Stored as APPLICATIONGROUP on every generated DBO.
	  appGroup = (String)dbr.getDBObject().getParentRecord().getData("APP_GROUP");
	  
	  // Must be set before clearRecs, which deletes by it, and before any DBO row copies it into
	  // SR_NAME.
	  srName = (String) dbr.getData("NAME");
	  String reqSchStr = (String)dbr.getData("REQ_SCHEMA");
	  String resSchStr = (String)dbr.getData("RES_SCHEMA");
	  String reqRootStr = (String)dbr.getData("REQ_ROOT");
	  String resRootStr = (String)dbr.getData("RES_ROOT");

	  try{
	    // Clearing first makes a rerun for the same service request replace its earlier rows. The
	    // request schema is generated before the reply schema.
	    clearRecs();
	    // Generate Request Schema
      generateDBO(reqSchStr, reqRootStr,"SR_"+srName);
      // Generate Response Schema
      generateDBO(resSchStr, resRootStr,"SR_"+srName+"_Reply");
	  }
	  catch(Exception ex){
	    // Any failure is reported as the action's error. Rows deleted or inserted before the
	    // failure stay as they are.
	    ex.printStackTrace();
	    params.put(ACTION_PARAM_ERROR, ex.toString());
	    return -1;
	  }

    return 0;
  }

  /**
   * The reply root name is predicted here because every schema's first DBO is number 0.
   */
  private void generateDBO(String schema, String root, String dboName) throws
      SQLException, IOException, org.jdom.JDOMException {

    Element sch = xmlTools.parseToJDOMElement(schema);
    // Starting at -1 makes generate open DBO 0 for the root whatever its maxOccurs.
    dboCounter = -1;
    Element rootElement = xmlTools.findRootElementofSchema(sch, root);
    generate(rootElement, dboName, "", sch, 0);

    // Example: with NAME "Foo", request root "SR_Foo_0" with CHILDREN "SR_Foo_1" becomes
    // "SR_Foo_1|SR_Foo_Reply_0".
    if(!dboName.endsWith("_Reply")){
      Object[] dboRec = (Object[])dboRecs.get(0);
      if(dboRec[3].equals("")){
        dboRec[3] = dboName+"_Reply_0";
      }else{
        dboRec[3] = dboRec[3]+"|"+dboName+"_Reply_0";
      }
    }

    createRecs();
    // All three buffers are cleared, so the reply pass restarts DBO numbers and tracker indexes at
    // 0.
    dboRecs.clear();
    dbcRecs.clear();
    dboTrackerList.clear();
  }
  /**
   * Number of the most recently opened DBO in the current schema.
   */
  private int dboCounter = -1;
  private String appGroup;

  /**
   * Inserts the DBOs, then their columns, then one Submit action for DBO 0. It needs at least one
   * buffered DBO.
   */
  private void createRecs() throws SQLException {

    for (int i = 0; i < dboRecs.size(); i++) {
      Object[] recData = (Object[]) dboRecs.get(i);
      dbTools.update("BGSMeta", DBO_INSERT_STMT, recData);
    }

    for (int i = 0; i < dbcRecs.size(); i++) {
      Object[] recData = (Object[]) dbcRecs.get(i);
      dbTools.update("BGSMeta", DBC_INSERT_STMT, recData);
    }
    
    Object[] dba = new Object[]{((Object[])dboRecs.get(0))[0]};
    dbTools.update("BGSMeta", DBA_INSERT_STMT, dba);
  }

  /**
   * DBCOLUMN and DBOACTION rows are deleted first because their subqueries find DBO names through
   * DBOBJECT.SR_NAME.
   */
  private void clearRecs() throws SQLException {
    String[] delDBOparams = new String[] {srName};
    dbTools.update("BGSMeta",
                   "DELETE FROM DBCOLUMN WHERE   DBONAME IN (SELECT DBONAME FROM DBOBJECT WHERE SR_NAME= ?)",
                   delDBOparams);
    dbTools.update("BGSMeta",
                   "DELETE FROM DBOACTION WHERE   DBONAME IN (SELECT DBONAME FROM DBOBJECT WHERE SR_NAME= ?)",
                   delDBOparams);
    dbTools.update("BGSMeta", "DELETE FROM DBOBJECT WHERE SR_NAME= ?", delDBOparams);
  }
  /**
   * One DBOTracker per DBO, at the index equal to its DBO number.
   */
  private ArrayList dboTrackerList = new ArrayList();

  class DBOTracker {
    int colCount = 0; //keeps track of number fo columns in the DBO
    String baseXpath = ""; //keep track of base xpath.
    DBOTracker(String xp) {
      baseXpath = xp;
    }
  }

  /**
   * Non-"element" nodes are ignored. Each element extends parentXpath; attributes become columns;
   * child elements recurse with the full xpath; a childless element becomes a column only if its
   * base element has a type attribute.
   */
  private void generate(final Element xml, String dboName, String parentXpath,
                        final Element schemaRoot, int dboIndex) {
    if (!xml.getName().equals("element")) {
      return;
    }
    Element baseElement = xmlTools.getBaseElementFromSchema(xml, schemaRoot);

    String xmlName = getName(xml);
    if (xmlName == null || xmlName.length() == 0) {
      xmlName = getName(baseElement);
    }
    // Example: parent "Reply/Items" and name "Item" give "Reply/Items/Item"; at the root an empty
    // parent gives "Reply".
    String xpath = (parentXpath.length() > 0 ? parentXpath + "/" : "") +xmlName;
    // dboIndex is a local copy, so a repeating element's new DBO index reaches its descendants but
    // not its siblings.
    if (isMulti(xml) || dboCounter == -1) {
      dboCounter++;
      createdDBORecord(dboName, xpath);
      dboTrackerList.add(new DBOTracker(xpath));
      dboIndex = dboCounter;
    }

    String relativeXpath = getReletiveXpath(xpath, dboIndex);
    String name = getName(baseElement);

    ArrayList xmlChildren = new ArrayList();
    xmlTools.findFirstDecendersByName(baseElement, "element", xmlChildren, -1);

    ArrayList xmlAttribs = new ArrayList();
    xmlTools.findFirstDecendersByName(baseElement, "attribute", xmlAttribs, 3);

    for (int i = 0; i < xmlAttribs.size(); i++) {
      Element attrib = (Element) xmlAttribs.get(i);
      String attribName = getName(attrib);
      createDBColRecord(dboName, dboIndex,
                        relativeXpath + "@" + attribName, isNullable(attrib));
    }

    if (xmlChildren.size() > 0) {
      for (int i = 0; i < xmlChildren.size(); i++) {
        Element e = (Element) xmlChildren.get(i);
        if (e != null) {
          generate(e, dboName, xpath, schemaRoot, dboIndex);
        }
      }
    }
    else {
      if (baseElement.getAttribute("type") != null) {
        createDBColRecord(dboName, dboIndex, relativeXpath, isNullable(xml));
      }
    }
  }

  /**
   * Any maxOccurs other than exactly "1", such as "unbounded" or "2", counts as repeating; a
   * missing attribute counts as single.
   */
  private boolean isMulti(Element e){
    System.out.println(getName(e));
    Attribute max = e.getAttribute("maxOccurs");
    if(max!=null){
      if(!max.getValue().equals("1"))
       return true;
    }

    return false;
  }

  /**
   * Only a minOccurs of exactly "0" is nullable; a missing attribute is not.
   */
  private boolean isNullable(Element e){
    System.out.println(getName(e));
    Attribute min = e.getAttribute("minOccurs");
    if(min !=null){
      if(min.getValue().equals("0")) return true;
    }
    return false;
  }

  /**
   * Besides the DBO row, adds four fixed columns: DBO_NAME, SR_NO, REC_ID and PARENT_REC_ID.
   */
  private void createdDBORecord(String dboName, String xpath) {
    String realDBOName = dboName + "_" + dboCounter;
    String desc = xpath;
    // Example: "Reply/Items/Item" gives the description "Item".
    int lastSlashAt = desc.lastIndexOf("/");
    if (lastSlashAt != -1) {
      desc = desc.substring(lastSlashAt + 1);
    }
    // Reply DBOs are neither insertable nor deletable, and their schema columns are not editable.
    boolean requestDBO = !dboName.endsWith("_Reply");

    Object[] dboRec = new Object[] {
        realDBOName, //DBONAME
        desc, //DESCRIPTION
        "DBO_NAME|SR_NO|REC_ID"+(dboCounter==0?"":"|PARENT_REC_ID"), //KEYS
        "", //CHILDREN
        "Browse", //RECORDSEARCHMODE
        appGroup, //APPLICATIONGROUP
        new Boolean(requestDBO), //INSERTABLE
        new Boolean(requestDBO), //DELETEABLE
        xpath, //SR_XPATH
        srName}; //SR_NAME

    //Find parent DBO
    for (int i = dboRecs.size() - 1; i > -1; i--) {
      // Walks back from the newest DBO to the first whose SR_XPATH is an ancestor path of this
      // xpath, and appends this DBO's name to that DBO's CHILDREN with "|". The root finds no
      // parent.
      Object[] prevDBR = (Object[]) dboRecs.get(i);
      // The trailing "/" stops "A/B" from matching as the parent of "A/BC".
      if (xpath.startsWith( prevDBR[8] + "/")) {
        if (prevDBR[3].equals("")) {
          prevDBR[3] = realDBOName;
        }
        else {
          prevDBR[3] = prevDBR[3] + "|" + realDBOName;
        }
        break;
      }
    }

    // Added after the parent search, so a DBO never lists itself as a child.
    dboRecs.add(dboRec);

    //Create DBObject field
    Object[] dboNameCol = new Object[] {
        realDBOName, //DBONAME
        "DBO_NAME", //FLDNAME
        "DBObject", //DESCRIPTION
        "\""+realDBOName+"\"", //DEFAULTEXPR
        "\""+realDBOName+"\"", //FOREIGNKEY
        new Boolean(false), //LISTABLE
        new Boolean(false), //VIEWABLE
        new Boolean(false), //EDITABLE
        new Boolean(false), //NULLABLE
        new Integer(0), //DISPLAY_ORDER
        ""}; //REL_XPATH

    dbcRecs.add(dboNameCol);
    // Only the request root generates SR_NO; every other DBO, the reply root included, takes it as
    // a foreign key.
    Object[] srNoCol = new Object[] {
        realDBOName, //DBONAME
        "SR_NO", //FLDNAME
        "Service Request #", //DESCRIPTION
        (dboCounter == 0 && requestDBO)? "com.draviren.util.UniqueKeyGenerator.genKey()":"", //DEFAULTEXPR
        (dboCounter == 0 && requestDBO)? "" : "SR_NO", //FOREIGNKEY
        new Boolean(dboCounter == 0), //LISTABLE
        new Boolean(false), //VIEWABLE
        new Boolean(false), //EDITABLE
        new Boolean(false), //NULLABLE
        new Integer(1), //DISPLAY_ORDER
        ""}; //REL_XPATH
    dbcRecs.add(srNoCol);

    Object[] recIdCol = new Object[] {
        realDBOName, //DBONAME
        "REC_ID", //FLDNAME
        "Record Id", //DESCRIPTION
        "com.draviren.util.UniqueKeyGenerator.genKey()", //DEFAULTEXPR
        "", //FOREIGNKEY
        new Boolean(true), //LISTABLE
        new Boolean(false), //VIEWABLE
        new Boolean(false), //EDITABLE
        new Boolean(false), //NULLABLE
        new Integer(2), //DISPLAY_ORDER
        ""}; //REL_XPATH
    dbcRecs.add(recIdCol);

    // Every DBO except a root links PARENT_REC_ID to REC_ID.
    Object[] parentRecIdCol = new Object[] {
        realDBOName, //DBONAME
        "PARENT_REC_ID", //FLDNAME
        "Parent Record Id", //DESCRIPTION
        "", //DEFAULTEXPR
        (dboCounter == 0)? "" : "REC_ID", //FOREIGNKEY
        new Boolean(false), //LISTABLE
        new Boolean(false), //VIEWABLE
        new Boolean(false), //EDITABLE
        new Boolean(false), //NULLABLE
        new Integer(0), //DISPLAY_ORDER
        ""}; //REL_XPATH
    dbcRecs.add(parentRecIdCol);

    System.out.println("*** DBO ****");
    System.out.println("Name: " + dboName+dboCounter);
    System.out.println("xml Name: " + xpath);
    System.out.println("************");
  }

  /**
   * Field names F0, F1 and so on are counted per DBO from its tracker. DISPLAY_ORDER is the count
   * plus 3, placing them after the fixed orders 0 to 2. Example: the third column of DBO 2 of
   * "SR_Foo" is "SR_Foo_2", "F2", order 5.
   */
  private void createDBColRecord(String dboName, int dboIndex, String xmlName,
                                 boolean nullable) {

    String realDBOName = dboName + "_" + dboIndex;
    boolean requestDBO = !dboName.endsWith("_Reply");
    int dbcCounter = ( (DBOTracker) dboTrackerList.get(dboIndex)).colCount;
    Object[] dbcRec = new Object[] {
        realDBOName,
        "F" + dbcCounter, //FLDNAME
        xmlName, //DESCRIPTION
        "", //DEFAULTEXPR
        "", //FOREIGNKEY
        new Boolean(true), //LISTABLE
        new Boolean(true), //VIEWABLE
        new Boolean(requestDBO), //EDITABLE
        new Boolean(nullable), //NULLABLE
        new Integer(dbcCounter + 3), //DISPLAY_ORDER
        xmlName}; //REL_XPATH
    dbcRecs.add(dbcRec);

    System.out.println("\t*** DBC ****");
    System.out.println("\tDBO Name: " + dboName+dboCounter);
    System.out.println("\txmlName: " + xmlName);
    System.out.println("\tFld Name: FLD" + dbcCounter);
    System.out.println("\t************");
    ( (DBOTracker) dboTrackerList.get(dboIndex)).colCount++;
  }

  private String getName(Element e) {
    Attribute name = e.getAttribute("name");
    if (name != null) {
      return name.getValue();
    }
    return "";
  }

  /**
   * Example: base "Reply/Item" and xpath "Reply/Item/Price" give "Price"; the base itself gives
   * ".", so its attribute "id" becomes ".@id".
   */
  private String getReletiveXpath(String xpath, int dboIndex) {
    String baseXpath = ( (DBOTracker) dboTrackerList.get(dboIndex)).baseXpath;
    if (xpath.length() > baseXpath.length() + 1) {
      return xpath.substring(baseXpath.length() + 1);
    }
    return ".";
  }

  /**
   * Runs only the walk on a fixed schema file with root "Reply", filling the buffers and printing
   * them without writing to the database.
   */
  public final static void main(String[] args) {
    try {

      DataInputStream dis = new DataInputStream(new
          FileInputStream("C:/Paraphraser/testdata/CEMInquiryReply.xsd"));
      byte[] data = new byte[dis.available()];
      dis.readFully(data);
      String input = new String(data);
      dis.close();

      XMLTools tools = new XMLTools();
      Element sch = tools.parseToJDOMElement(input);
      Element rootElement = tools.findRootElementofSchema(sch, "Reply");
      SRDBOGenerator srdboGen = new SRDBOGenerator();
      srdboGen.generate(rootElement, "Test", "", sch, 0);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  public boolean isSystemAction(){return true;}
}
