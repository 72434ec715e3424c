/*
 * Runs reports from stored report definitions: directly through the report WorkletFactory, through
 * the report and parameter pages of the web app, and through saving an uploaded design in the
 * editor. The setup copies the orders.jrxml design into LiQfy/webDBupload, where definitions name
 * their files, and registers reports jr0 to jr3, which differ only in FORMAT, each with a CUSTOMER
 * parameter. Each report worklet is driven in two steps: an empty first call returns the parameter
 * page, and a second call with the values and the first transition returns a ViewFile link. The
 * web tests take the same path as logged-in users.
 */
package com.draviren;

import static org.junit.jupiter.api.Assertions.*;

import com.draviren.util.EncDecTools;
import com.draviren.worklet.State;
import com.draviren.worklet.Worklet;
import com.draviren.worklet.WorkletFactory;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Reports from a design file, through their worklet and the report pages. */
class ReportsTest {
	/**
	 * The design text is shared by the setup, which writes it to disk, and by the upload test,
	 * which sends it as a file.
	 */
	static String design;

	@BeforeAll
	static void data() throws Exception {
		Shop.make();
		design = new String(ReportsTest.class.getResourceAsStream("/orders.jrxml").readAllBytes(), "UTF-8");
		new File("LiQfy/webDBupload").mkdirs();
		Files.writeString(new File("LiQfy/webDBupload/orders.jrxml").toPath(), design);
		// FORMAT takes the values 0 to 3 here. The format test shows that 0 gives PDF, 1 gives a
		// workbook, 2 gives text containing the report lines and 3 gives jasperPrint XML.
		for (int f = 0; f < 4; f++) {
			TestMeta.sql("INSERT INTO DBO_REPORT (REPORT_ID,DESCRIPTION,REPORT_DEF_FILE,DATA_SOURCE,FORMAT,STATUS,MENU_PATH) VALUES ('jr" + f + "','Orders','orders.jrxml','BGSMeta'," + f + ",'Ready','Reports/Orders " + f + "')",
				"INSERT INTO DBO_REPORT_PARAMS (REPORT_ID,FLD_NAME,DESCRIPTION,SQL_TYPE) VALUES ('jr" + f + "','CUSTOMER','Customer',1)");
		}
		// Rpts edits DBO_REPORT with an ONSAVE handler. The upload test relies on that handler to
		// fill in DBO_REPORT_PARAMS from a saved design.
		TestMeta.sql("INSERT INTO DBOBJECT (DBONAME,DESCRIPTION,CONNECTIONNAME,PRIMARYTABLE,DATEFORMAT,PAGESIZE,KEYS,ONSAVE,INSERTABLE,RECORDSEARCHMODE) VALUES "
				+ "('Rpts','Reports','BGSMeta','DBO_REPORT','yyyy-MM-dd',-1,'REPORT_ID','com.draviren.db.events.ReportDefEventHandler',TRUE,'Browse')",
			Shop.COLS + "('Rpts','1','REPORT_ID','Id',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,TRUE,1)",
			Shop.COLS + "('Rpts','2','REPORT_DEF_FILE','Design',10,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,FALSE,2)");
	}

	/**
	 * Returns the written file's name, taken from the link between "ViewFile.jsp?ViewFileName="
	 * and "&FilePath=". For a link "ViewFile.jsp?ViewFileName=a.pdf&FilePath=x" that is "a.pdf".
	 */
	static String generate(String id) throws Exception {
		Worklet worklet = WorkletFactory.getFactory(WorkletFactory.WORKLET_FACTORY_REPORT).create(id);
		State ask = worklet.doWork(new HashMap(), null);
		assertEquals("GetWorkletParams.jsp", ask.getVisualization());
		HashMap params = new HashMap();
		params.put("CUSTOMER", "Ann");
		// The first transition of the parameter state is the one that generates the report.
		State shown = worklet.doWork(params, ask.listTransitionIds()[0]);
		String link = shown.getVisualization();
		assertTrue(link.startsWith("ViewFile.jsp?ViewFileName="), link);
		return link.substring("ViewFile.jsp?ViewFileName=".length(), link.indexOf("&FilePath="));
	}

	@Test
	void eachFormatIsWrittenByTheWorklet() throws Exception {
		byte[] pdf = Files.readAllBytes(new File(generate("jr0")).toPath());
		// A PDF file starts with the four bytes "%PDF".
		assertEquals("%PDF", new String(pdf, 0, 4));
		byte[] xls = Files.readAllBytes(new File(generate("jr1")).toPath());
		assertEquals((byte) 0xD0, xls[0], "an OLE2 workbook");
		assertTrue(Files.readString(new File(generate("jr2")).toPath()).contains("Ann owes 1200"));
		String xml = Files.readString(new File(generate("jr3")).toPath());
		assertTrue(xml.contains("<jasperPrint") && xml.contains("Ann owes 1200"), xml);
		// Filtering on CUSTOMER Ann keeps Bob's lines out of the output.
		assertFalse(xml.contains("Bob"));
	}

	@Test
	void aReportWithoutParametersThatFailsStaysOnItsFirstState() throws Exception {
		TestMeta.sql("INSERT INTO DBO_REPORT (REPORT_ID,DESCRIPTION,REPORT_DEF_FILE,DATA_SOURCE,FORMAT,STATUS) VALUES ('gone','Gone','gone.jrxml','BGSMeta',2,'Ready')");
		Worklet worklet = WorkletFactory.getFactory(WorkletFactory.WORKLET_FACTORY_REPORT).create("gone");
		// gone has no parameters and its design file is never written, so a failed run returns the
		// very same initial state object.
		assertSame(worklet.getState(Worklet.STATE_ID_INITIAL), worklet.doWork(new HashMap(), null));
	}

	@Test
	void menuReportRunsThroughItsParameterPageIntoViewFile() throws Exception {
		TestWeb web = TestWeb.admin();
		String ask = web.get("ReportWizardEntryPoint.jsp?REPORT_ID=jr2").body();
		// The entry page renders an input for each parameter and a Generate Report button.
		assertTrue(ask.contains("name=\"CUSTOMER\"") && ask.contains("value=\"Generate Report\""), ask);
		HttpResponse<String> shown = web.post("GetWorkletParams.jsp", "CUSTOMER", "Bob", "WORKLET_TRANSITION", "Generate Report");
		// The response's URI ends in ViewFile.jsp, so the posted parameters lead on to the file
		// view.
		assertTrue(shown.uri().getPath().endsWith("ViewFile.jsp"), shown.uri().toString());
		assertTrue(shown.body().contains("Bob owes 50"));
		assertTrue(shown.headers().firstValue("Content-Type").get().startsWith("text/html"), shown.headers().toString());
		// The MENU_PATH set during setup puts a menu link to the report on the index page.
		assertTrue(web.get("index.jsp").body().contains("'ReportWizardEntryPoint.jsp?REPORT_ID=jr2'"));
	}

	@Test
	void wizardReportGivesEachTotalItsOwnAggregate() throws Exception {
		// Seven rows in four regions, counting NULL as one. Expected totals: East has 1 row with a
		// maximum of 160, North 3 rows with a maximum of 200, South 2 rows with a maximum of 350,
		// NULL 1 row with 90, and all rows together 7 with a maximum of 350.
		TestMeta.sql("CREATE TABLE SALES (REGION VARCHAR(10), QTY INT, AMOUNT INT)",
			"INSERT INTO SALES VALUES ('East',1,160)", "INSERT INTO SALES VALUES ('North',2,120)", "INSERT INTO SALES VALUES ('North',3,200)",
			"INSERT INTO SALES VALUES ('North',4,45)", "INSERT INTO SALES VALUES ('South',5,80)", "INSERT INTO SALES VALUES ('South',6,350)", "INSERT INTO SALES VALUES (NULL,7,90)",
			"INSERT INTO DBO_REPORT (REPORT_ID,DESCRIPTION,REPORT_DEF_FILE,DATA_SOURCE,FORMAT,STATUS) VALUES ('sales','Sales','sales.txt','BGSMeta',9,'Ready')");
		// A design without a filter: the query gets no WHERE.
		Files.writeString(new File("LiQfy/webDBupload/sales.txt").toPath(), "BasicInformation_REPORT_TITLE=Sales\nBasicInformation_SQL_QUERY=SALES\n"
			+ "BasicInformation_TIME_OUT=30\nFilter_WHERE_CLAUSE=\nGrouping_GROUPING=REGION\n"
			+ "Columns_COL_NAME_1=REGION\nColumns_COL_TYPE_1=1\nColumns_COL_ORDER_1=1\nColumns_COL_SORT_1=1\n"
			+ "Columns_COL_NAME_2=QTY\nColumns_COL_TYPE_2=9\nColumns_COL_ORDER_2=2\nColumns_COL_AGGREGATE_2=Count\n"
			+ "Columns_COL_NAME_3=AMOUNT\nColumns_COL_TYPE_3=9\nColumns_COL_ORDER_3=3\nColumns_COL_AGGREGATE_3=Max\n");
		TestWeb web = TestWeb.admin();
		web.get("ReportWizardEntryPoint.jsp?REPORT_ID=sales");
		// Choosing the Standard mode and going to the next step runs the report. QTY is totalled
		// by Count and AMOUNT by Max, as the design asks.
		String report = web.post("ActionWizard.jsp", "WIZ_next", "Next", "REPORT_MODE", "Standard").body();
		for (String total : new String[] {"East</td><td class=\"groupright\">1</td><td class=\"groupright\">160.0", "North</td><td class=\"groupright\">3</td><td class=\"groupright\">200.0",
			"South</td><td class=\"groupright\">2</td><td class=\"groupright\">350.0", "null</td><td class=\"groupright\">1</td><td class=\"groupright\">90.0",
			"Grand Suammary</td><td class=\"groupright\">7</td><td class=\"groupright\">350.0"}) {
			assertTrue(report.contains(total), report);
		}
	}

	@Test
	void aWrongParameterValueShowsTheFormAgain() throws Exception {
		// LIMIT has SQL type 9, and the value "abc" posted below can't be read as that type.
		TestMeta.sql("INSERT INTO DBO_REPORT (REPORT_ID,DESCRIPTION,REPORT_DEF_FILE,DATA_SOURCE,FORMAT,STATUS) VALUES ('jrn','Orders','orders.jrxml','BGSMeta',2,'Ready')",
			"INSERT INTO DBO_REPORT_PARAMS (REPORT_ID,FLD_NAME,DESCRIPTION,SQL_TYPE) VALUES ('jrn','LIMIT','Limit',9)");
		TestWeb web = TestWeb.admin();
		web.get("ReportWizardEntryPoint.jsp?REPORT_ID=jrn");
		HttpResponse<String> shown = web.post("GetWorkletParams.jsp", "LIMIT", "abc", "WORKLET_TRANSITION", "Generate Report");
		assertEquals(200, shown.statusCode());
		// The error is shown on the same form, still with its LIMIT input, rather than as a failed
		// response.
		assertTrue(shown.body().contains("NumberFormatException") && shown.body().contains("name=\"LIMIT\""), shown.body());
	}

	@Test
	void aWizardReportRunsOnlyForItsRoles() throws Exception {
		// The report is restricted to Manager while rclerk holds only Clerk. The password is
		// stored in its prefixed encrypted form, and the user logs in with the plain text.
		TestMeta.sql("INSERT INTO DBO_REPORT (REPORT_ID,DESCRIPTION,REPORT_DEF_FILE,DATA_SOURCE,FORMAT,STATUS,ROLES) VALUES ('staff','Staff','none.txt','BGSMeta',9,'Ready','Manager')",
			"INSERT INTO USERS (USERID,NAME,PASSWORD) VALUES ('rclerk','Clerk','" + EncDecTools.getInstance().encryptWithPrefix("pw") + "')",
			"INSERT INTO USERROLES (USERID,ROLEID) VALUES ('rclerk','Clerk')");
		TestWeb clerk = new TestWeb();
		clerk.post("Login.jsp", "userId", "rclerk", "password", "pw");
		// A report the user's roles don't cover answers 404.
		assertEquals(404, clerk.get("ReportWizardEntryPoint.jsp?REPORT_ID=staff").statusCode());
	}

	@Test
	void savedDesignFileGivesTheReportItsParameters() throws Exception {
		TestWeb web = TestWeb.admin();
		// The editor is recreated and opened on a new record before the multipart save.
		web.get("DBEditFrame.jsp?DBO_SYS_name=Rpts&DBO_SYS_recreate=Y");
		web.get("DBEditFrame.jsp?DBO_SYS_name=Rpts&DBO_SYS_op=new");
		String saved = web.upload("DBEditFrame.jsp", "REPORT_DEF_FILE", "up.jrxml", design, "DBO_SYS_name", "Rpts", "DBO_SYS_op", "save", "REPORT_ID", "up").body();
		assertTrue(saved.contains("Saved."), saved);
		assertTrue(new File("LiQfy/webDBupload/up.jrxml").isFile());
		// The ONSAVE handler read the design's single CUSTOMER parameter into DBO_REPORT_PARAMS
		// under the new report id.
		Object[][] params = TestMeta.rows("SELECT FLD_NAME FROM DBO_REPORT_PARAMS WHERE REPORT_ID='up'", 1);
		assertEquals(1, params.length);
		assertEquals("CUSTOMER", params[0][0]);
	}
}
