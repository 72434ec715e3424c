/*
 * Stand-in web service for WebDB's service requests: no outside service can be reached here.
 * A small SOAP 1.1 service on the JDK's HttpServer, on localhost only.
 *   GET  /orders?wsdl  the WSDL: one operation, PriceOrder, document/literal
 *   POST /orders       a PriceOrder request: a customer and repeating items (name, qty, price);
 *                      the reply is computed from it: one line (name, amount = qty * price) per
 *                      item, and their total.
 * Run: java stubs/OrderService.java [port]   (default 8089; 0 picks a free port)
 * It prints "listening on PORT" when it is ready.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OrderService {
	static final String NS = "urn:orders";

	static String wsdl(int port) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<definitions name=\"OrderService\" targetNamespace=\"" + NS + "\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
			+ " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:tns=\"" + NS + "\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n"
			+ "<types><xs:schema targetNamespace=\"" + NS + "\" elementFormDefault=\"qualified\">\n"
			+ "<xs:element name=\"OrderRequest\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"customer\" type=\"xs:string\"/>"
			+ "<xs:element name=\"item\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"name\" type=\"xs:string\"/><xs:element name=\"qty\" type=\"xs:int\"/><xs:element name=\"price\" type=\"xs:decimal\"/>"
			+ "</xs:sequence></xs:complexType></xs:element></xs:sequence></xs:complexType></xs:element>\n"
			+ "<xs:element name=\"OrderReply\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"customer\" type=\"xs:string\"/><xs:element name=\"total\" type=\"xs:decimal\"/>"
			+ "<xs:element name=\"line\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"name\" type=\"xs:string\"/><xs:element name=\"amount\" type=\"xs:decimal\"/>"
			+ "</xs:sequence></xs:complexType></xs:element></xs:sequence></xs:complexType></xs:element>\n"
			+ "</xs:schema></types>\n"
			+ "<message name=\"OrderRequestMsg\"><part name=\"body\" element=\"tns:OrderRequest\"/></message>\n"
			+ "<message name=\"OrderReplyMsg\"><part name=\"body\" element=\"tns:OrderReply\"/></message>\n"
			+ "<portType name=\"OrderPortType\"><operation name=\"PriceOrder\"><input message=\"tns:OrderRequestMsg\"/><output message=\"tns:OrderReplyMsg\"/></operation></portType>\n"
			+ "<binding name=\"OrderBinding\" type=\"tns:OrderPortType\"><soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
			+ "<operation name=\"PriceOrder\"><soap:operation soapAction=\"" + NS + "#PriceOrder\"/>"
			+ "<input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>\n"
			+ "<service name=\"OrderService\"><port name=\"OrderPort\" binding=\"tns:OrderBinding\">"
			+ "<soap:address location=\"http://localhost:" + port + "/orders\"/></port></service>\n"
			+ "</definitions>\n";
	}

	static String text(Element parent, String name) {
		NodeList list = parent.getElementsByTagNameNS("*", name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The reply computed from the request. */
	static String priceOrder(byte[] request) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(request));
		Element order = (Element) doc.getElementsByTagNameNS("*", "OrderRequest").item(0);
		StringBuilder lines = new StringBuilder();
		BigDecimal total = BigDecimal.ZERO;
		NodeList items = order.getElementsByTagNameNS("*", "item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			BigDecimal amount = new BigDecimal(text(item, "price")).multiply(new BigDecimal(text(item, "qty")));
			total = total.add(amount);
			lines.append("<line><name>").append(esc(text(item, "name"))).append("</name><amount>").append(amount.toPlainString()).append("</amount></line>");
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header/><soapenv:Body>"
			+ "<OrderReply xmlns=\"" + NS + "\"><customer>" + esc(text(order, "customer")) + "</customer><total>" + total.toPlainString() + "</total>"
			+ lines + "</OrderReply></soapenv:Body></soapenv:Envelope>";
	}

	static void send(HttpExchange ex, int status, String type, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/orders", ex -> {
			try {
				if ("GET".equals(ex.getRequestMethod())) {
					send(ex, 200, "text/xml; charset=UTF-8", wsdl(server.getAddress().getPort()));
				} else {
					send(ex, 200, "text/xml; charset=UTF-8", priceOrder(ex.getRequestBody().readAllBytes()));
				}
			} catch (Exception e) {
				send(ex, 500, "text/xml; charset=UTF-8", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault>"
					+ "<faultcode>soapenv:Client</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>");
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("listening on " + server.getAddress().getPort());
	}
}
