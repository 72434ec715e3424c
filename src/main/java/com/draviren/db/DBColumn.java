/*
 * Extends Field with a column's list, filter and key-field flags, a foreign-key name, and an
 * optional factory that builds a different edit column for each record. getDynamicEditColumn asks
 * that factory for a column based on the record's data map. It copies the result's editability
 * onto this shared column, and it falls back to this column when there is no factory, no record,
 * no result or an error.
 */
package com.draviren.db;

import com.draviren.util.StringTools;

public class DBColumn extends Field {

    private boolean listable;
    private boolean keyField;
    private boolean filterable;

    private String foreignKey;
    private DBColumnFactory dynamicEditColumnFactory;


    public DBColumn(String name, String description, int sqlType,boolean listable,boolean viewable,boolean editable,boolean filterable,String defaultExpr,String group) {
        // Delegates with nullable set to true and no tool tip. keyField starts false and
        // foreignKey starts null in every constructor.
        this(name, description,sqlType,listable,viewable,editable,filterable,true,defaultExpr,group,null);
    }

    public DBColumn(String name, String description,int sqlType,boolean listable,boolean viewable,boolean editable,boolean filterable,String defaultExpr,String group,String toolTip) {
        this(name, description,sqlType,listable,viewable,editable,filterable,true,defaultExpr,group,toolTip);
    }

    public DBColumn(String name, String description, int sqlType,boolean listable,boolean viewable,boolean editable,boolean filterable,boolean nullable,String defaultExpr,String group,String toolTip) {
        super(name, description,sqlType,viewable,editable,nullable,defaultExpr,group,toolTip);
        this.listable   = listable;
        this.filterable = filterable;
    }

    public void setListable(boolean listable) {
        this.listable = listable;
    }

    public String getForeignKey() {
        return foreignKey;
    }
    public void setForeignKey(String foreignKey) {
        this.foreignKey = foreignKey;
    }

    public boolean isFilterable() {
        return filterable;
    }
    public void setFilterable(boolean filterable) {
        this.filterable = filterable;
    }

    public boolean isKeyField() {
        return keyField;
    }
    public void setKeyField(boolean keyField) {
        this.keyField = keyField;
    }


    ///////////////////////// Dynamic Edit Column Support /////////////////////////////////////////

    /**
     * Create a Dynamic Edit Column on a the fly
     *
     * @param dbr The DBRecord the column will be linked to
     * @return DBColumn Edit column or this is none created ;)
     */
    public DBColumn getDynamicEditColumn(DBRecord dbr) {
        DBColumn dbc = null;

        if(dynamicEditColumnFactory!=null && dbr!=null) {
            try {
                // Any exception from the factory is swallowed, leaving dbc null so this column is
                // returned.
                dbc = dynamicEditColumnFactory.create(getName(), dbr.getDataMap());
                if(dbc!=null) {
                    // This changes the shared column itself, so afterwards isEditable reports the
                    // result for the last record passed in. The created column is renamed so it
                    // matches this column whatever name the factory gave it.
                    setEditable(dbc.isEditable());
                    dbc.setName(getName());
                }
            } catch (Exception e) {
              ;
            }
        }

        if(dbc==null) {
            dbc = this; // Return this as a static edit column if none is defined :)
        }

        return dbc;
    }


    public boolean isListable() {
        return listable;
    }

    public DBColumnFactory getDynamicEditColumnFactory() {
        return dynamicEditColumnFactory;
    }

    public void setDynamicEditFactoryName(String fName) {
      // An empty name leaves any existing factory in place. A class that cannot be loaded,
      // instantiated or cast only prints a stack trace and also leaves the factory unchanged.
      if(!StringTools.isEmpty(fName)) {
        try {
          dynamicEditColumnFactory = (DBColumnFactory)Class.forName(fName).newInstance();
        } catch(Exception e) {e.printStackTrace();}
      }
    }

}
