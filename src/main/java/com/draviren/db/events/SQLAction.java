/*
 * Runs the SQL held in the action's SQL property against the record's database and stores an HTML
 * report of the outcome as the action message. perform gathers a bind value for each ${name} and
 * #{name} placeholder from the record, rewrites the placeholders to JDBC markers and wraps the
 * display settings in a Query. generateSubReport then prints the action parameter fields, a
 * heading row, and either the selected rows or an update count. getActionParameterFields supplies
 * the prefixed fields that act as a fallback when a placeholder's plain name has no value.
 */
package com.draviren.db.events;

import com.draviren.db.DBObject;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.web.Html;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class SQLAction extends Action
{

	public int perform(DBRecord dbr,Properties params){
	
		DBObject dbo=dbr.getDBObject();
		
		String sql=params.getProperty("SQL");
		// Splitting on either opener leaves each placeholder name at the start of pieces 1..n,
		// ahead of its closing brace; e.g. "a=${X} and b like '%#{Y}%'" gives ["a=", "X} and b
		// like '%", "Y}%'"], so phList becomes [X's value, Y's value], the same order as the ?
		// marks built below.
		String []sqlComponents=sql.split("[$#]\\{");
		ArrayList<Object> phList=new ArrayList<Object>();
		Field []apfield=this.getActionParameterFields(dbr);
		
		// Collect the bind values for the ${data} and #{data} placeholders, in their order.
		for(int i=1;i<sqlComponents.length;i++){
			int closeCurlAt=sqlComponents[i].indexOf("}");
			if(closeCurlAt!=-1){
				String name=sqlComponents[i].substring(0,closeCurlAt);
				Object value=dbr.getData(name);
				// A null under the plain name falls back to the prefixed action parameter field,
				// so a value entered for that parameter fills the placeholder.
				if(value==null)
					value=dbr.getData(ACTION_PARAM_PREFIX+name);
				phList.add(value);
			}
		}
		
		
		
		// Bind the #{data} as parameters too; within a quoted text, as in '%#{data}%', the text is
		// joined around it.
		String []replaceValues=sql.split("#\\{");
		StringBuffer sqlSB=new StringBuffer(replaceValues[0]);
		for(int i=1;i<replaceValues.length;i++){
			int closeCurlAt=replaceValues[i].indexOf("}");
			if(closeCurlAt!=-1){
				// An odd count of apostrophes in the text built so far means the placeholder sits
				// inside a string literal; in the example above "b like '%" holds one, so the
				// result is b like '%' || ? || '%'.
				boolean quoted=sqlSB.toString().replaceAll("[^']","").length()%2==1;
				sqlSB.append(quoted?"' || ? || '":"?").append(replaceValues[i].substring(closeCurlAt+1));
			}
		}
			sql=sqlSB.toString();
			System.out.println("SQLAction = "+sql);
			// The ${} placeholders become ? only after the #{} rewrite, giving one marker per
			// phList entry in the same left-to-right order.
			String sqlTemplate=sql.replaceAll("\\$\\{.+?\\}","?");
			
			Query q=new Query();
	
			q.populate(params.getProperty("description",dbo.getDescription()),
				sqlTemplate,
				params.getProperty("htmlHeading"),
				params.getProperty("headings",""),
				params.getProperty("format","N/A"),
				params.getProperty("style"),
				params.getProperty("tableStyle"),
				params.getProperty("rowStyle"));

			// The report replaces any message already under ACTION_PARAM_MSG; perform returns 0
			// whatever the outcome, and failures show only inside the report.
			String rpt=this.generateSubReport(q,dbo.getConnection(),phList,apfield,dbr);
			params.put(ACTION_PARAM_MSG,rpt);
			
		return 0;
	}


   /**
    * Builds the report table: description and time stamp, a bold line per parameter field, the
    * heading row, then result rows; any exception during prepare, bind or execute becomes a "Query
    * Failed" row instead of propagating.
    */
   private String generateSubReport(Query q,Connection c,ArrayList phList,Field []flds,DBRecord dbr){

		StringBuffer sb=new StringBuffer();
		sb.append("<H2>"+q.getdescription()+"</H2>");
		sb.append("Query Date : "+new Date().toString()+"<BR>");
		for(int i=0;i<flds.length;i++){
			Object value=dbr.getData(flds[i].getName());
			sb.append(flds[i].getDescription() + ": <b>"+Html.esc(value.toString())+ "</b><br>");
		}
		PreparedStatement stmt=null;
		ResultSet rset=null;
		DecimalFormat []formats=q.getFormats();
		sb.append("<TABLE " + (q.getTableStyle()==null ? "":"style=\"{"+q.getTableStyle()+"}\"") + ">");
		
		if(q.getHtmlHeading()==null){
			String []headings=q.getHeadings();
			sb.append("<TR>");
			for(int i=0;i<headings.length;i++)
				sb.append("<TD bgcolor=#CCCCCC><B>"+headings[i]+"<B></TD>");
			sb.append("</TR>");
		}
		else
			sb.append(q.getHtmlHeading());
		try{
			stmt=c.prepareStatement(q.getQuerrySQL());
			for(int i=0;i<phList.size();i++){
				stmt.setObject(i+1,phList.get(i));
			}
			// Only text starting with "select " in any case runs as a query; anything else,
			// including a select after leading blanks, goes to executeUpdate.
			if(q.getQuerrySQL().toLowerCase().startsWith("select ")){
				
    			rset=stmt.executeQuery();
	    		while(rset.next()){
		    		sb.append("<TR "+ (q.getRowStyle()==null ? "":"style=\"{"+q.getRowStyle()+"}\"") + " >");
				// The number of format entries, not the result's column count, decides how many
				// columns print; a null entry prints the raw string, otherwise the column is read
				// as a double, formatted and right-aligned.
				for(int i=0;i<formats.length;i++){
					String val="";
					if(formats[i]==null){
						val=rset.getString(i+1);
					}
					else{
							val=formats[i].format(rset.getDouble(i+1));
					}
					sb.append("<TD "+(formats[i]==null?"":"ALIGN=RIGHT")+ (q.getDataStyle()!=null ? " style=\"{"+q.getDataStyle()+"}\"" :"" ) +">")
							.append(Html.esc(String.valueOf(val))).append("</TD>");
				}
		    		sb.append("</TR>");
		    }
			}else{
				
				int uCount=stmt.executeUpdate();
				sb.append("<TR "+ (q.getRowStyle()==null ? "":"style=\"{"+q.getRowStyle()+"}\"") +" ><td>").append(uCount).append(" records updated</td></tr>");
			}
		} catch(Exception e){
			sb.append("<TR "+ (q.getRowStyle()==null ? "":"style=\"{"+q.getRowStyle()+"}\"") + " ><td>Query Failed..<br>"+e.toString()+"</td></tr>");
		}
		finally{ 
			if(rset!=null)
				try{rset.close();}catch(SQLException e1){}
			if(stmt!=null)
				try{stmt.close();}catch(SQLException e1){}
		}
		 sb.append("</TABLE><BR><BR>");
		return sb.toString();
    
    }


    /**
     * Each definition parameter whose key starts with $ and whose value names a single column (no
     * comma) yields a clone of that column's Field, renamed with ACTION_PARAM_PREFIX and made
     * editable and mandatory; unknown columns and failed clones are skipped, so the array may be
     * empty.
     */
    public Field[] getActionParameterFields(DBRecord dbr){
        Iterator paramList=super.getActionDefinition().getParams().entrySet().iterator();
        ArrayList fList=new ArrayList();
	DBObject dbo=dbr.getDBObject();
        while(paramList.hasNext()){
                Map.Entry pEntry=(Map.Entry)paramList.next();
                String key=pEntry.getKey().toString();
                if(key.startsWith("$")){
                    String name=key.substring(1);
		    String filedDefs[]=((String)pEntry.getValue()).split(",");
		   if(filedDefs.length==1){	
		    	Field dField=dbo.getColumn(filedDefs[0].trim());
		if(dField!=null){
	                Field qField=null;
         		try{
                        	qField=(Field)dField.clone();
				qField.setName(ACTION_PARAM_PREFIX+name);
				qField.setEditable(true);
				qField.setNullable(false); // Always Mandatory
	               		fList.add(qField);
                    	}catch(CloneNotSupportedException ex2){
                         //Ignore it.
                    	}
               	     } //Field exists
		  }// Field length
                   	
            	}//starts with $
        }// while
        
        Field []fld=new Field[fList.size()];
               
        fld=(Field[])fList.toArray(fld);

        return fld;
   }

   public class Query{

	private String description;
    	private String querrySQL;
	private String []headings;
        private String htmlHeading;
	private DecimalFormat []formats;
	private String dataStyle;
	private String tableStyle;
	private String rowStyle;
	
	public void populate(String description,
				String querrySQL,
				String htmlHeading,
				String headings,
				String formats,
				String dataStyle,
				String tableStyle,
				String rowStyle){

		this.description=description;
		this.querrySQL=querrySQL;
		if(headings!=null)
			this.headings=headings.split("\\|");
        	this.htmlHeading=htmlHeading;
		
		// Formats are |-separated, one per column; an N/A entry leaves its slot null so that
		// column prints unformatted, e.g. "N/A|#,##0.00" prints column 1 as text and column 2 as a
		// number.
		String []fmtStrs=formats.trim().split("\\|");
		
		this.formats=new DecimalFormat[fmtStrs.length];

		for(int i=0;i<fmtStrs.length;i++){
			if(!fmtStrs[i].equals("N/A"))
				this.formats[i]=new DecimalFormat(fmtStrs[i]);
		}
		this.dataStyle=dataStyle;
		this.tableStyle=tableStyle;
		this.rowStyle =rowStyle;
	}
	
	public String getdescription(){
		return description;
	}

	public String getQuerrySQL(){
        	return querrySQL;
	}	
	
	public String[] getHeadings(){
		return headings;
    	}
	
	public DecimalFormat[] getFormats(){
		return formats;
	}

        public String getHtmlHeading(){
                return htmlHeading;
        }

	public String getDataStyle(){
		return dataStyle;
	}
	
	public String getTableStyle(){
		return tableStyle;
	}
	
	public String getRowStyle(){
		return rowStyle;
	}
   }

}
