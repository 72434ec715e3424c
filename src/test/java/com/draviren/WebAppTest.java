/*
 * Drives one login round trip: the empty path must resolve to Login.jsp, and posting admin
 * credentials must reach index.jsp carrying the trial banner, the MENU array, the MetaDBO edit
 * link and CSS.
 */
package com.draviren;

import static org.junit.jupiter.api.Assertions.*;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class WebAppTest {

	@Test
	void loginLeadsToTheHomePageWithTheTrialNoticeAndMenu() throws Exception {
		TestWeb web = new TestWeb();
		HttpResponse<String> first = web.get("");
		assertTrue(first.uri().getPath().endsWith("/Login.jsp"), "unknown users go to the login page");

		HttpResponse<String> home = web.post("Login.jsp", "userId", "DF_SYS_ADMIN", "password", "admin-from-settings");
		assertEquals(200, home.statusCode());
		assertTrue(home.uri().getPath().endsWith("/index.jsp"));
		assertTrue(home.body().contains("*** TRIAL LICENSE ***"));
		assertTrue(home.body().contains("Not Licensed for Production Applications"));
		assertTrue(home.body().contains("var MENU = ["));
		assertTrue(home.body().contains("DBEditFrame.jsp?DBO_SYS_name=MetaDBO&DBO_SYS_recreate=Y"));
		// The text must have a CRLF between body and its brace, so a plain newline there fails
		// this check.
		assertTrue(home.body().contains("body\r\n{font-family"), "look and feel as CSS");
	}
}
