package com.draviren.db.events;

import com.draviren.db.DBColumn;
import com.draviren.db.DBObject;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.util.StringTools;

import java.util.HashMap;
import java.util.Properties;

/**
 * Description:  Derived from Action class
 *               Open a printer friendly view of the current record.
 */


public class ShowPrinterFriendlyView extends Action {

  public ShowPrinterFriendlyView() {

  }

  /**
   * perform the action
   *
   * The processing logic of the action goes here.
   *
   * @param dbr The DBRecord instance to which the actions are associated with.
   * @param params any parameters passed by the caller / .
   *
   * @return int Value 0-success Any number other than zero denotes an error.
   */
  public int perform(DBRecord dbr, Properties params){

    DBObject dbo = dbr.getDBObject();
    String[] keys = dbo.getKeyNames();
    HashMap keyMap = new HashMap();
    for(int i=0;i<keys.length;i++){
      // Reads the values entered for the parameter fields from getActionParameterFields, which
      // carry the "CF_KEY_" prefix.
      keyMap.put(keys[i],dbr.getData("CF_KEY_"+keys[i]));
    }

    try{
      cloneRecord(dbr,keyMap, true);
    }catch(Exception ex){
      params.put(ACTION_PARAM_ERROR, ex.toString());
      return -1;
    }
    return 0;
  }

  private void cloneRecord(DBRecord dbr, HashMap keyMap, boolean root) throws Exception{
    DBRecord newDBR = null;

    try{
      // The copy keeps its own key values wherever keyMap has none.
      newDBR = (DBRecord)dbr.Clone();
      DBObject dbo = newDBR.getDBObject();
      String[] keys = dbo.getKeyNames();
      for(int i=0;i<keys.length;i++){
        Object value = keyMap.get(keys[i]);
        if(value != null){
          newDBR.setData(keys[i], value);
        }
      }

      if(!root){
        newDBR.setAutoRefresh(false);
      }
      // For MetaDBO, the onSave handler is suspended for this save and put back afterwards.
      if(dbo.getName().equals("MetaDBO")){
        String onSave = dbo.getOnSave();
        dbo.setOnSave(null);
        try{
          newDBR.save();
        }finally{
          dbo.setOnSave(onSave);
        }
      }
      else{
        newDBR.save();
      }

      DBObject[] childDBOList = dbo.getChildDBObjects();
      for(int childIndex=0;childIndex<childDBOList.length;childIndex++){
        // Works on a clone of the child DBObject, filtered by the source record, so the children
        // read are those of the original.
        DBObject childDBO = (DBObject)childDBOList[childIndex].clone();
        childDBO.setParentFilter(dbr);
        childDBO.setPageSize(-1);
        HashMap childKeyMap = new HashMap();
        String[] chKeys = childDBO.getKeyNames();
        // A child key whose foreign key names a parent key gets the new value given for that
        // parent key, e.g. PARENT_REC_ID with foreign key REC_ID.
        for(int j=0;j<chKeys.length;j++){
          DBColumn dbc = childDBO.getColumn(chKeys[j]);
          if(dbc !=null){
            String fKey = dbc.getForeignKey();
            if(!StringTools.isEmpty(fKey)) {
              String val = (String)keyMap.get(fKey);
              if(val != null){
                childKeyMap.put(chKeys[j],val);
              }
            }
          }
        }

        childDBO.query(null);
        childDBO.loadPage(0);
        DBRecord[] dbRecs = childDBO.getPage().getRecords();
        for(int j=0;j<dbRecs.length;j++){
          cloneRecord(dbRecs[j],childKeyMap, false);
        }
      }

    }catch(Exception ex){
      // A failure stops the copying, and the action reports it; copies saved before it remain.
      ex.printStackTrace();
      throw ex;
    }
  }

  /**
   * getActionParameterFields
   * Returns the fields that represent the parameters to be acquired
   * from the user before performing an action.
   *
   * If the action does not require any parameters, return null.
   *
   * @return Field[] An array of fields representing the parameters
   */
  public Field[] getActionParameterFields(DBRecord dbr){
    DBObject dbo = dbr.getDBObject();
    if(dbo != null && dbo.getKeyNames()!= null){
      String[] keyfields = dbo.getKeyNames();
      Field[] fld = new Field[keyfields.length];
      for(int i=0;i<fld.length;i++){
        try{
          // If the column cannot be cloned, its slot stays null.
          fld[i] =(Field)dbo.getColumn(keyfields[i]).clone();
          fld[i].setName("CF_KEY_"+fld[i].getName());
          if(fld[i] instanceof DBColumn){
            String fKey = ((DBColumn)fld[i]).getForeignKey();
            // Keys with a foreign key default to the current record's value and are hidden and
            // read-only, so only the record's own keys are asked for.
            if(fKey != null && fKey.trim().length() > 0 ){
              fld[i].setDefaultExpr(dbr.getData(keyfields[i]).toString());
              fld[i].setEditable(false);
              fld[i].setViewable(false);
            }
          }

        }catch(CloneNotSupportedException ex){
        }
      }

      return fld;
    }
    // Without a DBObject or key names, the base class decides.
    return super.getActionParameterFields(dbr);
  }

  public String getForwardingPolicy(){return "0::ShowPrinterFriendly.jsp";}
  public String getWindowOptions(){return "PrintPreview:menubar=1,toolbar=1,location=0,status=0,scrollbars=1,width=800,height=800,resizable";}
  public boolean isSystemAction(){return true;}
}
