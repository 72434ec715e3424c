package com.draviren.db.events;

import com.draviren.db.DBColumn;
import com.draviren.db.DBObject;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.util.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Copies a record and, recursively, the child records of every child DBObject, saving each copy.
 */
public class CloneRecords extends Action{
	public CloneRecords(){}

	@Override
	public int perform(DBRecord dbr, Properties params) {
		DBObject dbo=dbr.getDBObject();
		Field[] apfield= getActionParameterFields(dbr);
		HashMap keyMap=new HashMap();
		for(int i=0;i<apfield.length;i++){
			// Strips ACTION_PARAM_ so keyMap is keyed by plain column names, which is what setData
			// in cloneRecord expects.
			String fName=apfield[i].getName().substring(ACTION_PARAM_PREFIX.length());
			keyMap.put(fName,dbr.getData(apfield[i].getName()));
		}
		try{
			cloneRecord(dbr,keyMap,true);
		}catch(Exception ex){
			params.put(ACTION_PARAM_ERROR,ex.toString());
			return -1;
		}
		return 0;
	}
	private void cloneRecord(DBRecord dbr,HashMap keyMap,boolean root) throws Exception{
		DBRecord newDBR=null;
		try{
			newDBR=(DBRecord)dbr.Clone();
			DBObject dbo=newDBR.getDBObject();
			//now set the keymap values in the newly cloned dbr
			Iterator entryIt=keyMap.entrySet().iterator();
			while(entryIt.hasNext()){
				Map.Entry entry=(Map.Entry)entryIt.next();
				Object value=entry.getValue();
				// A null value leaves the copied field unchanged.
				if(value==null){
					continue;
				}
				newDBR.setData((String)entry.getKey(),value);
			}
			//now save the record
			if(root==false){
				// Only the top-level copy keeps auto refresh; every child copy has it switched
				// off.
				newDBR.setAutoRefresh(false);
			}
			// For MetaDBO the OnSave handler is cleared for this one save and then restored.
			if(dbo.getName().equals("MetaDBO") == true){
				String onSave=dbo.getOnSave();
				dbo.setOnSave(null);
				try{
					newDBR.save();
				}finally{
					dbo.setOnSave(onSave);
				}
			}else{
				newDBR.save();
			}
			DBObject[] childDBOList=dbo.getChildDBObjects();
			for(int i=0;i<childDBOList.length;i++){
				DBObject childDBO=(DBObject)childDBOList[i].clone();
				// Children are filtered by the source record, not the new copy, so the source's
				// children are the ones cloned.
				childDBO.setParentFilter(dbr);
				childDBO.setPageSize(-1);
				HashMap childKeyMap=new HashMap();
				String[] chKeys=childDBO.getKeyNames();
				//now get the referenced fields from the child keys and add them to the keymap for which this cloning 
				//has to take palce.
				for(int j=0;j<chKeys.length;j++){
					DBColumn dbc=childDBO.getColumn(chKeys[j]);
					if(dbc==null){
						continue;
					}
					String fKey=dbc.getForeignKey();
					if(StringTools.isEmpty(fKey) == true){
						continue;
					}
					// A child key is overwritten only when its foreign key names a column with a
					// non-null value in keyMap. Otherwise the child copy keeps its original key
					// value.
					String val=(String)keyMap.get(fKey);
					if(val==null){
						continue;
					}
					childKeyMap.put(chKeys[j],val);
				}
				//now load the child records for this child dbo for which the cloning has to be done.
				childDBO.query(null);
				childDBO.loadPage(0);
				DBRecord[] dbRecs=childDBO.getPage().getRecords();
				for(int j=0;j<dbRecs.length;j++){
					cloneRecord(dbRecs[j],childKeyMap,false);
				} 
			}
		}catch(Exception ex){
			// Any failure stops the cloning, and the action reports it. Copies already saved stay
			// saved.
			ex.printStackTrace();
			throw ex;
		}
		
	}
	
	/**
	 * Specifies the action parameters: the key fields of the record's DBObject and its first listable field.
	 * @param dbr &lt;DBRecord&gt; the instance for which the action is being performed.
	 * @return &lt;Field[]&gt; a list of fields to fetch inputs from user.
	 */
	public Field[] getActionParameterFields(DBRecord dbr){
		DBObject dbo=dbr.getDBObject();
		if(dbo==null || dbo.getKeyNames()==null){
			return(super.getActionParameterFields(dbr));
		}
		DBColumn[] columns=dbo.getDBColumns();
		String[] keyfields=dbo.getKeyNames();
		ArrayList fieldList=new ArrayList();
		HashMap clonedMap=new HashMap();
		DBColumn fld=null;
		DBColumn column=null;
		for(int i=0;i<keyfields.length;i++){
			try{
				column=dbo.getColumn(keyfields[i]);
				fld=(DBColumn)column.clone();
				fld.setName(ACTION_PARAM_PREFIX+fld.getName());
				if(fld instanceof DBColumn){
					String fKey=fld.getForeignKey();
					if( fKey!=null && fKey.trim().length() >0 ){
						// Foreign-key columns are fixed to the current record's value and hidden,
						// e.g. value 42 gives the default expression "\"42\"". Only the other key
						// columns are editable.
						fld.setDefaultExpr("\""+dbr.getData(keyfields[i]).toString() + "\"");
						fld.setEditable(false);
						fld.setViewable(false);
					}else{
						fld.setEditable(true);
					}
				}
				fieldList.add(fld);
				clonedMap.put(keyfields[i],fld);
			}catch(CloneNotSupportedException ex){
				continue;
			}
		}
		//add the first listable field unless it is already one of the key fields.
		for(int i=0;(i<columns.length);i++){
			column=columns[i];
			if(column.isListable()==false){
				continue;
			}else if(clonedMap.get(column.getName())!=null){
				break;
			}
			try{
				fld=(DBColumn)column.clone();
				fld.setName(ACTION_PARAM_PREFIX+fld.getName());
				fieldList.add(fld);
				break;
			}catch(CloneNotSupportedException ex){
				continue;
			}
		}
		Field[]  retVal=new Field[fieldList.size()];
		retVal=(Field[])fieldList.toArray(retVal);
		return(retVal);
	}

	//notify the system that this action is defined by the system 
	//so only admin users shld be allowed to access it.
	public boolean isSystemAction() {
		return(true);
	}
}
