/*
 * Checks start-up pieces against the shared in-memory meta database that TestMeta.init sets up
 * before any test runs. It covers unpacking the setup archive, schema upgrades from numbered
 * revision scripts, the connection pool, data source rows, password checks with role loading, and
 * the menu built from a user's roles. The tests insert rows into that shared database, and the
 * upgrade test leaves the recorded version at 2 with table T_REV2 in place.
 */
package com.draviren;

import static org.junit.jupiter.api.Assertions.*;

import com.draviren.db.ConnectionManager;
import com.draviren.db.License;
import com.draviren.db.datasource.BGSDataSource;
import com.draviren.domain.User;
import com.draviren.util.Authenticator;
import com.draviren.util.Config;
import com.draviren.util.EncDecTools;
import com.draviren.util.ZipTools;
import com.draviren.visualtools.MenuBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {

	@BeforeAll
	static void meta() throws Exception {
		TestMeta.init();
	}

	@Test
	void setupUnzipsTheSettingsFileAndFolders() throws Exception {
		// The settings file in the archive must point the meta connection at a file database under
		// ./LiQfy/ with the HSQLDB driver.
		ZipTools.unzip("DataFacadeSetup.zip");
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("LiQfy/WebDB.Properties")) {
			p.load(in);
		}
		assertTrue(p.getProperty("com.draviren.db.MetaConnectionString").startsWith("jdbc:hsqldb:file:./LiQfy/"));
		assertEquals("org.hsqldb.jdbc.JDBCDriver", p.getProperty("com.draviren.db.MetaConnectionDriver"));
	}

	@Test
	void startUpgradesTheSchemaAndRecordsItsVersion() throws Exception {
		// TestMeta.init already ran the upgrade, so the database stands at revision 1 with its
		// MIME table filled.
		assertEquals("1", Config.getInstance().getProperty("com.draviren.db.MetaVersion"));
		Object[][] mime = TestMeta.rows("SELECT MIME_TYPE FROM MIME_MAPPING WHERE EXTENSION='pdf'", 1);
		assertEquals("application/pdf", mime[0][0]);
		// metaLookup reads the same mapping the query above found.
		assertEquals("application/pdf", ConnectionManager.getInstance().metaLookup(ConnectionManager.META_LOOKUP_MIME_MAP, "pdf"));
		// running it again finds no newer script and keeps the version
		Config.getInstance().upgradeDBStructure();
		assertEquals("1", Config.getInstance().getProperty("com.draviren.db.MetaVersion"));
		// a later script with a blank line runs to its end and records its version
		File rev = new File(System.getProperty("basedir"), "target/test-classes/metaDBRevisions/2.sql");
		rev.getParentFile().mkdirs();
		try {
			// Two statements with an empty line between them; one row in T_REV2 shows the script
			// ran past the blank line.
			Files.writeString(rev.toPath(), "CREATE TABLE T_REV2 (A INT)\n\nINSERT INTO T_REV2 VALUES (2)\n");
			Config.getInstance().upgradeDBStructure();
		} finally {
			// Deleted in finally so later runs find no 2.sql; the table and version stay only in
			// this run's in-memory database.
			rev.delete();
		}
		assertEquals("2", Config.getInstance().getProperty("com.draviren.db.MetaVersion"));
		assertEquals(1, TestMeta.rows("SELECT A FROM T_REV2", 1).length);
		assertEquals(License.TRIAL_TYPE, License.getLicense().getLicenseType());
	}

	@Test
	void poolHandsOutAndTakesBackItsConnections() throws Exception {
		// One connection to its own in-memory database, separate from the meta database.
		BGSDataSource ds = new BGSDataSource("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:pooltest", "SA", "", null, 1, 0, "");
		Connection c = ds.getConnection();
		assertFalse(c.isClosed());
		c.close();
		assertTrue(c.isClosed(), "a released connection reads as closed");
		Connection again = ds.getConnection();
		// The closed connection goes back to the pool and is handed out again as the very same
		// object, open and usable.
		assertSame(c, again);
		assertFalse(again.isClosed());
		assertTrue(again.createStatement().executeQuery("VALUES(1)").next());
	}

	@Test
	void dataSourceRowsAreRegistered() throws Exception {
		// The password column holds the empty password encrypted with its prefix; the row is seen
		// only after loadConnections reloads the list.
		TestMeta.sql("INSERT INTO DB_CONNECTIONS (NAME,DRIVER,CONNECT_STRING,USER_ID,PASSWORD,POOL_SIZE) VALUES ('Other','org.hsqldb.jdbc.JDBCDriver','jdbc:hsqldb:mem:other','SA','"
			+ EncDecTools.getInstance().encryptWithPrefix("") + "',2)");
		ConnectionManager.getInstance().loadConnections();
		try (Connection c = ConnectionManager.getInstance().getConnection("Other")) {
			assertNotNull(c);
		}
	}

	@Test
	void loginAcceptsTheRightPasswordOnly() throws Exception {
		// The built-in administrator's password comes from AdminPassword in the settings file that
		// TestMeta writes.
		assertTrue(Authenticator.isAuthentic("DF_SYS_ADMIN", "admin-from-settings"), "the built-in administrator's password is a setting");
		assertFalse(Authenticator.isAuthentic("DF_SYS_ADMIN", "CHANGE_ME_PASSWORD"));
		TestMeta.sql("INSERT INTO USERS (USERID,NAME,PASSWORD,STATUS) VALUES ('ann','Ann','"
			+ EncDecTools.getInstance().encryptWithPrefix("secret") + "','A')");
		TestMeta.sql("INSERT INTO USERROLES (USERID,ROLEID,ENABLED) VALUES ('ann','Clerk',TRUE)");
		TestMeta.sql("INSERT INTO USERROLES (USERID,ROLEID,ENABLED) VALUES ('ann','Admin',FALSE)");
		assertTrue(Authenticator.isAuthentic("ann", "secret"));
		// The comparison is case-sensitive, and an unknown user is refused.
		assertFalse(Authenticator.isAuthentic("ann", "Secret"));
		assertFalse(Authenticator.isAuthentic("nobody", "secret"));
		User ann = ConnectionManager.getInstance().loadUser("ann");
		// Only enabled roles are loaded: Admin is disabled for ann, leaving Clerk.
		assertArrayEquals(new String[] {"Clerk"}, ann.getRoles());
	}

	@Test
	void menuShowsTheDBOsAndReportsOfTheUsersRoles() throws Exception {
		// Clerk::R,L still grants Clerk the entry; Salaries needs Boss and stays hidden; Bob''s
		// puts one quote into the menu path.
		TestMeta.sql("INSERT INTO DBOBJECT (DBONAME,MENUPATH,ROLES) VALUES ('Orders','Sales/Orders','Clerk::R,L')");
		TestMeta.sql("INSERT INTO DBOBJECT (DBONAME,MENUPATH,ROLES) VALUES ('Salaries','Staff/Salaries','Boss')");
		TestMeta.sql("INSERT INTO DBO_REPORT (REPORT_ID,MENU_PATH,ROLES,STATUS) VALUES ('R1','Reports/Sales','Clerk','Ready')");
		TestMeta.sql("INSERT INTO DBOBJECT (DBONAME,MENUPATH,ROLES) VALUES ('Bobs','Sales/Bob''s','Clerk')");
		User clerk = new User("c", "c");
		clerk.addRole("Clerk");
		MenuBuilder mb = new MenuBuilder();
		mb.addDBOMenuContent(null, clerk);
		mb.addReportMenuContent(null, clerk);
		String menu = mb.getMenuContent();
		// Each entry is a script array of title and URL; the title is the last menu path segment,
		// and the URL opens the DBO in search mode.
		assertTrue(menu.contains("['Orders','DBEditFrame.jsp?DBO_SYS_name=Orders&DBO_SYS_search=y&dboTitle=Orders']"), menu);
		assertTrue(menu.contains("'ReportWizardEntryPoint.jsp?REPORT_ID=R1'"), menu);
		assertFalse(menu.contains("Salaries"), menu);
		// A quote in a title or URL is escaped as backslash-quote inside the script text.
		assertTrue(menu.contains("['Bob\\'s','DBEditFrame.jsp?DBO_SYS_name=Bobs&DBO_SYS_search=y&dboTitle=Bob\\'s']"), "quotes stay within the script's texts: " + menu);
		assertTrue(menu.startsWith("['Common',0,"), menu);
	}
}
