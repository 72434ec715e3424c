/*
 * Checks the utility classes StringTools and EncDecTools, the licence key calls, and BGSResultSet,
 * which wraps a JDBC result set and adds computed columns. The result set test uses its own
 * in-memory HSQLDB database, so it shares no state with the other tests.
 */
package com.draviren;

import static org.junit.jupiter.api.Assertions.*;

import com.draviren.db.License;
import com.draviren.db.datasource.BGSResultSet;
import com.draviren.db.datasource.ExtensionColumn;
import com.draviren.util.EncDecTools;
import com.draviren.util.StringTools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class RulesTest {

	@Test
	void stringToolsSplitJoinAndReplace() {
		// The separator may be several characters long, and two separators in a row give an empty
		// item: "a..b....c" splits into a, b, "" and c.
		assertArrayEquals(new String[] {"a", "b", "", "c"}, StringTools.stringToArray("a..b....c", ".."));
		assertEquals(0, StringTools.stringToArray(null, "|").length);
		assertEquals("x,y", StringTools.arrayToString(new String[] {"x", "y"}, ","));
		assertEquals("a-b-c", StringTools.replace("a.b.c", ".", "-"));
		assertTrue(StringTools.isEmpty(null));
		// Only null or "" counts as empty, so a single space does not.
		assertFalse(StringTools.isEmpty(" "));
	}

	@Test
	void stringToolsTruthAndProperties() throws Exception {
		// Surrounding spaces are ignored, and "0" is not read as true.
		assertTrue(StringTools.isTrue(" Yes "));
		assertFalse(StringTools.isTrue(null));
		assertFalse(StringTools.isTrue("0"));
		Properties p = new Properties();
		// Lines may end in CRLF or LF, "#" lines are skipped, spaces around "=" are trimmed, and
		// "\=" becomes a literal "=" in the value.
		StringTools.populate(p, "a=1\r\nb = two words\n# note\nc=x\\=y");
		assertEquals("1", p.get("a"));
		assertEquals("two words", p.get("b"));
		assertEquals("x=y", p.get("c"));
		HashMap m = new HashMap();
		m.put("k", new Integer(5));
		m.put("gone", null);
		Properties back = new Properties();
		// The map becomes properties text that Properties.load reads back: the Integer comes back
		// as "5" and the null entry is dropped.
		back.load(new java.io.StringReader(StringTools.toString(StringTools.toPropertyMap(m))));
		assertEquals("5", back.get("k"));
		assertFalse(back.containsKey("gone"));
	}

	@Test
	void stringToolsMatches() throws Exception {
		String where = "A=${x} AND B=${y} OR C=${x}";
		// Each match returns capture group 1. With false, repeats are removed and first-seen order
		// is kept, so x, y, x becomes x, y.
		assertArrayEquals(new String[] {"x", "y", "x"}, StringTools.getMatches(where, "\\$\\{(.+?)\\}", true));
		assertArrayEquals(new String[] {"x", "y"}, StringTools.getMatches(where, "\\$\\{(.+?)\\}", false));
		// A pattern without a group returns the whole match.
		assertArrayEquals(new String[] {"12", "7"}, StringTools.getMatches("a12b7", "[0-9]+", true));
		assertEquals(0, StringTools.getMatches(null, "x", true).length);
	}

	@Test
	void passwordsRoundTripWithTheirPrefix() {
		EncDecTools ed = EncDecTools.getInstance();
		String stored = ed.encryptWithPrefix("secret");
		assertNotEquals("secret", stored);
		assertEquals("secret", ed.decryptWithPrefix(stored));
		// Text without the prefix is returned as given, and null stays null.
		assertEquals("plain", ed.decryptWithPrefix("plain"));
		assertNull(ed.decryptWithPrefix(null));
	}

	@Test
	void noLicenceKeyIsMadeOrRead() {
		assertEquals("", License.genKey("Owner", "Company", "Production", "LICENSE_GEN_PASSWORD"));
		String stored = EncDecTools.getInstance().encryptWithPrefix("owner|company|type|");
		// The test expects decrypting the stored text with its "{ENC}" prefix removed to throw.
		assertThrows(Exception.class, () -> EncDecTools.getInstance().decrypt(stored.substring("{ENC}".length())));
	}

	@Test
	void resultSetCachesRowsAndComputesExtensionColumns() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:rs", "SA", "")) {
			Statement st = c.createStatement();
			st.executeUpdate("CREATE TABLE P(NAME VARCHAR(10), QTY INT)");
			st.executeUpdate("INSERT INTO P VALUES('a', 2)");
			st.executeUpdate("INSERT INTO P VALUES('b', 3)");
			BGSResultSet rs = new BGSResultSet(st.executeQuery("SELECT NAME, QTY FROM P ORDER BY NAME"));
			// The extension column is computed from the current row map. Row a gives 2 × 2 = 4 and
			// row b gives 3 × 2 = 6.
			rs.addExtensionColumn("DOUBLE_QTY", new ExtensionColumn() {
				public Object getValue(HashMap row) {
					return Integer.valueOf(((Integer) row.get("QTY")) * 2);
				}
			});
			assertTrue(rs.next());
			assertEquals("a", rs.getString("NAME"));
			assertEquals(2, rs.getInt(2));
			assertEquals(4, rs.getInt("DOUBLE_QTY"));
			assertEquals(Integer.valueOf(2), rs.getObject("QTY", Integer.class));
			assertTrue(rs.next());
			assertEquals(6, rs.getObject("DOUBLE_QTY"));
			assertThrows(SQLException.class, () -> rs.getString("MISSING"));
			// Index 3 is refused even with the extension column added: extension columns are read
			// by name, and the query has only two columns.
			assertThrows(SQLException.class, () -> rs.getString(3));
			assertFalse(rs.next());
			rs.close();
			assertTrue(rs.isClosed());
			BGSResultSet scroll = new BGSResultSet(c.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY)
				.executeQuery("SELECT NAME FROM P ORDER BY NAME"));
			assertTrue(scroll.last());
			// After last(), the current row is b, so column 1 reads "b".
			assertEquals("b", scroll.getString(1), "the row the cursor was moved to");
			assertTrue(scroll.previous());
			assertEquals("a", scroll.getString("NAME"));
		}
	}
}
