/*
 * Extension point: subclasses build a DBObject from string arguments.
 */
package com.draviren.db;

public abstract class CustomDBOFactory {
    public abstract DBObject create(String[] args);
}
