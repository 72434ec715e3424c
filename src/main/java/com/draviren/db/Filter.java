/*
 * Holds query criteria as a record: every value set through setData or addFilterEntry is stored in
 * the base record and also paired, by field name, with a FilterEntry holding an operator and one
 * or more values. Each FilterEntry renders its condition as SQL text with "?" placeholders, to be
 * bound to its getValues in order. A later entry for the same field replaces the earlier one.
 */
package com.draviren.db;

import java.util.ArrayList;
import java.util.HashMap;

public class Filter extends DBRecord {

	public final static String OP_EQ = "=";
	public final static String OP_LT = "<";
	public final static String OP_GT = ">";
	public final static String OP_GTE = ">=";
	public final static String OP_LTE = "<=";
	public final static String OP_GTLT = "Between";
	public final static String OP_CONT = "Contains";
	public final static String[] OPERATORS = new String[] { OP_EQ, OP_LT, OP_GT, OP_LTE, OP_GTE, OP_GTLT, OP_CONT };

	private String operator = OP_EQ;
	private HashMap filterEntries = new HashMap();

	public Filter(DBPage page) {
		super(page);
	}

	/**
	 * Each field is copied through the overriding setData, so every copied field gets an equality
	 * entry.
	 */
	public Filter(DBRecord record) {
		super(record.getParentPage());
		String fNames[] = record.getFieldNames();
		for (int i = 0; i < fNames.length; i++) {
			setData(fNames[i], record.getData(fNames[i]));
		}
	}

	/* (non-Javadoc)
	 * @see com.draviren.db.DBRecord#setData(java.lang.String, java.lang.Object)
	 */
	public void setData(String fieldName,  Object fieldData) {
		// A plain setData always resets that field's operator to equality with a single value.
		super.setData(fieldName, fieldData);
		Object[] v = new Object[] { fieldData };
		filterEntries.put(fieldName, new FilterEntry(OP_EQ, v));
	}

	public void addFilterEntry(String fieldName, String operator, Object[] filterValues) {
		// Only the first value goes into the base record; an empty array throws
		// ArrayIndexOutOfBoundsException.
		super.setData(fieldName, filterValues[0]);
		FilterEntry filterEntry = new FilterEntry(operator, filterValues);
		filterEntries.put(fieldName, filterEntry);
	}
	
	public void addFilterEntry(String fieldName, FilterEntry filterEntry) {
		super.setData(fieldName, filterEntry.getValues()[0]);
		filterEntries.put(fieldName, filterEntry);
	}

	public FilterEntry getFilterEntry(String fieldName) {
		return (FilterEntry) filterEntries.get(fieldName);
	}


	/**
	 * An inner class, so each entry needs an enclosing Filter instance to be created.
	 */
	public class FilterEntry {
		private String operator;
		private ArrayList values = new ArrayList();

		public FilterEntry() {
		}

		public FilterEntry(String operator, Object[] v) {
			this.operator = operator;
			for (int i = 0; i < v.length; i++)
				values.add(v[i]);
		}

		public Object[] getValues() {
			return values.toArray();
		}

		public String getOperator() {
			return operator;
		}

		public void addValue(Object v) {
			values.add(v);
		}

		public void setOperator(String operator) {
			this.operator = operator;
		}

		/**
		 * @return the SQL condition for the field with "?" placeholders for the values
		 */
		public String getSQLTemplateString(String sqlFldName) {
			String rv = "";
			// Between excludes both ends: "PRICE > ? AND PRICE < ?", bound to the first two
			// values.
			if (this.operator.equals(Filter.OP_GTLT)) {
				rv = sqlFldName + " > ? AND " + sqlFldName + " < ?";
			} else if (this.operator.equals(Filter.OP_CONT)) {
				rv = sqlFldName + " IN (";
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < this.values.size(); i++) {
					sb.append(",?");
				}
				rv += sb.toString().substring(1) + ")";
			} else {
				rv = sqlFldName + " " + this.operator + " ?";
			}
			return rv;
		}

	}
}
