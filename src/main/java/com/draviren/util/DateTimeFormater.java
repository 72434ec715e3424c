/*
 * Formats and parses dates through several SimpleDateFormat patterns given as one |-separated
 * string. Formatting uses the pattern at a given index, the first by default; parsing tries each
 * pattern in order and returns the first success, or null if none matches.
 */
package com.draviren.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class DateTimeFormater extends Format{

	ArrayList dateTimeFormats;

	public DateTimeFormater(String fmtString){
		this.dateTimeFormats = new ArrayList(5);

		// yyyy-MM-dd|dd/MM/yyyy gives two patterns at indexes 0 and 1; empty tokens between
		// separators are skipped.
		StringTokenizer st = new StringTokenizer(fmtString,"|");
		while(st.hasMoreTokens()){
			String fmt = st.nextToken();
			dateTimeFormats.add(new SimpleDateFormat(fmt));
		}
	}

	public String format(Date date){

		return format(date,0);
	}
	
	public String format(Date date,int formatterId){

		return ((SimpleDateFormat)dateTimeFormats.get(formatterId)).format(date);
	}

	public Date parse(String sdate){

		Date d = null;
		for(int i=0;i<dateTimeFormats.size();i++){
			SimpleDateFormat sdf = (SimpleDateFormat)dateTimeFormats.get(i);
			try{
				d = sdf.parse(sdate);
				break;
			}catch(Exception e){
				System.out.println("Format="+sdf.toPattern()+" String="+sdate);
			}
		}
		return d;
	}
	
	public StringBuffer format(Object object, StringBuffer stringBuffer, FieldPosition fieldPosition) {
		// Objects that are not dates append nothing.
		if(object instanceof Date)
			stringBuffer.append(format((Date)object,0));
		return stringBuffer;
	}

	public Object parseObject(String string, ParsePosition parsePosition) {
		// Marks the whole string as consumed whatever parse returns.
		parsePosition.setIndex(string.length());
		return parse(string);
	}
	
}
