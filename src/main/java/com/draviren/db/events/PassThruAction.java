package com.draviren.db.events;

import com.draviren.db.DBRecord;

import java.util.Properties;

/**
 * Action that does nothing and always reports success.
 */
public class PassThruAction extends Action {
  
    public int perform(DBRecord action, Properties actionParam) {
        return 0;
    }

    
}
