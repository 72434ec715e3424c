package com.draviren.worklet;

import com.draviren.db.SessionContext;
import com.draviren.domain.User;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Creates and manages business work models defined in meta data.
 * WorkletFactory is responsible for creating business work models
 * defined in the metadata, and participate the security management process by 
 * filtering business models visible to certain users.
 * <br>
 * Implementations need to provide implementation for <code>create(String)</code>,
 * <code>list(User)</code>, and <code>listAll()</code> methods.
 * 
 */
public abstract class WorkletFactory {
    /**
     * One context shared by all factories, obtained when the class loads.
     */
    protected static SessionContext FACTORY_CON_CTX = SessionContext.getSessionContext();
    public static final String WORKLET_FACTORY_REPORT = "ReportWorkletFactory";
    public static final String WORKLET_FACTORY_DB = "DBWorkletFactory";
    /**
     * Only the report factory is registered, so getFactory returns null for any other ID.
     */
    private static HashMap workletFactoryMap = new HashMap();
    static {
        // Built during class initialisation, so getFactory never creates factories itself.
        workletFactoryMap.put(WORKLET_FACTORY_REPORT, new ReportWorkletFactory());
    }
    
    /**
     * Creates a <code>Worklet</code>
     * 
     * @param workletId
     *            worklet ID (i.e. report id)
     * @return <code>Worklet</code> object.
     */
    public abstract Worklet create(String workletId);
    
    /**
     * Lists <code>Worklet</code> available to a user
     * 
     * @param user
     *            to find out on which worklets the user has access to
     * @return an array of <code>Worklet</code>s
     */
    public abstract Worklet[] list(User user);
    
    /**
     * Lists all <code>Worklet</code>s available
     * 
     * @return <code>Worklet</code> array
     */
    public abstract Worklet[] listAll();
    
    /**
     * Gets a <code>WorkletFactory</code> instance
     * @param factoryId
     * @return <code>WorkletFactory</code>
     */
    public static WorkletFactory getFactory(String factoryId){
        // Returns null when no factory is registered under the ID.
        return (WorkletFactory)workletFactoryMap.get(factoryId);
    }

    /**
     * Constructs a <code>Parameter</code> object using a <code>ResultSet</code>
     * @param paramRst the <code>ResultSet</code>
     * @return <code>Parameter</code> parameter in the result set
     * @throws SQLException in case of error
     */
    protected Parameter loadParameter(ResultSet paramRst) throws SQLException {
        String name = paramRst.getString("FLD_NAME");
        String description = paramRst.getString("DESCRIPTION");
        // JDBC returns 0 for a NULL SQL_TYPE and false for a NULL NULLABLE below.
        int sqlType = paramRst.getInt("SQL_TYPE");
        String lookup = paramRst.getString("LOOKUP_DB"); 
        String defaultExpr = paramRst.getString("DEFAULT_EXPR");
        String format = paramRst.getString("FORMAT");
        String validator = paramRst.getString("VALIDATOR");
        String enumeration = paramRst.getString("ENUMERATION");
        boolean nullable = paramRst.getBoolean("NULLABLE");
        // The one-argument constructor fills in defaults; the setters below then replace
        // description, type and default.
        Parameter param = new Parameter(name); 
        param.setDescription(description);
        param.setSqlType(sqlType);
        param.setLookup(lookup);
        param.setDefaultExpr(defaultExpr);
        param.setFormat(format);
        param.setValidator(validator);
        param.setEnumeration(enumeration);
        param.setNullable(nullable);
        return param;
    }
}
