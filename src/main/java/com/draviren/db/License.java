/*
 * Holds the license owner, company and license type, loaded once by getLicense from an encrypted
 * key read from a configuration table. The key is decrypted and split on "|"; any exception, a
 * missing row or fewer than three parts leaves the trial values. genKey builds such a key by
 * encrypting the three values joined with "|", but only when the given password matches.
 */
package com.draviren.db;

import com.draviren.util.EncDecTools;

public class License {
	public static final String  TRIAL_TYPE = "*** TRIAL LICENSE ***";
	
	private static License license = null;
	private static String licenseGenPassword = "LICENSE_GEN_PASSWORD";
	
	String owner = "Trial Owner";
	String company = TRIAL_TYPE;
	String licenseType = TRIAL_TYPE;

	
	private License() {
	
		try {
			Object[][] data = ConnectionManager.getInstance().getData("BGSMeta","SELECT VALUE FROM DBO_CONFIG WHERE NAME='com.datafacade.licensekey'",1);
			if (data.length>0) {
				String lKey = (String)data[0][0];
				lKey = EncDecTools.getInstance().decrypt(lKey);
				// The pipe is escaped because split takes a regular expression.
				String[] keyData = lKey.split("\\|");
				if (keyData.length>2) {
					owner = keyData[0];
					company = keyData[1];
					licenseType = keyData[2];
				}						
			}
		} catch (Exception e) {
			// trial
		}
	}
	
	public static String genKey(String owner, String company,String type,String keyPassword) {
		String rv = "";
		// A wrong password returns a message string instead of a key or an exception.
		if (!keyPassword.equals(licenseGenPassword)) {
			rv = "Invalid Password";
		} else {
			
			try {
				rv = EncDecTools.getInstance().encrypt(owner+"|"+company+"|"+type+"|");
			} catch (Exception ex) {
				rv="";	
			}
		}
		return rv;
	}
	
	public static void main(String[] args) {
		System.out.println(genKey("Test Owner","Test Company","Production",licenseGenPassword));
		
	}	
	
	/**
	 * Builds the instance on first call and returns the same one afterwards.
	 */
	public static License getLicense() {
		if (license == null)
			license = new License();
		return license;
	} 
	
	
	
	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}

	
	/**
	 * @return the licenseType
	 */
	public String getLicenseType() {
		return licenseType;
	}

	
	/**
	 * @return the owner
	 */
	public String getOwner() {
		return owner;
	}
}
