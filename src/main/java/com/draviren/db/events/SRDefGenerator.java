package com.draviren.db.events;

import com.draviren.db.DBRecord;
import com.draviren.eai.SRDefinition;
import com.draviren.eai.Transformer;
import com.draviren.util.DBTools;
import com.draviren.util.StringTools;
import com.draviren.util.XMLTools;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Description:  Class SRDefGenerator
 *               Derives the service request definitions of an interface
 *               through the transformer of its EAI connection.
 */
public class SRDefGenerator extends Action {
  private static final String CONNECTION_NAME = "BGSMeta";
  private XMLTools xmlTools = new XMLTools();
  private DBTools dbTools = null;

  public SRDefGenerator() {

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
  public int perform(DBRecord dbr, Properties params) {
    String name = (String) dbr.getData("NAME");
    String eaiDSName = (String)dbr.getData("DATASOURCE");
    String reqDef = (String)dbr.getData("REQ_DEF");
    String resDef = (String)dbr.getData("RES_DEF");

    dbTools = new DBTools(getSessionContext());

    try{
      String[] transCols = {"TRANSFORMER_CLASS", "TRANSFORMER_PARAMS"};
      // Single quotes are doubled to make the name a valid SQL literal. A missing DATASOURCE is
      // looked up as "null".
      HashMap hm = dbTools.getDBRecordAsMap(CONNECTION_NAME, "SELECT TRANSFORMER_CLASS,TRANSFORMER_PARAMS FROM EAI_CONNECTION " +
                                            "  WHERE NAME='" + String.valueOf(eaiDSName).replace("'", "''") +
                                            "'", transCols);
      // Without a matching connection row, nothing is deleted or created.
      if(hm != null){
        String className = (String)hm.get("TRANSFORMER_CLASS");
        String transParamString = (String)hm.get("TRANSFORMER_PARAMS");
        Properties transParams = new Properties();
        StringTools.populate(transParams,transParamString);
        Transformer transformer =
          (Transformer) Class.forName(className).newInstance();
        transformer.init(transParams);


        String[] reqRes = new String[]{reqDef, resDef};
        // Derived before the old rows are deleted, so a failure here leaves the existing
        // definitions in place.
        SRDefinition[] srd = transformer.deriveSRDefinitions(name,
         reqRes);

        //Remove old service def before adding new ones
        dbTools.update(CONNECTION_NAME, "DELETE FROM SR_DEF WHERE IF_NAME=?", new String[]{name});

        for(int i=0;i<srd.length;i++){
          createSRDefinition(name,srd[i]);
        }
      }
    }
    catch(Exception ex){
      ex.printStackTrace();
      params.put(ACTION_PARAM_ERROR, ex.toString());
      return -1;
    }

    return 0;
  }

  private void createSRDefinition(String ifName, SRDefinition srDefinition){
    try{
      // The outbound schema and root fill the REQ_ columns, and the inbound ones fill the RES_
      // columns; PERSISTANCE_POLICY is always 0.
      String[] srArray = new String[]{
        srDefinition.getName(),
        ifName,
        srDefinition.getDescription(),
         xmlTools.documentToString(srDefinition.getOutBoundSchema()),
         xmlTools.documentToString(srDefinition.getInBoundSchema()),
         srDefinition.getOutBoundRoot(),
         srDefinition.getInBoundRoot(),
         StringTools.toString(srDefinition.getProperties())
      };

      dbTools.update(CONNECTION_NAME,
                     "INSERT INTO SR_DEF (NAME,IF_NAME,DESCRIPTION,REQ_SCHEMA,RES_SCHEMA,PERSISTANCE_POLICY,REQ_ROOT,RES_ROOT,PARAMS) VALUES (?,?,?,?,?,0,?,?,?)",
                     srArray);

    }catch(SQLException ex){
      // A failed insert is printed, and the remaining definitions are still inserted.
      ex.printStackTrace();
    }
  }

  public boolean isSystemAction(){return true;}
}
