/*
 * Checks the EAI layer directly, without the web app. It covers the JDBC driver's URL check,
 * property list and connection, and the HTTP transporter against an in-process echo server, both
 * as a plain GET and as a gzip POST. It also derives service definitions from a WSDL, and uses the
 * XML helpers that build templates from schemas, fill them by path and convert SOAP envelopes.
 * Each test builds its own objects and inputs.
 */
package com.draviren;

import static org.junit.jupiter.api.Assertions.*;

import com.draviren.eai.jdbc.EAIJdbcDriver;
import com.draviren.eai.transformers.WebServiceTransformer;
import com.draviren.eai.transporters.HTTPTransporter;
import com.draviren.util.XMLTools;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import org.jdom.Document;
import org.junit.jupiter.api.Test;

/** The EAI driver, the HTTP transport and the XML rules under the service requests. */
class ServiceRulesTest {
	/**
	 * After the jdbc:EAI:Liqfy: prefix come the transporter class and then the transformer class;
	 * the second acceptsURL check shows the class in the transporter slot matters, not just the
	 * prefix.
	 */
	static final String URL = "jdbc:EAI:Liqfy:com.draviren.eai.transporters.HTTPTransporter:com.draviren.eai.transformers.WebServiceTransformer";

	@Test
	void driverAcceptsItsUrlConnectsAndListsProperties() throws Exception {
		// DriverManager.getConnection further down needs this driver registered, which a JDBC
		// driver commonly does when its class is loaded.
		Class.forName("com.draviren.eai.jdbc.EAIJdbcDriver");
		EAIJdbcDriver driver = new EAIJdbcDriver();
		assertTrue(driver.acceptsURL(URL));
		// Same prefix and transformer, but java.lang.String in the transporter slot: the driver
		// must refuse this URL.
		assertFalse(driver.acceptsURL("jdbc:EAI:Liqfy:java.lang.String:com.draviren.eai.transformers.WebServiceTransformer"));
		assertFalse(driver.acceptsURL("jdbc:hsqldb:mem:x"));
		// Four properties are expected for this URL, with the transporter's URL setting first;
		// changing the list or its order breaks the next two asserts.
		DriverPropertyInfo[] info = driver.getPropertyInfo(URL, new Properties());
		assertEquals(4, info.length);
		assertEquals("HTTPTransformer.URL", info[0].name);
		try (Connection c = DriverManager.getConnection(URL, new Properties())) {
			assertFalse(c.isClosed());
		}
	}

	@Test
	void httpTransporterGetsAndPostsWithGzip() throws Exception {
		// Port 0 lets the system pick a free port, read back later through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", ex -> {
			// The reply is method, query and body joined by single spaces. A GET with no body
			// therefore ends in a space, and a POST without a query string shows null, since
			// getQuery returns null then.
			String body = ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + new String(ex.getRequestBody().readAllBytes());
			byte[] out = body.getBytes();
			// Compresses only when Accept-Encoding is exactly gzip, so the POST case checks both
			// that COMPRESSION=true sends that header and that the transporter unpacks the reply.
			if ("gzip".equals(ex.getRequestHeaders().getFirst("Accept-Encoding"))) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The gzip stream is closed before the bytes are taken, which writes the gzip
				// trailer; reading bos inside the block would give an incomplete stream.
				try (GZIPOutputStream gz = new GZIPOutputStream(bos)) { gz.write(out); }
				out = bos.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// The length sent is the byte count after any compression.
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		try {
			Properties p = new Properties();
			// The keys carry the HTTPTransformer prefix even for the transporter; with no METHOD
			// set, the first transporter sends the payload as a query string.
			p.setProperty("HTTPTransformer.URL", "http://localhost:" + server.getAddress().getPort() + "/echo");
			HTTPTransporter get = new HTTPTransporter();
			get.init(p);
			// a=1 comes back as the query with an empty body, hence the trailing space.
			assertEquals("GET a=1 ", get.send("a=1"));
			// The same Properties object gets two more keys and goes to a new transporter through
			// init.
			p.setProperty("HTTPTransformer.METHOD", "POST");
			p.setProperty("HTTPTransformer.COMPRESSION", "true");
			HTTPTransporter post = new HTTPTransporter();
			post.init(p);
			// The payload travels as the body with no query, so the query part reads null; a match
			// also shows the gzip reply was decoded.
			assertEquals("POST null <x/>", post.send("<x/>"));
		} finally {
			// Stopping in finally frees the port even when an assert fails.
			server.stop(0);
		}
	}

	@Test
	void wsdlWithoutTypesAndWithAOneWayOperationGivesADefinitionForEach() throws Exception {
		// A WSDL with no types section. Message In has a part typed xs:string and Out a part
		// naming an element. Notify has only an input, while Echo has input and output, both bound
		// rpc/literal.
		String wsdl = "<definitions targetNamespace=\"urn:p\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
			+ " xmlns:tns=\"urn:p\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><message name=\"In\"><part name=\"text\" type=\"xs:string\"/></message>"
			+ "<message name=\"Out\"><part name=\"body\" element=\"tns:Echoed\"/></message><portType name=\"P\"><operation name=\"Notify\"><input message=\"tns:In\"/></operation>"
			+ "<operation name=\"Echo\"><input message=\"tns:In\"/><output message=\"tns:Out\"/></operation></portType><binding name=\"B\" type=\"tns:P\">"
			+ "<soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/><operation name=\"Notify\"><input><soap:body use=\"literal\"/></input></operation>"
			+ "<operation name=\"Echo\"><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>"
			+ "<service name=\"S\"><port name=\"SP\" binding=\"tns:B\"><soap:address location=\"http://localhost:9/p\"/></port></service></definitions>";
		// Both operations give a definition, including the one-way Notify; only Echo has an
		// output, so defs[1], whose reply schema names Echoed, is Echo.
		com.draviren.eai.SRDefinition[] defs = new WebServiceTransformer().deriveSRDefinitions("p", new String[] {wsdl});
		assertEquals(2, defs.length);
		XMLTools xml = new XMLTools();
		// On the request side the part's xs prefix is rewritten as part, bound to the same XML
		// Schema namespace, so the type name still resolves.
		String in = xml.documentToString(defs[0].getOutBoundSchema());
		assertTrue(in.contains("name=\"text\" type=\"part:string\"") && in.contains("xmlns:part=\"http://www.w3.org/2001/XMLSchema\""), in);
		// The reply schema refers to the part's element by ref, with the part prefix bound to the
		// WSDL's target namespace urn:p.
		String out = xml.documentToString(defs[1].getInBoundSchema());
		assertTrue(out.contains("ref=\"part:Echoed\"") && out.contains("xmlns:part=\"urn:p\""), out);
	}

	@Test
	void templatesFromSchemasTakeValuesByXpath() throws Exception {
		XMLTools xml = new XMLTools();
		Document schema = xml.parseToJDOM("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"Order\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"customer\" type=\"xs:string\"/><xs:element name=\"item\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"name\" type=\"xs:string\"/></xs:sequence></xs:complexType></xs:element></xs:sequence></xs:complexType></xs:element></xs:schema>");
		// Builds an empty instance document rooted at the named element, ready to be filled by
		// path.
		Document order = xml.deriveTemplateFromSchema(schema, "Order");
		// Indexes count from 0, and Order[0] and Order reach the same root, so an index on a
		// single element is optional.
		xml.setValue(order, "Order[0]/customer", "Ann");
		xml.setValue(order, "Order/item[0]/name", "pen");
		// item[1] has to appear as a second item after item[0], which the pen-before-ink check
		// below confirms.
		xml.setValue(order, "Order/item[1]/name", "ink");
		String text = xml.documentToString(order);
		assertTrue(text.contains("<customer>Ann</customer>"), text);
		assertTrue(text.indexOf("<name>pen</name>") < text.indexOf("<name>ink</name>"), text);
		// This schema adds a leading annotation, a global element used by ref, a named complex
		// type and a target namespace, so template elements get the ns prefix.
		Document typed = xml.parseToJDOM("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\"urn:t\" targetNamespace=\"urn:t\">"
			+ "<xs:annotation><xs:documentation>cart</xs:documentation></xs:annotation><xs:element name=\"note\" type=\"xs:string\"/>"
			+ "<xs:complexType name=\"ItemType\"><xs:sequence><xs:element name=\"sku\" type=\"xs:string\"/></xs:sequence></xs:complexType>"
			+ "<xs:element name=\"Cart\"><xs:complexType><xs:sequence><xs:element ref=\"tns:note\"/><xs:element name=\"item\" type=\"tns:ItemType\"/>"
			+ "</xs:sequence></xs:complexType></xs:element></xs:schema>");
		String cart = xml.documentToString(xml.deriveTemplateFromSchema(typed, "Cart"));
		// The ref to tns:note is followed, and ItemType yields exactly one sku: indexOf equal to
		// lastIndexOf means a single occurrence.
		assertTrue(cart.contains("<ns:note") && cart.indexOf("<ns:sku") == cart.lastIndexOf("<ns:sku") && cart.contains("<ns:sku"), cart);
		// A parenthesis, not allowed in an XML name, becomes an underscore: a(b gives a_b.
		assertEquals("a_b", xml.createElement("a(b", "1").getName());

		WebServiceTransformer ws = new WebServiceTransformer();
		Document env = xml.parseToJDOM("<Envelope xmlns=\"urn:x\"><Header/><Body><q>1</q></Body></Envelope>");
		// An envelope in any namespace becomes a SOAP envelope string with the soap prefix,
		// keeping the body content.
		String soap = (String) ws.toServiceObject(env);
		assertTrue(soap.contains("http://schemas.xmlsoap.org/soap/envelope/") && soap.contains("<soap:Body>") && soap.contains(">1</q>"), soap);
		// getChild without a namespace finds Body and then r, so the converted reply holds these
		// elements in no namespace.
		Document back = ws.toXML("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><r xmlns=\"urn:x\">2</r></s:Body></s:Envelope>");
		assertEquals("2", back.getRootElement().getChild("Body").getChildText("r"));
		// Text that is not XML yields a document without a root rather than an exception.
		assertFalse(ws.toXML("not xml").hasRootElement());
	}
}
