/*
 * Runs administrator-supplied BeanShell scripts as an action and builds the forms used to edit
 * them. perform evaluates BS_SCRIPT in a new interpreter, copies the result variables back into
 * the same Properties, and returns the numeric status. getActionConfigurationFields builds four
 * form fields from the saved PARAMS: two hold help text and two hold scripts, and each script
 * field is checked by a compile request before it is accepted. getActionParameterFields runs the
 * optional BS_AP_SCRIPT to obtain extra input fields for the action.
 */
package com.draviren.db.events;

import bsh.Interpreter;

import com.draviren.db.DBColumn;
import com.draviren.db.DBRecord;
import com.draviren.db.Field;
import com.draviren.util.StringTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Properties;

/**
 * Generic Action. Forwards request to Bean Shell Engine to execute
 * java commands.
 *
 * Provides access to the following variables through the beanshell
 * 1. DB_RECORD   : DBRecord (Pass by reference.)
 * 2. ACTION_PARAMS : Action Parameters.
 *
 * Set the following Variables to control post action processing
 *
 * 1. ACTION_MSG (String) : Return back result of the action.
 * 2. ACTION_ERROR (String) : Return the error message, if any.
 * 3. ACTION_ALERT (String) : Return the alert message, if any.
 * 4. ACTION_STATUS (String) : Numeric status of the action, if any.
 */

public class GenericAction extends Action {

    /**
     * @see com.draviren.db.events.Action#perform
     */
    public int perform(DBRecord dbr,Properties params) {
        // The script is read from the same Properties object that receives the results below.
        String script=params.getProperty("BS_SCRIPT");
        int status=0;

        try {
            // A new interpreter is created on each call, so no script variables carry over from
            // one run to the next.
            Interpreter interpreter = new Interpreter();

            // Export the following global variables
            interpreter.set("DB_RECORD",dbr);
            interpreter.set("ACTION_PARAMS",params);

            // Run the Script.
            interpreter.eval(script);

            // Each result variable must hold a String; any other type makes its cast throw, and
            // the catch below turns that into status -1.
            String actionMsg=(String)interpreter.get("ACTION_MSG");
            String actionErr=(String)interpreter.get("ACTION_ERROR");
            String actionAlert=(String)interpreter.get("ACTION_ALERT");
            String actionStatus=(String)interpreter.get("ACTION_STATUS");

            // The message key is always written, as an empty string when unset, which replaces any
            // message left in params by an earlier run.
            if (actionMsg!=null)
                params.put(ACTION_PARAM_MSG,actionMsg);
            else
                params.put(ACTION_PARAM_MSG,"");
            // The error and alert keys are written only when set, so any entry already in params
            // stays when the script leaves them unset.
            if (actionErr!=null)   params.put(ACTION_PARAM_ERROR,actionErr);
            if (actionAlert!=null) params.put(ACTION_PARAM_ALERT,actionAlert);
            // For example, "2" gives status 2; text that is not a number throws
            // NumberFormatException, which is caught below and yields -1 even though the message
            // was already stored.
            if (actionStatus!=null) status=Integer.parseInt(actionStatus);
        } catch(Throwable t) {
            // Catching Throwable also covers script syntax errors and JVM errors; the stack trace
            // is rendered to text and becomes the action's error message.
            StringWriter sr=new StringWriter();
            PrintWriter pr=new PrintWriter(sr);
            t.printStackTrace(pr);
            pr.flush();
            status=-1;
            params.put(ACTION_PARAM_ERROR,sr.getBuffer().toString());
        }

        // Stays 0 when the script sets no ACTION_STATUS.
        return status;
    }


    public DBColumn[] getActionConfigurationFields(DBRecord dbr) {
	// Saved parameters are parsed out of the record's PARAMS text so that both script fields can
	// be prefilled.
	String params=(String)dbr.getData("PARAMS");
	Properties props=new Properties();
	StringTools.populate(props,params);
        DBColumn col1=new DBColumn(ACTION_PROP_PREFIX+"BS_DESC","",Field.COL_TYPE_STRING,false,true,false,false,
        "Please provide a Java Bean Shell Script.<br>" +
        "Use <b>DB_RECORD</b> to access the active DBRecord Object and <b>ACTION_PARAMS</b> to access Action Parameters." +
        "<br><br>" +
        "Set the result message,alerts and errors in <b>ACTION_MSG</b>, <b>ACTION_ALERT</b> and <b>ACTION_ERROR</b> respectively." +
        "<br><br>" +
        "e.g.<br>"+
        "String name=DB_RECORD.getData(\"NAME\");<br>" +
        "ACTION_MSG=\"Hello \"+name;"
        ,null,"");
        // Prefilled with the saved BS_SCRIPT, or with an empty string when none is saved.
        DBColumn col2=new DBColumn(ACTION_PROP_PREFIX+"BS_SCRIPT","",Field.COL_TYPE_STRING,false,true,true,false,
        props.getProperty("BS_SCRIPT",""),null,"Please provide a Java Bean Shell Script.");
        col2.setFormat("x:80X20");
        // Entries are separated by | and each pairs an expression with a label after ::, offered
        // through the Enum lookup set below.
        col2.setEnumeration(
            "com.draviren.util.UniqueKeyGenerator.genKey()::UniqueKey|" +
            "(new java.util.Date())::TimeStamp|" +
            "com.draviren.db.SessionContext.getSessionContext().getUser().getId()::User Id|" +
	    "com.draviren.db.SessionContext.getSessionContext().getUser().getName()::User Name|" +
            "import *;::import|" +
            "SessionContext.getSessionContext(&lt;connectionName&gt;).getConnection()::Connection"
	    );
        col2.setLookup("Enum");
        // Client-side check: it sends the script to sysAction('compile') and accepts only when the
        // reply equals the exact string Sucessfull; any other reply is shown in an alert and
        // blocks the save.
        col2.setValidator("code=new Array();"+
        "code[0]=valueOf('"+ACTION_PROP_PREFIX+"BS_SCRIPT');"+
        "results=sysAction('compile',code);"+
        "if (results!='Sucessfull'){alert(results);return false;}else{return true;}");
        // Help text for col4, whose script must assign ACTION_CONFIG_FIELDS as
        // getActionParameterFields expects.
        DBColumn col3=new DBColumn(ACTION_PROP_PREFIX+"BS_AP_DESC","",Field.COL_TYPE_STRING,false,true,false,false,
        "<b>Provide a Java Bean Shell Script to generate custom input fields. (Optional)</b><br>" +
        "e.g.<br><code>" +
        "ACTION_CONFIG_FIELDS=new com.draviren.db.Field[1];\r\n"+
		"ACTION_CONFIG_FIELDS[0]=new com.draviren.db.DBColumn(\"ACTION_INPUT\",\r\n" +
        "\"\",\r\n" +
        "\t\t\tcom.bgs.db.Field.COL_TYPE_STRING,\r\n" +
        "\t\t\tfalse,true,true,false,\"\",null,\r\n" +
        "\t\t\t\"Test Action Input.\");" +
        "</code>"
        ,null,"");
        DBColumn col4=new DBColumn(ACTION_PROP_PREFIX+"BS_AP_SCRIPT","",Field.COL_TYPE_STRING,false,true,true,false,
        props.getProperty("BS_AP_SCRIPT",""),null,"Please provide a Java Bean Shell Script.");
        col4.setFormat("x:80X10");
		// Applies the same compile check as col2 to the optional field script.
		col4.setValidator("code=new Array();"+
        "code[0]=valueOf('"+ACTION_PROP_PREFIX+"BS_AP_SCRIPT');"+
        "results=sysAction('compile',code);"+
        "if (results!='Sucessfull'){alert(results);return false;}else{return true;}");
        DBColumn[] cols={col1,col2,col3,col4};
        return cols;
    }

    public String getForwardingPolicy() {
        return ("0::ResultSetList.jsp");
    }

    public String getWindowOptions() {
        // The window name is built from the action name with spaces removed, e.g. Send Mail gives
        // action_win_SendMail, so each action opens its own window.
        return "action_win_"+super.getActionDefinition().getActionName().replaceAll(" ","");
    }

    public Field[] getActionParameterFields(DBRecord dbr) {
        // The field script comes from the action definition's parameters, not from the record.
        HashMap params=getActionDefinition().getParams();
	    String script=(String)params.get("BS_AP_SCRIPT");
        // The empty array is returned when there is no script or when the script throws.
        Field[] fld=new Field[0];

        if (script!=null && script.length()>0) {
            try {
                Interpreter interpreter = new Interpreter();

                // Export the following global variables
                interpreter.set("DB_RECORD",dbr);
                interpreter.set("ACTION_PARAMS",params);

                // Run the Script. Script sets ACTION_CONFIG_FIELDS.
                interpreter.eval(script);

                // When the script never assigns ACTION_CONFIG_FIELDS, the interpreter returns null
                // and the method returns null instead of the empty array.
                fld=(Field[])interpreter.get("ACTION_CONFIG_FIELDS");
            } catch(Throwable t) {
                t.printStackTrace();
            }
        }
        return fld;
    }
}
