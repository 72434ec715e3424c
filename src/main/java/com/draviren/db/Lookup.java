/*
 * Maps codes to display values, loaded by prefix from a database object, the owning field's
 * enumeration or an SQL query. Entries are kept both in insertion order and in a name-to-value
 * map; lookupValue returns the mapped value or the key itself. loadedAt and refreshIntervalMS let
 * Field.getLookup decide when to rebuild.
 */
package com.draviren.db;

import com.draviren.util.NameValuePair;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Lookup {
	public static final String LOOKUP_TYPE_PREFIX_ENUM = "Enum";
	public static final String LOOKUP_TYPE_PREFIX_SQL = "SQL::";
	public static final String LOOKUP_TYPE_PREFIX_DBO = "DBO::";
	
	private String dboName = null;
	private int refreshIntervalMS=-1;
	private long loadedAt=0;
	
	ArrayList lookupArray = new ArrayList(10);
	HashMap lookupMap = new HashMap(10);
	
	private Lookup() {
		
	}
	
	public static Lookup create(String lookupStr,Field field) {
		Lookup lookup = new Lookup();
		// The form is "DBO::name::minutes", e.g. "DBO::Countries::10" gives 600000 ms; a string
		// matching no prefix yields an empty lookup that still gets loadedAt set.
		if (lookupStr.startsWith(Lookup.LOOKUP_TYPE_PREFIX_DBO)) {
			String[] lookupParams = lookupStr.split("::");
			if (lookupParams.length>2) {
				lookup.refreshIntervalMS = Integer.parseInt(lookupParams[2])*60*1000;
			}
			
			DBObject dbo = DBObjectFactory.create(lookupParams[1]);
			populateFromDBO(lookup,dbo);
			dbo.close();
		}
		else if (lookupStr.startsWith(Lookup.LOOKUP_TYPE_PREFIX_ENUM))
			populateFromEnum(lookup,field);
		else if (lookupStr.startsWith(Lookup.LOOKUP_TYPE_PREFIX_SQL))
			populateFromSQL(lookup,lookupStr);
		lookup.loadedAt = new Date().getTime();
		return lookup;
	}
	
	private static void populateFromSQL(Lookup lookup,String lookupStr) {
		// StringTokenizer treats each ':' as a separator, so the tokens are the prefix, the
		// connection name, the query and optional refresh minutes; a query containing ':' is split
		// further.
		StringTokenizer st = new StringTokenizer(lookupStr, "::");
		if (st.countTokens() >= 3) {
			st.nextToken();
			ConnectionManager cm = ConnectionManager.getInstance();
			Object[][] data = cm.getData(st.nextToken(), st.nextToken(), 2);
			for (int i = 0; i < data.length; i++)
				lookup.addLookupEntry(new NameValuePair((String) data[i][0], (String) data[i][1]));
		}
		if (st.hasMoreTokens())
			lookup.refreshIntervalMS = Integer.parseInt(st.nextToken())*60*1000;
	}
	
	private static void populateFromEnum(Lookup lookup,Field field) {
			NameValuePair[] nvp = field.getEnumeration();
			lookup.addLookupEntries(nvp);	
	}
	
	/**
	 * Queries with no criteria, loads only page 1, and uses the first two columns as name and
	 * value; any exception is swallowed, keeping the entries added so far, and dboName is set only
	 * when the loop finishes.
	 */
	private static void populateFromDBO(Lookup lookup,DBObject dbo) {
		try {
			dbo.query(null);
			dbo.loadPage(1);
			DBRecord dbr[] = dbo.getPage().getRecords();
			for (int i = 0; i < dbr.length; i++)
				lookup.addLookupEntry(new NameValuePair(dbr[i].getData(0).toString(),dbr[i].getData(1).toString()));
			lookup.dboName = dbo.getName();
		} catch (Exception e){}		
	}
	
	public void addLookupEntry(NameValuePair nvp) {
		lookupArray.add(nvp);
		// With a duplicate name the map keeps the last value while the list keeps both entries.
		lookupMap.put(nvp.getName(),nvp.getValue());
	}
	
	public void addLookupEntries(NameValuePair[] nvp) {
		for (int i=0;i<nvp.length;i++)
			addLookupEntry(nvp[i]);
	}
	
	/**
	 * A null key gives null, and a key with no entry is returned unchanged.
	 */
	public String lookupValue(String key) {
		if (key == null) 
			return key ;
		String rv = (String)lookupMap.get(key);
		if (rv == null)
			rv = key;
		return rv;
	}
	
	public NameValuePair[] getLookupEntries() {
		NameValuePair[] nvp = new NameValuePair[lookupArray.size()];
		nvp = (NameValuePair[])lookupArray.toArray(nvp);
		return nvp;
	}

	public String getDboName() {
		return dboName;
	}

	
	public long getLoadedAt() {
		return loadedAt;
	}

	
	public int getRefreshIntervalMS() {
		return refreshIntervalMS;
	}

}
