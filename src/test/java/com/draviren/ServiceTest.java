/*
 * Runs the web service path end to end through the web app. A separate JVM serves an order service
 * and its WSDL, and the WSDL is stored as an interface row. Generate turns it into service request
 * definitions, MakeDBOs turns those into DBO rows, and a request filled in through the edit pages
 * is submitted, with the reply stored as SR_DATA rows. The @BeforeAll step starts the process,
 * fetches the WSDL and inserts the shared meta rows; @AfterAll ends the process. The later tests
 * add their own interface rows, an in-process server and faulty rows to check the errors shown.
 */
package com.draviren;

import static org.junit.jupiter.api.Assertions.*;


import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Service requests from a WSDL to the reply rows, against the stand-in service in stubs/. */
class ServiceTest {
	/**
	 * The service process, kept so stop() can end it.
	 */
	static Process stub;
	/**
	 * The service endpoint, built from the port the process prints.
	 */
	static String url;
	/**
	 * SQL statement prefixes taken from PagesTest; the inserts below complete them with value
	 * tuples.
	 */
	static final String ACT = PagesTest.ACT;
	static final String DBO = PagesTest.DBO;

	@BeforeAll
	static void data() throws Exception {
		// Launches stubs/OrderService.java as a single-file source program with the running JDK's
		// java launcher and the argument 0; stderr is merged into the output read below.
		stub = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			new File(System.getProperty("basedir"), "stubs/OrderService.java").getPath(), "0").redirectErrorStream(true).start();
		// Blocks until the process prints its first line, and takes the text after the last space
		// as the port: a line ending in 40123 gives port 40123. If the process ends without
		// output, readLine gives null and setup fails.
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		url = "http://localhost:" + line.substring(line.lastIndexOf(' ') + 1) + "/orders";
		// The WSDL comes from the live service through ?wsdl; the first test expects the generated
		// definition to carry this same URL.
		String wsdl = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url + "?wsdl")).build(), HttpResponse.BodyHandlers.ofString()).body();
		Shop.make();
		// The WSDL is put into a SQL literal, so each single quote is doubled. The ws connection
		// pairs the web service transformer and transporter with METHOD=POST. Ifaces, SrDefs and
		// Eai describe IF_DEF, SR_DEF and EAI_CONNECTION, with Generate and MakeDBOs as record
		// actions run by the named generator classes.
		TestMeta.sql(
			"INSERT INTO EAI_CONNECTION (NAME,TRANSFORMER_CLASS,TRANSPORT_CLASS,TRANSPORT_PARAMS) VALUES ('ws','com.draviren.eai.transformers.WebServiceTransformer','com.draviren.eai.transporters.WebServiceTransporter','HTTPTransformer.METHOD=POST')",
			"INSERT INTO IF_DEF (NAME,DATASOURCE,APP_GROUP,REQ_DEF) VALUES ('orders','ws','Sales','" + wsdl.replace("'", "''") + "')",
			DBO + "('Ifaces','Interfaces','BGSMeta','IF_DEF','yyyy-MM-dd',-1,'NAME','SrDefs',NULL,NULL,TRUE,TRUE,FALSE,FALSE,NULL,'Browse',NULL)",
			Shop.COLS + "('Ifaces','1','NAME','Name',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,TRUE,1)",
			Shop.COLS + "('Ifaces','2','DATASOURCE','Connection',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,FALSE,2)",
			Shop.COLS + "('Ifaces','3','APP_GROUP','Group',1,NULL,NULL,NULL,NULL,NULL,NULL,FALSE,TRUE,TRUE,FALSE,3)",
			Shop.COLS + "('Ifaces','4','REQ_DEF','WSDL',1,NULL,NULL,NULL,NULL,'x:60X10',NULL,FALSE,TRUE,TRUE,FALSE,4)",
			Shop.COLS + "('Ifaces','5','RES_DEF','Reply definition',1,NULL,NULL,NULL,NULL,'x:60X10',NULL,FALSE,TRUE,TRUE,FALSE,5)",
			ACT + "('Ifaces','Generate','Service definitions','com.draviren.db.events.SRDefGenerator','Record',NULL,NULL)",
			DBO + "('SrDefs','Service requests','BGSMeta','SR_DEF','yyyy-MM-dd',-1,'NAME',NULL,NULL,NULL,TRUE,TRUE,FALSE,FALSE,NULL,'Browse',NULL)",
			Shop.COLS + "('SrDefs','1','IF_NAME','Interface',1,NULL,NULL,NULL,'NAME',NULL,NULL,FALSE,FALSE,FALSE,FALSE,1)",
			Shop.COLS + "('SrDefs','2','NAME','Name',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,FALSE,2)",
			Shop.COLS + "('SrDefs','3','DESCRIPTION','Operation',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,FALSE,3)",
			Shop.COLS + "('SrDefs','4','REQ_ROOT','Request root',1,NULL,NULL,NULL,NULL,NULL,NULL,FALSE,TRUE,TRUE,FALSE,4)",
			Shop.COLS + "('SrDefs','5','RES_ROOT','Reply root',1,NULL,NULL,NULL,NULL,NULL,NULL,FALSE,TRUE,TRUE,FALSE,5)",
			Shop.COLS + "('SrDefs','6','REQ_SCHEMA','Request schema',1,NULL,NULL,NULL,NULL,'x:60X10',NULL,FALSE,TRUE,TRUE,FALSE,6)",
			Shop.COLS + "('SrDefs','7','RES_SCHEMA','Reply schema',1,NULL,NULL,NULL,NULL,'x:60X10',NULL,FALSE,TRUE,TRUE,FALSE,7)",
			DBO + "('Eai','EAI connections','BGSMeta','EAI_CONNECTION','yyyy-MM-dd',-1,'NAME',NULL,NULL,'com.draviren.db.events.EAIConnectionEventHandler',TRUE,TRUE,FALSE,FALSE,NULL,'Browse',NULL)",
			Shop.COLS + "('Eai','1','NAME','Name',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,TRUE,1)",
			Shop.COLS + "('Eai','2','TRANSFORMER_CLASS','Transformer',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,FALSE,2)",
			Shop.COLS + "('Eai','3','TRANSFORMER_PARAMS','Transformer parameters',1,NULL,NULL,NULL,NULL,'x:40X5',NULL,FALSE,TRUE,TRUE,FALSE,3)",
			Shop.COLS + "('Eai','4','TRANSPORT_CLASS','Transporter',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,FALSE,4)",
			Shop.COLS + "('Eai','5','TRANSPORT_PARAMS','Transporter parameters',1,NULL,NULL,NULL,NULL,'x:40X5',NULL,FALSE,TRUE,TRUE,FALSE,5)",
			ACT + "('SrDefs','MakeDBOs','Make DBOs','com.draviren.db.events.SRDBOGenerator','Record',NULL,NULL)");
	}

	@AfterAll
	static void stop() {
		// Ends the service process so it does not outlive the test run.
		stub.destroy();
	}

	@Test
	void wsdlToDefinitionsToDbosToASubmittedRequestWithItsReply() throws Exception {
		// Opens the orders interface record and runs Generate on it, which fills SR_DEF from the
		// stored WSDL.
		TestWeb web = PagesTest.open("Ifaces", "NAME", "orders");
		PagesTest.run(web, "Ifaces", "Generate");
		Object[][] defs = TestMeta.rows("SELECT NAME, DESCRIPTION, PARAMS FROM SR_DEF WHERE IF_NAME='orders'", 3);
		// One operation gives one definition: it is named after the interface plus an index from
		// 0, with the operation name as its description.
		assertEquals(1, defs.length);
		assertEquals("orders_0", defs[0][0]);
		assertEquals("PriceOrder", defs[0][1]);
		// PARAMS is written in Properties text form, where each colon is escaped as
		// backslash-colon, so the URL is compared in that form.
		assertTrue(((String) defs[0][2]).contains(url.replace(":", "\\:")), (String) defs[0][2]);

		// These two gets open the interface record and then its first SR_DEF child, before
		// MakeDBOs is posted against DBO:Ifaces/0.
		web.get("DBEditFrame.jsp?DBO_SYS_name=Ifaces&DBO_SYS_op=open&DBO_SYS_row=0");
		web.get("DBEditFrame.jsp?DBO_SYS_child=DBO%3AIfaces%2F0&DBO_SYS_op=open&DBO_SYS_row=0");
		web.post("DBEditFrame.jsp", "DBO_SYS_child", "DBO:Ifaces/0", "DBO_SYS_op", "action", "DBO_SYS_action", "MakeDBOs");
		// Sorted by name, the request root SR_orders_0_0 comes first, with its item DBO and the
		// reply root as CHILDREN, separated by a bar.
		Object[][] dbos = TestMeta.rows("SELECT DBONAME, SR_XPATH, CHILDREN FROM DBOBJECT WHERE SR_NAME='orders_0' ORDER BY DBONAME", 3);
		assertTrue(dbos.length >= 3, java.util.Arrays.deepToString(dbos));
		// The repeating item element has its own DBO, found by an XPath from Envelope.
		assertEquals("Envelope/Body/OrderRequest/item", dbos[1][1]);
		assertEquals("SR_orders_0_1|SR_orders_0_Reply_0", dbos[0][2]);
		// Columns are named F0, F1 and so on; the root's F0 takes customer by a path relative to
		// Envelope.
		assertEquals("Body/OrderRequest/customer", TestMeta.rows("SELECT REL_XPATH, FLDNAME, DBONAME FROM DBCOLUMN WHERE DBONAME='SR_orders_0_0' AND FLDNAME='F0'", 3)[0][0]);

		String request = "DBEditFrame.jsp?DBO_SYS_name=SR_orders_0_0";
		// DBO_SYS_recreate=Y with op=new starts a fresh request record; the save below stores the
		// customer in F0.
		web.get(request + "&DBO_SYS_recreate=Y&DBO_SYS_op=new");
		assertTrue(web.post("DBEditFrame.jsp", "DBO_SYS_name", "SR_orders_0_0", "DBO_SYS_op", "save", "F0", "Ann").body().contains("Saved."));
		String items = "DBEditFrame.jsp?DBO_SYS_child=DBO%3ASR_orders_0_0%2F0";
		// Each line gives name, quantity and price as F0 to F2; the reply totals below follow from
		// these: 2 × 1.5 + 1 × 4 = 7.0.
		String[][] lines = {{"pen", "2", "1.5"}, {"ink", "1", "4"}};
		for (String[] l : lines) {
			// Each line is a new child record of request row 0, then saved with its three fields.
			web.get(items + "&DBO_SYS_op=new");
			String saved = web.post("DBEditFrame.jsp", "DBO_SYS_child", "DBO:SR_orders_0_0/0", "DBO_SYS_op", "save", "F0", l[0], "F1", l[1], "F2", l[2]).body();
			assertTrue(saved.contains("Saved."), saved);
		}
		String parent = web.get(request).body();
		// Both saved lines show on the request's page.
		assertTrue(parent.contains(">pen<") && parent.contains(">ink<"), parent);
		// Submit sends the request built from the saved rows and stores the reply as SR_DATA rows
		// keyed by reply DBO name.
		String submitted = web.post("DBEditFrame.jsp", "DBO_SYS_name", "SR_orders_0_0", "DBO_SYS_op", "action", "DBO_SYS_action", "Submit").body();
		Object[][] reply = TestMeta.rows("SELECT F0, F1, SR_NO FROM SR_DATA WHERE DBO_NAME='SR_orders_0_Reply_0'", 3);
		// Exactly one reply header; on failure the submit page text is printed.
		assertEquals(1, reply.length, submitted);
		assertEquals("Ann", reply[0][0]);
		// F1 holds the total 7.0 as text, i.e. 2 × 1.5 for pen plus 1 × 4 for ink.
		assertEquals("7.0", reply[0][1]);
		Object[][] replyLines = TestMeta.rows("SELECT F0, F1, PARENT_REC_ID FROM SR_DATA WHERE DBO_NAME='SR_orders_0_Reply_1' ORDER BY F0", 3);
		assertEquals(2, replyLines.length);
		assertEquals("ink", replyLines[0][0]);
		// Sorted by F0, ink comes first, so [1] is pen, whose value is 2 × 1.5 = 3.0.
		assertEquals("3.0", replyLines[1][1]);
		String shown = web.get(request).body();
		// After the submit, the reply's total shows on the request page.
		assertTrue(shown.contains(">7.0<"), "the reply is listed under the request");
	}

	/**
	 * A document/literal WSDL whose reply Orders holds repeating order elements. Each order has
	 * repeating line elements and a repeating lineNote beside line, not inside it. PORT is
	 * replaced with the test server's port.
	 */
	static final String NESTED = "<definitions targetNamespace=\"urn:n\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
		+ " xmlns:tns=\"urn:n\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><types><xs:schema targetNamespace=\"urn:n\" elementFormDefault=\"qualified\">"
		+ "<xs:element name=\"Ask\"><xs:complexType><xs:sequence><xs:element name=\"who\" type=\"xs:string\"/></xs:sequence></xs:complexType></xs:element>"
		+ "<xs:element name=\"Orders\"><xs:complexType><xs:sequence><xs:element name=\"order\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence>"
		+ "<xs:element name=\"id\" type=\"xs:string\"/><xs:element name=\"line\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence><xs:element name=\"item\" type=\"xs:string\"/>"
		+ "</xs:sequence></xs:complexType></xs:element><xs:element name=\"lineNote\" type=\"xs:string\" maxOccurs=\"unbounded\"/></xs:sequence></xs:complexType></xs:element>"
		+ "</xs:sequence></xs:complexType></xs:element></xs:schema></types>"
		+ "<message name=\"AskMsg\"><part name=\"body\" element=\"tns:Ask\"/></message><message name=\"OrdersMsg\"><part name=\"body\" element=\"tns:Orders\"/></message>"
		+ "<portType name=\"P\"><operation name=\"List\"><input message=\"tns:AskMsg\"/><output message=\"tns:OrdersMsg\"/></operation></portType>"
		+ "<binding name=\"B\" type=\"tns:P\"><soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/><operation name=\"List\">"
		+ "<input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>"
		+ "<service name=\"S\"><port name=\"SP\" binding=\"tns:B\"><soap:address location=\"http://localhost:PORT/n\"/></port></service></definitions>";

	@Test
	void replyRowsStandUnderTheirOwnParentAndAFailedSubmitIsShown() throws Exception {
		// An in-process server that answers every request with two orders, A with lines a1 and a2
		// and B with b1, whatever the request says.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/n", ex -> {
			byte[] out = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><Orders xmlns=\"urn:n\">"
				+ "<order><id>A</id><line><item>a1</item></line><line><item>a2</item></line></order><order><id>B</id><line><item>b1</item></line></order>"
				+ "</Orders></s:Body></s:Envelope>").getBytes();
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		// The placeholder is replaced by the live port, so the generated definition sends to this
		// server.
		TestMeta.sql("INSERT INTO IF_DEF (NAME,DATASOURCE,APP_GROUP,REQ_DEF) VALUES ('nested','ws','Sales','" + NESTED.replace("PORT", "" + server.getAddress().getPort()) + "')");
		TestWeb web = PagesTest.open("Ifaces", "NAME", "nested");
		PagesTest.run(web, "Ifaces", "Generate");
		web.get("DBEditFrame.jsp?DBO_SYS_child=DBO%3AIfaces%2F0&DBO_SYS_op=open&DBO_SYS_row=0");
		web.post("DBEditFrame.jsp", "DBO_SYS_child", "DBO:Ifaces/0", "DBO_SYS_op", "action", "DBO_SYS_action", "MakeDBOs");
		// Reply_2 and Reply_3 stand side by side as Reply_1's children, so lineNote hangs beside
		// line rather than under it.
		assertEquals("SR_nested_0_Reply_2|SR_nested_0_Reply_3", TestMeta.rows("SELECT CHILDREN FROM DBOBJECT WHERE DBONAME='SR_nested_0_Reply_1'", 1)[0][0], "lineNote is line's sibling");
		// A request with only its customer field, then a Submit while the server is up.
		web.get("DBEditFrame.jsp?DBO_SYS_name=SR_nested_0_0&DBO_SYS_recreate=Y&DBO_SYS_op=new");
		web.post("DBEditFrame.jsp", "DBO_SYS_name", "SR_nested_0_0", "DBO_SYS_op", "save", "F0", "Ann");
		web.post("DBEditFrame.jsp", "DBO_SYS_name", "SR_nested_0_0", "DBO_SYS_op", "action", "DBO_SYS_action", "Submit");
		// Stopping the server here makes the second Submit below fail to connect.
		server.stop(0);
		Object[][] lines = TestMeta.rows("SELECT F0 FROM SR_DATA WHERE DBO_NAME='SR_nested_0_Reply_2' ORDER BY F0", 1);
		// Exactly three rows, one per line element in the reply: a1 and a2 from order A, b1 from
		// order B.
		assertEquals("[[a1], [a2], [b1]]", java.util.Arrays.deepToString(lines), "each line once, under its own order");
		String down = web.post("DBEditFrame.jsp", "DBO_SYS_name", "SR_nested_0_0", "DBO_SYS_op", "action", "DBO_SYS_action", "Submit").body();
		// With the server gone, the page must show the failure in an element of class error.
		assertTrue(down.contains("class=\"error\""), down);
	}

	@Test
	void generatorsReportWhatFails() throws Exception {
		// A connection naming a transformer class that does not exist, an interface using it, and
		// an SR_DEF whose schemas are not well-formed XML.
		TestMeta.sql("INSERT INTO EAI_CONNECTION (NAME,TRANSFORMER_CLASS,TRANSPORT_CLASS) VALUES ('bad','no.such.Transformer','com.draviren.eai.transporters.WebServiceTransporter')",
			"INSERT INTO IF_DEF (NAME,DATASOURCE,APP_GROUP,REQ_DEF) VALUES ('broken','bad','Sales','<x/>')",
			"INSERT INTO SR_DEF (NAME,IF_NAME,DESCRIPTION,REQ_SCHEMA,RES_SCHEMA,REQ_ROOT,RES_ROOT) VALUES ('broken_0','broken','op','<not xml','<not xml','Envelope','Envelope')");
		TestWeb web = PagesTest.open("Ifaces", "NAME", "broken");
		// Generate's page text names the exception and the class that could not be loaded.
		assertTrue(PagesTest.run(web, "Ifaces", "Generate").contains("ClassNotFoundException: no.such.Transformer"));
		web.get("DBEditFrame.jsp?DBO_SYS_child=DBO%3AIfaces%2F0&DBO_SYS_op=open&DBO_SYS_row=0");
		String made = web.post("DBEditFrame.jsp", "DBO_SYS_child", "DBO:Ifaces/0", "DBO_SYS_op", "action", "DBO_SYS_action", "MakeDBOs").body();
		// MakeDBOs parses the stored schemas, and the parse exception's name reaches the page.
		assertTrue(made.contains("JDOMParseException"), made);
		// An interface whose WSDL is just an empty x element, with a definition already stored for
		// it.
		TestMeta.sql("INSERT INTO IF_DEF (NAME,DATASOURCE,APP_GROUP,REQ_DEF) VALUES ('cut','ws','Sales','<x/>')",
			"INSERT INTO SR_DEF (NAME,IF_NAME,DESCRIPTION,REQ_ROOT,RES_ROOT) VALUES ('cut_0','cut','op','Envelope','Envelope')");
		assertTrue(PagesTest.run(PagesTest.open("Ifaces", "NAME", "cut"), "Ifaces", "Generate").contains("WSDLException"));
		// The WSDL read fails before cut_0 is touched, so the old definition is still there.
		assertEquals(1, TestMeta.rows("SELECT NAME FROM SR_DEF WHERE IF_NAME='cut'", 1).length, "a WSDL that can't be read keeps the definitions");
	}

	@Test
	void eaiConnectionAndEaiDataSourceRowsGetTheirParameterLists() throws Exception {
		TestWeb web = TestWeb.admin();
		// Saving a new Eai row returns a page with the transporter's settings filled in: an empty
		// URL and TIMEOUT 10 as defaults, while METHOD=POST, given here, is not replaced by GET.
		web.get("DBEditFrame.jsp?DBO_SYS_name=Eai&DBO_SYS_recreate=Y&DBO_SYS_op=new");
		String saved = web.post("DBEditFrame.jsp", "DBO_SYS_name", "Eai", "DBO_SYS_op", "save", "NAME", "http",
			"TRANSFORMER_CLASS", "com.draviren.eai.transformers.WebServiceTransformer", "TRANSPORT_CLASS", "com.draviren.eai.transporters.HTTPTransporter",
			"TRANSPORT_PARAMS", "HTTPTransformer.METHOD=POST").body();
		assertTrue(saved.contains("HTTPTransformer.URL=") && saved.contains("HTTPTransformer.TIMEOUT=10"), saved);
		assertFalse(saved.contains("HTTPTransformer.METHOD=GET"), "a value already set is kept");

		// Conns is used only after PagesTest.data() has run.
		PagesTest.data();
		web.get("DBEditFrame.jsp?DBO_SYS_name=Conns&DBO_SYS_recreate=Y&DBO_SYS_op=new");
		// A data source whose driver is the EAI JDBC driver gets its URL's transporter parameters
		// on save, here including COMPRESSION=false.
		String eai = web.post("DBEditFrame.jsp", "DBO_SYS_name", "Conns", "DBO_SYS_op", "save", "NAME", "Eai",
			"DRIVER", "com.draviren.eai.jdbc.EAIJdbcDriver",
			"CONNECT_STRING", "jdbc:EAI:Liqfy:com.draviren.eai.transporters.WebServiceTransporter:com.draviren.eai.transformers.WebServiceTransformer").body();
		assertTrue(eai.contains("Saved.") && eai.contains("HTTPTransformer.COMPRESSION=false"), eai);
	}
}
