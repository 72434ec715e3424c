package com.draviren;

import com.draviren.util.Config;

import java.io.File;
import java.io.FileWriter;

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
				+ "com.draviren.db.MetaConnectionPassword=\n");
		}
		Config.getInstance().upgradeDBStructure();
		ready = true;
	}
}
