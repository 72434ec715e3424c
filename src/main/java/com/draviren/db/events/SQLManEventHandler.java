/*
 * On load, copies the record's TEMPLATE into LAST_COMMAND, the text SQLManExecute runs; save and
 * delete events do nothing.
 */
package com.draviren.db.events;

import com.draviren.db.DBRecord;

public class SQLManEventHandler extends DBEventHandler{
	
	public void onSave(DBRecord dbRecord){}
	public void onDelete(DBRecord dbRecord){}
	public void beforeSave(DBRecord dbRecord){}
	
	public void onLoad(DBRecord dbRecord){
		dbRecord.setData("LAST_COMMAND",dbRecord.getData("TEMPLATE"));
    }
}
