package com.draviren.db;

import java.util.HashMap;

/**
 * Column Factory for Dynamic Edit Column.
 */
public abstract class DBColumnFactory {
    /**
     * Returning null keeps the static column.
     */
    public abstract DBColumn create(String colName,HashMap dataMap);
}
