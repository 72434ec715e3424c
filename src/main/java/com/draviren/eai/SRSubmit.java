package com.draviren.eai;

import com.draviren.db.DBRecord;
import com.draviren.db.events.Action;

import java.util.Properties;

/**
 * This class provides a plug point for the web container to execute 
 * service requests.
 */
public class SRSubmit extends Action {

	/**
	 * 
	 * Submit the SR Into the Enterprise.
	 * @param dbr
	 */
	public int perform(DBRecord dbr, Properties params){
		// Uses the cached definition for the DBO's SR name if there is one, and submits this
		// record as the request.
		try{
			SRDefinition srd = SRDefinition.load(dbr.getDBObject().getSrName(), super.getSessionContext());
			srd.submitSR(dbr);
		}catch(Exception ex){
			params.put(ACTION_PARAM_ERROR, ex.toString());
			return -1;
		}
		return 0;//no dbo is being returned from this call
	}

	/**
	 * Submitting a service request is a system action.
	 */
	public boolean isSystemAction() {
		
		return true;
	}
}
