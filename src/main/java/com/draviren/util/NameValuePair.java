package com.draviren.util;

/**
 * A name and its value, as the enumerations and lookups of the meta tables give them.
 */
public class NameValuePair {

	private String name;
	private String value;

	/**
	 * Parses "name::value", split at the first "::". Text without "::" is both name and value.
	 */
	public NameValuePair(String nameValue){
		int at = nameValue.indexOf("::");
		if(at > -1){
			this.name = nameValue.substring(0, at);
			this.value = nameValue.substring(at + 2);
		}else{
			this.name = nameValue;
			this.value = nameValue;
		}
	}

	public NameValuePair(String name, String value){
		this.name = name;
		this.value = value;
	}

	public String getName(){
		return name;
	}

	public String getValue(){
		return value;
	}
}
