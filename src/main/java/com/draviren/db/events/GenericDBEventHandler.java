package com.draviren.db.events;

import bsh.Interpreter;

import com.draviren.db.DBRecord;

/**
 * Generic Database Event Handler. Uses BeanShell
 * to execute the Java Code.
 *
 * Allows the following variables.
 * 1. DB_RECORD : DBRecord Object.
 *
 * If the script is a single line naming a DBEventHandler class, the events
 * are delegated to an instance of that class instead.
 */
public class GenericDBEventHandler extends DBEventHandler {
	private String script = null;
	private DBEventHandler eventHandler;
	/**
	 * @see DBEventHandler#beforeSave(DBRecord)
	 */
	public void beforeSave(DBRecord dbr) {
		if (eventHandler != null)
			eventHandler.beforeSave(dbr);
		else
			execute(dbr, script);
	}

	/**
	 * @see DBEventHandler#onSave(DBRecord) .
	 */
	public void onSave(DBRecord dbr) {
		if (eventHandler != null)
			eventHandler.onSave(dbr);
		else
			execute(dbr, script);
	}

	/**
	 * @see DBEventHandler#onLoad(DBRecord).
	 */
	public void onLoad(DBRecord dbr) {
		if (eventHandler != null)
			eventHandler.onLoad(dbr);
		else
			execute(dbr, script);
	}

	/**
	 * @see DBEventHandler#onDelete(DBRecord).
	 */
	public void onDelete(DBRecord dbr) {
		if (eventHandler != null)
			eventHandler.onDelete(dbr);
		else
			execute(dbr, script);
	}

	/**
	 * Executes the Java Code.
	 * 
	 * @param dbr        The DBRecord object.
	 * @param script     Script to be executed.
	 */
	private void execute(DBRecord dbr, String script) {
		Interpreter interpreter = new Interpreter();
		try {
			// Export the following global variables
			interpreter.set("DB_RECORD", dbr);
			interpreter.eval(script);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the Script to be executed by this handler store the Script
	 * Information.
	 */
	public void setScript(String script) {
		if (script.indexOf('\n') == -1) {
		    try {
    			Object obj = Class.forName(script).newInstance();
    			if (obj != null && obj instanceof DBEventHandler)
    				eventHandler = (DBEventHandler) obj;
		    } catch (Throwable t) {
		        // Ignore.
		    }
		}
		this.script = script;
	}
}
