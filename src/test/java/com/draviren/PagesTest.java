/*
 * Adds meta-data objects, actions and two in-memory data sources to the shop data, then drives the
 * pages that actions open. These pages include result lists, print preview, action configuration,
 * file viewing, the metadata, SQL, export, import and report wizards, XML views and record
 * cloning. The setup in data runs at most once per class load, guarded by made, because all tests
 * share the one meta database. The open and run helpers follow the usual request order: start the
 * object's session view afresh, narrow it to one row, open that row, then post an action against
 * it. Some tests put back the rows or settings they change.
 */
package com.draviren;

import static org.junit.jupiter.api.Assertions.*;

import com.draviren.db.ConnectionManager;

import java.io.File;
import java.io.FileWriter;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The pages that actions forward to, and the actions and wizards that run through them. */
class PagesTest {
	/**
	 * COLS is the insert prefix for column rows shared with Shop. ACT and DBO below are the
	 * prefixes for action and object rows, and each value tuple must follow its column list in
	 * order.
	 */
	static final String COLS = Shop.COLS;
	static final String ACT = "INSERT INTO DBOACTION (DBONAME,ACTIONNAME,DESCRIPTION,ACTIONCLASS,SCOPE,FORWARDINGPOLICY,PARAMS) VALUES ";
	/**
	 * Each DBO row lists seventeen values in this order. CHILDREN, ONLOAD and ONSAVE hold class
	 * names or NULL, and the last two are the search mode and the application group.
	 */
	static final String DBO = "INSERT INTO DBOBJECT (DBONAME,DESCRIPTION,CONNECTIONNAME,PRIMARYTABLE,DATEFORMAT,PAGESIZE,KEYS,CHILDREN,ONLOAD,ONSAVE,INSERTABLE,DELETEABLE,PRINT_PREVIEW,CLONABLE,HELP_FILE,RECORDSEARCHMODE,APPLICATIONGROUP) VALUES ";

	/**
	 * Set by the first call to data, so later calls skip the inserts that would otherwise hit
	 * duplicate keys.
	 */
	private static boolean made = false;

	@BeforeAll
	static synchronized void data() throws Exception {
		if (made) return;
		made = true;
		// Shop.make comes first because the rows below add actions to ShopOrders and insert into
		// SHOP_ORDERS and SHOP_LINES.
		Shop.make();
		// Source and Target point at separate in-memory HSQLDB databases. Conns edits
		// DB_CONNECTIONS, with a children factory entry naming SqlMan and DataSourceEventHandler
		// as its ONSAVE class. SqlMan holds a query q and an update u for Source, plus a Run
		// action that forwards to ResultSetList.jsp. Apps, Reports and Animals feed the wizard,
		// XML, report and data tests. Notes sits in a group whose name holds a quote, and order
		// q1's customer holds a quote and markup for the escaping check.
		TestMeta.sql(
			"INSERT INTO DB_CONNECTIONS (NAME,DRIVER,CONNECT_STRING,USER_ID,PASSWORD,POOL_SIZE,TEST_QUERY) VALUES ('Source','org.hsqldb.jdbc.JDBCDriver','jdbc:hsqldb:mem:source','SA','',2,'')",
			"INSERT INTO DB_CONNECTIONS (NAME,DRIVER,CONNECT_STRING,USER_ID,PASSWORD,POOL_SIZE,TEST_QUERY) VALUES ('Target','org.hsqldb.jdbc.JDBCDriver','jdbc:hsqldb:mem:target','SA','',2,'')",
			DBO + "('Conns','Connections','BGSMeta','DB_CONNECTIONS','yyyy-MM-dd',-1,'NAME','com.draviren.db.sqlmanager.SQLTableManagerObjectFactory:|SqlMan',NULL,'com.draviren.db.events.DataSourceEventHandler',TRUE,TRUE,FALSE,FALSE,NULL,'Browse','Tools')",
			COLS + "('Conns','1','NAME','Name',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,TRUE,1)",
			COLS + "('Conns','2','DRIVER','Driver',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,FALSE,2)",
			COLS + "('Conns','3','CONNECT_STRING','URL',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,FALSE,3)",
			COLS + "('Conns','4','USER_ID','User',1,NULL,NULL,NULL,NULL,NULL,NULL,FALSE,TRUE,TRUE,FALSE,4)",
			COLS + "('Conns','5','PARAMS','Params',1,NULL,NULL,NULL,NULL,'x:40X5',NULL,FALSE,TRUE,TRUE,FALSE,5)",
			COLS + "('Conns','6','POOL_SIZE','Pool',9,'2',NULL,NULL,NULL,NULL,NULL,FALSE,TRUE,TRUE,FALSE,6)",
			ACT + "('Conns','Meta','Structure','com.draviren.db.events.DBMetaDataAction','Record',NULL,NULL)",
			ACT + "('Conns','Ask','Ask','com.draviren.db.events.OnDemandSQLAction','Record',NULL,NULL)",
			"CREATE TABLE SQLMAN (CONN VARCHAR(50), NAME VARCHAR(50), TYPE VARCHAR(10), TEMPLATE VARCHAR(500), LAST_COMMAND VARCHAR(500), PRIMARY KEY (CONN, NAME))",
			"INSERT INTO SQLMAN VALUES ('Source','q','Query','SELECT NAME, LEGS FROM ANIMALS ORDER BY NAME',NULL)",
			"INSERT INTO SQLMAN VALUES ('Source','u','Update','UPDATE ANIMALS SET LEGS = LEGS + 1',NULL)",
			DBO + "('SqlMan','Commands','BGSMeta','SQLMAN','yyyy-MM-dd',-1,'CONN|NAME',NULL,'com.draviren.db.events.SQLManEventHandler',NULL,TRUE,TRUE,FALSE,FALSE,NULL,'Browse',NULL)",
			COLS + "('SqlMan','1','CONN','Conn',1,NULL,NULL,NULL,'NAME',NULL,NULL,FALSE,FALSE,FALSE,FALSE,1)",
			COLS + "('SqlMan','2','NAME','Name',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,FALSE,2)",
			COLS + "('SqlMan','3','TYPE','Type',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,FALSE,3)",
			COLS + "('SqlMan','4','TEMPLATE','Template',1,NULL,NULL,NULL,NULL,NULL,NULL,FALSE,TRUE,TRUE,FALSE,4)",
			COLS + "('SqlMan','5','LAST_COMMAND','Command',1,NULL,NULL,NULL,NULL,NULL,NULL,FALSE,TRUE,TRUE,FALSE,5)",
			ACT + "('SqlMan','Run','Run','com.draviren.db.events.SQLManExecute','Record','0::ResultSetList.jsp',NULL)",
			"INSERT INTO SHOP_ORDERS VALUES ('p1','Pia','N',FALSE,5)",
			"INSERT INTO SHOP_LINES VALUES ('p1',1,'cap')",
			"INSERT INTO DBO_APP (APP_GROUP, DESCRIPTION) VALUES ('Zoo','Zoo & Co')",
			"INSERT INTO DBO_APP (APP_GROUP, DESCRIPTION) VALUES ('Ann''s','Ann''s')",
			DBO + "('Apps','Applications','BGSMeta','DBO_APP','yyyy-MM-dd',-1,'APP_GROUP',NULL,NULL,NULL,TRUE,TRUE,TRUE,TRUE,'help.html','Browse',NULL)",
			COLS + "('Apps','1','APP_GROUP','Group',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,TRUE,1)",
			COLS + "('Apps','2','DESCRIPTION','Description',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,FALSE,2)",
			ACT + "('Apps','Export','Export','com.draviren.db.events.ExportWizardAction','Record',NULL,NULL)",
			ACT + "('Apps','Import','Import','com.draviren.db.events.ImportWizardAction','Record',NULL,NULL)",
			ACT + "('Apps','Xml','Xml','com.draviren.db.events.BuidXMLView','Record',NULL,'StyleSheet=app.xsl')",
			ACT + "('Apps','Raw','Raw','com.draviren.db.events.BuidXMLView','Record',NULL,NULL)",
			ACT + "('Apps','Reload','Reload','com.draviren.db.events.ReloadPropertiesAction','Global',NULL,NULL)",
			ACT + "('ShopOrders','Copy','Copy','com.draviren.db.events.CloneRecords','Record',NULL,NULL)",
			ACT + "('ShopOrders','Sql','Big orders','com.draviren.db.events.SQLAction','Global',NULL,'SQL=SELECT CUSTOMER FROM SHOP_ORDERS WHERE AMOUNT > ${MIN} ORDER BY CUSTOMER\n$MIN=AMOUNT')",
			ACT + "('ShopOrders','Same','Same customer','com.draviren.db.events.SQLAction','Record',NULL,'SQL=SELECT CUSTOMER FROM SHOP_ORDERS WHERE CUSTOMER = ''#{CUSTOMER}''')",
			"INSERT INTO SHOP_ORDERS VALUES ('q1','Al''s <b>','N',FALSE,5)",
			DBO + "('Reports','Reports','BGSMeta','DBO_REPORT','yyyy-MM-dd',-1,'REPORT_ID',NULL,NULL,'com.draviren.db.events.ReportDefEventHandler',TRUE,TRUE,FALSE,FALSE,NULL,'Browse',NULL)",
			COLS + "('Reports','1','REPORT_ID','Id',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,TRUE,1)",
			COLS + "('Reports','2','DESCRIPTION','Description',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,FALSE,2)",
			COLS + "('Reports','3','DATA_SOURCE','Data source',1,NULL,NULL,NULL,NULL,NULL,NULL,FALSE,TRUE,TRUE,FALSE,3)",
			COLS + "('Reports','4','FORMAT','Format',9,NULL,NULL,NULL,NULL,NULL,NULL,FALSE,TRUE,TRUE,FALSE,4)",
			COLS + "('Reports','5','STATUS','Status',1,NULL,NULL,NULL,NULL,NULL,NULL,FALSE,TRUE,TRUE,FALSE,5)",
			COLS + "('Reports','6','MENU_PATH','Menu',1,NULL,NULL,NULL,NULL,NULL,NULL,FALSE,TRUE,TRUE,FALSE,6)",
			COLS + "('Reports','7','REPORT_DEF_FILE','Design',10,NULL,NULL,NULL,NULL,NULL,NULL,FALSE,TRUE,TRUE,FALSE,7)",
			ACT + "('Reports','Design','Design','com.draviren.db.events.ReportWizardAction','Record',NULL,NULL)",
			"INSERT INTO DBO_REPORT (REPORT_ID,DESCRIPTION,DATA_SOURCE,FORMAT,STATUS,MENU_PATH) VALUES ('big','Big orders','BGSMeta',9,'Ready','Sales/Big orders')",
			DBO + "('Animals','Animals','Source','ANIMALS','yyyy-MM-dd',-1,'NAME',NULL,NULL,NULL,TRUE,TRUE,FALSE,FALSE,NULL,'Browse','Zoo')",
			COLS + "('Animals','1','NAME','Name',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,TRUE,1)",
			COLS + "('Animals','2','LEGS','Legs',9,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,TRUE,2)",
			DBO + "('Notes','Notes','Source','ANIMALS','yyyy-MM-dd',-1,'NAME',NULL,NULL,NULL,TRUE,TRUE,FALSE,FALSE,NULL,'Browse','Ann''s')");
		// The new DB_CONNECTIONS rows take effect only once loadConnections rereads them. ANIMALS
		// is then created in Source through the pool, with ant and bee at six legs each.
		ConnectionManager.getInstance().loadConnections();
		try (java.sql.Connection c = ConnectionManager.getInstance().getConnection("Source")) {
			c.createStatement().executeUpdate("CREATE TABLE ANIMALS (NAME VARCHAR(20) PRIMARY KEY, LEGS INT)");
			c.createStatement().executeUpdate("INSERT INTO ANIMALS VALUES ('ant', 6)");
			c.createStatement().executeUpdate("INSERT INTO ANIMALS VALUES ('bee', 6)");
		}
	}

	/**
	 * With filterCol null, value is sent as search text; otherwise it is an = filter on that
	 * column, where the doubled = sends the operator = as the parameter's value. Either way row 0
	 * of the narrowed list is then opened, so value must pick out the wanted record. For example,
	 * open("Apps", "APP_GROUP", "Zoo") ends with the Zoo row open.
	 */
	static TestWeb open(String dbo, String filterCol, String value) throws Exception {
		TestWeb web = TestWeb.admin();
		web.get("DBEditFrame.jsp?DBO_SYS_name=" + dbo + "&DBO_SYS_recreate=Y");
		web.get("DBEditFrame.jsp?DBO_SYS_name=" + dbo + (filterCol == null ? "&DBO_SYS_op=search&DBO_SYS_searchStr=" + value
			: "&DBO_SYS_op=filter&DBO_SYS_fop_" + filterCol + "==&DBO_SYS_fv_" + filterCol + "=" + value));
		web.get("DBEditFrame.jsp?DBO_SYS_name=" + dbo + "&DBO_SYS_op=open&DBO_SYS_row=0");
		return web;
	}

	/**
	 * Builds the name/value list for an action post. The six fixed entries name the object,
	 * op=action and the action, and more is appended after them. For example, run(web,
	 * "ShopOrders", "Copy", "DBO_SYS_params", "1") posts eight entries.
	 */
	static String run(TestWeb web, String dbo, String action, String... more) throws Exception {
		String[] args = new String[6 + more.length];
		System.arraycopy(new String[] {"DBO_SYS_name", dbo, "DBO_SYS_op", "action", "DBO_SYS_action", action}, 0, args, 0, 6);
		System.arraycopy(more, 0, args, 6, more.length);
		return web.post("DBEditFrame.jsp", args).body();
	}

	@Test
	void sqlManExecuteListsAQueryAndCountsAnUpdate() throws Exception {
		// With the Source row open, its page shows Source's tables through the children factory,
		// along with the SqlMan commands q and u.
		TestWeb web = open("Conns", "NAME", "Source");
		String conn = web.get("DBEditFrame.jsp?DBO_SYS_name=Conns&DBO_SYS_op=open&DBO_SYS_row=0").body();
		assertTrue(conn.contains(">ANIMALS<"), "the connection's tables as a child");
		assertTrue(conn.contains(">q<") && conn.contains(">u<"));
		// Child list 0 holds the tables. Filtering on TABLE_TYPE TABLE and opening row 0 shows
		// ANIMALS with its column structure.
		web.get("DBEditFrame.jsp?DBO_SYS_child=DBO%3AConns%2F0&DBO_SYS_op=filter&DBO_SYS_fop_TABLE_TYPE==&DBO_SYS_fv_TABLE_TYPE=TABLE");
		String structure = web.get("DBEditFrame.jsp?DBO_SYS_child=DBO%3AConns%2F0&DBO_SYS_op=open&DBO_SYS_row=0").body();
		assertTrue(structure.contains("LEGS INTEGER"), structure);
		// Child list 1 holds the commands, with the query at row 0 and the update at row 1 here.
		// Running the query follows the forward to ResultSetList.jsp and lists ant with 6.
		String child = "DBEditFrame.jsp?DBO_SYS_child=DBO%3AConns%2F1";
		web.get(child + "&DBO_SYS_op=open&DBO_SYS_row=0");
		HttpResponse<String> table = web.post("DBEditFrame.jsp", "DBO_SYS_child", "DBO:Conns/1", "DBO_SYS_op", "action", "DBO_SYS_action", "Run");
		assertTrue(table.uri().getPath().endsWith("ResultSetList.jsp"));
		assertTrue(table.body().contains("<td>ant</td><td>6</td>"), table.body());
		web.get(child + "&DBO_SYS_op=open&DBO_SYS_row=1");
		// The update adds one leg to each animal and reports Updated 2 for the two rows.
		String upd = web.post("DBEditFrame.jsp", "DBO_SYS_child", "DBO:Conns/1", "DBO_SYS_op", "action", "DBO_SYS_action", "Run").body();
		assertTrue(upd.contains("Updated 2"), upd);
		// Puts both animals back to six legs, because other tests read ANIMALS.
		TestMeta.sql("UPDATE SQLMAN SET TYPE=TYPE");
		try (java.sql.Connection c = ConnectionManager.getInstance().getConnection("Source")) {
			c.createStatement().executeUpdate("UPDATE ANIMALS SET LEGS = 6");
		}
	}

	@Test
	void printPreviewShowsTheRecordWithoutInputs() throws Exception {
		// Apps has print preview on. PrintPreview opens ShowPrinterFriendly.jsp, which shows each
		// label as a header next to its value, with no input fields.
		TestWeb web = open("Apps", "APP_GROUP", "Zoo");
		String page = web.get("DBEditFrame.jsp?DBO_SYS_name=Apps&DBO_SYS_op=open&DBO_SYS_row=0").body();
		assertTrue(page.contains("value=\"Preview Records(s)\""));
		assertTrue(run(web, "Apps", "PrintPreview").contains("window.open('ShowPrinterFriendly.jsp','PrintPreview'"));
		String preview = web.get("ShowPrinterFriendly.jsp").body();
		assertTrue(preview.contains("<th>Group</th><td>Zoo</td>"), preview);
		assertFalse(preview.contains("<input"));
	}

	@Test
	void actionParamsEditsAGenericActionScriptThatThenRuns() throws Exception {
		// Searching MetaDBO for shoporders opens that object's definition. Its action list, child
		// 1, holds Hello, and Configure on it opens ActionParams.jsp with the BS_SCRIPT field and
		// the current script.
		TestWeb web = open("MetaDBO", null, "shoporders");
		String meta = web.get("DBEditFrame.jsp?DBO_SYS_name=MetaDBO&DBO_SYS_op=open&DBO_SYS_row=0").body();
		assertTrue(meta.contains(">Hello<"), meta);
		String actions = "DBEditFrame.jsp?DBO_SYS_child=DBO%3AMetaDBO%2F1";
		web.get(actions + "&DBO_SYS_op=search&DBO_SYS_searchStr=hello");
		web.get(actions + "&DBO_SYS_op=open&DBO_SYS_row=0");
		String cfg = web.post("DBEditFrame.jsp", "DBO_SYS_child", "DBO:MetaDBO/1", "DBO_SYS_op", "action", "DBO_SYS_action", "Configure").body();
		assertTrue(cfg.contains("window.open('ActionParams.jsp','ActionConfig'"), cfg);
		String form = web.get("ActionParams.jsp").body();
		assertTrue(form.contains("name=\"ACTION_PROP_BS_SCRIPT\""), form);
		assertTrue(form.contains("Hello "), "the current script");
		// The new script is saved through ACTION_PROP_ fields and then run by a second admin
		// session on o1. The finally block writes the Hello script back even when an assertion
		// fails, because other tests expect Hello Ann.
		try {
			String saved = web.post("ActionParams.jsp", "ACTION_PROP_BS_SCRIPT", "ACTION_MSG=\"Bye \"+DB_RECORD.getData(\"CUSTOMER\");", "ACTION_PROP_BS_AP_SCRIPT", "").body();
			assertTrue(saved.contains("Saved."), saved);
			TestWeb user = open("ShopOrders", "ID", "o1");
			assertTrue(run(user, "ShopOrders", "Hello").contains("Bye Ann"));
		} finally {
			TestMeta.sql("UPDATE DBOACTION SET PARAMS='BS_SCRIPT=ACTION_MSG=\"Hello \"+DB_RECORD.getData(\"CUSTOMER\");' WHERE ACTIONNAME='Hello'");
		}
	}

	@Test
	void viewFileSendsAnUploadedHelpFileWithItsMimeType() throws Exception {
		TestWeb web = open("Apps", "APP_GROUP", "Zoo");
		// The save goes through upload with no file given. help.html is then written into the
		// upload folder that the Apps row's HELP_FILE refers to.
		assertTrue(web.upload("DBEditFrame.jsp", null, null, null, "DBO_SYS_name", "Apps", "DBO_SYS_op", "save", "DESCRIPTION", "Zoo").body().contains("Saved."));
		Files.writeString(new File("LiQfy/webDBupload/help.html").toPath(), "<h1>Help</h1>");
		// The Help action's reply links to ViewFile.jsp with the folder and the name, with &
		// escaped as &amp;.
		assertTrue(run(web, "Apps", "Help").contains("ViewFile.jsp?FilePath=./LiQfy/webDBupload&amp;ViewFileName=help.html"));
		// ViewFile.jsp returns the file body with a text/html type, an unknown extension as
		// application/octet-stream, and a missing file as 404.
		HttpResponse<String> file = web.get("ViewFile.jsp?FilePath=./LiQfy/webDBupload&ViewFileName=help.html");
		assertEquals("<h1>Help</h1>", file.body());
		assertTrue(file.headers().firstValue("Content-Type").get().startsWith("text/html"));
		Files.writeString(new File("LiQfy/webDBupload/data.bin").toPath(), "x");
		assertEquals("application/octet-stream", web.get("ViewFile.jsp?FilePath=./LiQfy/webDBupload&ViewFileName=data.bin").headers().firstValue("Content-Type").get());
		assertEquals(404, web.get("ViewFile.jsp?FilePath=./LiQfy&ViewFileName=none.txt").statusCode());
	}

	@Test
	void wizardsStepForwardAndBack() throws Exception {
		TestWeb web = open("Conns", "NAME", "Source");
		// Meta opens the metadata wizard, whose first page lists the tables and the database
		// product name.
		assertTrue(run(web, "Conns", "Meta").contains("window.open('ActionWizard.jsp','DBMetaDataWindow'"));
		String tables = web.get("ActionWizard.jsp").body();
		assertTrue(tables.contains("ANIMALS") && tables.contains("HSQL Database Engine"), tables);
		// Cuts the select field's name out of the HTML. After the first ANIMALS it takes the text
		// between name=" (six characters) and " id=. So name="X" id= gives X.
		String select = tables.substring(tables.indexOf("ANIMALS"));
		select = select.substring(select.indexOf("name=\"") + 6, select.indexOf("\" id="));
		// Next with that field set to true shows the table's columns, and Back returns to the
		// first page.
		String cols = web.post("ActionWizard.jsp", "WIZ_next", "Next", select, "true").body();
		assertTrue(cols.contains("LEGS"), cols);
		String back = web.post("ActionWizard.jsp", "WIZ_back", "Back").body();
		assertTrue(back.contains("HSQL Database Engine"));

		// Ask runs OnDemandSQLAction. Its Next, with a limit and a query, lists ant and bee.
		run(web, "Conns", "Ask");
		web.get("ActionWizard.jsp");
		String rows = web.post("ActionWizard.jsp", "WIZ_next", "Next", "RESULT_LIMIT", "10", "SQL_COMMAND", "SELECT NAME FROM ANIMALS ORDER BY NAME").body();
		assertTrue(rows.contains("ant") && rows.contains("bee"), rows);
	}

	@Test
	void sqlActionAsksForItsParameterAndReportsRows() throws Exception {
		TestWeb web = TestWeb.admin();
		web.get("DBEditFrame.jsp?DBO_SYS_name=ShopOrders&DBO_SYS_recreate=Y");
		// In Sql, $MIN=AMOUNT ties ${MIN} to the AMOUNT column, so the first run asks for
		// ACTION_PARAM_MIN.
		String ask = run(web, "ShopOrders", "Sql");
		assertTrue(ask.contains("name=\"ACTION_PARAM_MIN\""), ask);
		// With DBO_SYS_params=1, the posted value is used. Empty is refused with the Amount label
		// and the field is shown again, while 600 keeps Ann and Cid but not Bob.
		String empty = run(web, "ShopOrders", "Sql", "DBO_SYS_params", "1", "ACTION_PARAM_MIN", "");
		assertTrue(empty.contains("Amount may not be empty") && empty.contains("name=\"ACTION_PARAM_MIN\""), empty);
		String rows = run(web, "ShopOrders", "Sql", "DBO_SYS_params", "1", "ACTION_PARAM_MIN", "600");
		assertTrue(rows.contains("Ann</TD>") && rows.contains("Cid</TD>") && !rows.contains("Bob</TD>"), rows);
		// Same fills #{CUSTOMER} from the open record q1, whose customer holds a quote and <b>.
		// The result cell must show both escaped.
		String same = run(open("ShopOrders", "ID", "q1"), "ShopOrders", "Same");
		assertTrue(same.contains("<TD >Al&#39;s &lt;b&gt;</TD>"), "a record's value is bound and its text escaped: " + same);
	}

	@Test
	void xmlViewUsesTheStyleSheetAndReloadRereadsTheSettings() throws Exception {
		// The style sheet prints Group= followed by the APP_GROUP value as text. Xml names it in
		// its PARAMS, so running Xml on Zoo gives Group=Zoo.
		new File("LiQfy/ExtResources").mkdirs();
		try (FileWriter w = new FileWriter("LiQfy/ExtResources/app.xsl")) {
			w.write("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"text\"/>"
				+ "<xsl:template match=\"/\">Group=<xsl:value-of select=\"//APP_GROUP\"/></xsl:template></xsl:stylesheet>");
		}
		TestWeb web = open("Apps", "APP_GROUP", "Zoo");
		assertTrue(run(web, "Apps", "Xml").contains("Group=Zoo"));
		// Raw has no style sheet, so the XML message is shown escaped inside pre.
		assertTrue(run(web, "Apps", "Raw").contains("<pre>&lt;?xml"), "an XML message shows as text");
		// Searching MetaDBO for apps, then its action list for app.xsl, opens the Xml action. Its
		// Configure page must show the saved style sheet.
		TestWeb meta = open("MetaDBO", null, "apps");
		meta.get("DBEditFrame.jsp?DBO_SYS_child=DBO%3AMetaDBO%2F1&DBO_SYS_op=search&DBO_SYS_searchStr=app.xsl");
		meta.get("DBEditFrame.jsp?DBO_SYS_child=DBO%3AMetaDBO%2F1&DBO_SYS_op=open&DBO_SYS_row=0");
		meta.post("DBEditFrame.jsp", "DBO_SYS_child", "DBO:MetaDBO/1", "DBO_SYS_op", "action", "DBO_SYS_action", "Configure");
		assertTrue(meta.get("ActionParams.jsp").body().contains("value=\"app.xsl\""), "Configure shows the saved style sheet");
		web = open("Apps", "APP_GROUP", "Zoo");
		// A DBO_CONFIG row written directly stays unseen until the global Reload action rereads
		// the settings.
		TestMeta.sql("INSERT INTO DBO_CONFIG (NAME, VALUE) VALUES ('x.reload', 'yes')");
		assertNull(com.draviren.db.Config.getInstance().getProperty("x.reload"));
		run(web, "Apps", "Reload");
		assertEquals("yes", com.draviren.db.Config.getInstance().getProperty("x.reload"));
	}

	@Test
	void exportThenImportCopiesATableIntoAnotherDataSource() throws Exception {
		TestWeb web = open("Apps", "APP_GROUP", "Zoo");
		// Export lists the DB objects of group Zoo, which here is Animals. Finish with
		// ANIMALS_SELECT writes Zoo_EXPORT.DFAapp into the upload folder with the table's
		// structure and rows.
		run(web, "Apps", "Export");
		String first = web.get("ActionWizard.jsp").body();
		assertTrue(first.contains("Animals") && first.contains("src=\"images/LiQfy.jpg\""), first);
		web.post("ActionWizard.jsp", "WIZ_next", "Next");
		String done = web.post("ActionWizard.jsp", "WIZ_next", "Finish", "ANIMALS_SELECT", "true").body();
		assertTrue(done.contains("Zoo_EXPORT.DFAapp"), done);
		String exported = Files.readString(new File("LiQfy/webDBupload/Zoo_EXPORT.DFAapp").toPath());
		assertTrue(exported.contains("tableName=\"ANIMALS\"") && exported.contains("<NAME>bee</NAME>"), exported);

		// Import takes that file by upload and then asks which data source to map each source data
		// source to. Mapping Source to Target copies ANIMALS into Target, where both rows arrive
		// with bee second by name.
		run(web, "Apps", "Import");
		web.get("ActionWizard.jsp");
		String map = web.upload("ActionWizard.jsp", "IMPORT_FILE", "zoo.DFAapp", exported, "WIZ_next", "Next").body();
		assertTrue(map.contains("name=\"Source_MAP\""), map);
		String imported = web.post("ActionWizard.jsp", "WIZ_next", "Finish", "Source_MAP", "Target").body();
		assertTrue(imported.contains("Succesfully loaded"), imported);
		// The group description Zoo & Co is written into the file with its ampersand escaped.
		assertTrue(exported.contains("description='Zoo &amp; Co'"), exported);
		Object[][] rows = ConnectionManager.getInstance().getData("Target", "SELECT NAME FROM ANIMALS ORDER BY NAME", 1);
		assertEquals(2, rows.length);
		assertEquals("bee", rows[1][0]);

		// Exporting from the group Ann's must still list Notes, so the quote in the group name
		// does not break the lookup of its objects.
		run(open("Apps", "APP_GROUP", "Ann's"), "Apps", "Export");
		assertTrue(web.get("ActionWizard.jsp").body().contains(">Notes<"), "the DB objects of a group with a quote in its name");

		// Into a table that has a column under another case: the missing column is still added.
		try (java.sql.Connection c = ConnectionManager.getInstance().getConnection("Target")) {
			c.createStatement().executeUpdate("CREATE TABLE PETS (NAME VARCHAR(20))");
		}
		// importApp is called directly with a Source-to-Target map. The file's name column meets
		// the existing NAME, LEGS is new, and cat's LEGS reads back as 4.
		ConnectionManager.getInstance().importApp("<application><table dataSource=\"Source\" tableName=\"PETS\"><structure>"
			+ "<column><name>name</name><dboType>1</dboType><length>20</length><precision>0</precision></column>"
			+ "<column><name>LEGS</name><dboType>9</dboType><length>10</length><precision>0</precision></column>"
			+ "</structure><data><record><name>cat</name><LEGS>4</LEGS></record></data></table></application>", java.util.Map.of("Source", "Target"));
		assertEquals(4, ConnectionManager.getInstance().getData("Target", "SELECT NAME, LEGS FROM PETS", 2)[0][1]);
	}

	@Test
	void dataSourceRowGetsTheDriversPropertiesOnSave() throws Exception {
		TestWeb web = TestWeb.admin();
		web.get("DBEditFrame.jsp?DBO_SYS_name=Conns&DBO_SYS_recreate=Y");
		web.get("DBEditFrame.jsp?DBO_SYS_name=Conns&DBO_SYS_op=new");
		// Saving a new Conns row runs DataSourceEventHandler. The reply lists the driver's
		// properties, password= among them.
		String saved = web.post("DBEditFrame.jsp", "DBO_SYS_name", "Conns", "DBO_SYS_op", "save", "NAME", "Props",
			"DRIVER", "org.hsqldb.jdbc.JDBCDriver", "CONNECT_STRING", "jdbc:hsqldb:mem:props", "PARAMS", "user=SA").body();
		assertTrue(saved.contains("Saved."), saved);
		assertTrue(saved.contains("password="), "the driver's properties are listed for the next save");
		// A second save with no fields keeps user=SA at the front of PARAMS and adds the driver's
		// properties after it.
		web.post("DBEditFrame.jsp", "DBO_SYS_name", "Conns", "DBO_SYS_op", "save");
		String params = (String) TestMeta.rows("SELECT PARAMS FROM DB_CONNECTIONS WHERE NAME='Props'", 1)[0][0];
		assertTrue(params.startsWith("user=SA") && params.contains("password="), params);
	}

	@Test
	void cloneCopiesTheRecordWithItsChildRowsUnderANewKey() throws Exception {
		TestWeb web = open("ShopOrders", "ID", "p1");
		// Copy first asks for the new ID. Given p1copy, it copies order p1 and its line cap under
		// that key.
		String ask = run(web, "ShopOrders", "Copy");
		assertTrue(ask.contains("name=\"ACTION_PARAM_ID\""), ask);
		run(web, "ShopOrders", "Copy", "DBO_SYS_params", "1", "ACTION_PARAM_ID", "p1copy");
		assertEquals("Pia", TestMeta.rows("SELECT CUSTOMER FROM SHOP_ORDERS WHERE ID='p1copy'", 1)[0][0]);
		assertEquals("cap", TestMeta.rows("SELECT ITEM FROM SHOP_LINES WHERE ORDER_ID='p1copy'", 1)[0][0]);
		// o1 already exists, so the copy fails and the unique constraint message reaches the page.
		assertTrue(run(web, "ShopOrders", "Copy", "DBO_SYS_params", "1", "ACTION_PARAM_ID", "o1").contains("unique constraint"), "a copy that can't be saved is reported");
	}

	@Test
	void reportWizardSavesItsDesignToTheReportRow() throws Exception {
		TestWeb web = open("Reports", "REPORT_ID", "big");
		run(web, "Reports", "Design");
		assertTrue(web.get("ActionWizard.jsp").body().contains("name=\"SQL_QUERY\""));
		// The designer steps through its pages in order: basic data, columns, filter, parameters,
		// grouping, preview, finish. A table name as SQL_QUERY lists that table's columns on the
		// next page.
		String cols = web.post("ActionWizard.jsp", "WIZ_next", "Next", "REPORT_TITLE", "Big orders", "SQL_QUERY", "SHOP_ORDERS", "MAX_ROWS", "100", "TIME_OUT", "30").body();
		assertTrue(cols.contains("CUSTOMER"), cols);
		// COL_ORDER and COL_SORT are numbered per column from 1. Hide drops a column, n/a leaves
		// it unsorted, and column 5 gets a Sum. Here STATUS sorts first and CUSTOMER second.
		web.post("ActionWizard.jsp", "WIZ_next", "Next", "COL_ORDER_1", "Hide", "COL_ORDER_2", "1", "COL_ORDER_3", "2", "COL_ORDER_4", "Hide", "COL_ORDER_5", "3",
			"COL_SORT_1", "n/a", "COL_SORT_2", "2", "COL_SORT_3", "1", "COL_SORT_4", "n/a", "COL_SORT_5", "n/a", "COL_AGGREGATE_5", "Sum");
		// The ${MIN} in the WHERE clause yields parameter 0, whose description and type are set on
		// the next page.
		String params = web.post("ActionWizard.jsp", "WIZ_next", "Next", "WHERE_CLAUSE", "AMOUNT > ${MIN}").body();
		assertTrue(params.contains("name=\"PARAM_DESC_0\""), params);
		assertTrue(params.indexOf("Default</td>") < params.indexOf("name=\"PARAM_DESC_0\""), "the header row stands above the parameter's row");
		String grouping = web.post("ActionWizard.jsp", "WIZ_next", "Next", "PARAM_DESC_0", "Minimum", "PARAM_TYPE_0", "9").body();
		// Grouping offers each leading part of the sort order: STATUS, then STATUS,CUSTOMER.
		assertTrue(grouping.contains("<option value=\"STATUS\">") && grouping.contains("<option value=\"STATUS,CUSTOMER\">"), "each sort column can group");
		web.post("ActionWizard.jsp", "WIZ_next", "Next", "GROUPING", "STATUS");
		String preview = web.post("ActionWizard.jsp", "WIZ_next", "Next").body();
		assertTrue(preview.contains("value=\"Finish\""), preview);
		String done = web.post("ActionWizard.jsp", "WIZ_next", "Finish").body();
		assertTrue(done.contains("value=\"Close\""), done);
		// Finish writes the design as properties to REPORT_DEF_big.txt in the upload folder and
		// stores that name in REPORT_DEF_FILE. Each key joins the page name and the field with an
		// underscore.
		String file = (String) TestMeta.rows("SELECT REPORT_DEF_FILE FROM DBO_REPORT WHERE REPORT_ID='big'", 1)[0][0];
		assertEquals("REPORT_DEF_big.txt", file);
		java.util.Properties design = new java.util.Properties();
		design.load(new java.io.FileReader("LiQfy/webDBupload/" + file));
		assertEquals("SHOP_ORDERS", design.getProperty("BasicInformation_SQL_QUERY"));
		assertEquals("AMOUNT > ${MIN}", design.getProperty("Filter_WHERE_CLAUSE"));

		// The entry point forwards to the wizard, which asks for MIN by name. Empty is refused
		// using the description Minimum, and 60 keeps Ann and Cid but not Bob. Group footers
		// follow Cid, and a grand summary closes the report.
		HttpResponse<String> run = web.get("ReportWizardEntryPoint.jsp?REPORT_ID=big");
		assertTrue(run.uri().getPath().endsWith("ActionWizard.jsp") && run.body().contains("name=\"MIN\""), run.body());
		assertTrue(web.post("ActionWizard.jsp", "WIZ_next", "Next", "MIN", "", "REPORT_MODE", "Standard").body().contains("Minimum may not be empty"));
		String report = web.post("ActionWizard.jsp", "WIZ_next", "Next", "MIN", "60", "REPORT_MODE", "Standard").body();
		assertTrue(report.contains("Ann") && report.contains("Cid") && !report.contains(">Bob<"), report);
		assertTrue(report.lastIndexOf("class=\"groupright\">") > report.indexOf("Cid") && report.contains("Grand Suammary"), report);
	}
}
