/*
 * Declares the two conversions SRDefinition relies on: toServiceObject turns a filled request
 * template into what the transporter sends, and toXML turns the reply back into a document.
 */
package com.draviren.eai;

import com.draviren.util.XMLTools;

import org.jdom.Document;

public abstract class Transformer implements Configurable {
	
	public Transformer(){
		
	}
	
	protected XMLTools xmlTools = new XMLTools();
	
	public abstract  Document toXML(Object serviceObject);
	
	public abstract  Object toServiceObject(Document xmlDocumentTemplate);
	
	public abstract SRDefinition[] deriveSRDefinitions(String dsName, String[] serviceObject);

}
