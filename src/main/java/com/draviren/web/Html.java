package com.draviren.web;

import com.draviren.db.DBColumn;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.db.Lookup;
import com.draviren.domain.VisualObject;
import com.draviren.util.Config;
import com.draviren.util.NameValuePair;
import com.draviren.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

/**
 * Renders fields as the pages show them and reads them back from a request.
 */
public class Html {

	/** Session attributes that hand an action's record and context to its forward page. */
	public static final String ACTION_RECORD = "ACTION_RECORD";
	public static final String ACTION_CONTEXT = "ACTION_CONTEXT";
	public static final String ACTION_DBO = "ACTION_DBO";

	public static String esc(Object o){
		if(o == null){
			return "";
		}
		String s = o.toString();
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static boolean isBoolean(Field f){
		return f.getSqlType() == Field.COL_TYPE_BOOLEAN || f.getSqlType() == Field.COL_TYPE_CHAR_BOOLEAN;
	}

	/**
	 * The value as a list shows it: through the field's lookup, else its format.
	 */
	public static String text(Field f, Object value, VisualObject vo){
		if(value == null){
			return "";
		}
		Lookup lookup = f.getLookup();
		if(lookup != null){
			return lookup.lookupValue(value.toString());
		}
		if(f.getSqlType() == Field.COL_TYPE_PASSWORD){
			return "******";
		}
		try{
			return f.getFormattedString(value, vo);
		}catch(Exception e){
			return value.toString();
		}
	}

	/**
	 * An input for the field: a select where it has a lookup, a checkbox for booleans, password
	 * and file inputs, a textarea for fields higher than one line, else a text input. A not
	 * nullable field's select offers no empty choice, but while empty where it has a validator,
	 * so that the first choice runs it.
	 */
	private static String input(Field f, Object value, VisualObject vo){
		String name = esc(f.getName());
		String common = " name=\"" + name + "\" id=\"" + name + "\""
			+ (StringTools.isEmpty(f.getValidator()) ? "" : " onchange=\"return validate_" + name + "()\"");
		Lookup lookup = f.getLookup();
		String str = value == null ? "" : value.toString();
		if(lookup != null && f.getFormat() != null && f.getFormat().startsWith("x:")){
			// A text format makes it text to type; the lookup's entries, written as the code gives
			// them, add their text, one a line in a text of several lines.
			StringBuilder sb = new StringBuilder((f.getFieldHeight() > 1 ? "<textarea rows=\"" + f.getFieldHeight() + "\" cols=\"" + f.getFieldWidth() + "\"" + common + ">" + esc(str) + "</textarea>"
				: "<input type=\"text\" size=\"" + f.getFieldWidth() + "\" value=\"" + esc(str) + "\"" + common + ">")
				+ "<select onchange=\"var t=getElement('" + name + "'); t.value += (t.value && t.rows ? '\\r\\n' : '') + this.value; this.selectedIndex=0;\"><option value=\"\"></option>");
			NameValuePair[] entries = lookup.getLookupEntries();
			for(int i = 0; i < entries.length; i++){
				sb.append("<option value=\"").append(entries[i].getName()).append("\">").append(entries[i].getValue()).append("</option>");
			}
			return sb.append("</select>").toString();
		}
		if(lookup != null){
			StringBuilder sb = new StringBuilder("<select" + common + ">" + (f.isNullable() || (str.length() == 0 && !StringTools.isEmpty(f.getValidator())) ? "<option value=\"\"></option>" : ""));
			NameValuePair[] entries = lookup.getLookupEntries();
			boolean found = false;
			for(int i = 0; i < entries.length; i++){
				boolean sel = entries[i].getName().equals(str);
				found |= sel;
				sb.append("<option value=\"").append(esc(entries[i].getName())).append("\"").append(sel ? " selected" : "")
					.append(">").append(esc(entries[i].getValue())).append("</option>");
			}
			if(!found && str.length() > 0){
				sb.append("<option value=\"").append(esc(str)).append("\" selected>").append(esc(str)).append("</option>");
			}
			return sb.append("</select>").toString();
		}
		if(isBoolean(f)){
			return "<input type=\"checkbox\" value=\"true\"" + common + (StringTools.isTrue(str) ? " checked" : "") + ">";
		}
		if(f.getSqlType() == Field.COL_TYPE_PASSWORD){
			return "<input type=\"password\"" + common + ">";
		}
		if(f.getSqlType() == Field.COL_TYPE_FILE){
			return esc(str) + " <input type=\"file\"" + common + ">";
		}
		if(f.getFieldHeight() > 1){
			return "<textarea rows=\"" + f.getFieldHeight() + "\" cols=\"" + f.getFieldWidth() + "\"" + common + ">" + esc(str) + "</textarea>";
		}
		return "<input type=\"text\" size=\"" + f.getFieldWidth() + "\" value=\"" + esc(value == null ? "" : text(f, value, vo)) + "\"" + common + ">";
	}

	/**
	 * The edit flag of each field: its editable flag where canWrite, and a key column of a new
	 * record. The quoted names of the edited fields that have a validator, as validateAll takes
	 * them, are appended to names.
	 */
	public static boolean[] editFlags(Field[] fields, DBRecord rec, boolean canWrite, StringBuilder names){
		boolean[] edit = new boolean[fields.length];
		for(int i = 0; i < fields.length; i++){
			edit[i] = canWrite && (fields[i].isEditable() || (rec != null && rec.isNewRecord() && fields[i] instanceof DBColumn && ((DBColumn) fields[i]).isKeyField()));
			if(edit[i] && !StringTools.isEmpty(fields[i].getValidator())){
				names.append(names.length() > 0 ? "," : "").append("'").append(fields[i].getName()).append("'");
			}
		}
		return edit;
	}

	/**
	 * The body of each field's validator as a function validate_NAME that returns true or false.
	 */
	public static String validators(Field[] fields){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < fields.length; i++){
			if(!StringTools.isEmpty(fields[i].getValidator())){
				sb.append("function validate_").append(fields[i].getName()).append("(){\n")
					.append(fields[i].getValidator()).append("\n}\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Sets the record's value of each field from the request. Booleans are false when unchecked;
	 * a field the request lacks, an empty password and a file field without an upload keep the
	 * value the record has. An
	 * uploaded file is saved into the upload folder, and its name becomes the value. A field that
	 * is not nullable and stays empty is refused once all are read, naming its description.
	 */
	public static void read(HttpServletRequest request, DBRecord rec, Field[] fields) throws ParseException, IOException, ServletException{
		for(int i = 0; i < fields.length; i++){
			Field f = fields[i];
			String value = request.getParameter(f.getName());
			if(f.getSqlType() == Field.COL_TYPE_FILE){
				value = upload(request, f.getName());
				if(value == null){
					continue;
				}
			}else if(isBoolean(f)){
				value = String.valueOf(value != null);
			}else if(value == null || (f.getSqlType() == Field.COL_TYPE_PASSWORD && value.length() == 0)){
				continue;
			}
			if(f instanceof DBColumn){
				rec.setDataStr((DBColumn) f, value);
			}else{
				rec.setData(f.getName(), f.toDataValue(value, rec.getDBObject()));
			}
		}
		for(int i = 0; i < fields.length; i++){
			if(!fields[i].isNullable() && StringTools.isEmpty(rec.getData(fields[i].getName()))){
				throw new IllegalArgumentException(fields[i].getDescription() + " may not be empty");
			}
		}
	}

	/**
	 * Saves the file uploaded in the named field into the upload folder and gives its name; null
	 * when the request carries no file there.
	 */
	public static String upload(HttpServletRequest request, String field) throws IOException, ServletException{
		if(request.getContentType() == null || !request.getContentType().startsWith("multipart/")){
			return null;
		}
		Part part = request.getPart(field);
		if(part == null || part.getSize() == 0){
			return null;
		}
		String fileName = new File(part.getSubmittedFileName()).getName();
		part.write(new File(Config.getInstance().uploadFolder, fileName).getAbsolutePath());
		return fileName;
	}

	/**
	 * The fields in form order: by group in order of first appearance, then by display order and
	 * horizontal position.
	 */
	private static Field[] layout(Field[] fields){
		final List groups = new ArrayList();
		for(int i = 0; i < fields.length; i++){
			String g = String.valueOf(fields[i].getGroup());
			if(!groups.contains(g)){
				groups.add(g);
			}
		}
		Field[] sorted = (Field[]) fields.clone();
		Arrays.sort(sorted, new Comparator(){
			public int compare(Object a, Object b){
				Field x = (Field) a, y = (Field) b;
				int c = groups.indexOf(String.valueOf(x.getGroup())) - groups.indexOf(String.valueOf(y.getGroup()));
				if(c == 0){
					c = x.getDisplayOrder() - y.getDisplayOrder();
				}
				return c != 0 ? c : x.getHorizontalPosition() - y.getHorizontalPosition();
			}
		});
		return sorted;
	}

	/**
	 * A form table of the fields: one fieldset per group, a field with a horizontal position
	 * beside the one before it, remarks as tool tips. The values of fields that are not edited
	 * are shown as HTML where html is set (the pages that actions build), else as text.
	 */
	public static String form(Field[] fields, DBRecord rec, VisualObject vo, boolean[] editable, boolean html){
		StringBuilder sb = new StringBuilder();
		Field[] sorted = layout(fields);
		String group = null;
		for(int i = 0; i < sorted.length; i++){
			Field f = sorted[i];
			String g = String.valueOf(f.getGroup());
			if(!g.equals(group)){
				if(group != null){
					sb.append("</tr></table></fieldset>\n");
				}
				sb.append("<fieldset><legend>").append(f.getGroup() == null ? "" : esc(f.getGroup())).append("</legend><table><tr>");
				group = g;
			}else if(f.getHorizontalPosition() == 0){
				sb.append("</tr>\n<tr>");
			}
			int at = Arrays.asList(fields).indexOf(f);
			Object value = rec == null ? null : rec.getData(f.getName());
			if(!StringTools.isEmpty(f.getDescription())){
				sb.append("<td title=\"").append(esc(f.getRemarks())).append("\">").append(f.getDescription()).append("</td>");
			}
			String shown = text(f, value, vo);
			sb.append("<td title=\"").append(esc(f.getRemarks())).append("\">").append(editable[at] ? input(f, value, vo) : html ? shown : esc(shown)).append("</td>");
		}
		if(group != null){
			sb.append("</tr></table></fieldset>\n");
		}
		return sb.toString();
	}
}
