/*
 * Sends a request string to a configured URL over HTTP GET or POST and returns the response body
 * as a string, using Commons HttpClient over one connection pool shared by every instance. init
 * reads the URL, method, timeout and compression settings; send then routes the request to get or
 * post. Each of those builds its HTTP method, passes it to execute, and releases the connection
 * afterwards. execute optionally asks for gzip, runs the request on a lazily created client and
 * unzips a gzip response. Timeout must be set before the first call because the client keeps the
 * value it was built with, and failed requests print a stack trace and yield an empty string.
 */
package com.draviren.eai.transporters;

import com.draviren.eai.Transporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.DriverPropertyInfo;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class HTTPTransporter extends Transporter{
	
	private static final String HTTP_HEADER_CONTENT_LENGTH="Content-length";
	private static final String HTTP_HEADER_CONTENT_TYPE="Content-type";
	private static final String HTTP_HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String HTTP_HEADER_CONTENT_ENCODING = "Content-Encoding";
	
	private static final String HTTP_ENCODING_GZIP = "gzip";
	
	private static final String REQUEST_VALUE_CONTENT_TYPE_FORM_DATA_UE="application/x-www-form-urlencoded";
	private static final String REQUEST_VALUE_CONTENT_TYPE_FORM_DATA="application/x-www-form";
	private static final String REQUEST_VALUE_CONTENT_TYPE_TEXT_DATA="text/xml; charset=ISO-8859-1";
	
	/**
	 * Static, so every instance draws from one pool: at most 5 connections per host and 20 in all,
	 * with stale connections checked before reuse.
	 */
	private static MultiThreadedHttpConnectionManager conMan = new MultiThreadedHttpConnectionManager();
	static{
		conMan.getParams().setStaleCheckingEnabled(true);
		conMan.getParams().setDefaultMaxConnectionsPerHost(5);
		conMan.getParams().setMaxTotalConnections(20);
	}
	private String urlString=null;
	private boolean compressionEnabled=false;
	/**
	 * send compares this with POST ignoring case; any other value takes the GET path.
	 */
	private String method="GET";
	/**
	 * init never reads this; only setUrlEncoding changes it.
	 */
	private boolean urlEncoding = false;
	private HttpClient client=null;
	/**
	 * In seconds; getClient multiplies it by 1000 for both the socket and the connect timeout.
	 */
	private int timeOut=10;
	
	private static final String PROPERTY_NAME_URL="HTTPTransformer.URL";
	private static final String PROPERTY_NAME_METHOD="HTTPTransformer.METHOD";
	private static final String PROPERTY_NAME_TIMEOUT="HTTPTransformer.TIMEOUT";
	private static final String PROPERTY_NAME_COMPRESSION="HTTPTransformer.COMPRESSION";
	
	/**
	 * Describes the settings init reads, with the same defaults init falls back to, and offers GET
	 * and POST as the method choices.
	 */
	public DriverPropertyInfo[] getConfigParamterNames() {
		
		DriverPropertyInfo[] params = new DriverPropertyInfo[4];
		params[0]= new DriverPropertyInfo(PROPERTY_NAME_URL,"");
		params[0].description="The URL for the service";
		
		params[1]= new DriverPropertyInfo(PROPERTY_NAME_METHOD,"GET");
		params[1].description="Get/Post";
		
		String[] methodChoices = new String[2];
		methodChoices[0]="GET";
		methodChoices[1]="POST";
		params[1].choices=methodChoices;
		
		params[2] = new DriverPropertyInfo(PROPERTY_NAME_TIMEOUT,"10");
		params[2].description="Timeout (Seconds)";
		
		params[3] = new DriverPropertyInfo(PROPERTY_NAME_COMPRESSION,"false");
		params[3].description="Compression Enabled";
		return params;
	}
 	
 	public Object send(Object sendObject) {
		
		String response = null;
		if (method.equalsIgnoreCase("POST")){
			
			response = post(sendObject.toString());
		}
		else{
			
			response = get(sendObject.toString());
		}
		return response;
	}
	
 	public void connect() {
	}
	
	public void init(Properties params) {
		super.init(params);
		this.urlString = params.getProperty(PROPERTY_NAME_URL);
		// Only the exact lowercase value "true" turns compression on.
		compressionEnabled=params.getProperty(PROPERTY_NAME_COMPRESSION,"false").equals("true");
		this.method=params.getProperty(PROPERTY_NAME_METHOD,"GET");
		try{
			// A timeout that does not parse as an integer leaves the previous value, 10 by
			// default, in place.
			this.timeOut=Integer.parseInt(params.getProperty(PROPERTY_NAME_TIMEOUT,"10"));
		}catch(Exception e){}
		
	}
	
	public void close() {
	}
   
	private String get(String request){
		
		if (urlEncoding){
			
			// The whole request is encoded, so its = and & separators become %3D and %26 too.
			request = URLEncoder.encode(request);
		}
		
		String getReq = urlString;
		if (request!=null && request.length()>0){
			
			// With URL base and request a=1 this gives base?a=1; with URL base?x=2 it gives
			// base?x=2&a=1.
			if(urlString.indexOf("?")==-1){
				
				getReq+="?"+request;
			}
			else{
				
				getReq+="&"+request;
			}
		}

		GetMethod get=new GetMethod(getReq);
		get.setHttp11(true);
		
		try{
			
			return execute(get);
		}
		catch(Exception e){
			
			e.printStackTrace();
		}
		finally{
			
			get.releaseConnection();
		}
		
		// Reached only when execute threw.
		return "";
	}

	private String post(String request){

		String baseURL=urlString;
		int qmAt = baseURL.indexOf("?");
		String contentType = REQUEST_VALUE_CONTENT_TYPE_TEXT_DATA;
		
		// Form case: the URL has a query and either side contains '='. For URL base?x=1 and
		// request y=2 the body becomes x=1&y=2, posted to base as URL-encoded form data; otherwise
		// the body goes as text/xml to the full URL.
		if (qmAt != -1 && (request.indexOf("=")!=-1 || baseURL.substring(qmAt+1).indexOf("=") != -1)){
			
			request = baseURL.substring(qmAt+1) + "&" + (this.urlEncoding ? URLEncoder.encode(request) : request);
			contentType=REQUEST_VALUE_CONTENT_TYPE_FORM_DATA_UE;
			baseURL=baseURL.substring(0,qmAt);
		}
		try{
			
			PostMethod post = new PostMethod(baseURL);
			post.setHttp11(true);
			
			post.setRequestHeader(HTTP_HEADER_CONTENT_TYPE,contentType);			
			// An empty request sends no body at all.
			if (request.length()>0){
				
				post.setRequestBody(request);
				post.setRequestContentLength(request.length());
			}
			try{
	
				return execute(post);
			}
			catch(Throwable e){
				
				e.printStackTrace();
			}finally{
				
				post.releaseConnection();
			}
			
		}catch(Throwable e){
			
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Protected so a subclass can add request headers before delegating here.
	 */
	protected String execute(HttpMethod method) throws IOException {
		
		if(compressionEnabled){
			
			method.setRequestHeader(HTTP_HEADER_ACCEPT_ENCODING, HTTP_ENCODING_GZIP);
		}
		
		getClient().executeMethod(method);
		
		Header encoding = method.getResponseHeader(HTTP_HEADER_CONTENT_ENCODING);
		// A missing header or any value other than gzip falls through to reading the body as a
		// plain string.
		if(encoding!=null && encoding.getValue().equals(HTTP_ENCODING_GZIP)){
			
			InputStream response = method.getResponseBodyAsStream();
			// The unzipped bytes are turned into text with the platform default charset.
			return new String(getUnCompressedData(response));
		}
		return method.getResponseBodyAsString();
	}
	
	/**
	 * Built once per instance, so setTimeOut after the first request has no effect on this client.
	 */
	private HttpClient getClient(){
		
		if(client==null){
			
			client=new HttpClient(conMan);
			client.setTimeout(this.timeOut*1000);
			client.setConnectionTimeout(this.timeOut*1000);
			client.getParams().setParameter("http.useragent", "MSIE");
		}
		return client;
	}
	
	private byte[] getUnCompressedData(InputStream input) throws IOException {
		GZIPInputStream zipStream = new GZIPInputStream(input);
		byte[] byteBuffer = new byte[8192];
		int readCount = 1;
		ByteArrayOutputStream unCompressedBytes = new ByteArrayOutputStream();
		// Stops at end of stream, where read returns -1.
		while ((readCount = zipStream.read(byteBuffer)) > 0) {
			unCompressedBytes.write(byteBuffer, 0, readCount);
		}
		return unCompressedBytes.toByteArray();
	}

	public String getUrlString() {
		return urlString;
	}

	public boolean isUrlEncoding() {
		return urlEncoding;
	}

	public void setUrlEncoding(boolean urlEncoding) {
		this.urlEncoding = urlEncoding;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public boolean isCompressionEnabled() {
		return compressionEnabled;
	}

	public void setCompressionEnabled(boolean compressionEnabled) {
		this.compressionEnabled = compressionEnabled;
	}
}
