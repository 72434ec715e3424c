package com.draviren;

import com.draviren.db.ConnectionManager;
import com.draviren.db.SessionContext;
import com.draviren.domain.User;
import com.draviren.util.Config;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;

/**
 * Writes the settings file for an in-memory meta database into the working directory (under
 * target/), then upgrades the schema, once per test run.
 */
public class TestMeta {
	private static boolean ready = false;

	public static synchronized void init() throws Exception {
		if (ready) return;
		new File("LiQfy").mkdirs();
		try (FileWriter w = new FileWriter("LiQfy/WebDB.Properties")) {
			w.write("com.draviren.db.MetaConnectionDriver=org.hsqldb.jdbc.JDBCDriver\n"
				+ "com.draviren.db.MetaConnectionString=jdbc:hsqldb:mem:webdb\n"
				+ "com.draviren.db.MetaConnectionUserId=SA\n"
				+ "com.draviren.db.MetaConnectionPassword=\n"
				+ "com.draviren.db.AdminPassword=admin-from-settings\n");
		}
		Config.getInstance().upgradeDBStructure();
		// Two Action classes where the meta editor looks for them; only their names are read.
		File events = new File("../webapps/WebDB/WEB-INF/classes/com/draviren/db/events");
		events.mkdirs();
		new File(events, "CloneRecords.class").createNewFile();
		new File(events, "GenericAction.class").createNewFile();
		ready = true;
	}

	public static void sql(String... statements) throws Exception {
		init();
		try (Connection c = ConnectionManager.getInstance().getConnection("BGSMeta")) {
			for (String s : statements) c.createStatement().executeUpdate(s);
		}
	}

	public static Object[][] rows(String sql, int cols) {
		return ConnectionManager.getInstance().getData("BGSMeta", sql, cols);
	}

	/** Registers a context for this thread, as the login does for a request. */
	public static SessionContext loginAs(String id, String... roles) throws Exception {
		init();
		User u = new User(id, id);
		for (String r : roles) u.addRole(r);
		SessionContext sc = new SessionContext();
		sc.setUser(u);
		SessionContext.registerContext(sc);
		return sc;
	}
}
