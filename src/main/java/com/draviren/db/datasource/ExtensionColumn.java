package com.draviren.db.datasource;

import java.util.HashMap;

/*
 * Computes a value from the cached row data of a BGSResultSet, so that it can be read
 * by name like the other fields of the BGSResultSet.
 */
public abstract class ExtensionColumn {	
	/**
	 * Returning null makes BGSResultSet report the column as missing.
	 */
	public abstract Object getValue(HashMap rowData);
	

}
