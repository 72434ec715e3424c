/*
 * Gives tests an HTTP client bound to one embedded Tomcat. The server starts on the first request,
 * after the meta database is set up, and serves src/main/webapp at /WebDB. start() caches the base
 * URL, so each get, post and upload goes to the same server. Each TestWeb has its own cookie
 * store, so a login through it keeps one session for its later calls; admin() shares one logged-in
 * administrator across the tests.
 */
package com.draviren;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;

/**
 * Starts the web app in an embedded Tomcat 9 on a free local port, once per test run, and
 * talks to it over HTTP as a logged-in browser would.
 */
public class TestWeb {
	/**
	 * Null until Tomcat has started; afterwards the base URL every request is built on.
	 */
	private static String base;

	public static synchronized String start() throws Exception {
		if (base != null) return base;
		TestMeta.init();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File("tomcat").getAbsolutePath());
		// Port 0 lets the system choose; getConnector() creates the default connector, which must
		// exist before start.
		tomcat.setPort(0);
		tomcat.getConnector();
		org.apache.catalina.Context ctx = tomcat.addWebapp("/WebDB", new File(System.getProperty("basedir"), "src/main/webapp").getAbsolutePath());
		((org.apache.tomcat.util.scan.StandardJarScanner) ctx.getJarScanner()).setScanManifest(false);
		tomcat.start();
		// The real port can only be read from the connector after start.
		base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/WebDB/";
		return base;
	}

	/**
	 * Redirects are followed, so a post answered by a redirect returns the final page's text.
	 */
	public final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
		.followRedirects(HttpClient.Redirect.NORMAL).build();

	public HttpResponse<String> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(start() + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public HttpResponse<String> post(String path, String... nameValues) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Arguments are name and value pairs, both URL-encoded as UTF-8; an odd count fails on the
		// last name.
		for (int i = 0; i < nameValues.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], StandardCharsets.UTF_8))
				.append('=').append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
		}
		return client.send(HttpRequest.newBuilder(URI.create(start() + path))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(sb.toString())).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** A multipart form post: name-value pairs, then the file field's name, file name and content. */
	public HttpResponse<String> upload(String path, String fileField, String fileName, String content, String... nameValues) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			// The boundary is the fixed text b, and names, values and content are written as
			// given, so none may contain a line starting with --b.
			sb.append("--b\r\nContent-Disposition: form-data; name=\"").append(nameValues[i]).append("\"\r\n\r\n").append(nameValues[i + 1]).append("\r\n");
		}
		if (fileField != null) {
			sb.append("--b\r\nContent-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"").append(fileName)
				.append("\"\r\nContent-Type: text/plain\r\n\r\n").append(content).append("\r\n");
		}
		// The closing --b-- ends the multipart body.
		return client.send(HttpRequest.newBuilder(URI.create(start() + path)).header("Content-Type", "multipart/form-data; boundary=b")
			.POST(HttpRequest.BodyPublishers.ofString(sb.append("--b--\r\n").toString())).build(), HttpResponse.BodyHandlers.ofString());
	}

	private static TestWeb admin;

	/** One administrator's session for all tests: each session holds its connections. */
	public static synchronized TestWeb admin() throws Exception {
		if (admin == null) {
			admin = new TestWeb();
			// The session cookie from this login stays in this instance's client for its later
			// requests.
			admin.post("Login.jsp", "userId", "DF_SYS_ADMIN", "password", "admin-from-settings");
		}
		return admin;
	}
}
