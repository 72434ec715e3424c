/*
 * Drives the record editor through DBEditFrame.jsp the way a browser session would. It checks
 * listing, search, filters and sort; new records with defaults, lookups and checkboxes; child rows
 * under a parent, with a cascading delete; actions and the server-side compile check; the meta
 * object that defines new objects; and refusal for a user without the role. The tests share the
 * ShopOrders object and tables that Shop.make sets up once. Most tests begin with
 * DBO_SYS_recreate=Y, and inside a test the order of requests matters because the server keeps the
 * filter, sort direction, open row and form in the session.
 */
package com.draviren;

import static org.junit.jupiter.api.Assertions.*;

import com.draviren.util.EncDecTools;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The record editor over HTTP, as a user clicks through it. */
class EditorTest {
	/**
	 * Editor URL for the ShopOrders object; each request appends more DBO_SYS parameters after an
	 * &.
	 */
	static final String ORDERS = "DBEditFrame.jsp?DBO_SYS_name=ShopOrders";

	@BeforeAll
	static void shop() throws Exception {
		// Runs once before every test in the class, so all tests see the same shop data.
		Shop.make();
	}

	@Test
	void listPagesSearchesFiltersAndSorts() throws Exception {
		TestWeb web = TestWeb.admin();
		// recreate starts a fresh view of ShopOrders, and dboTitle sets the title that the
		// assertion looks for.
		assertTrue(web.get(ORDERS + "&DBO_SYS_recreate=Y&DBO_SYS_search=y&dboTitle=Orders").body().contains("<title>Orders</title>"));
		// A Contains filter on ID with a comma list keeps orders o1, o2 and o3. The URL is kept so
		// that a later request can resend this filter with extra parameters.
		String own = ORDERS + "&DBO_SYS_op=filter&DBO_SYS_fop_ID=Contains&DBO_SYS_fv_ID=o1,o2,o3";
		web.get(own);
		// The first sort request on CUSTOMER sorts ascending. Ann and Bob fill page one, and Cid
		// is pushed to page two, which the Next link and the page-2 request confirm.
		String page1 = web.get(ORDERS + "&DBO_SYS_sort=CUSTOMER").body();
		assertTrue(page1.contains(">Ann<") && page1.contains(">Bob<") && !page1.contains(">Cid<"), page1);
		// 1,200 shows that the amount is printed with its grouping format, and New is the STATUS
		// code shown as its lookup text.
		assertTrue(page1.contains("1,200"), "formatted amount");
		assertTrue(page1.contains(">New<"), "status through its lookup");
		assertTrue(page1.contains("DBO_SYS_page=2\">Next"));
		assertTrue(web.get(ORDERS + "&DBO_SYS_page=2").body().contains(">Cid<"));

		// The search text bo keeps Bob's row and drops Ann's. The empty search that follows clears
		// it before the filter checks.
		String found = web.get(ORDERS + "&DBO_SYS_op=search&DBO_SYS_searchStr=bo").body();
		assertTrue(found.contains(">Bob<") && !found.contains(">Ann<"));
		web.get(ORDERS + "&DBO_SYS_op=search&DBO_SYS_searchStr=");

		// Between uses fv for the lower bound and fv2 for the upper, so 60 to 2000 keeps Ann and
		// Cid and leaves out Bob. The filter row must show the chosen operator and both bounds
		// again.
		String between = web.get(ORDERS + "&DBO_SYS_op=filter&DBO_SYS_fop_AMOUNT=Between&DBO_SYS_fv_AMOUNT=60&DBO_SYS_fv2_AMOUNT=2000").body();
		assertTrue(between.contains(">Ann<") && between.contains(">Cid<") && !between.contains(">Bob<"), between);
		assertTrue(between.contains("<option selected>Between</option>") && between.contains("name=\"DBO_SYS_fv2_AMOUNT\" value=\"2000\""), "the filter row keeps the whole filter");
		// Contains on CUSTOMER with Bob,Cid works as a list match, and the typed list is shown
		// back unchanged in its input.
		String in = web.get(ORDERS + "&DBO_SYS_op=filter&DBO_SYS_fop_CUSTOMER=Contains&DBO_SYS_fv_CUSTOMER=Bob,Cid").body();
		assertTrue(in.contains(">Bob<") && in.contains(">Cid<") && !in.contains(">Ann<"));
		assertTrue(in.contains("name=\"DBO_SYS_fv_CUSTOMER\" value=\"Bob,Cid\""));
		// The operator here is URL-encoded SQL text and the sort carries DESC, and the page offers
		// neither. The reply must therefore list the same rows as the plain ID filter in own, Ann
		// and Bob included.
		String sqlText = web.get(own + "&DBO_SYS_fop_CUSTOMER=%3D%20%27Ann%27%20OR%20CUSTOMER%20%3D&DBO_SYS_fv_CUSTOMER=x&DBO_SYS_sort=CUSTOMER%20DESC").body();
		assertTrue(sqlText.contains(">Ann<") && sqlText.contains(">Bob<"), "an operator or sort column the page does not offer is ignored");

		// BadSort is written straight into the meta tables with ORDER_BY set to LF_IDX. Its page
		// must still answer 200 and name LF_IDX in the body.
		TestMeta.sql("INSERT INTO DBOBJECT (DBONAME,DESCRIPTION,CONNECTIONNAME,PRIMARYTABLE,DATEFORMAT,KEYS,ORDER_BY,RECORDSEARCHMODE) VALUES ('BadSort','Bad','BGSMeta','SHOP_ORDERS','yyyy-MM-dd','ID','LF_IDX','Browse')",
			Shop.COLS + "('BadSort','1','ID','Id',1,NULL,NULL,NULL,NULL,NULL,NULL,TRUE,TRUE,TRUE,TRUE,1)");
		HttpResponse<String> bad = web.get("DBEditFrame.jsp?DBO_SYS_name=BadSort");
		assertTrue(bad.statusCode() == 200 && bad.body().contains("LF_IDX"), bad.body());

		// This sends the same CUSTOMER sort request again, which flips the order to descending.
		// Cid now comes first and Ann drops off page one.
		String desc = web.get(ORDERS + "&DBO_SYS_sort=CUSTOMER").body();
		assertTrue(desc.contains(">Cid<") && !desc.contains(">Ann<"), "second click sorts descending");
	}

	@Test
	void newRecordTakesDefaultsAndSavesLookupAndCheckbox() throws Exception {
		TestWeb web = TestWeb.admin();
		web.get(ORDERS + "&DBO_SYS_recreate=Y");
		// op=new builds an empty form. STATUS preselects N from its default expression, PAID is a
		// checkbox with value true, and CUSTOMER gets a client-side validate function.
		String form = web.get(ORDERS + "&DBO_SYS_op=new").body();
		assertTrue(form.contains("<option value=\"N\" selected>New</option>"), "default expression");
		assertTrue(form.contains("type=\"checkbox\" value=\"true\" name=\"PAID\""));
		assertTrue(form.contains("function validate_CUSTOMER(){"));
		// The save posts STATUS as the lookup code S, the checkbox as true and AMOUNT with a group
		// separator. Reading the row back gives S, TRUE and 3000, so 3,000 is parsed through the
		// column's format.
		String saved = web.post("DBEditFrame.jsp", "DBO_SYS_name", "ShopOrders", "DBO_SYS_op", "save",
			"CUSTOMER", "Dee", "STATUS", "S", "PAID", "true", "AMOUNT", "3,000").body();
		assertTrue(saved.contains("Saved."), saved);
		Object[][] row = TestMeta.rows("SELECT STATUS, PAID, AMOUNT FROM SHOP_ORDERS WHERE CUSTOMER='Dee'", 3);
		assertEquals("S", row[0][0]);
		assertEquals(Boolean.TRUE, row[0][1]);
		assertEquals(3000, row[0][2]);
		// ID was not posted, so a key longer than five characters must have been generated for
		// Dee's row.
		assertNotNull(TestMeta.rows("SELECT ID FROM SHOP_ORDERS WHERE CUSTOMER='Dee' AND LENGTH(ID) > 5", 1)[0][0], "generated key");

		// A fresh form comes before the failing save. AMOUNT lots cannot be parsed, so the page
		// reports NumberFormatException and keeps Eve as typed.
		web.get(ORDERS + "&DBO_SYS_op=new");
		String failed = web.post("DBEditFrame.jsp", "DBO_SYS_name", "ShopOrders", "DBO_SYS_op", "save",
			"CUSTOMER", "Eve", "AMOUNT", "lots").body();
		assertTrue(failed.contains("NumberFormatException"), failed);
		assertTrue(failed.contains("value=\"Eve\""), "the record as typed");
	}

	@Test
	void childRowsListAndAddUnderTheirParentAndDeleteCascades() throws Exception {
		// Order o9 and its single line cup are inserted straight into the tables. The = filter on
		// ID then makes o9 row 0 of the list.
		TestMeta.sql("INSERT INTO SHOP_ORDERS VALUES ('o9','Zed','N',FALSE,9)", "INSERT INTO SHOP_LINES VALUES ('o9',1,'cup')");
		TestWeb web = TestWeb.admin();
		web.get(ORDERS + "&DBO_SYS_recreate=Y&DBO_SYS_op=filter&DBO_SYS_fop_ID==&DBO_SYS_fv_ID=o9");
		// Opening row 0 shows that order's child lines: cup, but not pen.
		String open = web.get(ORDERS + "&DBO_SYS_op=open&DBO_SYS_row=0").body();
		assertTrue(open.contains(">cup<"), open);
		assertFalse(open.contains(">pen<"));
		// DBO_SYS_child addresses child list 0 of the open ShopOrders record. The URL carries it
		// encoded, and the form post below sends the same value unencoded.
		String child = "DBEditFrame.jsp?DBO_SYS_child=DBO%3AShopOrders%2F0";
		web.get(child + "&DBO_SYS_op=new");
		// The new line carries only LINE_NO and ITEM. Its ORDER_ID must come from the open parent,
		// which the query below confirms as o9.
		String added = web.post("DBEditFrame.jsp", "DBO_SYS_child", "DBO:ShopOrders/0", "DBO_SYS_op", "save", "LINE_NO", "2", "ITEM", "mug").body();
		assertTrue(added.contains(">mug<") && added.contains(">cup<"), added);
		assertEquals("o9", TestMeta.rows("SELECT ORDER_ID FROM SHOP_LINES WHERE ITEM='mug'", 1)[0][0]);

		// The parent is reopened before the delete. Deleting it must also remove its lines, so
		// both queries come back empty.
		web.get(ORDERS + "&DBO_SYS_op=open&DBO_SYS_row=0");
		assertTrue(web.post("DBEditFrame.jsp", "DBO_SYS_name", "ShopOrders", "DBO_SYS_op", "delete").body().contains("Deleted."));
		assertEquals(0, TestMeta.rows("SELECT ORDER_ID FROM SHOP_LINES WHERE ORDER_ID='o9'", 1).length);
		assertEquals(0, TestMeta.rows("SELECT ID FROM SHOP_ORDERS WHERE ID='o9'", 1).length);
	}

	@Test
	void actionRunsFromItsButtonAndValidatorsReachTheServer() throws Exception {
		TestWeb web = TestWeb.admin();
		web.get(ORDERS + "&DBO_SYS_recreate=Y&DBO_SYS_op=filter&DBO_SYS_fop_ID==&DBO_SYS_fv_ID=o1");
		String open = web.get(ORDERS + "&DBO_SYS_op=open&DBO_SYS_row=0").body();
		assertTrue(open.contains("value=\"Say hello\""));
		// op=action runs Hello on the open record, Ann's order. The reply opens ResultSetList.jsp
		// in a window named after the action, and that page then shows the message.
		String ran = web.post("DBEditFrame.jsp", "DBO_SYS_name", "ShopOrders", "DBO_SYS_op", "action", "DBO_SYS_action", "Hello").body();
		assertTrue(ran.contains("Hello Ann"), ran);
		assertTrue(ran.contains("window.open('ResultSetList.jsp','action_win_Hello'"));
		assertTrue(web.get("ResultSetList.jsp").body().contains("<div class=\"message\">Hello Ann</div>"));
		// callAction runs on the record as the form holds it and answers $ACTION_MSG alone
		assertEquals("Hello Typed", web.post("DBEditFrame.jsp", "DBO_SYS_name", "ShopOrders", "DBO_SYS_op", "callAction",
			"DBO_SYS_action", "Hello", "CUSTOMER", "Typed").body());
		// sysAction compile checks a code fragment. A valid one answers exactly the success text,
		// and a broken one answers a parser message that contains Encountered.
		assertEquals("Sucessfull", web.post("DBEditFrame.jsp", "DBO_SYS_op", "sysAction", "DBO_SYS_sysAction", "compile", "code", "int x = 1; x++;").body());
		assertTrue(web.post("DBEditFrame.jsp", "DBO_SYS_op", "sysAction", "DBO_SYS_sysAction", "compile", "code", "int x = ;").body().contains("Encountered"));
	}

	@Test
	void metaDboDefinesADboWhoseColumnsComeFromItsTable() throws Exception {
		// Creates PETS in the meta database so that the new object below can read its columns from
		// it.
		TestMeta.sql("CREATE TABLE PETS (NAME VARCHAR(20) PRIMARY KEY, LEGS INT)");
		TestWeb web = TestWeb.admin();
		String meta = "DBEditFrame.jsp?DBO_SYS_name=MetaDBO&DBO_SYS_recreate=Y";
		assertTrue(web.get(meta).body().contains("DB Objects"));
		// MetaDBO edits DB object definitions. Its new form offers a listTables helper that runs
		// through callAction.
		String form = web.get("DBEditFrame.jsp?DBO_SYS_name=MetaDBO&DBO_SYS_op=new").body();
		assertTrue(form.contains("callAction('listTables')"));
		// callAction listTables with CONNECTIONNAME BGSMeta answers that connection's tables,
		// including the new PETS and the DBOBJECT meta table.
		String tables = web.post("DBEditFrame.jsp", "DBO_SYS_name", "MetaDBO", "DBO_SYS_op", "callAction", "DBO_SYS_action", "listTables", "CONNECTIONNAME", "BGSMeta").body();
		assertTrue(tables.contains("PETS") && tables.contains("DBOBJECT"), tables);
		// RECORDSEARCHMODE is required, so its select starts with Browse and offers no empty
		// option.
		assertTrue(form.contains("<select name=\"RECORDSEARCHMODE\" id=\"RECORDSEARCHMODE\"><option value=\"Browse\">"), "a required choice offers no empty one");
		// Field/value pairs for a new Pets object, with RECORDSEARCHMODE left empty. The first
		// save must be refused, keep typed values such as MENUPATH in the form, and write no
		// DBOBJECT row.
		String[] pets = {"DBO_SYS_name", "MetaDBO", "DBO_SYS_op", "save", "DBONAME", "Pets", "DESCRIPTION", "Pets",
			"CONNECTIONNAME", "BGSMeta", "PRIMARYTABLE", "PETS", "KEYS", "NAME", "PAGESIZE", "25", "INSERTABLE", "true", "CHILDDISPLAYMODE", "Cascade",
			"RECORDDISPLAYMODE", "InLine", "RECORDSEARCHMODE", "", "MENUPATH", "Zoo/Pets", "APPLICATIONGROUP", "Config"};
		String refused = web.post("DBEditFrame.jsp", pets).body();
		assertTrue(refused.contains("Record search mode may not be empty") && refused.contains("value=\"Zoo/Pets\""), refused);
		assertEquals(0, TestMeta.rows("SELECT DBONAME FROM DBOBJECT WHERE DBONAME='Pets'", 1).length);
		// length - 5 points at the RECORDSEARCHMODE value. The four entries after it are the
		// MENUPATH and APPLICATIONGROUP pairs.
		pets[pets.length - 5] = "Browse";
		String saved = web.post("DBEditFrame.jsp", pets).body();
		assertTrue(saved.contains("Saved."), saved);
		// Saving fills DBCOLUMN from the PETS table itself. That gives two rows, with LEGS first
		// by name and SQLTYPE 9 for its INT column.
		Object[][] cols = TestMeta.rows("SELECT FLDNAME, SQLTYPE FROM DBCOLUMN WHERE DBONAME='Pets' ORDER BY FLDNAME", 2);
		assertEquals(2, cols.length);
		assertEquals("LEGS", cols[0][0]);
		assertEquals(9, cols[0][1]);
		// A new column form under MetaDBO's child list 0 shows LOOKUPDB as a text input. Its
		// helper options carry the colons as &#58; entities, not encoded twice.
		String column = web.get("DBEditFrame.jsp?DBO_SYS_child=DBO%3AMetaDBO%2F0&DBO_SYS_op=new").body();
		assertTrue(column.contains("<input type=\"text\" size=\"40\" value=\"\" name=\"LOOKUPDB\""), "a lookup with a text format is typed");
		assertTrue(column.contains("<option value=\"SQL&#58;&#58;BGSMeta&#58;&#58;SELECT &lt;key_field&gt;") && !column.contains("&amp;#58;"), "its helpers as the code gives them");
		// Once saved, Pets appears in the index.jsp menu, and its own new form has a LEGS field.
		assertTrue(web.get("index.jsp").body().contains("['Pets','DBEditFrame.jsp?DBO_SYS_name=Pets"));
		assertTrue(web.get("DBEditFrame.jsp?DBO_SYS_name=Pets&DBO_SYS_op=new").body().contains("name=\"LEGS\""));
	}

	@Test
	void userWithoutTheRoleIsRefused() throws Exception {
		// A guest user with an encrypted stored password and only the Guest role logs in through
		// Login.jsp in a fresh session.
		TestMeta.sql("INSERT INTO USERS (USERID,NAME,PASSWORD) VALUES ('guest','Guest','" + EncDecTools.getInstance().encryptWithPrefix("pw") + "')",
			"INSERT INTO USERROLES (USERID,ROLEID) VALUES ('guest','Guest')");
		TestWeb web = new TestWeb();
		web.post("Login.jsp", "userId", "guest", "password", "pw");
		// Opening ShopOrders without its role answers 403, and the menu leaves the object out.
		HttpResponse<String> res = web.get(ORDERS + "&DBO_SYS_recreate=Y");
		assertEquals(403, res.statusCode());
		assertFalse(web.get("index.jsp").body().contains("ShopOrders"));
	}
}
