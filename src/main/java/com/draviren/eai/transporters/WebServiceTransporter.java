/*
 * Behaves like its HTTP parent but takes the endpoint from the property URL, and before each
 * request adds a SOAPAction header when the properties hold SOAP_ACTION.
 */
package com.draviren.eai.transporters;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.httpclient.HttpMethod;

public class WebServiceTransporter extends HTTPTransporter {

	public void init(Properties params) {
		
		super.init(params);
		super.setUrlString(params.getProperty("URL"));
	}
	
	protected String execute(HttpMethod method) throws IOException {
		
		String soapAction=(String)properties.get("SOAP_ACTION");
		if(soapAction!=null){
			
			method.setRequestHeader("SOAPAction",soapAction);
		}
		return super.execute(method);
	}

}
