/*
 * Builds an XML view of one record and stores the resulting text in the runtime context under
 * ACTION_PARAM_MSG. The root element is named after the record's DBObject, with one child per
 * column group and, inside it, one element per non-null column value. Lookup values replace raw
 * ones. The optional StyleSheet property decides the output: a value starting with "http" is
 * attached as an xml-stylesheet processing instruction, while any other value names a file under
 * the extension resources folder that is applied as a transform.
 */
package com.draviren.db.events;

import com.draviren.db.DBColumn;
import com.draviren.db.DBObject;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.util.Config;
import com.draviren.util.XMLTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;

public class BuidXMLView extends Action {
	@Override
	public int perform(DBRecord dbr, Properties params) {
        DBObject dbo = dbr.getDBObject();
        Document doc = new Document();
        Element root = new Element(dbo.getName());
        doc.setRootElement(root);
        String styleSheet=params.getProperty("StyleSheet");
                
        //create elements for group names
        DBColumn[] cols = dbo.getDBColumns();
        HashMap groupElements = new HashMap();
        for (int i = 0; i < cols.length; i++) {
        	// Columns with no group go under GeneralInfo, and non-alphanumeric characters become
        	// underscores so the name is a legal element name. For example, "Contact Info" becomes
        	// "Contact_Info", and names differing only in such characters share one element.
        	String groupName=(cols[i].getGroup()!=null && cols[i].getGroup().length()>0)?cols[i].getGroup():"GeneralInfo";
        	groupName = groupName.replaceAll("[^A-Za-z0-9]", "_");
            try {
                // One element is kept per sanitized group name, so columns of a group collect
                // together in the order the group is first seen.
                Element groupElement = (Element)groupElements.get(groupName);
                if (groupElement == null) {
                    groupElement = new Element(groupName);
                    groupElements.put(groupName,groupElement);
                    root.addContent(groupElement);
                }
                // The group element is created before this null check, so a group whose values are
                // all null still appears, empty.
                Object data = dbr.getData(cols[i].getName());
                if (data != null) {
                    data = (cols[i].getLookup() == null) ? data : cols[i].getLookup().lookupValue(data.toString());
                    Element colElement = new Element(cols[i].getName());
                    colElement.setText(data.toString());
                    groupElement.addContent(colElement);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        XMLTools xmlTools=new XMLTools();
        String xml=null;
        if(styleSheet!=null){
        	if(styleSheet.startsWith("http")){
        		HashMap piMap= new HashMap(2);
        		piMap.put("type","text/xsl");
        		piMap.put("href",styleSheet);
            	ProcessingInstruction pi= new ProcessingInstruction("xml-stylesheet",piMap);
            	// Index 0 places the instruction before the root element.
            	doc.getContent().add(0,pi);
            	xml=xmlTools.documentToString(doc);
        	}else{
        		try{
        			// The plain XML is assigned before the file is checked or read, so a missing
        			// file, a path outside the folder or a transform error leaves the
        			// untransformed XML as the result.
        			xml=xmlTools.documentToString(doc);
        			String folder=Config.EXTENSION_RESOURCES_FOLDER+"/";
        			File styleFile=new File(folder+styleSheet);
        			// Canonical paths resolve ".." and links, so a name such as "../x.xsl" that
        			// leaves the folder is treated as not found.
        			if(!isInside(new File(folder),styleFile)){
        				throw new FileNotFoundException(styleSheet);
        			}
	        		xml=xmlTools.applyStyleSheet(xml,new FileReader(styleFile));
        		}catch (FileNotFoundException ex){
        			
        		} catch (IOException ex){
        		} catch (TransformerException e) {
        		}
        	}
        }else{
        	xml=xmlTools.documentToString(doc);
        }
        params.put(ACTION_PARAM_MSG,xml);
		// Returns 0 on every path.
		return 0;
	}
	private static boolean isInside(File base, File file) throws IOException {
		String basePath=base.getCanonicalPath();
		// The trailing separator stops a sibling folder sharing the prefix, such as
		// "ExtResources2", from counting as inside.
		if(!basePath.endsWith(File.separator)){
			basePath+=File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	public DBColumn[] getActionConfigurationFields(DBRecord rec){
        String params=(String)rec.getData("PARAMS");
        DBColumn[] fld=new DBColumn[1];
        fld[0]=new DBColumn(ACTION_PROP_PREFIX+"StyleSheet",
        		"Style sheet (Optional)",Field.COL_TYPE_STRING,true,true,true,true,"",null);
        fld[0].setFormat("x:40");
        // The default is the StyleSheet entry parsed from the record's PARAMS text, or empty when
        // there is none.
        fld[0].setDefaultExpr(new Properties(){{com.draviren.util.StringTools.populate(this,params);}}.getProperty("StyleSheet",""));
        fld[0].setNullable(true);
        fld[0].setRemarks("Provide the name of the style sheet as a url or name.<br>If you proivde a file name make sure that file is located at bin/LiQfy/ExtResources");
        return(fld);
	}
    /**
     * Window options for the window which needs to be opened, preceded by the window name
     * followed by ":"
     * @return &lt;String&gt; the window name and javascript window open options.
     */
	public String getWindowOptions(){
		// Text before ":" is the window name; the rest are the window open options.
		return("XMLview:menubar=1,toolbar=1,location=0,status=0,scrollbars=1,width=800,height=800,resizable");
	}
}
