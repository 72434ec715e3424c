/*
 * On save, adds to a data source record's PARAMS text each connection property its JDBC driver
 * reports but the text does not yet set; delete, load and before-save do nothing.
 */
package com.draviren.db.events;

import com.draviren.db.DBRecord;

import java.io.ByteArrayInputStream;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.util.Properties;

public class DataSourceEventHandler extends DBEventHandler {

	public DataSourceEventHandler() {
		super();
	}

	public void onDelete(DBRecord dbr){
	
	}
	public void onLoad(DBRecord dbr){
		
	}
	public void onSave(DBRecord dbr){
		try{
			// The driver class named in DRIVER is instantiated directly; any failure here or below
			// leaves PARAMS unchanged.
			Driver driver=(Driver)Class.forName((String)dbr.getData("DRIVER")).newInstance();
			String url=(String)dbr.getData("CONNECT_STRING");
			String params=(String)dbr.getData("PARAMS");
			Properties info=new Properties();
			if (params != null){
				// PARAMS is read as properties text, one key=value per line, so existing settings
				// are recognised by key.
				info.load(new ByteArrayInputStream(params.getBytes()));
			}else{
				params="";
			}
			DriverPropertyInfo[] propInfo=driver.getPropertyInfo(url, info);
			for (int i=0;i<propInfo.length;i++){
				if (info.getProperty(propInfo[i].name)==null)
					params+="\r\n"+propInfo[i].name+"="+propInfo[i].value;
			}
			dbr.setData("PARAMS",params);
		}catch(Exception ex){
			
		}
	}
	public void beforeSave(DBRecord dbr){
		
	}
}
