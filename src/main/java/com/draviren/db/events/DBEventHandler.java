package com.draviren.db.events;

import com.draviren.db.DBRecord;

/**
 * A plugin used to perform various tasks before and after saving information into the database. 
 * The DBObject definition can specifiy this using the "OnSave" field.
 */
public abstract class DBEventHandler extends EventHandler{
    /**
     * Holds no state. Subclasses supply beforeSave, onSave, onLoad and onDelete, each receiving
     * the record being saved, loaded or deleted.
     */
    public DBEventHandler(){
    }
    /**
     * To be performed before the save is done
     * @param record &lt;DBRecord&gt; instance on which the action has to be performed.
     */
    public abstract void beforeSave(DBRecord record);
    
    /**
     * To be performed after the save is done.
     * @param record &lt;DBRecord&gt; instance on which the action has to be performed.
     */
    public abstract void onSave(DBRecord record);
    
    /**
     * To be performed when the record is loaded.
     * @param record &lt;DBRecord&gt; instance on which the action has to be performed.
     */
    public abstract void onLoad(DBRecord record);
    
    /**
     * To be performed after the delete is done.
     * @param record &lt;DBRecord&gt; instance on which the action has to be performed.
     */
    public abstract void onDelete(DBRecord record);
}
