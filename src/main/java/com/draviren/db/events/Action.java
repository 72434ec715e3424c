package com.draviren.db.events;

import com.draviren.db.DBAction;
import com.draviren.db.DBColumn;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * The abstract base class for all actions.
 * Action is an event handler that actually performs actions.
 * Each Action can define its own configuration and action parameters.
 * Configuration parameters are for the Action and action parameters are to be passed at the time of 
 * execution.
 * Configuration parameters are stored as parsable name value pairs.
 */

public abstract class Action extends EventHandler {
   private DBAction actionDefinition;

   /**
    * Performs the action.
    * @param record &lt;DBRecord&gt; the instance on which the action has to be performed.
    * @param context &lt;Properties&gt; the collection of runtime parameters.
   */
   public abstract int perform(DBRecord record, Properties context);

   /**
    * Prefix of the names of action parameter fields.
    */
   public static final String ACTION_PARAM_PREFIX="ACTION_PARAM_";
   
   /**
    * Specifies the action parameters.
    * @param record &lt;DBRecord&gt; the instance for which the action is being performed.
    * @return &lt;Field[]&gt; a list of fields to fetch inputs from user.
    */
   public Field[] getActionParameterFields(DBRecord record){
       // Returns an empty array rather than null, so callers can loop over the result directly;
       // subclasses override this to prompt for inputs.
       Field[] fld = new Field[0];
       return fld;
   }

   
   /**
    * Specifies the configuration parameters prompt.
    * fields are mapped to name value pairs of [propertyname "=" propertyvalue] entries in the PARAMS field of
    * the given record.
    * @return &lt;DBColumn[]&gt; a list of columns to fetch inputs from user.
    */
   public static final String ACTION_PROP_PREFIX="ACTION_PROP_";
   /**
    * Builds one prompt column per entry parsed from the record's PARAMS text. Each is named
    * ACTION_PROP_ plus the property name and defaults to its current value. With no entries it
    * returns a single free-form "ACTION_PROP" column instead, so the result always has at least
    * one column.
    */
   public DBColumn[] getActionConfigurationFields(DBRecord rec){
        String params=(String)rec.getData("PARAMS");
        Properties props=new Properties();
        com.draviren.util.StringTools.populate(props,params);
        DBColumn[] fld=null;
        if(props.size() > 0){
            // The array is sized to the entry count and filled in Properties iteration order,
            // which need not match the order in the PARAMS text.
            fld=new DBColumn[props.size()];
            Iterator propIt=props.entrySet().iterator();
            int i=0;
            while(propIt.hasNext()==true){
                Map.Entry entry=(Map.Entry)propIt.next();
                fld[i]=new DBColumn(ACTION_PROP_PREFIX+entry.getKey(),(String)entry.getKey(),Field.COL_TYPE_STRING,true,true,true,true,(String)entry.getValue(),null);
                fld[i].setFormat("x:40");
                i++;
            }
            return fld;
        }else{
            fld=new DBColumn[1];
            fld[0]=new DBColumn("ACTION_PROP","Properties",Field.COL_TYPE_STRING,true,true,true,true,"",null);
            fld[0].setFormat("x:40X10");
            return(fld);
        }
   }
   
   /**
    * If this action has a definition associated with it, its definition can be retrieved here.
    * @return &lt;DBAction&gt; the definition of this action.
    */
   public DBAction getActionDefinition(){
       return(actionDefinition);
   }
   
   public void setActionDefinition(DBAction action){
       actionDefinition=action;
   }

   /**
    * Returns the desired forwarding policy in case this function was called from a link.
    * @return &lt;String&gt; a constant indicating the forwarding policy for this action.
    */
   public String getForwardingPolicy(){
       // Null means no forwarding policy is specified; subclasses override this.
       return(null);
   }
   
   /**
    * Window options for the window which needs to be opened can be specified here
    * as standard javascript window open options, preceded by the window name followed by ":"
    * @return &lt;String&gt; a null means no option specified and the default browser options
    * are to be used.
    */
   public String getWindowOptions(){
       return(null);
   }

   /**
    * Actions that manipulate arbitrary objects should be system actions.
    * @return &lt;boolean&gt; True if the action is a system action false otherwise
    */
   public boolean isSystemAction() {
      // Defaults to false; actions that manipulate arbitrary objects override this to return true.
      return false;
   }
}
