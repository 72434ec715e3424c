/*
 * Declares an empty tool class with no fields or methods.
 */
package com.draviren.tools;

public class DBExport  {
}
