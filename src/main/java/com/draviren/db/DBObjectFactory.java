/*
 * Builds DBObject definitions: either the fixed metadata editor, or a definition read back from
 * the metadata tables. createMeta assembles MetaDBO over table DBOBJECT with two children, MetaDBC
 * over DBCOLUMN and MetaDBAction over DBOACTION, all on the META_CONNECTION data source.
 * createFromTables runs that same tree as a query. It loads the DBOBJECT row for a name, then that
 * row's column and action rows through the two children, and copies each field into a new
 * DBObject, recursing through create for any listed children. create chooses between the metadata
 * editor, a CustomDBOFactory named before a colon, and createFromTables. The META_* constants are
 * the column names shared by the defining side and the reading side, so a column renamed in one
 * place must be renamed through its constant.
 */
package com.draviren.db;

import com.draviren.db.events.Action;
import com.draviren.util.StringTools;

import java.util.ArrayList;

/**
 * Every member is static. The only shared state is the cached action class list and the session
 * context captured when the class is initialised.
 */
public class DBObjectFactory
{

	/**
	 * Data source name used by all three metadata objects and by the SQL lookups embedded in
	 * createMeta; getMetaConnectionName returns it.
	 */
	public static final String META_CONNECTION = "BGSMeta";
	/**
	 * Column names of the DBOBJECT table, declared as columns by createMeta and read by
	 * createFromTables. The string value, not the Java name, is the database column:
	 * META_DBO_DELETABLE is DELETEABLE and META_DBO_HELP is HELP_FILE.
	 */
	public static final String META_DBO_NAME = "DBONAME";
	public static final String META_DBO_DESCRIPTION = "DESCRIPTION";
	public static final String META_DBO_CONNECTION_NAME = "CONNECTIONNAME";
	public static final String META_DBO_PRIMARY_TABLE = "PRIMARYTABLE";
	public static final String META_DBO_DATE_FORMAT = "DATEFORMAT";
	public static final String META_DBO_PAGE_SIZE = "PAGESIZE";
	public static final String META_DBO_ORDER_BY = "ORDER_BY";
	public static final String META_DBO_KEYS = "KEYS";
	public static final String META_DBO_CHILDREN = "CHILDREN";
	public static final String META_DBO_ON_LOAD = "ONLOAD";
  public static final String META_DBO_ON_SAVE = "ONSAVE";
	public static final String META_DBO_ON_DELETE = "ONDELETE";
	public static final String META_DBO_CHILD_DISP_MODE = "CHILDDISPLAYMODE";
	public static final String META_DBO_RECORD_DISP_MODE = "RECORDDISPLAYMODE";
	public static final String META_DBO_RECORD_SEARCH_MODE = "RECORDSEARCHMODE";
	public static final String META_DBO_HEIGHT = "HEIGHT";
	public static final String META_DBO_DETAIL_HEIGHT = "DETAIL_HEIGHT";
  public static final String META_DBO_WINDOW_HEIGHT = "WINDOW_HEIGHT";
	public static final String META_DBO_DETAIL_WIDTH = "DETAILWIDTH";
	public static final String META_DBO_LIST_WIDTH = "LISTWIDTH";
	public static final String META_DBO_MENU_PATH = "MENUPATH";
  public static final String META_DBO_APP_GROUP = "APPLICATIONGROUP";
  public static final String META_DBO_SR_NAME = "SR_NAME";
  public static final String META_DBO_SR_XPATH = "SR_XPATH";
	public static final String META_DBO_ROLES = "ROLES";
	public static final String META_DBO_INSERTABLE = "INSERTABLE";
	public static final String META_DBO_DELETABLE = "DELETEABLE";
  public static final String META_DBO_CLONABLE = "CLONABLE";
  public static final String META_DBO_PRINT_PREVIEW = "PRINT_PREVIEW";
  public static final String META_DBO_CASCADE_DELETE = "DELETECASCADE";
	public static final String META_DBO_ICON = "ICON";
	public static final String META_DBO_TREE_VIEWS = "TREE_VIEWS";
	public static final String META_DBO_HELP = "HELP_FILE";
	public static final String META_DBO_PROPERTIES = "PROPERTIES";

	/**
	 * Column names of the DBCOLUMN table, which holds one row per column of a described DBO.
	 * DESCRIPTION and PROPERTIES have the same values as the DBOBJECT constants because they name
	 * columns in a different table.
	 */
	public static final String META_DBC_COL_ID = "COL_ID";
	public static final String META_DBC_FLD_NAME = "FLDNAME";
	public static final String META_DBC_DESCRIPTION = "DESCRIPTION";
	public static final String META_DBC_SQL_TYPE = "SQLTYPE";
	public static final String META_DBC_DEFAULT_EXPR = "DEFAULTEXPR";
	public static final String META_DBC_LOOKUP_DB = "LOOKUPDB";
	public static final String META_DBC_FORMAT = "FORMAT";
	public static final String META_DBC_VALIDATOR = "VALIDATOR";
	public static final String META_DBC_ENUMERATION = "ENUMERATION";
	public static final String META_DBC_FOREIGN_KEY = "FOREIGNKEY";
	public static final String META_DBC_VIEWABLE = "VIEWABLE";
	public static final String META_DBC_LISTABLE = "LISTABLE";
	public static final String META_DBC_EDITABLE = "EDITABLE";
	public static final String META_DBC_NULLABLE = "NULLABLE";
	public static final String META_DBC_FILTERABLE = "FILTERABLE";
	public static final String META_DBC_GROUP = "DISPLAY_GROUP";
  public static final String META_DBC_DISPLAY_ORDER = "DISPLAY_ORDER";
	public static final String META_DBC_DYNAMIC_EDIT_FACTORY = "DYNAMICEDITFACTORY";
	public static final String META_DBC_REMARKS = "REMARKS";
	public static final String META_DBC_HORIZ_POS = "HORIZ_POS";
	public static final String META_DBC_PACK_POLICY = "PACK_POLICY";
  public static final String META_DBC_REL_XPATH = "REL_XPATH";
  public static final String META_DBC_PROPERTIES = "PROPERTIES";


	/**
	 * Column names of the DBOACTION table, which holds one row per action of a described DBO,
	 * keyed by DBONAME together with ACTIONNAME.
	 */
	public static final String META_DBA_ACTION_NAME = "ACTIONNAME";
	public static final String META_DBA_DESCRIPTION = "DESCRIPTION";
	public static final String META_DBA_ACTION_CLASS = "ACTIONCLASS";
	public static final String META_DBA_DISPLAY_ORDER= "DISPLAYORDER";
	public static final String META_DBA_FORWARD_POLICY = "FORWARDINGPOLICY";
  public static final String META_DBA_FAILURE_PAGE= "FAILUREPAGE";
  public static final String META_DBA_CONFIRM_MSG= "CONFIRM_MSG";
  public static final String META_DBA_TARGET_WINDOW= "TARGET_WINDOW";
	public static final String META_DBA_PARAMS = "PARAMS";
	public static final String META_DBA_SCOPE = "SCOPE";
	public static final String META_DBA_ACCESS_MODE = "ACCESS_MODE";
  public static final String META_DBA_ICON = "ICON";

	/**
	 * The Action classes found on the first createMeta call and reused on every later call. Each
	 * call builds from them the names its user is offered, with "javascript" in the last slot.
	 */
	private static volatile Class actionClassList[];
	/**
	 * Read once at class initialisation and attached by createMeta to all three metadata objects.
	 * The administrator checks inside createMeta, by contrast, ask the current session on every
	 * call.
	 */
	private static SessionContext DBO_CON_CTX = SessionContext.getSessionContext();

	public static final String getMetaConnectionName()
	{
		return META_CONNECTION;
	}

	/**
	 * Builds a new metadata tree on every call, so data source names and the session user's id are
	 * read afresh each time; only the action class list is cached. The children are added in a
	 * fixed order, columns first and actions second, and createFromTables reaches them by those
	 * indexes.
	 */
	private static DBObject createMeta()
	{
		DBObject dbo = new DBObject();
		dbo.setConnectionName(META_CONNECTION);
		// -1 loads the whole table as one page, as the Page Size hint further down tells users.
		dbo.setPageSize(-1);
		dbo.setPrimaryTable("DBOBJECT");
		dbo.setDescription("DB Objects");
		dbo.setName("MetaDBO");
		dbo.setHeight(650);
		dbo.setWindowHeight(720);
		dbo.setListWidth(800);
		dbo.setDetailWidth(500);
		dbo.setSecurityRoles("Admin");
		dbo.setRecordDisplayMode("InLine");
		dbo.setChildDisplayMode("PopUp");
    // The editor turns on clone and print preview and adds both actions directly. createFromTables
    // adds the same two actions only when the stored CLONABLE and PRINT_PREVIEW flags are set.
    dbo.setClonable(true);
    DBAction cloneAction = new DBAction("Clone","Clone record(s)","com.draviren.db.events.CloneRecords");
    dbo.addAction(cloneAction);
    dbo.setPrintPreview(true);
    dbo.addAction(getPrintPreviewAction());
    dbo.setCascadeDeleteOn(true);

		// Going by the argument order createFromTables uses with this constructor, the four
		// booleans are listable, viewable, editable and filterable, followed by the default
		// expression and the display group. Here DBO Name is listed and viewed but not edited.
		dbo.addColumn(new DBColumn(META_DBO_NAME,"DBO Name",Field.COL_TYPE_STRING,true,true,false,false,"",null));
		DBColumn description =(new DBColumn(META_DBO_DESCRIPTION,"Description",Field.COL_TYPE_STRING,true,true,true,false,"",null));
		description.setFormat("x:40..x:40X5");
		dbo.addColumn(description);

		// Offers exactly the data source names known to ConnectionManager when this call runs, as
		// a non-null enumeration.
		DBColumn connectionNameCol = new DBColumn(META_DBO_CONNECTION_NAME,"Connection Name",Field.COL_TYPE_STRING,false,true,true,false,"",null,"Select appropriate datasource name.");
		connectionNameCol.setEnumeration(ConnectionManager.getInstance().getDSNames());
		connectionNameCol.setLookup("Enum");
		connectionNameCol.setNullable(false);
		// Runs in the browser when a connection is chosen. It calls the listTables action attached
		// at the end of createMeta, splits that action's comma-joined reply, and loads the pieces
		// as both values and labels of the PRIMARYTABLE list.
		connectionNameCol.setValidator("str=callAction('listTables');data=str.split(',');setList('PRIMARYTABLE',data,data);return true;");
		dbo.addColumn(connectionNameCol);

    DBColumn primaryTable = new DBColumn(META_DBO_PRIMARY_TABLE,"Primary Table",Field.COL_TYPE_STRING,true,true,true,false,"",null);
    // The enumeration starts empty; its choices are filled by the connection validator above once
    // a connection has been picked.
    primaryTable.setEnumeration("");
    primaryTable.setLookup("Enum");
		primaryTable.setNullable(false);
		dbo.addColumn(primaryTable);

    // Default expressions are Java expressions, as the generated-key default on COL_ID shows, so
    // the quotes make this one a string literal that evaluates to the text yyyy-MM-dd.
    dbo.addColumn(new DBColumn(META_DBO_DATE_FORMAT,"Date Format",Field.COL_TYPE_STRING,false,true,true,false,"\"yyyy-MM-dd\"",null));
		dbo.addColumn(new DBColumn(META_DBO_PAGE_SIZE,"Page Size",Field.COL_TYPE_INT,false,true,true,false,"25",null,"Enter page size.<br>Use -1 to load the entire table."));
		dbo.addColumn(new DBColumn(META_DBO_KEYS,"Keys",Field.COL_TYPE_STRING,false,true,true,false,"",null,"Enter Key Columns seperated by |.<br>e.g. key1|key2"));
		dbo.addColumn(new DBColumn(META_DBO_ORDER_BY,"Sort Columns",Field.COL_TYPE_STRING,false,true,true,false,"",null,"Enter Sort Columns seperated by |.<br>e.g. fld1|fld2"));
		dbo.addColumn(new DBColumn(META_DBO_CHILDREN,"Children DB Objects",Field.COL_TYPE_STRING,false,true,true,false,"",null,"Enter children DBO names Seperated by |.<br>e.g. dbo1:dbo2"));
		dbo.addColumn(new DBColumn(META_DBO_INSERTABLE,"Insertable",Field.COL_TYPE_BOOLEAN,false,true,true,false,"",null,"New records can be inserted"));
		dbo.addColumn(new DBColumn(META_DBO_DELETABLE,"Deletable",Field.COL_TYPE_BOOLEAN,false,true,true,false,"",null,"Record can be Deleted"));
		dbo.addColumn(new DBColumn(META_DBO_CASCADE_DELETE,"Cascade Delete",Field.COL_TYPE_BOOLEAN,false,true,true,false,"",null,"Cascade Deletion"));
    dbo.addColumn(new DBColumn(META_DBO_CLONABLE,"Clonable",Field.COL_TYPE_BOOLEAN,false,true,true,false,"",null,"Record can be Cloned"));
    dbo.addColumn(new DBColumn(META_DBO_PRINT_PREVIEW,"Print Preview",Field.COL_TYPE_BOOLEAN,false,true,true,false,"",null,"Provide Print Preview Option"));
		// The three event columns sit in the Prog.Events group and use the x:60X10 multi-row
		// format described in the Format column's hint.
		DBColumn onLoad = new DBColumn(META_DBO_ON_LOAD,"onLoad",Field.COL_TYPE_STRING,false,true,true,false,"","Prog.Events","Provide a Java code snipet. Use variable DB_RECORD to Access the current DBRecord object.");
		onLoad.setFormat("x:60X10");
		dbo.addColumn(onLoad);
    DBColumn onSave = new DBColumn(META_DBO_ON_SAVE,"onSave",Field.COL_TYPE_STRING,false,true,true,false,"","Prog.Events","Provide a Java code snipet. Use variable DB_RECORD to Access the current DBRecord object.");
    onSave.setFormat("x:60X10");
    dbo.addColumn(onSave);
		DBColumn onDelete = new DBColumn(META_DBO_ON_DELETE,"onDelete",Field.COL_TYPE_STRING,false,true,true,false,"","Prog.Events","Provide a Java code snipet. Use variable DB_RECORD to Access the current DBRecord object.");
		onDelete.setFormat("x:60X10");
		dbo.addColumn(onDelete);

		// The three display-mode columns take their choices from DBObject's mode arrays and reject
		// null, so every stored DBO carries a value for each mode.
		DBColumn dbCDM = new DBColumn(META_DBO_CHILD_DISP_MODE,"Children display mode",Field.COL_TYPE_STRING, false,true,true,false,"","Visuals");
		dbCDM.setEnumeration(DBObject.CHILD_DISPLAY_MODES);
		dbCDM.setLookup("Enum");
		dbCDM.setNullable(false);
		dbo.addColumn(dbCDM);

		DBColumn rdm = new DBColumn(META_DBO_RECORD_DISP_MODE,"Record display mode",Field.COL_TYPE_STRING, false,true,true,false,"","Visuals");
		rdm.setEnumeration(DBObject.RECORD_DISPLAY_MODES);
		rdm.setLookup("Enum");
		rdm.setNullable(false);
		dbo.addColumn(rdm);

		DBColumn rsm = new DBColumn(META_DBO_RECORD_SEARCH_MODE,"Record search mode",Field.COL_TYPE_STRING, false,true,true,false,"","Visuals");
		rsm.setEnumeration(DBObject.RECORD_SEARCH_MODES);
		rsm.setLookup("Enum");
		rsm.setNullable(false);
    dbo.addColumn(rsm);

		dbo.addColumn(new DBColumn(META_DBO_HEIGHT,"Height",Field.COL_TYPE_INT,false,true,true,false,"320","Visuals"));
		dbo.addColumn(new DBColumn(META_DBO_DETAIL_HEIGHT,"Detail Panel Height",Field.COL_TYPE_INT,false,true,true,false,"320","Visuals"));
		dbo.addColumn(new DBColumn(META_DBO_DETAIL_WIDTH,"Detail Panel Width",Field.COL_TYPE_INT,false,true,true,false,"500","Visuals"));
		dbo.addColumn(new DBColumn(META_DBO_LIST_WIDTH,"List Panel Width",Field.COL_TYPE_INT,false,true,true,false,"320","Visuals"));
    dbo.addColumn(new DBColumn(META_DBO_WINDOW_HEIGHT,"Window Height",Field.COL_TYPE_INT,false,true,true,false,"400","Visuals","The height of the popup window.<br>(Only applicable if the child display mode is pop-up)"));
    dbo.addColumn(new DBColumn(META_DBO_MENU_PATH,"Menu Path",Field.COL_TYPE_STRING,false,true,true,false,"","Visuals","e.g.<br>Data/Master/Items<br>Data/Master/1:Items<br><br>Use the later format to force the display order."));
    dbo.addColumn(new DBColumn(META_DBO_ICON,"Icon",Field.COL_TYPE_FILE,false,true,true,false,"","Visuals","URL of the image icon. Make sure the urL is valid and image is properly sized<br>e.g. http://mysite/images/img.gif"));
    dbo.addColumn(new DBColumn(META_DBO_HELP,"Help File",Field.COL_TYPE_FILE,false,true,true,false,"","Visuals","File (HTML or PDF prefered)<br>containg help/user manual"));

    DBColumn appGroup=new DBColumn(META_DBO_APP_GROUP,"App. Group",Field.COL_TYPE_STRING,false,true,true,true,"","Visuals","Use any name to to logically gorup the DB Objects");
    // Only the user with id DF_SYS_ADMIN is offered the Config application group; every other
    // user's lookup query excludes it. The same id check decides which action classes are offered
    // further down.
    if(SessionContext.getSessionContext().getUser().getId().equals("DF_SYS_ADMIN"))
	  	appGroup.setLookup("SQL::"+META_CONNECTION+"::SELECT APP_GROUP,APP_GROUP FROM DBO_APP");
    else
      appGroup.setLookup("SQL::"+META_CONNECTION+"::SELECT APP_GROUP,APP_GROUP FROM DBO_APP WHERE APP_GROUP <> 'Config'");
    appGroup.setForeignKey("APP_GROUP");
    appGroup.setNullable(false);
    dbo.addColumn(appGroup);

    DBColumn srName=new DBColumn(META_DBO_SR_NAME,"Service Request<br>Name",Field.COL_TYPE_STRING,false,true,false,true,"","Visuals","The Service Request Form");
    srName.setForeignKey("NAME");
    srName.setNullable(true);
    dbo.addColumn(srName);
    DBColumn srXpath=new DBColumn(META_DBO_SR_XPATH,"xpath",Field.COL_TYPE_STRING,false,false,false,false,"","Visuals","The Service Request xpath");
    srName.setNullable(true);
    dbo.addColumn(srXpath);

		// The lookup reads ROLES on the metadata connection and combines three UNION branches,
		// each returning a value and a display column. The x:40X15 format gives users a multi-row
		// box to enter several roles.
		DBColumn secRoles = new DBColumn(META_DBO_ROLES,"Roles",Field.COL_TYPE_STRING,false,true,true,false,"","Security","Enter the security roles");
		secRoles.setFormat("x:40X15");
		secRoles.setLookup("SQL::"+META_CONNECTION+"::SELECT ROLEID,CHAR(13)+CHAR(10)+ROLEID AS X FROM ROLES UNION SELECT ROLEID+CHAR(58)+CHAR(58)+'R,L',CHAR(13)+CHAR(10)+ROLEID+CHAR(58)+CHAR(58)+'R,L' AS X FROM ROLES UNION SELECT ROLEID+CHAR(58)+CHAR(58)+'L',CHAR(13)+CHAR(10)+ROLEID+CHAR(58)+CHAR(58)+'L' AS X FROM ROLES");
		dbo.addColumn(secRoles);

    // Free text of name=value lines. createFromTables passes it to StringTools.populate to fill
    // the built DBO's properties.
    DBColumn properties = new DBColumn(META_DBO_PROPERTIES,"Properties",Field.COL_TYPE_STRING,false,true,true,false,"","Other","Custom Properties<br>name=value seperated by CRLF");
		properties.setFormat("x:50X20");
		dbo.addColumn(properties);


		// DBONAME keys the root. Both children repeat it as a hidden foreign-keyed column and as
		// the first part of their own keys.
		dbo.addKey(META_DBO_NAME);
    // The editor's own save handler is given as a class name. createFromTables instead passes
    // through whatever ONSAVE text the stored row holds.
    dbo.setOnSave("com.draviren.db.events.MetaDBOEventHandler");

		DBObject dboCol = new DBObject();
		dboCol.setConnectionName(META_CONNECTION);

		dboCol.setName("MetaDBC");
		dboCol.setDescription("Columns");
		dboCol.setPageSize(-1);
		dboCol.setPrimaryTable("DBCOLUMN");

		// Hidden in every view and foreign-keyed to the parent's DBONAME, so each column row is
		// bound to the DBO row it is edited under.
		DBColumn dbNameCol = new DBColumn(META_DBO_NAME,"DBO Name",Field.COL_TYPE_STRING,false,false,false,false,"",null);
		dbNameCol.setForeignKey(META_DBO_NAME);
		dboCol.addColumn(dbNameCol);

		// Defaults to a generated unique key, so users never type it. Combined with DBONAME it
		// forms the row key.
		DBColumn colId=new DBColumn(META_DBC_COL_ID,"Id",Field.COL_TYPE_STRING,false,false,false,false,false,"",null,null);
		colId.setDefaultExpr("com.draviren.util.UniqueKeyGenerator.genKey()");
		dboCol.addColumn(colId);
		dboCol.addColumn(new DBColumn(META_DBC_FLD_NAME,"Name",Field.COL_TYPE_STRING,true,true,true,false,false,"",null,null));
		dboCol.addColumn(new DBColumn(META_DBC_DESCRIPTION,"Description",Field.COL_TYPE_STRING,true,true,true,false,"",null));
		// Stored as an int chosen from Field.COL_TYPE_ENUM. createFromTables unboxes it with
		// intValue(), so a row with no value there throws and ends that load in the catch block.
		DBColumn sqlTypeCol = new DBColumn(META_DBC_SQL_TYPE,"SQL Type",Field.COL_TYPE_INT,true,true,true,false,"",null);
		sqlTypeCol.setEnumeration(Field.COL_TYPE_ENUM);
		sqlTypeCol.setLookup("Enum");
		sqlTypeCol.setNullable(false);
		dboCol.addColumn(sqlTypeCol);

		DBColumn lookupCol = new DBColumn(META_DBC_LOOKUP_DB,"Lookup",Field.COL_TYPE_STRING,false,true,true,false,"","Data Integrity","Use one of the following formats<br>1. Enum  (uses the enumeration declaration for the lookup)<br>2. DBO::<i>dboName</i> (uses the specified DBO to generate lookup values)<br>3. SQL::<i>Connection Name</i>::SELECT <i>valueField</i>,<i>displayField</i> FROM <i>lookup table</i>");
		lookupCol.setFormat("x:40..x:60X10");
		String connNames[]=ConnectionManager.getInstance().getDSNames();
		// Holds two fixed entries plus one SQL template per data source. With two data sources,
		// for example, the array has four slots: Enum, DBO, and one SQL entry for each source.
		String lookupOptions[]=new String[connNames.length+2];
		lookupOptions[0]="Enum::Enum";
		lookupOptions[1]="DBO&#58;&#58;&lt;dboName&gt;::DBO";
		for(int i=0;i<connNames.length;i++)
		{
			// Each entry follows the key::label form that the Enumeration column's hint describes.
			// The label is SQL: followed by the connection name, and the key is an SQL template
			// written with HTML character references.
			lookupOptions[i+2]="SQL&#58;&#58;"+connNames[i]+"&#58;&#58;SELECT &lt;key_field&gt;,&lt;display_field&gt; FROM &lt;lookup table&gt; ORDER BY &lt;display_field&gt;::SQL:"+connNames[i];
		}
		lookupCol.setEnumeration(lookupOptions);
		lookupCol.setLookup("Enum");
		dboCol.addColumn(lookupCol);

		DBColumn defExp = new DBColumn(META_DBC_DEFAULT_EXPR,"Default Expression",Field.COL_TYPE_STRING,false,true,true,false,"","Data Integrity");
		defExp.setFormat("x:40..x:60X10");
		// Four pipe-separated expression::label choices: a generated key, the current time, the
		// user id and the user name. Each expression is Java text evaluated as the column default.
		defExp.setEnumeration("com.draviren.util.UniqueKeyGenerator.genKey()::UniqueKey|(new java.util.Date())::TimeStamp|com.draviren.db.SessionContext.getSessionContext().getUser().getId()::User Id|com.draviren.db.SessionContext.getSessionContext().getUser().getName()::User Name");
		defExp.setLookup("Enum");
		dboCol.addColumn(defExp);

    dboCol.addColumn(new DBColumn(META_DBC_FORMAT,"Format",Field.COL_TYPE_STRING,false,true,true,false,"","Visuals","Use one of the following formats<br>1. Java (Text package) style formatting<br>&nbsp;&nbsp;&nbsp;Eg MM/dd/yyyy<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;###,##0.00<br><br>2. For Large strings with multiple rows, x:<Rows>X<cols> Eg. x:60X10<br><br>3. For long single row strings, x:<length> Eg. x:40<br>4. For dual formats use format_string1..formatString_2, Eg. x:40..x:60X10"));
		DBColumn valCol = new DBColumn(META_DBC_VALIDATOR,"Validator",Field.COL_TYPE_STRING,false,true,true,false,"","Data Integrity","Java Script custom validator (field level)Eg. if (Date.parse(valueOf(\\'PAYMENT_AMT\\'))<(new Date()).getTime()){        alert(\\'Payment Date cannot be in the past\\');        return false;    }    return true;");
		valCol.setFormat("x:40..x:60X10");
		// Offers snippet templates for the helper functions a validator script can call, including
		// the callAction and setList pair used by the connection-name validator.
		valCol.setEnumeration("valueOf(&#39;&lt;field_name&gt;&#39;)::valueOf|callAction(&#39;&lt;action_name&gt;&#39;)::callAction|getElement(&#39;&lt;field_name&gt;&#39;)::getElement|setList(&#39;&lt;field_name&gt;&#39;,&lt;value_array&gt;,&lt;text_array&gt;)::setList|trim(&lt;string&gt;)::trim");
		valCol.setLookup("Enum");
		dboCol.addColumn(valCol);

		dboCol.addColumn(new DBColumn(META_DBC_ENUMERATION,"Enumeration<br>[Separated by |]",Field.COL_TYPE_STRING,false,true,true,false,"","Data Integrity","Enter enumeration in following formats<br>1. key1::value1|key2::value2<br>2. value1|value2"));

		dboCol.addColumn(new DBColumn(META_DBC_FOREIGN_KEY,"Foreign Key",Field.COL_TYPE_STRING,false,true,true,false,"","Data Integrity","Enter the forign key of the parent table."));
		dboCol.addColumn(new DBColumn(META_DBC_LISTABLE,"Listable",Field.COL_TYPE_BOOLEAN,false,true,true,true,"","Behaviour"));
		dboCol.addColumn(new DBColumn(META_DBC_VIEWABLE,"Viewable",Field.COL_TYPE_BOOLEAN,false,true,true,true,"","Behaviour"));
		dboCol.addColumn(new DBColumn(META_DBC_EDITABLE,"Editable",Field.COL_TYPE_BOOLEAN,false,true,true,false,"","Behaviour"));
		// The default text "true" makes new column rows nullable unless the user clears the flag.
		dboCol.addColumn(new DBColumn(META_DBC_NULLABLE,"Nullable",Field.COL_TYPE_BOOLEAN,false,true,true,false,"true","Behaviour"));
		dboCol.addColumn(new DBColumn(META_DBC_FILTERABLE,"Filterable",Field.COL_TYPE_BOOLEAN,false,true,true,false,"","Behaviour"));
		dboCol.addColumn(new DBColumn(META_DBC_GROUP,"Group",Field.COL_TYPE_STRING,true,true,true,false,"","Visuals","A logical grouping of fields that will be displayed in one tab"));
		dboCol.addColumn(new DBColumn(META_DBC_DISPLAY_ORDER,"Display Order",Field.COL_TYPE_INT,true,true,true,false,"","Visuals"));
		DBColumn hPos=new DBColumn(META_DBC_HORIZ_POS,"Horizontal Position",Field.COL_TYPE_INT,true,true,true,false,"","Visuals");
		// Defaults to 0, so a column without an explicit position takes the first horizontal slot
		// within its display order.
		hPos.setDefaultExpr("0");
		dboCol.addColumn(hPos);
		DBColumn packPolicy=new DBColumn(META_DBC_PACK_POLICY,"Packing Policy",Field.COL_TYPE_INT,true,true,true,false,"","Visuals");
    packPolicy.setNullable(false);
		packPolicy.setEnumeration(Field.PACK_POLICY_ENUM);
		packPolicy.setLookup("Enum");
		dboCol.addColumn(packPolicy);
		// All four flags are false and the group and remarks are empty, so this column is carried
		// in the data without being shown.
		DBColumn relXpath=new DBColumn(META_DBC_REL_XPATH,"xpath",Field.COL_TYPE_STRING,false,false,false,false,"","","");
		dboCol.addColumn(relXpath);

		DBColumn remarkCol = new DBColumn(META_DBC_REMARKS,"Remarks/Tooltips",Field.COL_TYPE_STRING,false,true,true,false,"","Visuals");
		remarkCol.setRemarks("Provide &quot;Tool Tips&quot;, that would display to the user as a guide-line to this field.<br>This information will be displayed in a &quot;Bubble&quot; when the mouse is hovered over the field name.");
		remarkCol.setFormat("x:40..x:60X10");
		dboCol.addColumn(remarkCol);
    
    DBColumn colProperties = new DBColumn(META_DBC_PROPERTIES,"Properties",Field.COL_TYPE_STRING,false,true,true,false,"","Other","Custom Properties<br>name=value seperated by CRLF");
		colProperties.setFormat("x:50X15");
		dboCol.addColumn(colProperties);
    
    // Column rows are keyed by owning DBO plus COL_ID, and sorted by display order and then
    // horizontal position. createFromTables reads them back in that order, and that order is the
    // order columns are added to the built DBO.
    dboCol.addKey(META_DBO_NAME);
		dboCol.addKey(META_DBC_COL_ID);
    dboCol.addOrder(META_DBC_DISPLAY_ORDER);
    dboCol.addOrder(META_DBC_HORIZ_POS);
    
		dboCol.setChildDisplayMode("Inline-PopUp");
		dboCol.setRecordDisplayMode("InLine");
    dboCol.setListWidth(700);
  	dboCol.setDetailWidth(550);
    dboCol.setWindowHeight(450);
    dboCol.setHeight(400);
		// The child shares the context captured at class initialisation rather than one read from
		// the current session.
		dboCol.setSessionContext(DBO_CON_CTX);

		dbo.addChildDBObject(dboCol);

		DBObject dboAction = new DBObject();
		dboAction.setConnectionName(META_CONNECTION);

		dboAction.setName("MetaDBAction");
		dboAction.setDescription("Actions");
		dboAction.setPageSize(-1);
		dboAction.setPrimaryTable("DBOACTION");
		dboAction.setChildDisplayMode("Inline-PopUp");
		dboAction.setRecordDisplayMode("InLine");
		// Stored as the property string "true", not as a boolean flag on the object.
		dboAction.getProperties().setProperty("continuousInsertDisabled","true");

		// The variable is reused for a new column object; the column already added to dboCol keeps
		// its own instance.
		dbNameCol = new DBColumn(META_DBO_NAME,"DBO Name",Field.COL_TYPE_STRING,false,false,false,false,"",null);
		dbNameCol.setForeignKey(META_DBO_NAME);
		dboAction.addColumn(dbNameCol);
		dboAction.addColumn(new DBColumn(META_DBA_ACTION_NAME,"Action",Field.COL_TYPE_STRING,true,true,false,false,false,"",null,null));
		dboAction.addColumn(new DBColumn(META_DBA_DESCRIPTION,"Description",Field.COL_TYPE_STRING,true,true,true,false,"",null));
    // Its choices come from the block below rather than from a fixed enumeration.
    DBColumn actionClassColumn = new DBColumn(META_DBA_ACTION_CLASS,"Action Class",Field.COL_TYPE_STRING,false,true,true,false,false,"",null,"A Java Class implementing the <b>com.draviren.db.events.Action</b> interface");
    // find the list of all classes implementing the action interface and build a list; the
    // classes found are kept, the list is built for each user.
    String[] actionClasses;
    {
    	// The paths are relative to the process working directory. They are searched only when the
    	// cache is still empty, so changing them later has no effect until the class is reloaded.
    	String[] searchPath = {"../webapps/WebDB/WEB-INF/classes","../webapps/WebDB/WEB-INF/lib"};
    	if(actionClassList == null)
    		actionClassList = com.draviren.util.Config.getSubClassList(Action.class,searchPath);
    	Class[] aClasses = actionClassList;
    	// The administrator is offered every cached class by name without instantiating any of
    	// them.
    	if(SessionContext.getSessionContext().getUser().getId().equals("DF_SYS_ADMIN"))
    	{
    		// One slot larger than the class count so that the last slot can hold "javascript".
    		// With zero classes the array has length 1 and offers only that entry.
    		actionClasses = new String[aClasses.length+1];

	    	for(int c=0; c<aClasses.length;c++)
	    		actionClasses[c] = aClasses[c].getName();
    	}
    	else
    	{
    		// Other users get only classes whose instance reports isSystemAction() as false. Each
    		// class is instantiated through its no-argument constructor, and a class that cannot
    		// be instantiated or cast is silently left out of the list.
    		ArrayList acList = new ArrayList();
    		for(int c=0; c<aClasses.length;c++)
    		{
    			try
    			{
	    			Action ac = (Action)aClasses[c].newInstance();
	    			if(!ac.isSystemAction())
	    				acList.add(aClasses[c].getName());
    			}
    			catch(Exception e) {}
    		}
    		// Sized from the filtered count plus one, which keeps the final "javascript" slot free
    		// whatever the filter removed.
    		actionClasses = new String[acList.size()+1];
    		for(int c=0; c<acList.size();c++)
    		{
    			actionClasses[c] = (String)acList.get(c);
    		}
    	}

    	actionClasses[actionClasses.length-1] = "javascript";
    }
    actionClassColumn.setEnumeration(actionClasses);
    actionClassColumn.setLookup("Enum");
    dboAction.addColumn(actionClassColumn);
		dboAction.addColumn(new DBColumn(META_DBA_DISPLAY_ORDER,"Display Order",Field.COL_TYPE_INT,false,true,true,false,"","Visual","Display Order"));
    
    dboAction.addColumn(new DBColumn(META_DBA_ICON,"Icon",Field.COL_TYPE_FILE,false,true,true,false,"","Visual","Display Icon"));

		DBColumn scopeCol = new DBColumn(META_DBA_SCOPE,"Scope",Field.COL_TYPE_STRING,false,true,true,false,"",null,"Scope");
		scopeCol.setEnumeration(DBAction.ACTION_SCOPE);
		scopeCol.setLookup("Enum");
		scopeCol.setNullable(false);
		dboAction.addColumn(scopeCol);

    // Stored as an int: 0 is Default and 1 is Read Only, chosen through the enumeration and never
    // null.
    DBColumn accessLevel = new DBColumn(META_DBA_ACCESS_MODE,"Access Type",Field.COL_TYPE_INT,false,true,true,false,"",null,"Access Type");
    accessLevel.setEnumeration("0::Default|1::Read Only");
    accessLevel.setLookup("Enum");
    accessLevel.setNullable(false);
    dboAction.addColumn(accessLevel);

    dboAction.addColumn(new DBColumn(META_DBA_CONFIRM_MSG,"Confirm Message",Field.COL_TYPE_STRING,false,true,true,false,"","Visual","Enter the confirmation message to be displayed to the user before excuting the action<br>(Leave blank for no confirmation)"));
    dboAction.addColumn(new DBColumn(META_DBA_TARGET_WINDOW,"Target Window",Field.COL_TYPE_STRING,false,true,true,false,"","Visual","Target window to dispaly the results.<br>(Leave Blank to display on edit panel)"));

    // Maps the action class's return value to a page, one key::page pair per line. The Configure
    // action below uses the same form with 0::ActionParams.jsp.
    DBColumn fpCol = new DBColumn(META_DBA_FORWARD_POLICY,"Forwarding",Field.COL_TYPE_STRING,false,true,true,false,"","WorkFlow","Forwarding Policy based on the return value from the Action Class<br>e.g. 0::wf_0.jsp<br>1::wf_1.jsp");
		fpCol.setFormat("x:40X5");
		dboAction.addColumn(fpCol);
		DBColumn failPageCol = new DBColumn(META_DBA_FAILURE_PAGE,"Failure Page",Field.COL_TYPE_STRING,false,true,true,false,"","WorkFlow","A Java Class implementing the <b>com.draviren.db.events.Action</b> interface");
		failPageCol.setFormat("x:40");
		dboAction.addColumn(failPageCol);

		// No label and hidden through an inline display:none style; its value is edited through
		// the Configure action added below.
		DBColumn paramCol = new DBColumn(META_DBA_PARAMS,"",Field.COL_TYPE_STRING,false,true,true,false,"",null,"Use <b>Configure</b> button to edit");
		paramCol.setFormat("style=\"{display:none;}\"");
		dboAction.addColumn(paramCol);

		// Action rows are keyed by owning DBO plus action name and listed by display order.
		dboAction.addKey(META_DBO_NAME);
		dboAction.addKey(META_DBA_ACTION_NAME);
		dboAction.addOrder(META_DBA_DISPLAY_ORDER);

    dboAction.setHeight(400);
    dboAction.setWindowHeight(450);
		dboAction.setListWidth(700);
		dboAction.setDetailWidth(500);
		dboAction.setSessionContext(DBO_CON_CTX);

		// A pass-through action that forwards to ActionParams.jsp in a window named ActionConfig
		// when its class returns 0; that page is where PARAMS is edited.
		DBAction actionParams = new DBAction("Configure","Configure Action","com.draviren.db.events.PassThruAction");
		actionParams.setTargetWindow("ActionConfig");
		actionParams.setForwardingPolicy("0::ActionParams.jsp");

		dboAction.addAction(actionParams);

		dbo.addChildDBObject(dboAction);

		dbo.setSessionContext(DBO_CON_CTX);

		// Attached to the root so that the connection-name validator's callAction('listTables')
		// can find it.
		dbo.addAction(getListTablesAction());

		return dbo;
	}

	/**
	 * Loads the DBO named DBName from the metadata tables and returns a new DBObject built from
	 * its row, its column rows and its action rows. Any exception is printed and the object is
	 * returned as far as it was filled, so callers get a non-null result even when the name is
	 * unknown.
	 */
	public static DBObject createFromTables(String DBName)
	{
		DBObject dbo = new DBObject();
		DBObject dboMeta = createMeta();
		// The cast selects the DBPage overload of the Filter constructor; the filter only carries
		// the DBONAME value to match.
		Filter dbrFilter = new Filter((DBPage)null);
		dbrFilter.setData(META_DBO_NAME,DBName);
		DBObject dboColMeta = null;
		DBObject dboActionMeta = null;

		try
		{
			dboMeta.query(dbrFilter);
			dboMeta.loadPage(1);
			DBRecord dbrMetaRecs[] = dboMeta.getPage().getRecords();
			// Only the first matching row is used. If no row matches, this index access throws,
			// the catch below prints it, and the returned DBObject is still as its constructor
			// left it.
			DBRecord dbrMeta = dbrMetaRecs[0];

			dbo.setName((String)dbrMeta.getData(META_DBO_NAME));
			dbo.setDescription((String)dbrMeta.getData(META_DBO_DESCRIPTION));
			dbo.setPrimaryTable((String)dbrMeta.getData(META_DBO_PRIMARY_TABLE));
			dbo.setConnectionName((String)dbrMeta.getData(META_DBO_CONNECTION_NAME));
			dbo.setDateFormat((String)dbrMeta.getData(META_DBO_DATE_FORMAT));
			dbo.setPageSize((Integer)dbrMeta.getData(META_DBO_PAGE_SIZE));
			dbo.setHeight((Integer)dbrMeta.getData(META_DBO_HEIGHT));
			// Detail height is the one DBO field wrapped in its own try, so a missing or mistyped
			// value there leaves the default without aborting the rest of the load.
			try
			{
				dbo.setDetailHeight((Integer)dbrMeta.getData(META_DBO_DETAIL_HEIGHT));
			}
			catch(Exception e) {}
      dbo.setWindowHeight((Integer)dbrMeta.getData(META_DBO_WINDOW_HEIGHT));
			dbo.setListWidth((Integer)dbrMeta.getData(META_DBO_LIST_WIDTH));
			dbo.setDetailWidth((Integer)dbrMeta.getData(META_DBO_DETAIL_WIDTH));
			dbo.setChildDisplayMode((String)dbrMeta.getData(META_DBO_CHILD_DISP_MODE));
			dbo.setRecordDisplayMode((String)dbrMeta.getData(META_DBO_RECORD_DISP_MODE));
			dbo.setRecordSearchMode((String)dbrMeta.getData(META_DBO_RECORD_SEARCH_MODE));
			dbo.setOnLoad((String)dbrMeta.getData(META_DBO_ON_LOAD));
      dbo.setOnSave((String)dbrMeta.getData(META_DBO_ON_SAVE));
			dbo.setOnDelete((String)dbrMeta.getData(META_DBO_ON_DELETE));
			dbo.setMenuMap((String)dbrMeta.getData(META_DBO_MENU_PATH));
			dbo.setIcon((String)dbrMeta.getData(META_DBO_ICON));
      dbo.setAppGroup((String)dbrMeta.getData(META_DBO_APP_GROUP));
      dbo.setSrName((String)dbrMeta.getData(META_DBO_SR_NAME));
      dbo.setSrXPath((String)dbrMeta.getData(META_DBO_SR_XPATH));
			dbo.setSecurityRoles((String)dbrMeta.getData(META_DBO_ROLES));
			dbo.setInsertable((Boolean)dbrMeta.getData(META_DBO_INSERTABLE));
			dbo.setDeletable((Boolean)dbrMeta.getData(META_DBO_DELETABLE));
			dbo.setCascadeDeleteOn((Boolean)dbrMeta.getData(META_DBO_CASCADE_DELETE));
      dbo.setClonable((Boolean)dbrMeta.getData(META_DBO_CLONABLE));
      dbo.setPrintPreview((Boolean)dbrMeta.getData(META_DBO_PRINT_PREVIEW));
      dbo.setHelpFile((String)dbrMeta.getData(META_DBO_HELP));
      // Parses the stored name=value text into the new DBO's properties.
      StringTools.populate(dbo.getProperties(),(String)dbrMeta.getData(META_DBO_PROPERTIES));

      // Index 0 is the column child because createMeta adds it before the action child. The parent
      // filter limits its query to rows whose DBONAME matches this record.
      dboColMeta = dboMeta.getChildDBObjects()[0];
			dboColMeta.setParentFilter(dbrMeta);
			dboColMeta.query(null);
			dboColMeta.loadPage(0);
			DBRecord dbColRecs[] = dboColMeta.getPage().getRecords();
			for(int i=0;i<dbColRecs.length;i++)
			{
				// Each row is cast and unboxed directly, so a null in SQL type or any of the four
				// flags throws and ends the whole load in the catch block.
				DBColumn dbCol = new DBColumn(	(String)dbColRecs[i].getData(META_DBC_FLD_NAME),
																				(String)dbColRecs[i].getData(META_DBC_DESCRIPTION),
																				((Integer)dbColRecs[i].getData(META_DBC_SQL_TYPE)).intValue(),
                                        ((Boolean)dbColRecs[i].getData(META_DBC_LISTABLE)).booleanValue(),
                                        ((Boolean)dbColRecs[i].getData(META_DBC_VIEWABLE)).booleanValue(),
                                        ((Boolean)dbColRecs[i].getData(META_DBC_EDITABLE)).booleanValue(),
                                        ((Boolean)dbColRecs[i].getData(META_DBC_FILTERABLE)).booleanValue(),
																				(String)dbColRecs[i].getData(META_DBC_DEFAULT_EXPR),
                                        (String)dbColRecs[i].getData(META_DBC_GROUP));
				// Splits the stored enumeration on the pipe character, the same separator the
				// Enumeration column's hint asks users to type.
				dbCol.setEnumeration(StringTools.stringToArray((String)dbColRecs[i].getData(META_DBC_ENUMERATION),"|"));
				dbCol.setForeignKey((String)dbColRecs[i].getData(META_DBC_FOREIGN_KEY));
				dbCol.setFormat((String)dbColRecs[i].getData(META_DBC_FORMAT));
				dbCol.setValidator((String)dbColRecs[i].getData(META_DBC_VALIDATOR));
				dbCol.setNullable((Boolean)dbColRecs[i].getData(META_DBC_NULLABLE));
        // Display order, horizontal position and pack policy are each set inside their own try. A
        // bad or missing value therefore leaves that one setting at its default instead of
        // dropping the column.
        try
        {
          dbCol.setDisplayOrder((Integer)dbColRecs[i].getData(META_DBC_DISPLAY_ORDER));
        }
        catch(Exception e) {}
        try
        {
          dbCol.setHorizontalPosition((Integer)dbColRecs[i].getData(META_DBC_HORIZ_POS));
        }
        catch(Exception e) {}
        try
        {
          dbCol.setPackPolicy((Integer)dbColRecs[i].getData(META_DBC_PACK_POLICY));
        }
        catch(Exception e) {}
				dbCol.setRelativeXpath((String)dbColRecs[i].getData(META_DBC_REL_XPATH));
				dbCol.setLookup((String)dbColRecs[i].getData(META_DBC_LOOKUP_DB));
				dbCol.setDynamicEditFactoryName((String)dbColRecs[i].getData(META_DBC_DYNAMIC_EDIT_FACTORY));
				dbCol.setRemarks((String)dbColRecs[i].getData(META_DBC_REMARKS));
        StringTools.populate(dbCol.getProperties(),(String)dbColRecs[i].getData(META_DBC_PROPERTIES));
				dbo.addColumn(dbCol);
			}

			// Index 1 is the action child, filtered to this DBO's rows in the same way as the
			// columns.
			dboActionMeta = dboMeta.getChildDBObjects()[1];
			dboActionMeta.setParentFilter(dbrMeta);
			dboActionMeta.query(null);
			dboActionMeta.loadPage(0);
			dbColRecs = dboActionMeta.getPage().getRecords();
			for(int i=0;i<dbColRecs.length;i++)
			{
				DBAction dbAction = new DBAction(((String)dbColRecs[i].getData(META_DBA_ACTION_NAME))
                                   ,(String)dbColRecs[i].getData(META_DBA_DESCRIPTION)
                                   ,(String)dbColRecs[i].getData(META_DBA_ACTION_CLASS));
        dbAction.setErrorPage((String)dbColRecs[i].getData(META_DBA_FAILURE_PAGE));
        dbAction.setForwardingPolicy((String)dbColRecs[i].getData(META_DBA_FORWARD_POLICY));
        dbAction.setTargetWindow((String)dbColRecs[i].getData(META_DBA_TARGET_WINDOW));
        dbAction.setConfirmationMsg((String)dbColRecs[i].getData(META_DBA_CONFIRM_MSG));
        dbAction.setParams((String)dbColRecs[i].getData(META_DBA_PARAMS));
        dbAction.setScope((String)dbColRecs[i].getData(META_DBA_SCOPE));
        try
        {
          // Access mode is cast and set inside its own try, so a row without a value keeps the
          // action's default mode.
          dbAction.setAccessMode((Integer)dbColRecs[i].getData(META_DBA_ACCESS_MODE));
        }
        catch(Exception e) {}
        dbAction.setIcon((String)dbColRecs[i].getData(META_DBA_ICON));

        dbo.addAction(dbAction);
			}

      // The built-in Clone, PrintPreview and Help actions are appended after all stored actions,
      // and only when their flag or help file is present.
      if(dbo.isClonable())
      {
        DBAction cloneAction = new DBAction("Clone","Clone record(s)","com.draviren.db.events.CloneRecords");
        dbo.addAction(cloneAction);
      }

      if(dbo.isPrintPreview())
        dbo.addAction(getPrintPreviewAction());

      String helpFile = dbo.getHelpFile();
      if(helpFile !=null && helpFile.length() > 0)
        dbo.addAction(getHelpAction(helpFile));


      // KEYS and ORDER_BY are pipe-separated column names; for example, key1|key2 adds two keys in
      // that order.
      String keys[] = StringTools.stringToArray((String)dbrMeta.getData(META_DBO_KEYS),"|");
			for(int i=0;i<keys.length;i++)
				dbo.addKey(keys[i]);

			String order[] = StringTools.stringToArray((String)dbrMeta.getData(META_DBO_ORDER_BY),"|");
			for(int i=0;i<order.length;i++)
				dbo.addOrder(order[i]);

			// Each child name goes back through create, so a child may itself be MetaDBO, a
			// custom-factory name with a colon, or another stored DBO that is loaded recursively.
			String children[] = StringTools.stringToArray((String)dbrMeta.getData(META_DBO_CHILDREN),"|");
			for(int i=0;i<children.length;i++)
				dbo.addChildDBObject(DBObjectFactory.create(children[i]));

		}
		catch(Exception e)
		{
			// Failures are only printed. The caller receives whatever was filled in before the
			// exception.
			e.printStackTrace();
		}
    finally
    {
      // The child metadata objects are null if the load failed before reaching them, which is why
      // each is checked before it is closed; the root is always closed last.
      if(dboActionMeta != null)
        dboActionMeta.close();
      if(dboColMeta != null)
  		  dboColMeta.close();
  		dboMeta.close();
    }

		return dbo;
	}

	/**
	 * Dispatches on the name. MetaDBO returns the metadata editor, a name containing a colon goes
	 * to a custom factory, and anything else is loaded from tables. A null name throws at the
	 * first comparison.
	 */
	public static DBObject create(String DBName)
	{
		if(DBName.equals("MetaDBO"))
			return createMeta();
    int colonAt = DBName.indexOf(":");
    // Use Custom DBO Factory
    if(colonAt > -1)
    {
      // Everything before the first colon is the factory class and the rest is split on commas.
      // For example, pkg.Factory:a,b gives the class pkg.Factory and the parameters a and b.
      String factoryName = DBName.substring(0,colonAt);
      String[] params = DBName.substring(colonAt+1).split(",");
      try
      {
        // Loads the class without initialising it, so no static code runs unless it passes the
        // CustomDBOFactory check and is instantiated.
        Class factoryClass = Class.forName(factoryName, false, DBObjectFactory.class.getClassLoader());
        if(!CustomDBOFactory.class.isAssignableFrom(factoryClass))
          return null;
        // Needs an accessible no-argument constructor; any failure here, or in the factory's own
        // create, falls through to the null return.
        CustomDBOFactory customDBOFactory = (CustomDBOFactory)factoryClass.newInstance();
        return customDBOFactory.create(params);
      }
      catch(Exception ex)
      {}
      return null;
    }
    else
      return createFromTables(DBName);
	}

  /**
   * Returns a new read-only pass-through action on each call. When the action class returns 0 it
   * forwards to ShowPrinterFriendly.jsp in a window named PrintPreview with the listed window
   * settings.
   */
  public static DBAction getPrintPreviewAction()
  {
    DBAction printAction = new DBAction("PrintPreview","Preview Records(s)","com.draviren.db.events.PassThruAction");
    printAction.setAccessMode(DBAction.ACTION_ACCESS_MODE_READ_ONLY);
    printAction.setTargetWindow("PrintPreview:menubar=1,toolbar=1,location=0,status=0,scrollbars=1,width=800,height=800,resizable");
    printAction.setForwardingPolicy("0::ShowPrinterFriendly.jsp");

    return printAction;
  }

  /**
   * Builds a global, read-only pass-through action that forwards to ViewFile.jsp. The helpFile
   * text is appended as the ViewFileName parameter exactly as given.
   */
  public static DBAction getHelpAction(String helpFile)
  {
    DBAction helpAction = new DBAction("Help","Display Help","com.draviren.db.events.PassThruAction");
    helpAction.setAccessMode(DBAction.ACTION_ACCESS_MODE_READ_ONLY);
    helpAction.setScope("Global");
    helpAction.setTargetWindow("Help:menubar=1,toolbar=1,location=0,status=0,scrollbars=1,width=800,height=800,resizable");
    helpAction.setForwardingPolicy("0::ViewFile.jsp?FilePath=./LiQfy/webDBupload&ViewFileName="+helpFile);

    return helpAction;
  }

  /**
   * Builds the validation-scoped action that the connection-name validator calls through
   * callAction('listTables').
   */
  private static DBAction getListTablesAction()
  {
    DBAction listTablesAction = new DBAction("listTables","List Tables","com.draviren.db.events.GenericAction");
    listTablesAction.setAccessMode(DBAction.ACTION_ACCESS_MODE_READ_ONLY);
    listTablesAction.setScope("Validation");
    // The script reads CONNECTIONNAME from the record being edited, lists that connection's
    // tables, and returns them comma-joined in ACTION_MSG. The comma join matches the split the
    // browser validator performs.
    listTablesAction.setParams("BS_SCRIPT=String[] tables=com.draviren.db.ConnectionManager.getInstance().listTables(DB_RECORD.getData(\"CONNECTIONNAME\"));ACTION_MSG=com.draviren.util.StringTools.arrayToString(tables,\",\");");

    return listTablesAction;
  }
}
