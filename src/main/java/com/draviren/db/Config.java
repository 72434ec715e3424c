/*
 * Loads name/value pairs from the meta connection's DBO_CONFIG table into one Properties object
 * when the single instance is first created, then serves them through getProperty. After the
 * database load, init overwrites three display properties whenever License reports the trial type,
 * so those values win over any matching table rows. The look-and-feel text is built from
 * DF_LOOKFEEL on the first getLookandFeel call and kept in a field; calling loadLookandFeel
 * directly rebuilds it.
 */
package com.draviren.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * <p>Description: Stores the property values from DBO_CONFIG database table</p>
 */

public class Config
{
	/**
	 * Created by the first getInstance call and returned unchanged afterwards.
	 */
	private static Config instance;
	private Properties properties = new Properties();
	private String lookAndFeel=null;

	/**
	 * Null values are filtered in SQL because Properties, being a Hashtable, rejects null values.
	 */
	private static final String CONFIG_SQL_ALL = "SELECT NAME,VALUE FROM DBO_CONFIG WHERE VALUE IS NOT NULL";

	public static Config getInstance()
	{
		if (instance == null)
			instance = new Config();
		return instance;
	}

	private Config()
	{
		init();
	}

	public void init()
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rst = null;

		try
		{
			conn = ConnectionManager.getInstance().getConnection(DBObjectFactory.getMetaConnectionName());

			ps = conn.prepareStatement(CONFIG_SQL_ALL);

			rst = ps.executeQuery();
			while (rst.next())
			{
				String name = rst.getString("NAME");
				String value = rst.getString("VALUE");
				// A later row with the same NAME replaces the earlier value.
				properties.put(name, value);
			}
		}
		catch (Exception ex)
		{
		}
		finally
		{
			// Runs whether or not the query succeeded; any load error leaves only the rows read so
			// far.
			ConnectionManager.getInstance().close(conn, ps, rst);
		}

		// Placed after the database load so these settings replace any DBO_CONFIG rows with the
		// same keys.
		License license = License.getLicense();
		if (license.getLicenseType().equals("*** TRIAL LICENSE ***"))
		{
			properties.setProperty(
				"com.liqfy.config.homePage.title", "Data Façade - "+ license.getLicenseType());

			properties.setProperty(
				"com.liqfy.config.homePage.greeting",
				license.getLicenseType()+"<p>"
					+ "<strong>Data Façade</strong> is a "
					+ "Real Time Application Synthesis framework. "
					+ "It provides a 100% webbased configuration platform to implement secured "
					+ "web access interface to conventional database driven applications</p>");

			properties.setProperty(
				"com.liqfy.config.menubarMessage",
				"<br><br><center>"
					+ license.getLicenseType()
					+ "<br>Not Licensed for Production Applications</center>");
		}
		
	}

	public String getProperty(String name)
	{
		return properties.getProperty(name);
	}
	
	public String getLookandFeel()
	{
		if(lookAndFeel==null)loadLookandFeel();
		return lookAndFeel;
	}
	
	public void loadLookandFeel()
	{
		StringBuffer lfSB = new StringBuffer();
		Object[][] lfData = ConnectionManager.getInstance().getData(
			"BGSMeta",
			"SELECT LF_ID,VALUE FROM DF_LOOKFEEL",
			2);
		for (int i = 0; i < lfData.length; i++)
		{
			// Each row becomes LF_ID, a CRLF, then VALUE in braces and a CRLF; e.g. id "main" with
			// value "color:red" gives "main\r\n{color:red}\r\n".
			lfSB.append(lfData[i][0]).append("\r\n{").append(lfData[i][1]).append("}\r\n");
		}
		lookAndFeel = lfSB.toString();
	}

	public String getProperty(String name, String defaultValue)
	{
		// The default comes back only when the name was never loaded.
		return properties.getProperty(name, defaultValue);
	}

}
