/*
 * On save, completes the TRANSPORT and TRANSFORMER parameter texts of a connection record with
 * each parameter their configured classes report but the text lacks.
 */
package com.draviren.db.events;

import com.draviren.db.DBRecord;
import com.draviren.eai.Configurable;
import com.draviren.util.StringTools;

import java.sql.DriverPropertyInfo;
import java.util.Properties;

public class EAIConnectionEventHandler extends DBEventHandler {

	public EAIConnectionEventHandler() {
		super();
	}

	public void onDelete(DBRecord dbr){
	}
	public void onLoad(DBRecord dbr){		
	}
	
	public void onSave(DBRecord dbr){
		try{
			// Both run in one try, so an exception for TRANSPORT skips TRANSFORMER too.
			setParams(dbr, "TRANSPORT");
			setParams(dbr, "TRANSFORMER");			
		}catch(Exception ex){			
		}
	}
	
	private void setParams(DBRecord dbr, String configName) throws Exception{
		// Instantiates the class named in <configName>_CLASS, such as TRANSPORT_CLASS, and asks it
		// for its parameter names and defaults.
		Configurable cfg=(Configurable)Class.forName((String)dbr.getData(configName+"_CLASS")).newInstance();
		DriverPropertyInfo[] cfgparams=cfg.getConfigParamterNames();
		Properties params=new Properties();
		String paramStr=(String)dbr.getData(configName+"_PARAMS");
		if (paramStr != null){
			// Existing text is parsed by StringTools.populate so present keys are not appended
			// again.
			StringTools.populate(params, paramStr);
		}else{
			paramStr="";
		}
		for (int i=0;i<cfgparams.length;i++){
			if (params.getProperty(cfgparams[i].name)==null)
				paramStr+="\r\n"+cfgparams[i].name+"="+cfgparams[i].value;
		}
		dbr.setData(configName+"_PARAMS",paramStr);
		
	}
	
	public void beforeSave(DBRecord dbr){
		
	}
}
