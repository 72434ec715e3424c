package com.draviren.eai;

import java.util.Properties;

/**
 * This class represents the transport layer to the back end enterprise.
 *  Transport classes are responsible for take Data from various
 *  formats, and catalog the data into strucures that can be transmitted
 *  to the enterprise.
 *
 */
public abstract class Transporter implements Configurable {
	
	protected Properties properties;
	

	public abstract Object send(Object serviceObject);
	
	public abstract void connect();
	public abstract void close();
	
	/**
	 * Keeps the given Properties object itself rather than a copy. SRDefinition passes the
	 * transporter's own params followed by the SR's PARAMS.
	 */
	public void init(Properties params){
		this.properties = params;
	}

}
