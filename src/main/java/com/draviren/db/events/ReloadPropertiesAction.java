package com.draviren.db.events;

import com.draviren.db.Config;
import com.draviren.db.DBRecord;

import java.util.Properties;

public class ReloadPropertiesAction extends Action {
    
    /** Creates a new instance of ReloadPropertiesAction */
    public ReloadPropertiesAction() {
    }

    public int perform(DBRecord dbRec, Properties actionParams){
        Config.getInstance().init();
        return 0;
    }
    
    /** Always reports this action as a system action **/
    public boolean isSystemAction(){
        return true;
    }
 
}
