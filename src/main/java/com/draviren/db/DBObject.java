/*
 * Describes one table-backed data view: its columns, keys, sort order, actions, child views and
 * display settings, and runs the SQL that fills its page of records. query builds a parameterized
 * SELECT from the stored filter merged with the parent filter, from constant foreign-key
 * expressions and from search terms, binds the values in that same order, and also runs a matching
 * COUNT(*) for the total. connect, which query calls on demand, takes a connection from the
 * session context and registers the instance in a static map keyed by primary table; close
 * releases it and unregisters. notifyDBO uses that map to re-run the query of every registered
 * instance on the same table.
 */
package com.draviren.db;

import com.draviren.db.datasource.BGSConnection;
import com.draviren.db.datasource.BGSDataSource;
import com.draviren.domain.VisualObject;
import com.draviren.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * The session context and the expression evaluator used below are inherited, since neither is
 * declared in this class.
 */
public class DBObject extends VisualObject {

    public static final String RECORD_DISPLAY_MODE_RHS = "RHS";
    public static final String RECORD_DISPLAY_MODE_POPUP = "PopUp";
    public static final String RECORD_DISPLAY_MODE_INLINE = "InLine";
    public static final String RECORD_DISPLAY_MODE_FULLPAGE = "FullPage";
    /**
     * The array lists all four record display values in the order RHS, PopUp, InLine, FullPage.
     */
    public static final String[] RECORD_DISPLAY_MODES = {RECORD_DISPLAY_MODE_RHS,
                                                         RECORD_DISPLAY_MODE_POPUP,
                                                         RECORD_DISPLAY_MODE_INLINE,
                                                         RECORD_DISPLAY_MODE_FULLPAGE};

    public static final String RECORD_SEARCH_MODE_BROWSE = "Browse";
    public static final String RECORD_SEARCH_MODE_TREE_VIEW = "TreeView";
    public static final String RECORD_SEARCH_MODE_KEY_SEARCH = "Key Search";
    public static final String RECORD_SEARCH_MODE_SEARCH_N_BROWSE = "Search/Browse";
    public static final String RECORD_SEARCH_MODE_LIST = "List";
    /**
     * The array order differs from the declaration order, with List second; Search/Browse makes
     * query skip execution until a search or filter exists.
     */
    public static final String[] RECORD_SEARCH_MODES = {RECORD_SEARCH_MODE_BROWSE,
                                                        RECORD_SEARCH_MODE_LIST,
                                                        RECORD_SEARCH_MODE_TREE_VIEW,
                                                        RECORD_SEARCH_MODE_KEY_SEARCH,
                                                        RECORD_SEARCH_MODE_SEARCH_N_BROWSE};

    public static final String CHILD_DISPLAY_MODE_CASCADE = "Cascade";
    public static final String CHILD_DISPLAY_MODE_POPUP = "PopUp";
    /**
     * Its value "Inline-PopUp" is distinct from the record mode "InLine", while
     * CHILD_DISPLAY_MODE_POPUP and RECORD_DISPLAY_MODE_POPUP share the string "PopUp".
     */
    public static final String CHILD_DISPLAY_MODE_INLINE = "Inline-PopUp";
    public static final String CHILD_DISPLAY_MODE_HIDDEN = "Hidden";
    public static final String[] CHILD_DISPLAY_MODES = {CHILD_DISPLAY_MODE_CASCADE,
                                                        CHILD_DISPLAY_MODE_POPUP,
                                                        CHILD_DISPLAY_MODE_INLINE,
                                                        CHILD_DISPLAY_MODE_HIDDEN};

    /**
     * Name handed to the session context both to obtain the connection in connect and to release
     * it in close.
     */
    private String connectionName;

    /**
     * Used as the FROM table and as the dboMap key, so it must be set before connect registers the
     * instance.
     */
    private String primaryTable;

    /**
     * keys only ever holds names of columns already added; order holds ORDER BY entries, which may
     * end in " DESC"; columns keeps add order, which is the SELECT column order.
     */
    private ArrayList keys = new ArrayList(5), order = new ArrayList(5), columns = new ArrayList(5);
    /**
     * Keyed by column name; adding a second column with the same name replaces the map entry while
     * the list keeps both.
     */
    private HashMap columnMap = new HashMap(5);
    private ArrayList actions = new ArrayList(5);
    private HashMap actionMap = new HashMap(5);
    private ArrayList childObjects = new ArrayList(5);
    /**
     * Set by connect from the session context; statement and resultSet belong to the latest query
     * and are closed by closeQuery.
     */
    private Connection connection;
    private PreparedStatement statement;
    private ResultSet resultSet;
    /**
     * Created in the constructor and recreated in clone so each instance has a page bound to
     * itself.
     */
    private DBPage page = null;
    /**
     * Space-separated terms turned into LIKE clauses by getSearchFilter.
     */
    private String searchString;
    /**
     * The filter of the last query call, reused by reQuery; the parent filter's values are written
     * into it by query and getFilter.
     */
    private Filter filter;
    /**
     * Column-name-to-value record built by setParentFilter; parentRecord keeps the record it was
     * built from.
     */
    private DBRecord parentFilter;
    private DBRecord parentRecord;
    private boolean connected;

    /**
     * Adds this instance to the list for its primary table under the dboMap lock; the contains
     * check keeps repeated connect calls from adding it twice. The session context is told
     * afterwards, outside the lock.
     */
    private void registerDBO() {
        synchronized (dboMap) {
        ArrayList al = (ArrayList) dboMap.get(primaryTable);
        if (al == null) {
            al = new ArrayList(10);
            dboMap.put(primaryTable, al);
        }
        if (!al.contains(this))
            al.add(this);
        }
        SessionContext sc = super.getSessionContext();
        if (sc != null)
            sc.regiterDBO(this);
    }

    /**
     * The list stays in dboMap even when it becomes empty.
     */
    private void unRegisterDBO() {
        synchronized (dboMap) {
        ArrayList al = (ArrayList) dboMap.get(primaryTable);
        if (al != null)
            al.remove(this);
        }
        SessionContext sc = super.getSessionContext();
        if (sc != null) sc.unRegisterDBO(this);
    }

    /**
     * Re-runs the query of every instance registered for this table, this one included; each
     * failure is printed and the loop goes on to the next instance.
     */
    protected void notifyDBO()
    {
        ArrayList al;
        // A copy: the others are queried again outside the lock, while their sessions may register.
        synchronized (dboMap) {
            al = (ArrayList) dboMap.get(primaryTable);
            al = al == null ? null : new ArrayList(al);
        }
        if (al != null)
        {
            System.out.println("Notify DBO Count for " + primaryTable + " : " + al.size());
            for (int i = 0; i < al.size(); i++)
            {
                DBObject dbo = (DBObject)al.get(i);
                try
                {
                    // reQuery is synchronized on the other instance, so this waits for any query
                    // already running on it.
                    dbo.reQuery();
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }
    }


    private String childDisplayMode = CHILD_DISPLAY_MODE_CASCADE;

    public String getChildDisplayMode() {
        return childDisplayMode;
    }

    public void setChildDisplayMode(String childDisplayMode) {
        this.childDisplayMode = childDisplayMode;
    }

    private int detailWidth = 300;

    public int getDetailWidth() {
        return detailWidth;
    }

    public void setDetailWidth(int detailWidth) {
        this.detailWidth = detailWidth;
    }

    private int height = 320;

    public int getHeight() {
        return height;
    }

    /**
     * Height of this view plus the tallest child family, recursing through children; with
     * cascadesOnly, only cascade-mode children count. Example: height 320 with one cascade child
     * of height 200 and no grandchildren: the child gives 200+0+60=260, that becomes 260+60=320,
     * and the result is 320+320+60=700; with no children the result is 320+60=380.
     */
    public int getFamilyHeight(boolean cascadesOnly) {
        int h = getHeight();
        DBObject[] children = getChildDBObjects();
        int maxChildHeight = 0;
        for (int i = 0; i < children.length; i++) {
            if (!cascadesOnly || children[i].getChildDisplayMode().equals(DBObject.CHILD_DISPLAY_MODE_CASCADE)) {
                int cHeight = children[i].getFamilyHeight(cascadesOnly);
                if (cHeight > maxChildHeight)
                    maxChildHeight = cHeight;
            }
        }
        // The extra overhead is added only when at least one counted child exists.
        if (maxChildHeight > 0)
            maxChildHeight += CHILD_HEIGHT_OVERHEAD;
        return h + maxChildHeight + CHILD_HEIGHT_OVERHEAD;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    private int listWidth = 500;

    public int getListWidth() {
        return listWidth;
    }

    public void setListWidth(int listWidth) {
        this.listWidth = listWidth;
    }

    private String onDelete = null;

    public String getOnDelete() {
        return onDelete;
    }

    public void setOnDelete(String onDelete) {
        this.onDelete = onDelete;
    }

    private String onLoad = null;

    public String getOnLoad() {
        return onLoad;
    }

    public void setOnLoad(String onLoad) {
        this.onLoad = onLoad;
    }

    private String onSave = null;

    public String getOnSave() {
        return onSave;
    }

    public void setOnSave(String onSave) {
        this.onSave = onSave;
    }

    private String recordDisplayMode = RECORD_DISPLAY_MODE_RHS;

    public String getRecordDisplayMode() {
        return recordDisplayMode;
    }

    public void setRecordDisplayMode(String recordDisplayMode) {
        this.recordDisplayMode = recordDisplayMode;
    }

    private String recordSearchMode = RECORD_SEARCH_MODE_BROWSE;

    public String getRecordSearchMode() {
        return recordSearchMode;
    }

    public void setRecordSearchMode(String recordSearchMode) {
        this.recordSearchMode = recordSearchMode;
    }

    public DBRecord getParentFilter() {
        return parentFilter;
    }

    /**
     * Builds parentFilter from the parent record pf: for each column with a foreign key, the value
     * is either the evaluated key (one starting with "Expr:" or a quote) or the pf field that the
     * key names. For example a column CUST_ID with foreign key ID receives pf's ID value. An
     * evaluation failure stores "", so the column is still filtered, on an empty string; null
     * values are left out. A plain foreign key needs a non-null pf. Nothing is re-queried here;
     * the values take effect at the next query or getFilter.
     */
    public void setParentFilter(DBRecord pf) {
        parentRecord = pf;
        parentFilter = new DBRecord(page);
        DBColumn[] dbc = getDBColumns();
        for (int i = 0; i < dbc.length; i++) {
            String fkey = dbc[i].getForeignKey();
            if (!StringTools.isEmpty(fkey)) {
                Object fValue = null;
                if (fkey.startsWith("Expr:") || fkey.startsWith("\"")) {
                    try {
                        fValue = getEvaluator().evaluate(fkey);
                    } catch (Exception e) {
                        fValue = "";
                    }
                } else
                    fValue = pf.getData(fkey);
                if (fValue != null) {
                    parentFilter.setData(dbc[i].getName(), fValue);

                }
            }
        }
    }

    private String description = "";

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Shared by every instance in the JVM, mapping a primary table to its connected instances;
     * every access is synchronized on the map itself.
     */
    private static HashMap dboMap = new HashMap(5);

    public DBObject() {
        page = new DBPage(this);
    }

    /**
     * A value of -1 makes query use the large prefetch size read from the config, 512 by default.
     */
    private int pageSize = 25;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * A new array on each call, in add order, so callers cannot change the column list through it.
     */
    public DBColumn[] getDBColumns() {
        DBColumn[] dbc = new DBColumn[columns.size()];
        dbc = (DBColumn[]) columns.toArray(dbc);
        return dbc;
    }

    public DBAction[] getActions() {
        DBAction[] act = new DBAction[actions.size()];
        act = (DBAction[]) actions.toArray(act);
        return act;
    }

    /**
     * One editable column is enough to make the object writable; makeReadOnly can set it back
     * later.
     */
    public void addColumn(DBColumn col) {
        columns.add(col);
        columnMap.put(col.getName(), col);
        if (col.isEditable()) {
            readOnly = false;
        }
    }

    public void addAction(DBAction action) {
        actions.add(action);
        actionMap.put(action.getActionName(), action);
    }

    public DBObject[] getChildDBObjects() {
        DBObject[] dbc = new DBObject[childObjects.size()];
        dbc = (DBObject[]) childObjects.toArray(dbc);
        return dbc;
    }

    public void addChildDBObject(DBObject dbo) {
        childObjects.add(dbo);
    }

    /**
     * A key whose column has not been added yet is silently ignored, so columns must be added
     * first.
     */
    public void addKey(String key) {
        DBColumn dbc = (DBColumn) columnMap.get(key);
        if (dbc != null) {
            keys.add(key);
            dbc.setKeyField(true);
        }
    }

    /**
     * Entries that StringTools.isEmpty rejects are dropped.
     */
    public void addOrder(String o) {
        if (!StringTools.isEmpty(o))
            order.add(o);
    }

    public String[] getOrder() {
        String[] rv = new String[order.size()];
        rv = (String[]) order.toArray(rv);
        return rv;
    }

    /**
     * Normalizes an order entry for comparison: "name desc" becomes "NAME DESC" and then "NAME".
     * replaceAll takes " DESC" as a regular expression and removes it anywhere in the string.
     */
    private String getOrderColumnIgnoreDESC(String o) {
        return o.toUpperCase().replaceAll(" DESC", "").trim();
    }

    /**
     * Moves the given entry to the front, first removing any entry for the same column whatever
     * its case or direction. Example: order [A, B DESC] and setOrder("b") gives [b, A]. The loop
     * walks a copy from getOrder, so removing from the list does not disturb it.
     */
    public void setOrder(String o) {
        String[] orders = getOrder();
        for (int i = 0; i < orders.length; i++) {
            if (getOrderColumnIgnoreDESC(o).equals(getOrderColumnIgnoreDESC(orders[i])))
                order.remove(orders[i]);
        }
        order.add(0, o);
    }

    public String[] getKeyNames() {
        String[] keyNames = new String[keys.size()];
        keyNames = (String[]) keys.toArray(keyNames);
        return keyNames;
    }

    public DBColumn getColumn(String name) {
        return (DBColumn) columnMap.get(name);
    }

    public DBAction getAction(String name) {
        return (DBAction) actionMap.get(name);
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getPrimaryTable() {
        return primaryTable;
    }

    public void setPrimaryTable(String primaryTable) {
        this.primaryTable = primaryTable;
    }

    public Connection getConnection() {
        return connection;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    /**
     * Reconnecting first closes, which releases the old connection and unregisters, and then
     * registers again. The identifier quote comes from the new connection's metadata, so
     * getQuotedName quotes nothing before the first connect.
     */
    public synchronized void connect() throws SQLException, NamingException, ParseException {
        if (connected)
            close();
        connection = getSessionContext().getConnection(connectionName);
        connected = true;
        idQuote = connection.getMetaData().getIdentifierQuoteString();
        registerDBO();
    }

    /**
     * Uses the filter kept from the last query; before any query that is null, and query then
     * builds one from parentFilter if one exists.
     */
    public synchronized void reQuery() throws SQLException, NamingException, ParseException {
        query(filter);
    }

    /**
     * Closes the previous statement, connects if needed, builds the SELECT and the matching
     * COUNT(*), binds the parameters to both, runs the SELECT and records the total row count.
     */
    public synchronized void query(Filter filterRec) throws SQLException, NamingException, ParseException {
        closeQuery();

        // By default the large record set prefetch size is 512.
        int prefetchSize = getPageSize();
        // Only -1 selects the configured prefetch size; a missing or non-numeric property leaves
        // 512.
        if (prefetchSize == -1) {
            prefetchSize = 512;
            try {
                prefetchSize = Integer.parseInt(Config.getInstance().getProperty("com.liquify.config.jdbc.recordPreFetchSize"));
            } catch (Exception e) {
                // Leave pre fetch size as is.
            }
        }

        // Connecting happens before getSearchFilter runs, which needs the live connection to pick
        // up the data source's LOWER function and wildcard.
        if (!connected)
            connect();

        // Stored before the SQL is built so reQuery repeats this same filter.
        filter = filterRec;

        String psStmt = null;
        // Build the prepared statement.
        StringBuffer psBuffer = new StringBuffer("SELECT ");
        StringBuffer staticFilter = new StringBuffer();
        ArrayList staticFilterValues = new ArrayList();
        ArrayList searchFilterValues = new ArrayList();
        String searchFilter = getSearchFilter(searchFilterValues);
        boolean firstCol = true;
        // Columns whose names start with "#" are left out of both the SELECT list and the static
        // filter. A foreign key that is an expression adds a "col= ? AND " fragment and, at the
        // same index, its evaluated value; if evaluation fails, the exception text is bound
        // instead.
        for (int i = 0; i < columns.size(); i++) {
            DBColumn column = (DBColumn) columns.get(i);
            // Skip the fake columns.
            if (column.getName().startsWith("#"))
                continue;
            if (!(firstCol))
                psBuffer.append(",");
            else
                firstCol = false;
            psBuffer.append(getQuotedName(column.getName()));
            String fKey = column.getForeignKey();
            if (fKey != null && (fKey.startsWith("Expr:") || fKey.startsWith("\""))) {
                staticFilter.append(getQuotedName(column.getName())).append("= ?").append(" AND ");
                try {
                    staticFilterValues.add(getEvaluator().evaluate(fKey));
                } catch (Exception e) {
                    staticFilterValues.add(e.toString());
                }
            }
        }
        psBuffer.append(" FROM ");
        psBuffer.append(getQuotedName(primaryTable));
        String[] filterFields = null;
        // Parent values are written into the caller's filter object, or a new Filter wraps
        // parentFilter. They are read by index, so parentFilter's field names and data must share
        // one order.
        if (parentFilter != null) {
            if (filter != null) {
                String[] pffNames = parentFilter.getFieldNames();
                for (int i = 0; i < pffNames.length; i++) {
                    filter.setData(pffNames[i], parentFilter.getData(i));
                }
            } else
                filter = new Filter(parentFilter);
        }
        // Each filter entry supplies its own SQL template; the number of placeholders it writes
        // must equal the length of its getValues, since binding below walks the entries in this
        // same order.
        if (filter != null) {
            filterFields = filter.getFieldNames();
            for (int i = 0; i < filterFields.length; i++) {
                if (i == 0)
                    psBuffer.append(" WHERE ");
                else
                    psBuffer.append(" AND ");
                Filter.FilterEntry fe = filter.getFilterEntry(filterFields[i]);
                psBuffer.append(fe.getSQLTemplateString(getQuotedName(filterFields[i])));
            }
            // A filter without entries leaves the WHERE to the static or search filter.
            if (staticFilter.length() > 0) {
                // Dropping the last four characters removes the trailing "AND " of the last
                // fragment: "A= ? AND B= ? AND " becomes "A= ? AND B= ? ".
                psBuffer.append(filterFields.length == 0 ? " WHERE " : " AND ").append(staticFilter.substring(0, staticFilter.length() - 4));
            }

            if (searchFilter != null) {
                psBuffer.append(filterFields.length == 0 && staticFilter.length() == 0 ? " WHERE " : " AND ").append(searchFilter);
            }
        } else {
            if (staticFilter.length() > 0) {
                psBuffer.append(" WHERE ").append(staticFilter.substring(0, staticFilter.length() - 4));

                if (searchFilter != null) {
                    psBuffer.append(" AND ").append(searchFilter);
                }
            } else if (searchFilter != null) {
                psBuffer.append(" WHERE ").append(searchFilter);
            }
        }

        // Each entry is quoted separately; getQuotedName keeps a trailing DESC outside the quotes.
        String[] orderBy = getOrder();
        if (orderBy != null && orderBy.length > 0) {
            psBuffer.append(" ORDER BY ").append(getQuotedName(orderBy[0]));
        }
        for (int i = 1; i < orderBy.length; i++) {
            psBuffer.append(",").append(getQuotedName(orderBy[i]));
        }

        String qStr = psBuffer.toString();
        System.out.println(qStr);
        // In Search/Browse mode, with no search terms and no filter, nothing is prepared or run
        // and totalRecordCount keeps its earlier value. A set parentFilter always produces a
        // filter, so child views still run.
        if (getRecordSearchMode().equals(DBObject.RECORD_SEARCH_MODE_SEARCH_N_BROWSE) && (searchFilter == null || searchFilter.length() == 0) && filter == null)
            return;


        // A scroll-sensitive, read-only result set, so the page can move to any row.
        statement = connection.prepareStatement(qStr, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
        statement.setFetchSize(prefetchSize);

        // Now just create the record count statement.
        if (qStr.indexOf(" ORDER BY ") > 0) {
            // The count query reuses everything from " FROM " on, minus ORDER BY, so it has the
            // same placeholders in the same order: "SELECT a FROM t WHERE x= ? ORDER BY a" gives
            // "SELECT COUNT(*) FROM t WHERE x= ?".
            qStr = qStr.substring(0, qStr.indexOf(" ORDER BY "));
        }
        PreparedStatement recCountPs = connection.prepareStatement("SELECT COUNT(*) " + qStr.substring(qStr.indexOf(" FROM ")));
        // Map the filter values.

        int i = 0;
        // Parameters are bound as filter values, then static values, then search values, matching
        // the order of the clauses in the SQL; JDBC indexes start at 1, hence i + 1.
        for (int f = 0; filterFields != null && f < filterFields.length; f++) {
            Filter.FilterEntry fe = filter.getFilterEntry(filterFields[f]);
            Object[] fv = fe.getValues();
            for (int v = 0; v < fv.length; v++) {
                statement.setObject(i + 1, fv[v]);
                recCountPs.setObject(i + 1, fv[v]);
                System.out.println("Params=" + fv[v]);
                i++;
            }
        }
        for (int j = 0; j < staticFilterValues.size(); j++) {
            statement.setObject(i + 1, staticFilterValues.get(j));
            recCountPs.setObject(i + 1, staticFilterValues.get(j));
            i++;
        }
        if (searchFilter != null) {
            for (int j = 0; j < searchFilterValues.size(); j++) {
                statement.setObject(i + 1, searchFilterValues.get(j));
                recCountPs.setObject(i + 1, searchFilterValues.get(j));
                i++;
            }
        }

        resultSet = statement.executeQuery();
        resultSet.setFetchSize(prefetchSize);

        // Issue the record count query.
        ResultSet recCountRs = null;
        // A failed count leaves -1 rather than failing the query; both count objects are closed
        // either way.
        try {
            recCountRs = recCountPs.executeQuery();
            if (recCountRs.next())
                totalRecordCount = recCountRs.getLong(1);
        } catch (Exception e) {
            // Don't break on anything due to totalRecord count stuff.
            totalRecordCount = -1;
        } finally {
            if (recCountRs != null) recCountRs.close();
            if (recCountPs != null) recCountPs.close();
        }
    }

    /**
     * Builds the WHERE fragment for searchString and appends its bind values to searchValues. Each
     * space-separated term becomes an OR group over the CHAR columns, and the groups are joined
     * with AND. Example: "ab cd" with CHAR columns X and Y gives "(LOWER(X) LIKE ? OR LOWER(Y)
     * LIKE ?) AND (LOWER(X) LIKE ? OR LOWER(Y) LIKE ?)" with values %ab%, %ab%, %cd%, %cd%.
     * Returns null when there are no terms or no CHAR columns.
     */
    private String getSearchFilter(ArrayList searchValues) {
        String lowerFunction = "LOWER";
        String wildCard = "%";
        String rv = "";
        // A BGSConnection's data source may override the lower-case function and the wildcard
        // through its parameters.
        if (connection instanceof BGSConnection) {
            BGSDataSource ds = ((BGSConnection) connection).getParentDS();
            lowerFunction = ds.getParams().getProperty("com.draviren.db.properties.lowerCaseFunction", lowerFunction);
            wildCard = ds.getParams().getProperty("com.draviren.db.properties.wildcard", wildCard);
        }
        if (searchString != null && searchString.length() > 0) {
            // Two spaces in a row give an empty term, which becomes a wildcard-only pattern.
            String[] sv = searchString.split(" ");
            for (int i = 0; i < sv.length; i++) {
                DBColumn[] cols = getDBColumns();
                String clause = "";
                for (int c = 0; c < cols.length; c++) {
                    // Only columns reported as Types.CHAR are searched; other types are skipped.
                    if (cols[c].getSqlType() == Types.CHAR && !cols[c].getName().startsWith("#")) {
                        // The search term is passed as a statement parameter.
                        clause = clause + " OR " + lowerFunction + "(" + cols[c].getName() + ") LIKE ?";
                        searchValues.add(wildCard + sv[i].toLowerCase() + wildCard);
                    }
                }
                if (clause.length() > 0) {
                    // substring(4) removes the leading " OR " of the group, and substring(5) below
                    // removes the leading " AND " of the whole result.
                    rv = rv + " AND (" + clause.substring(4) + ")";
                }
            }
        }
        return rv.equals("") ? null : rv.substring(5);
    }


    /**
     * Fills the page from the current result set; query must have run first.
     */
    public void loadPage(int pageNo) {
        page.populate(pageNo);
    }

    /**
     * Closes the result set and statement only while their connection is still open; otherwise the
     * fields are left as they are. Close errors are ignored.
     */
    public synchronized void closeQuery() {
        boolean canCloseQuery = false;
        try {
            if (statement != null)
                canCloseQuery = !statement.getConnection().isClosed();
        } catch (Exception e) {
        }

        if (canCloseQuery) {
            try {
                if (resultSet != null) {
                    resultSet.close();
                    resultSet = null;
                }
            } catch (Exception e) {
            }
            try {
                if (statement != null) {
                    statement.close();
                    statement = null;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Release errors are ignored, and the instance is unregistered even if it was never connected.
     */
    public synchronized void close() {
        closeQuery();
        try {
            getSessionContext().releaseConnection(connectionName);
        } catch (Exception e) {
        }
        connected = false;
        unRegisterDBO();
    }

    public DBPage getPage() {
        return page;
    }

    /**
     * Merges the parent filter just as query does, so calling this may create the filter that a
     * later reQuery uses.
     */
    public Filter getFilter() {
        if (parentFilter != null) {
            if (filter != null) {
                String[] pffNames = parentFilter.getFieldNames();
                for (int i = 0; i < pffNames.length; i++) {
                    filter.setData(pffNames[i], parentFilter.getData(i));
                }
            } else
                filter = new Filter(parentFilter);
        }
        return filter;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Runs close when the object is garbage collected.
     */
    public void finalize() {
        System.out.println("Releasing resources used by " + getName());
        close();
    }

    private boolean readOnly = true;

    public boolean isReadOnly() {
        return readOnly;
    }

    public void makeReadOnly() {
        readOnly = true;
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    private String idQuote;

    /**
     * Wraps a name in the driver's identifier quote. Nothing is quoted before connect or when the
     * name already contains the quote. JDBC reports a space when quoting is unsupported, so names
     * with spaces are then also returned unchanged. With a double-quote, "name DESC" becomes
     * "\"name\" DESC".
     */
    String getQuotedName(String name) {
        if (idQuote == null || name.indexOf(idQuote) != -1)
            return name;
        // NOTE: STUPID HACK for Order by DESC.
        // Assumes that order is built only if we are adding just the column name...
        name = name.trim();
        if (name.toUpperCase().endsWith(" DESC"))
            return idQuote + name.substring(0, name.length() - 5) + idQuote + " DESC";
        return idQuote + name + idQuote;
    }


    protected void setResultSet(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    /**
     * Always false for this class.
     */
    public boolean isAccessColumnsByName() {
        return false;
    }

    public DBRecord getParentRecord() {
        return parentRecord;
    }


    private boolean insertable = true;

    public boolean isInsertable() {
        return insertable;
    }

    public void setInsertable(boolean insertable) {
        this.insertable = insertable;
    }

    private boolean deletable = true;

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    private boolean clonable = false;

    public boolean isClonable() {
        return clonable;
    }

    public void setClonable(boolean clonable) {
        this.clonable = clonable;
    }

    /**
     * Only the page is replaced, so that it refers to the clone; every other field is as
     * super.clone left it.
     */
    public Object clone() throws CloneNotSupportedException {
        DBObject dbo = (DBObject) super.clone();
        // Special handling.
        dbo.page = new DBPage(dbo);
        return dbo;
    }

    private String srName = "";

    public String getSrName() {
        return srName;
    }

    public void setSrName(String srName) {
        this.srName = srName;
    }

    private String srXPath = "";

    public String getSrXPath() {
        return srXPath;
    }

    public void setSrXPath(String srXPath) {
        this.srXPath = srXPath;
    }

    private boolean cascadeDeleteOn = false;

    public boolean isCascadeDeleteOn() {
        return cascadeDeleteOn;
    }

    public void setCascadeDeleteOn(boolean cascadeDeleteOn) {
        this.cascadeDeleteOn = cascadeDeleteOn;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }


    private String icon = "";

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    public int getWindowHeight() {
        return windowHeight;
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    private int windowHeight = 400;


    private boolean printPreview = false;

    public boolean isPrintPreview() {
        return printPreview;
    }

    public void setPrintPreview(boolean printPreview) {
        this.printPreview = printPreview;
    }

    private String treeViews = null;

    public String getTreeViews() {
        return treeViews;
    }

    public void setTreeViews(String treeViews) {
        this.treeViews = treeViews;
    }

    private String helpFile = null;

    public String getHelpFile() {
        return helpFile;
    }

    public void setHelpFile(String helpFile) {
        this.helpFile = helpFile;
    }

    private int detailHeight = 0;

    public int getDetailHeight() {
        // Zero means follow height; the first call stores the current height, so a later setHeight
        // no longer changes it.
        if (detailHeight == 0) detailHeight = height;
        return detailHeight;
    }

    public void setDetailHeight(int detailHeight) {
        this.detailHeight = detailHeight;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    private Properties properties = new Properties();


    /**
     * Set by query from the COUNT(*) result, -1 when the count fails, 0 before any query.
     */
    private long totalRecordCount = 0;

    public long getTotalRecordCount() {
        return totalRecordCount;
    }

    /**
     * Added once per level in getFamilyHeight, and once more when counted children exist.
     */
    private static final int CHILD_HEIGHT_OVERHEAD = 60;

}
