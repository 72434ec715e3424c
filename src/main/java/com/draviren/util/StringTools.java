package com.draviren.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Static helpers for the text that the meta tables and the pages pass around.
 */
public class StringTools {

	/**
	 * True for null and for an object whose text is empty.
	 */
	public static boolean isEmpty(Object o){
		return o == null || o.toString().length() == 0;
	}

	/**
	 * Replaces every literal occurrence of from with to.
	 */
	public static String replace(String text, String from, String to){
		if(text == null || isEmpty(from)){
			return text;
		}
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int at;
		while((at = text.indexOf(from, start)) > -1){
			sb.append(text.substring(start, at)).append(to);
			start = at + from.length();
		}
		return sb.append(text.substring(start)).toString();
	}

	/**
	 * Splits on a literal delimiter, which may be longer than one character. Null or "" gives
	 * an empty array.
	 */
	public static String[] stringToArray(String text, String delimiter){
		ArrayList list = new ArrayList();
		if(!isEmpty(text)){
			int start = 0;
			int at;
			while((at = text.indexOf(delimiter, start)) > -1){
				list.add(text.substring(start, at));
				start = at + delimiter.length();
			}
			list.add(text.substring(start));
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	public static String arrayToString(String[] values, String delimiter){
		StringBuffer sb = new StringBuffer();
		for(int i = 0; values != null && i < values.length; i++){
			if(i > 0){
				sb.append(delimiter);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * Reads text in java.util.Properties format into the map. Null text does nothing.
	 */
	public static void populate(Map map, String text){
		if(text == null){
			return;
		}
		Properties props = new Properties();
		try{
			props.load(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
		}catch(IOException e){
			//cannot happen on a byte array
		}
		map.putAll(props);
	}

	/**
	 * Writes the map as Properties text that populate and Properties.load read back.
	 */
	public static String toString(Map map){
		Properties props = new Properties();
		props.putAll(map);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try{
			props.store(bos, null);
			return bos.toString("ISO-8859-1");
		}catch(IOException e){
			return "";
		}
	}

	/**
	 * A Properties holding each non-null value of the map as text.
	 */
	public static Properties toPropertyMap(Map map){
		Properties props = new Properties();
		Iterator it = map.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry) it.next();
			if(entry.getKey() != null && entry.getValue() != null){
				props.setProperty(entry.getKey().toString(), entry.getValue().toString());
			}
		}
		return props;
	}

	/**
	 * True for true, yes, y, on and 1 in any case; false for null.
	 */
	public static boolean isTrue(String value){
		if(value == null){
			return false;
		}
		String v = value.trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("y")
			|| v.equalsIgnoreCase("on") || v.equals("1");
	}

	/**
	 * The first group of each match of the regular expression (the whole match when it has no
	 * group), in order. With allMatches false each distinct value is given once.
	 */
	public static String[] getMatches(String text, String regex, boolean allMatches) throws MalformedPatternException{
		ArrayList list = new ArrayList();
		if(text != null){
			Pattern pattern = new Perl5Compiler().compile(regex);
			Perl5Matcher matcher = new Perl5Matcher();
			PatternMatcherInput input = new PatternMatcherInput(text);
			while(matcher.contains(input, pattern)){
				MatchResult result = matcher.getMatch();
				String value = result.groups() > 1 ? result.group(1) : result.group(0);
				if(allMatches || !list.contains(value)){
					list.add(value);
				}
			}
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	public static void save(String fileName, String text) throws IOException{
		FileWriter fw = new FileWriter(fileName);
		try{
			fw.write(text);
		}finally{
			fw.close();
		}
	}
}
