package com.draviren.visualtools;

import com.draviren.db.ConnectionManager;
import com.draviren.db.DBObjectFactory;
import com.draviren.domain.User;
import com.draviren.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The <code>MenuBuilder</code> class dynamically builds a menu tree using the database metadata.
 * <br>
 * The menu structure is defined by the <code>menuPath</code> attribute in the DBObject and Report metadata.
 * 
 */
public class MenuBuilder
{
    // Internal menu map, which follows alphabetical order to prevent messing up the menu order.
	private TreeMap menuMap = new TreeMap(); 
    
	/**
	 * Adds one item to the menu.
	 * <br>
	 * 
	 * @param menuPath      the menu path, using '/' as a separator between the menu levels.
     * @param url           the URL associated to the menu item.
	 */
	public void addItem(String menuPath, String url){
		// A null URL is stored as an empty string so the menu text shows '' instead of the word
		// null. Adding the same path again replaces the earlier URL.
		menuMap.put(menuPath, (url == null)? "" : url);
	}
	
	/** The text as it stands within a single-quoted script literal. */
	private static String jsText(String text){
		return text.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Returns the key-value pairs of the internal menu configuration map as a JS string.
	 * 
	 * @return the menu map as a JS structure.
	 */
	public String getMenuContent(){
		// Keys come out in natural string order, so entries under the same folder are adjacent.
		// Sorting uses the full key, including any "(...)" ordering tags, which are removed only
		// for display.
		Iterator menuIterator = menuMap.keySet().iterator();
		StringBuffer sbMenu = new StringBuffer();
		String [] lastEntry = null;
		while(menuIterator.hasNext()){
			String menuItem = (String)menuIterator.next();
			// Removes every parenthesised group, matching as little as possible, e.g.
			// "(2)Setup/(1)Users" becomes "Setup/Users".
			String menuItemNoOrder = menuItem.replaceAll("\\(.+?\\)", "");
			String [] mPath =  StringTools.stringToArray(menuItemNoOrder, "/");
			int eqPoint = 0;
			// Counts the leading folder levels this entry shares with the previous one. The last
			// element is the leaf and is never counted. Example: previous A/B/C and current A/B/D
			// give eqPoint 2.
			for(int i= 0; i < (mPath.length-1) && (lastEntry != null && lastEntry.length > i && lastEntry[i].equals(mPath[i])); i++){
				eqPoint++;
			}
			if(lastEntry != null){
				// Closes the brackets the previous entry opened below the shared prefix, one per
				// level including its leaf. For A/B/C followed by A/D, three levels minus one
				// shared closes two.
				for(int i = lastEntry.length; i > eqPoint; i--){
				    sbMenu.append("],\r\n");
				}
			}
			// Opens a folder bracket for each level not already open; the 0 fills the URL slot of
			// a folder.
			for(int i = eqPoint; i < (mPath.length-1); i++){
			    sbMenu.append("[").append("'").append(jsText(mPath[i])).append("'").append(",0,");
			}
			// The leaf bracket stays open until the next entry or the final loop closes it.
			sbMenu.append("[").append("'").append(jsText(mPath[mPath.length-1])).append("',");
			sbMenu.append("'").append(jsText(String.valueOf(this.menuMap.get(menuItem)))).append("'");
			lastEntry = mPath;
		}
		// Closes every bracket still open after the last entry. An empty map gives an empty
		// string, and the output ends with a comma.
		if(lastEntry != null){
			for(int i = lastEntry.length; i > 0; i--){
			    sbMenu.append("],");
			}
		}
		return sbMenu.toString();
	}
    
	/** Sql for pulling the menu configuration for tables in a particular application group */
    private static final String MENU_DBO_SQL_GROUP = "SELECT applicationGroup,dboName,description,menuPath,roles FROM DBObject WHERE ApplicationGroup=? ORDER BY MenuPath";
    /** Sql for pulling the menu configuration for all tables */
    private static final String MENU_DBO_SQL_ALL = "SELECT applicationGroup,dboName,description,menuPath,roles FROM DBObject ORDER BY MenuPath";
    /** Sql for pulling the menu configuration for reports in a particular application group */
    private static final String MENU_REPORT_SQL_GROUP = "SELECT APP_GROUP,REPORT_ID,DESCRIPTION,MENU_PATH,ROLES FROM DBO_REPORT WHERE APP_GROUP=? AND STATUS='Ready' ORDER BY MENU_PATH";
    /** Sql for pulling the menu configuration for all reports */
    private static final String MENU_REPORT_SQL_ALL = "SELECT APP_GROUP,REPORT_ID,DESCRIPTION,MENU_PATH,ROLES FROM DBO_REPORT WHERE STATUS='Ready' ORDER BY MENU_PATH";

    /**
     * Loads the items for the Maintenance part of the menu.
     * @param appGroup  the application group.
     * @param user  the user.
     */
    public void addDBOMenuContent(String appGroup, User user)
    {
        // Only the group query has a placeholder, so this isEmpty test must match the one guarding
        // setString below.
        String sql = (StringTools.isEmpty(appGroup)) 
            ? MENU_DBO_SQL_ALL
            : MENU_DBO_SQL_GROUP;
        
        Connection conn   = null;
        PreparedStatement ps      = null; 
        ResultSet rst = null; 
        // Admins get DBO_SYS_recreate=Y added to every table link.
        boolean admin = user.getRoleFlags("Admin") > 0;
        try{
            conn = ConnectionManager.getInstance().getConnection(DBObjectFactory.getMetaConnectionName());
            ps = conn.prepareStatement(sql);
            if(!StringTools.isEmpty(appGroup)) 
                ps.setString(1, appGroup);
            rst = ps.executeQuery();
            while(rst.next()){
                String appGrp = rst.getString("applicationGroup");
                String dboName = rst.getString("dboName");
                String menuPath = rst.getString("menuPath");
                String roles = rst.getString("roles");
                // Rows with no group, including the literal text null, are filed under Common.
                if(StringTools.isEmpty(appGrp) || appGrp.equals("null")) appGrp = "Common";
                int userRoleFlags = user.getRoleFlags(roles);
                // A row is shown only when it has a menu path and the user's flags for that row's
                // roles are positive.
                if(!StringTools.isEmpty(menuPath) && !menuPath.equals("null") && userRoleFlags > 0){
                    // The link title is the last path segment without order tags, e.g.
                    // "Setup/(2)Users" gives "Users".
                    String title = menuPath.substring(menuPath.lastIndexOf("/")+1).replaceAll("\\(.+?\\)", "");
                    // The group becomes the top menu level, so when both loaders feed one builder,
                    // tables and reports of a group share a folder.
                    addItem(appGrp + "/" + menuPath, 
                    	"DBEditFrame.jsp?DBO_SYS_name="+dboName+((admin)?"&DBO_SYS_recreate=Y":"")+"&DBO_SYS_search=y&dboTitle=" + title);
                }   
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            ConnectionManager.getInstance().close(conn, ps, rst);
        }
    }
	
    /**
     * Loads the items for the Report part of the menu.
     * @param appGroup  the application group.
     * @param user  the user.
     */
    public void addReportMenuContent(String appGroup, User user)
    {
        String sql = (StringTools.isEmpty(appGroup)) 
            ? MENU_REPORT_SQL_ALL
            : MENU_REPORT_SQL_GROUP;
        
        Connection conn   = null;
        PreparedStatement ps      = null; 
        ResultSet rst = null; 
        boolean admin = user.getRoleFlags("Admin") > 0;
        try{
            conn = ConnectionManager.getInstance().getConnection(DBObjectFactory.getMetaConnectionName());
            ps = conn.prepareStatement(sql);
            if(!StringTools.isEmpty(appGroup)) 
                ps.setString(1, appGroup);
            rst = ps.executeQuery();
            while(rst.next()){
                String appGrp = rst.getString("APP_GROUP");
                String rptId = rst.getString("REPORT_ID");

                String menuPath = rst.getString("MENU_PATH");
                String roles = rst.getString("ROLES");
                if(StringTools.isEmpty(appGrp) || appGrp.equals("null")) appGrp = "Common";
                // Only reports with STATUS Ready reach here, as both queries filter on it.
                if(!StringTools.isEmpty(menuPath) && !menuPath.equals("null") && user.getRoleFlags(roles) > 0){ 
                    addItem(appGrp + "/" +menuPath, 
                            "ReportWizardEntryPoint.jsp?REPORT_ID="+rptId);
                }   
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
        	ConnectionManager.getInstance().close(conn, ps, rst);
        }
    }
    
    public static final void main(String [] args){
        MenuBuilder mb = new MenuBuilder();
        mb.addItem("Level 0 Item 1/Level 1 Item 0","test1");
        mb.addItem("Level 0 Item 1/Level 1 Item 1/Level 2 Item 0","test2");
        mb.addItem("Level 0 Item 1/Level 1 Item 1/Level 2 Item 1","test3");
        mb.addItem("Level 0 Item 1/Level 1 Item 1/Level 2 Item 2/Level 3 Item 0","test4");
        mb.addItem("Level 0 Item 1/Level 1 Item 1/Level 2 Item 3","test5");
        mb.addItem("Level 0 Item 1/Level 1 Item 2","test6");
        mb.addItem("Level 0 Item 1/Level 1 Item 3","test7");
        System.out.println(mb.getMenuContent());
    }
}
