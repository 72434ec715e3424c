package com.draviren.web;

import com.draviren.db.SessionContextWatch;
import com.draviren.util.Config;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts WebDB in its host: brings the meta database up to date, then starts the session watch.
 */
public class WebDBStart implements ServletContextListener {

	public void contextInitialized(ServletContextEvent sce){
		Config.getInstance().upgradeDBStructure();
		SessionContextWatch.instance();
	}

	public void contextDestroyed(ServletContextEvent sce){
	}
}
