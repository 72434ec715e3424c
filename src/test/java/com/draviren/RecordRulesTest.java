/*
 * Exercises DBObject paging, DBRecord saves and deletes, Filter conditions, Field text conversion,
 * Lookup sources and User role flags. Most tests build a DBObject over RULE_T with rules() and
 * read it back with keys(), which runs query and then loadPage(1) before the page's records can be
 * read or created. The three RULE tables are created once for the whole class, so rows written by
 * one test stay in the table for the others. Assertions on key lists therefore check a prefix, or
 * pick rows that the test inserted itself.
 */
package com.draviren;

import static org.junit.jupiter.api.Assertions.*;

import com.draviren.db.DBColumn;
import com.draviren.db.DBObject;
import com.draviren.db.DBObjectFactory;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.db.Filter;
import com.draviren.db.Lookup;
import com.draviren.domain.User;
import com.draviren.util.NameValuePair;

import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules under the editor, through DBObjectFactory's DBObjects. */
class RecordRulesTest {

	@BeforeAll
	static void shop() throws Exception {
		Shop.make();
		// RULE_G references RULE_C.NO, so a RULE_C row that has a RULE_G row can't be deleted; the
		// delete test relies on that.
		TestMeta.sql("CREATE TABLE RULE_T (K VARCHAR(10) PRIMARY KEY, N INT, B BOOLEAN)",
			"CREATE TABLE RULE_C (P VARCHAR(10), NO INT PRIMARY KEY)", "CREATE TABLE RULE_G (NO INT REFERENCES RULE_C(NO))");
	}

	/**
	 * Logs in as DF_SYS_ADMIN before building, and a page size of -1 puts every row on one page.
	 * Ordering by K makes record positions follow key order.
	 */
	static DBObject rules() throws Exception {
		TestMeta.loginAs("DF_SYS_ADMIN", "Admin");
		DBObject dbo = new DBObject();
		dbo.setConnectionName("BGSMeta");
		dbo.setPrimaryTable("RULE_T");
		dbo.setPageSize(-1);
		dbo.addColumn(new DBColumn("K", "K", Field.COL_TYPE_STRING, true, true, true, true, "", null));
		dbo.addColumn(new DBColumn("N", "N", Field.COL_TYPE_INT, true, true, true, true, "", null));
		dbo.addColumn(new DBColumn("B", "B", Field.COL_TYPE_BOOLEAN, true, true, true, true, "", null));
		dbo.addKey("K");
		dbo.addOrder("K");
		return dbo;
	}

	/**
	 * Reads the first page after a fresh query and returns its K values joined by single spaces. A
	 * null filter reads every row.
	 */
	static String keys(DBObject dbo, Filter f) throws Exception {
		dbo.query(f);
		dbo.loadPage(1);
		StringBuilder sb = new StringBuilder();
		for (DBRecord r : dbo.getPage().getRecords()) sb.append(r.getData("K")).append(' ');
		return sb.toString().trim();
	}

	@Test
	void recordsInsertUpdateAndDelete() throws Exception {
		DBObject dbo = rules();
		keys(dbo, null);
		// N gets the character code of the key, so "a", "b" and "c" store 97, 98 and 99. "on" is
		// the text that a BOOLEAN field reads as true.
		for (String k : new String[] {"a", "b", "c"}) {
			DBRecord r = dbo.getPage().createDBRecord();
			r.setDataStr("K", k);
			r.setDataStr("N", "" + (int) k.charAt(0));
			r.setDataStr("B", "on");
			r.save();
		}
		// Other tests add keys such as d1, f1 and s1, which all sort after "c", so only the start
		// of the list is fixed.
		assertTrue(keys(dbo, null).startsWith("a b c"));
		// Index 1 is "b", since the page is ordered by K and "a" sorts first.
		DBRecord b = dbo.getPage().getRecords()[1];
		assertFalse(b.isNewRecord());
		b.setDataStr("N", "5");
		b.save();
		assertEquals(5, TestMeta.rows("SELECT N FROM RULE_T WHERE K='b'", 1)[0][0]);
		// The test expects a key value beginning with "SQLExpr:" to be refused with a
		// ParseException.
		assertThrows(java.text.ParseException.class, () -> b.setDataStr("K", "SQLExpr:1"));
		// The page is read again so that the record deleted next is the current first row, "a".
		keys(dbo, null);
		dbo.getPage().getRecords()[0].delete();
		assertTrue(keys(dbo, null).startsWith("b c"));
	}

	@Test
	void savedRecordsAreUpdatedCopiedAndDeletedWholeOrNot() throws Exception {
		DBObject dbo = rules();
		keys(dbo, null);
		DBRecord r = dbo.getPage().createDBRecord();
		r.setDataStr("K", "u1");
		// With auto-refresh off, the record keeps its own state after saving, and the second save
		// has to update the row that the first save inserted.
		r.setAutoRefresh(false);
		r.save();
		r.setDataStr("N", "2");
		r.save();
		assertEquals(2, TestMeta.rows("SELECT N FROM RULE_T WHERE K='u1'", 1)[0][0], "a saved record is updated by the next save");
		assertTrue(((DBRecord) new DBRecord(dbo.getPage()).Clone()).isNewRecord());

		// Differs from rules() in the third flag of column N and in having no page size or order.
		// Saving an unchanged loaded record must not throw.
		DBObject keyOnly = new DBObject();
		keyOnly.setConnectionName("BGSMeta");
		keyOnly.setPrimaryTable("RULE_T");
		keyOnly.addColumn(new DBColumn("K", "K", Field.COL_TYPE_STRING, true, true, true, true, "", null));
		keyOnly.addColumn(new DBColumn("N", "N", Field.COL_TYPE_INT, true, true, false, true, "", null));
		keyOnly.addKey("K");
		keyOnly.query(null);
		keyOnly.loadPage(1);
		keyOnly.getPage().getRecords()[0].save();

		// d1 has a child in RULE_C, and that child has a row in RULE_G that blocks the child's
		// delete.
		TestMeta.sql("INSERT INTO RULE_T VALUES ('d1', 1, TRUE)", "INSERT INTO RULE_C VALUES ('d1', 1)", "INSERT INTO RULE_G VALUES (1)");
		DBObject kids = new DBObject();
		kids.setConnectionName("BGSMeta");
		kids.setPrimaryTable("RULE_C");
		DBColumn p = new DBColumn("P", "P", Field.COL_TYPE_STRING, true, true, true, true, "", null);
		// Links the child's P column to the parent's K, so the child rows for d1 are those with P
		// = 'd1'.
		p.setForeignKey("K");
		kids.addColumn(p);
		kids.addColumn(new DBColumn("NO", "NO", Field.COL_TYPE_INT, true, true, true, true, "", null));
		kids.addKey("NO");
		dbo.addChildDBObject(kids);
		Filter d1 = new Filter(dbo.getPage());
		d1.setData("K", "d1");
		keys(dbo, d1);
		// A cascading delete fails on the blocked child. The next assertion shows that the parent
		// row is still there afterwards.
		assertThrows(java.sql.SQLException.class, () -> dbo.getPage().getRecords()[0].delete(true, true));
		assertEquals(1, TestMeta.rows("SELECT K FROM RULE_T WHERE K='d1'", 1).length, "a child that can't go keeps its parent");
	}

	@Test
	void searchUnderAnEmptyFilterAndAllRowsInOnePage() throws Exception {
		DBObject dbo = rules();
		TestMeta.sql("INSERT INTO RULE_T VALUES ('s1', 1, TRUE)");
		dbo.setSearchString("s1");
		// The search string narrows an empty filter down to the one matching row, even though the
		// table holds other keys.
		assertEquals("s1", keys(dbo, new Filter(dbo.getPage())));
		assertTrue(dbo.getPage().isEol(), "every row is read: no next page");
	}

	/**
	 * Lists the enumeration of the ACTIONCLASS column of the second child DBObject. The factory is
	 * called again for each login, so the list reflects whoever is logged in.
	 */
	static String actionClasses() {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair nv : DBObjectFactory.create("MetaDBO").getChildDBObjects()[1].getColumn("ACTIONCLASS").getEnumeration()) sb.append(nv.getName()).append(' ');
		return sb.toString();
	}

	@Test
	void actionClassesAreOfferedByEachUsersRights() throws Exception {
		TestMeta.loginAs("clerk", "Admin");
		String clerk = actionClasses();
		TestMeta.loginAs("DF_SYS_ADMIN", "Admin");
		String admin = actionClasses();
		assertTrue(clerk.contains("GenericAction") && !clerk.contains("CloneRecords"), clerk);
		assertTrue(admin.contains("CloneRecords") && admin.contains("javascript"), admin);
	}

	@Test
	void filterBuildsItsConditions() throws Exception {
		// A filter with no page is enough to build SQL templates.
		Filter f = new Filter((com.draviren.db.DBPage) null);
		f.addFilterEntry("N", Filter.OP_GTLT, new Object[] {1, 9});
		// OP_GTLT takes two values and gives an exclusive range with one placeholder per bound.
		assertEquals("N > ? AND N < ?", f.getFilterEntry("N").getSQLTemplateString("N"));
		f.addFilterEntry("K", Filter.OP_CONT, new Object[] {"x", "y", "z"});
		// OP_CONT gives one placeholder per value, so three values give three.
		assertEquals("K IN (?,?,?)", f.getFilterEntry("K").getSQLTemplateString("K"));
		f.setData("K", "x");
		// setData replaces the existing entry for K with a plain equality.
		assertEquals("K = ?", f.getFilterEntry("K").getSQLTemplateString("K"));

		DBObject dbo = rules();
		TestMeta.sql("INSERT INTO RULE_T VALUES ('f1', 10, TRUE)", "INSERT INTO RULE_T VALUES ('f2', 20, FALSE)", "INSERT INTO RULE_T VALUES ('g3', 30, TRUE)");
		Filter ge = new Filter(dbo.getPage());
		ge.addFilterEntry("N", Filter.OP_GTE, new Object[] {20});
		ge.addFilterEntry("B", Filter.OP_EQ, new Object[] {Boolean.TRUE});
		// Of the three rows inserted here, f1 fails N >= 20 and f2 fails B = TRUE, which leaves
		// g3.
		assertEquals("g3", keys(dbo, ge));
	}

	@Test
	void parentFilterAndDefaultsFillNewRecords() throws Exception {
		TestMeta.loginAs("DF_SYS_ADMIN", "Admin");
		DBObject orders = DBObjectFactory.create("ShopOrders");
		DBRecord fresh = orders.getPage().createDBRecord();
		// A new ShopOrders record comes with STATUS "N" and a generated ID longer than five
		// characters that differs between two new records.
		assertEquals("N", fresh.getData("STATUS"));
		assertTrue(((String) fresh.getData("ID")).length() > 5);
		assertNotEquals(fresh.getData("ID"), orders.getPage().createDBRecord().getData("ID"));

		DBObject lines = orders.getChildDBObjects()[0];
		DBRecord parent = new DBRecord(orders.getPage());
		parent.setData("ID", "o1");
		// The parent record supplies ID o1, so the query returns only the order lines of o1, which
		// the test expects to be a single "pen" line.
		lines.setParentFilter(parent);
		lines.query(null);
		lines.loadPage(1);
		assertEquals(1, lines.getPage().getRecords().length);
		assertEquals("pen", lines.getPage().getRecords()[0].getData("ITEM"));
		assertEquals("o1", lines.getPage().createDBRecord().getData("ORDER_ID"), "a child's new record carries the foreign key");
	}

	@Test
	void fieldsConvertTextByTypeAndFormat() throws Exception {
		Field amount = new Field("A", "A", Field.COL_TYPE_INT, true, true, "", null);
		amount.setFormat("#,##0");
		// The "#,##0" format both reads grouped digits and writes them, so 1234 survives the round
		// trip as "1,234".
		assertEquals(1234, amount.toDataValue("1,234", null));
		assertEquals("1,234", amount.getFormattedString(1234, null));
		assertEquals(7.5, new Field("D", "D", Field.COL_TYPE_DOUBLE, true, true, "", null).toDataValue("7.5", null));
		Field day = new Field("T", "T", Field.COL_TYPE_TIME_STAMP, true, true, "", null);
		day.setFormat("dd/MM/yyyy");
		// With "dd/MM/yyyy", "05/03/2024" is read as day 5, month 3, at midnight.
		assertEquals(Timestamp.valueOf("2024-03-05 00:00:00"), day.toDataValue("05/03/2024", null));
		assertEquals(Boolean.TRUE, new Field("B", "B", Field.COL_TYPE_BOOLEAN, true, true, "", null).toDataValue("on", null));
		// A CHAR_BOOLEAN field turns null into "N". An INT field and a timestamp field turn ""
		// into null.
		assertEquals("N", new Field("C", "C", Field.COL_TYPE_CHAR_BOOLEAN, true, true, "", null).toDataValue(null, null));
		assertNull(new Field("I", "I", Field.COL_TYPE_INT, true, true, "", null).toDataValue("", null));
		assertEquals(java.sql.Time.valueOf("12:30:00"), new Field("M", "M", Field.COL_TYPE_TIME, true, true, "", null).toDataValue("12:30:00", null));
		assertNull(day.toDataValue("", null));
		assertThrows(IllegalArgumentException.class, () -> day.toDataValue("2024-03-05", null), "a date the format can't read is refused");
	}

	@Test
	void lookupsComeFromEnumerationsSqlAndDbos() throws Exception {
		TestMeta.loginAs("DF_SYS_ADMIN", "Admin");
		Field f = new Field("S", "S", Field.COL_TYPE_STRING, true, true, "", null);
		// Entries are separated by "|" and written as value::label. An entry without "::" serves
		// as both value and label.
		f.setEnumeration("N::New|S::Shipped|Other");
		Lookup e = Lookup.create("Enum", f);
		assertEquals("Shipped", e.lookupValue("S"));
		assertEquals("Other", e.lookupValue("Other"));
		// A value that is not in the enumeration comes back unchanged.
		assertEquals("unknown", e.lookupValue("unknown"));
		// The SQL form names the connection and then a query whose first column is matched and
		// whose second is returned, so o2 gives Bob.
		Lookup sql = Lookup.create("SQL::BGSMeta::SELECT ID, CUSTOMER FROM SHOP_ORDERS ORDER BY ID", f);
		assertEquals("Bob", sql.lookupValue("o2"));
		Lookup dbo = Lookup.create("DBO::ShopOrders", f);
		assertEquals("ShopOrders", dbo.getDboName());
		assertEquals("Ann", dbo.lookupValue("o1"));
	}

	@Test
	void roleFlagsDecideAccess() {
		User clerk = new User("c", "c");
		clerk.addRole("Clerk");
		// An empty roles text gives the same 0x7F as "Boss::R|Clerk", where Clerk is named without
		// a rights list.
		assertEquals(0x7F, clerk.getRoleFlags(""));
		// Roles are separated by line breaks, and Clerk's "R,L" gives read-only flags that don't
		// allow editing.
		int flags = clerk.getRoleFlags("Boss\r\nClerk::R,L");
		assertTrue(User.isReadOnly(flags));
		assertFalse(User.isEditable(flags));
		// A roles text that doesn't name one of the user's roles gives 0.
		assertEquals(0, clerk.getRoleFlags("Boss"));
		int edit = clerk.getRoleFlags("Clerk::E,I,P");
		assertTrue(User.isEditable(edit) && User.isInsertable(edit) && User.isPrintable(edit) && !User.isDeletable(edit));
		assertEquals(0x7F, clerk.getRoleFlags("Boss::R|Clerk"));

		DBObject dbo = new DBObject();
		dbo.setSecurityRoles("Boss\r\nClerk");
		assertTrue(dbo.canAccess(clerk));
		// Names must match exactly: "Clerks" doesn't grant access to a user with the role "Clerk".
		dbo.setSecurityRoles("Boss\r\nClerks");
		assertFalse(dbo.canAccess(clerk));
	}
}
