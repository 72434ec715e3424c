/*
 * Turns database records into service calls and stores the replies. load reads one definition row
 * from the BGSMeta data source, builds the transformer and transporter classes it names, and
 * caches the result under the service request name. submitSR walks a DBRecord and its non-reply
 * child DBObjects into an XML request derived from the outbound schema, passes it through
 * transformer and transporter, and writes the reply document back as saved records of the reply
 * DBObjects, recursing through their children.
 */
package com.draviren.eai;

import com.draviren.db.DBColumn;
import com.draviren.db.DBObject;
import com.draviren.db.DBRecord;
import com.draviren.db.SessionContext;
import com.draviren.util.DBTools;
import com.draviren.util.StringTools;
import com.draviren.util.XMLTools;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * This class represents a Service Request Description, these are used to 
 * identify a service, and perform business functionality on behalf of this
 * service.  Each SR is composed of a Service Interface Definition, as well 
 * as a transformer and an transport.  this state information necessary to 
 * communicate to back end application is found in the parameters.
 */

public class SRDefinition {
  
	private String name;
	
	private String description;
	
	private Document outBoundSchema;
	
	private Document inBoundSchema;
	
	/**
	 * Derived once by init from the matching schema with root Envelope; submitSR derives its own
	 * request template on each call instead.
	 */
	private Document outBoundTemplate;
	
	private Document inBoundTemplate;
	
	private XMLTools xmlTools = new XMLTools();

        private String inBoundRoot;
        
        /**
         * Set by load from REQ_ROOT and passed by submitSR as the root when deriving the request
         * template.
         */
        private String outBoundRoot;
	
	/**
	 * Represents any state that needs to survive between instances of 
	 * the Service Request.
	 */
	private Properties properties = new Properties();
	
	private Transformer transformer;
	
	private Transporter transporter;
	
	  /**
	   * The join matches only when the definition's interface row and that interface's connection
	   * row exist. The selected columns correspond to COL_NAMES, whose entries are the keys load
	   * reads from the result map.
	   */
	  private static final String SR_LOAD_SQL = "SELECT IF_NAME," +
	  		"SR_DEF.DESCRIPTION," +
	  		"REQ_SCHEMA," +
	  		"RES_SCHEMA," +
                        "PERSISTANCE_POLICY," +
                        "REQ_ROOT," +
                        "RES_ROOT," +
	  		"PARAMS," +
	  		"TRANSFORMER_CLASS," +  		
	  		"TRANSPORT_CLASS," +
	  		"TRANSFORMER_PARAMS," +	  
	  		"TRANSPORT_PARAMS " +
	  		"FROM SR_DEF,IF_DEF,EAI_CONNECTION " +
	  		"WHERE SR_DEF.NAME=? " +
	  		"AND SR_DEF.IF_NAME=IF_DEF.NAME " +
	  		"AND IF_DEF.DATASOURCE=EAI_CONNECTION.NAME";
	  
          /**
           * Removes earlier reply rows for one SR number before a new reply is written; only rows
           * whose DBO_NAME matches the LIKE pattern are deleted.
           */
          private static final String SR_DELETE_SQL ="DELETE FROM SR_DATA " +
                                                     "WHERE SR_NO=? " +
                                                     "AND DBO_NAME LIKE '%_Reply_%'";
	  
	  /**
	   * Indexes used by load: 0 name, 1 description, 2 and 3 request and response schema, 5 and 6
	   * roots, 7 shared PARAMS, 8 and 9 class names, 10 and 11 each component's own params.
	   */
	  private static final String COL_NAMES[] = {"IF_NAME","DESCRIPTION","REQ_SCHEMA","RES_SCHEMA",
                                                      "PERSISTANCE_POLICY", "REQ_ROOT", "RES_ROOT",
                                                      "PARAMS", "TRANSFORMER_CLASS", "TRANSPORT_CLASS",
                                                      "TRANSFORMER_PARAMS", "TRANSPORT_PARAMS" };

	/**
	 * init runs here, so a schema from which no template can be derived throws JDOMException out
	 * of the constructor.
	 */
	public SRDefinition(String name, String description, Document outBoundSchema, Document inBoundSchema) throws JDOMException {
		super();
		this.inBoundSchema = inBoundSchema;
		this.outBoundSchema = outBoundSchema;
		this.name = name;
		this.description = description;
		init();
	}

	/**
	 * Static cache shared by all callers, keyed by the srName passed to load rather than the
	 * IF_NAME the definition is named with. Nothing in this class removes entries, so a cached
	 * definition is returned for the life of the class.
	 */
	private static Hashtable SRDefMap = new Hashtable();
	
	/**
	 * Returns the cached definition if present. A failure to load it is thrown.
	 */
	public static SRDefinition load(String srName, SessionContext sc) throws Exception{
		SRDefinition rv = (SRDefinition)SRDefMap.get(srName);
		if(rv != null){
			return rv;
		}
		DBTools dbTools = new DBTools(sc);
		XMLTools tools = new XMLTools();
		String[] data = {srName};
		try {
			HashMap hm = dbTools.getDBRecordAsMap("BGSMeta", SR_LOAD_SQL, COL_NAMES, data);
			// The definition is named by IF_NAME, and its schemas are parsed from the REQ_SCHEMA
			// and RES_SCHEMA text.
			rv = new SRDefinition((String) hm.get(COL_NAMES[0]), (String) hm.get(COL_NAMES[1]),
								   tools.parseToJDOM((String)hm.get(COL_NAMES[2])),
								   tools.parseToJDOM((String)hm.get(COL_NAMES[3])));
                        rv.setOutBoundRoot((String) hm.get(COL_NAMES[5]));
                        rv.setInBoundRoot((String) hm.get(COL_NAMES[6]));
			// PARAMS fills the definition's own properties as well as both component
			// configurations.
			StringTools.populate(rv.properties, (String) hm.get(COL_NAMES[7]));
            // Each class name must name a class with an accessible no-argument constructor that
            // extends the expected type; otherwise reflection or the cast throws and nothing is
            // cached.
            rv.transformer = (Transformer)Class.forName((String) hm.get(COL_NAMES[8])).newInstance();
			Properties transformerProperties = new Properties();
			StringTools.populate(transformerProperties, (String) hm.get(COL_NAMES[10]));
			// PARAMS is applied after the transformer's own params, and likewise for the transporter
			// below.
			StringTools.populate(transformerProperties, (String) hm.get(COL_NAMES[7]));
			rv.transformer.init(transformerProperties);
			rv.transporter = (Transporter)Class.forName((String) hm.get(COL_NAMES[9])).newInstance();
			Properties transporterProperties = new Properties();
			StringTools.populate(transporterProperties, (String) hm.get(COL_NAMES[11]));
			StringTools.populate(transporterProperties, (String) hm.get(COL_NAMES[7]));
	        rv.transporter.init(transporterProperties);
	        // Cached only after both components are initialised, so a failed load leaves no entry
	        // and the next call tries again.
	        SRDefMap.put(srName, rv);
		} catch (Exception ex){
			ex.printStackTrace();
			throw ex;
		}
		return rv;
	}
	
	/**
	 * The template is filled before conversion, and the reply is converted by the same transformer
	 * before populateResponse writes it. Any exception is printed and rethrown, which SRSubmit
	 * turns into an error parameter.
	 */
	public void submitSR(DBRecord requestDBR) throws Exception{
		try {
			// The top record is compiled with index 0.
			Document reqTemplate = xmlTools.deriveTemplateFromSchema(getOutBoundSchema(), getOutBoundRoot());		
			compileRequest(reqTemplate, requestDBR, 0);
			Object sendData = transformer.toServiceObject(reqTemplate);
			Object returnData = transporter.send(sendData);
	        Document returnDocument = transformer.toXML(returnData);
	        populateResponse(returnDocument, requestDBR);			
		} catch (Exception ex){
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * The reply root is taken to be the last child DBObject, so the submitted record's DBObject
	 * needs at least one child.
	 */
	private void populateResponse(Document doc, DBRecord record) throws SQLException{
		DBObject dbo = record.getDBObject();
		DBObject[] dboChildren = dbo.getChildDBObjects();
		DBObject replyRootDBO = dboChildren[dboChildren.length -1];
    String[] sr = {(String)record.getData("SR_NO")};
    DBTools dbTools = new DBTools(record.getDBObject().getSessionContext());
    try {
      // An SQLException from this delete is ignored, so writing the new reply still proceeds.
      dbTools.update("BGSMeta", SR_DELETE_SQL, sr);
		} catch (SQLException ex){
		}
    // Only a last child whose name ends in _Reply_0 is populated; otherwise the reply document is
    // dropped after the delete.
    if(replyRootDBO.getName().endsWith("_Reply_0") ){
      Element reply = doc.getRootElement();
      populateResponse(reply,replyRootDBO);
    }
	}
	
	/**
	 * Writes one record and, recursively, its non-reply children into the template. count is the
	 * record's position among its siblings and becomes the XPath index: with srXPath Order/Line,
	 * count 2 and relative path Qty, the value goes to Order/Line[2]/Qty. Null data and columns
	 * without a relative path are skipped.
	 */
	private void compileRequest(Document reqTemplate, DBRecord record, int count){
		DBObject dbo = record.getDBObject();
		String baseXpath = dbo.getSrXPath();
		DBColumn[] cols = dbo.getDBColumns();
		for(int i = 0; i < cols.length; i++){
			Object data = record.getData(cols[i].getName());
			String relativeXpath = cols[i].getRelativeXpath();
			if(data != null && !StringTools.isEmpty(relativeXpath)){
				String xpath = baseXpath + "[" + count + "]/" + relativeXpath;
				xmlTools.setValue(reqTemplate, xpath, data.toString());
			}
		}
		DBObject[] dboChildren = dbo.getChildDBObjects();
		for(int i = 0; i < dboChildren.length; i++){
			// Children whose names contain _Reply_ hold response data and are left out of the
			// request. Only page 0 of each child is loaded, so only that page's records are sent.
			if(dboChildren[i].getName().indexOf("_Reply_") == -1){
				dboChildren[i].loadPage(0);
				DBRecord[] dbr = dboChildren[i].getPage().getRecords();
				for(int j = 0; j < dbr.length; j++){
					compileRequest(reqTemplate, dbr[j], j);
				}
			}
		}
	}

	public Document getInBoundSchema() {
		return inBoundSchema;
	}

	public String getName() {
		return name;
	}

	public Document getOutBoundSchema() {
		return outBoundSchema;
	}
	
	/**
	 * Derives both templates once and prints the inbound one to standard output.
	 */
	private void init() throws JDOMException {
		outBoundTemplate = getTemplate(outBoundSchema);
		inBoundTemplate = getTemplate(inBoundSchema);
		System.out.println(xmlTools.documentToString(inBoundTemplate));
	}

	
	private Document getTemplate(Document schema) throws JDOMException{
		return xmlTools.deriveTemplateFromSchema(schema, "Envelope");
		
	}

	public Document getOutBoundTemplate() {
		return outBoundTemplate;
	}

	public Document getInBoundTemplate() {
		return inBoundTemplate;
	}

	public String getInBoundRoot() {
		return inBoundRoot;
	}

	public void setInBoundRoot(String inBoundRoot) {
		this.inBoundRoot = inBoundRoot;
	}

	public String getOutBoundRoot() {
		return outBoundRoot;
	}

	public void setOutBoundRoot(String outBoundRoot) {
		this.outBoundRoot = outBoundRoot;
	}
	
	public void setProperty(String key, Object value){
		properties.put(key, value);
	}
	
	public Object getProperty(String key){
		return properties.get(key);
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Creates one saved record of replyDBO per matching reply node, then fills each child DBObject
	 * from within that node. A failed connect is ignored; a JDOMException is printed and ends the
	 * loop for this DBObject, while an SQLException from save is rethrown.
	 */
	private void populateResponse(Element reply, DBObject replyDBO) throws SQLException{
		if(!replyDBO.isConnected()){
			try {
				replyDBO.connect();
			} catch (Exception ex){}
		}
		// The path is made absolute, so selection runs from the document root; the check below
		// narrows the hits to the subtree of reply.
		String xPath = "/" + replyDBO.getSrXPath();
		try {
			List nodeList = XPath.selectNodes(reply, xPath);
			Iterator iter = nodeList.iterator();
			while(iter.hasNext()) {
				Element element = (Element)iter.next();
				// A child DBO takes only the nodes within its parent record's element.
				if(element != reply && !reply.isAncestor(element)) continue;
				DBRecord dbr = replyDBO.getPage().createDBRecord();
				DBColumn[] cols = replyDBO.getDBColumns();
				for(int i = 0; i < cols.length; i++){
					String relXpath = cols[i].getRelativeXpath();
					if(!StringTools.isEmpty(relXpath)){
						// A missing node, or one that is neither element nor attribute, stores an
						// empty string.
						String dataStr = "";
						Object dataObj = XPath.selectSingleNode(element, relXpath);
						if(dataObj != null){
							if(dataObj instanceof Element){
								dataStr = ((Element)dataObj).getText();
							}else if (dataObj instanceof Attribute){
								dataStr = ((Attribute)dataObj).getValue();
							}
						}
						// A value that fails to parse leaves that column unset, and the record is
						// still saved.
						try {
							dbr.setDataStr(cols[i].getName(), dataStr);
						} catch (ParseException ex){
						} 
					}
				}
				try {
                                    System.out.println("Saving Record created for " + dbr.getDBObject().getName());
                                    // The record is saved before its children are populated, and
                                    // each child DBObject is then filtered on this record.
                                    dbr.save();
                                    DBObject[] childDBO = replyDBO.getChildDBObjects();
					for(int i = 0; i < childDBO.length; i++){
                                            childDBO[i].setParentFilter(dbr);
                                            // Children search the current element, using their
                                            // own absolute paths.
                                            populateResponse(element, childDBO[i]);
                                        }
				} catch (SQLException ex){
					throw ex;
				}
			}
		} catch (JDOMException ex){
			ex.printStackTrace();
		}

	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}	
}
