/*
 * Describes one record column: its column type code, database type details, display and edit
 * flags, default value, display format, enumeration, lookup and layout hints. Text typed by a user
 * becomes a typed value through toDataValue, which first tries a formatter built by getFormater
 * from the format string and column type, and getFormattedString turns values back into text with
 * that same formatter. A lookup is built from a lookup string in setLookup(String) and rebuilt by
 * getLookup once its refresh interval has passed. Static helpers map JDBC type codes to column
 * type codes and column type codes to SQL type text.
 */
package com.draviren.db;

import com.draviren.domain.VisualObject;
import com.draviren.util.DateTimeFormater;
import com.draviren.util.EncDecTools;
import com.draviren.util.NameValuePair;
import com.draviren.util.StringTools;

import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.Date;
import java.util.Properties;

public class Field implements Cloneable {
	/**
	 * Column type codes held in sqlType; they are not java.sql.Types values, and sql2dboDataType
	 * converts from those.
	 */
	public static final int COL_TYPE_DOUBLE = 0;
	public static final int COL_TYPE_STRING = 1;
	public static final int COL_TYPE_DATE = 2;
	public static final int COL_TYPE_PICTURE_NAME = 3;
	public static final int COL_TYPE_BOOLEAN = 4;
	public static final int COL_TYPE_CHAR_BOOLEAN = 5;
	public static final int COL_TYPE_TIME = 6;
	public static final int COL_TYPE_TIME_STAMP = 7;
	public static final int COL_TYPE_LONG = 8;
	public static final int COL_TYPE_INT = 9;
	public static final int COL_TYPE_FILE = 10;
	public static final int COL_TYPE_PASSWORD = 11;
	public static final int COL_TYPE_URL = 12;

	public static final int COL_PACK_POLICY_DEFAULT = 0;
	public static final int COL_PACK_POLICY_GREEDY = 1;
	public static final int COL_PACK_POLICY_SHARING = 2;
	public static final int COL_PACK_POLICY_RIGHT_JUST = 3;

	/**
	 * Each type code paired with a label, entries separated by "|" and code from label by "::", in
	 * the same "|" form that setEnumeration(String) accepts.
	 */
	public static final String COL_TYPE_ENUM = "0::Double|1::String|2::Date|3::Picture|4::Boolean|5::BooleanC|6::Time|7::TimeStamp|8::Long|9::Integer|10::File|11::Password|12::URL";
	public static final String PACK_POLICY_ENUM = "0::Default|1::Greedy|2::Sharing|3::RightJust";

	private String name;
	private String description;
	/**
	 * Holds a COL_TYPE_* code, not a JDBC type; the JDBC type goes in dbType.
	 */
	private int sqlType;
	private int dbPrecision;
	private int dbFieldLength;

	/**
	 * Kept so getLookup can rebuild the lookup from the same definition when it expires.
	 */
	private String lookupString;
	private Lookup lookup;
	private boolean viewable;
	private boolean editable;
	private String defaultExpr;

	/**
	 * @param name NOT NULL
	 * @param description
	 * @param sqlType
	 * @param viewable
	 * @param editable
	 */
	public Field(String name, String description, int sqlType, boolean viewable,
			boolean editable, String defaultExpr, String group) {
		this(name, description, sqlType, viewable, editable, defaultExpr, group, null);
	}

	/**
	 * @param name NOT NULL
	 * @param description
	 * @param sqlType
	 * @param viewable
	 * @param editable
	 */
	public Field(String name, String description, int sqlType, boolean viewable,
			boolean editable, String defaultExpr, String group, String toolTip) {
		// Fields made through this constructor or the one above are nullable; the tool tip is
		// stored as remarks.
		this(name,description,sqlType, viewable,editable,true,defaultExpr,group,toolTip);
	}

	public Field(String name, String description, int sqlType, boolean viewable,
			boolean editable, boolean nullable, String defaultExpr, String group, String toolTip) {
		this.name = name;
		this.description = description;
		this.sqlType = sqlType;
		this.viewable = viewable;
		this.editable = editable;
		this.defaultExpr = defaultExpr;
		this.group = group;
		this.remarks = toolTip;
		this.nullable = nullable;
	}

	/**
	 * @return Returns the defaultExpr.
	 */
	public String getDefaultExpr() {
		// On first read of an empty default the value is written back into the field: long and int
		// columns get "0", double columns "0.0", and other types keep whatever was set.
		if (StringTools.isEmpty(defaultExpr)) {
			if (sqlType == COL_TYPE_LONG || sqlType == COL_TYPE_INT) {
				defaultExpr = "0";
			} else if (sqlType == COL_TYPE_DOUBLE) {
				defaultExpr = "0.0";
			}
		}
		return defaultExpr;
	}

	/**
	 * @param defaultExpr The defaultExpr to set.
	 */
	public void setDefaultExpr(String defaultExpr) {
		this.defaultExpr = defaultExpr;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the editable.
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param editable
	 *            The editable to set.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * @return Returns the lookup.
	 */
	public Lookup getLookup() {
		// A refresh interval of -1 means never rebuild; with 300000 ms (5 minutes) and loadedAt at
		// t, the first call after t+300000 rebuilds from lookupString, the string last given to
		// setLookup(String).
		if ((lookup != null)
			&& (lookup.getRefreshIntervalMS() != -1)
			&& (new Date().getTime() > (lookup.getLoadedAt() + (lookup.getRefreshIntervalMS())))) {
			lookup = Lookup.create(lookupString, this);
		}
		return lookup;
	}

	/**
	 * @param lookup
	 *            The lookup to set.
	 */
	public void setLookup(Lookup lookup) {
		this.lookup = lookup;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the viewable.
	 */
	public boolean isViewable() {
		return viewable;
	}

	/**
	 * @param viewable
	 *            The viewable to set.
	 */
	public void setViewable(boolean viewable) {
		this.viewable = viewable;
	}

	/**
	 * @return Returns the enumeration.
	 */
	public NameValuePair[] getEnumeration() {
		return enumeration;
	}

	/**
	 * @param nvPairs
	 *            The enumeration entries to set.
	 */
	public void setEnumeration(String[] nvPairs) {
		// Replaces any earlier enumeration with one NameValuePair per entry, in the given order.
		this.enumeration = new NameValuePair[nvPairs.length];
		for (int i = 0; i < nvPairs.length; i++) {
			this.enumeration[i] = new NameValuePair(nvPairs[i]);
		}
	}

	/**
	 * @param enum_value
	 *            The enumeration to set, entries separated by "|".
	 */
	public void setEnumeration(String enum_value) {
		setEnumeration(StringTools.stringToArray(enum_value, "|"));
	}

	/**
	 * @return Returns the format.
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @param format
	 *            The format to set.
	 */
	public void setFormat(String format) {
		// An empty format is stored as null so the null checks in getFieldHeight and getFieldWidth
		// treat it as no format.
		if ((format != null) && (format.length() == 0))
			format = null;
		this.format = format;
	}

	/**
	 * @return Returns the nullable.
	 */
	public boolean isNullable() {
		return nullable;
	}

	/**
	 * @param nullable
	 *            The nullable to set.
	 */
	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	/**
	 * @return Returns the validator.
	 */
	public String getValidator() {
		return validator;
	}

	/**
	 * @param validator
	 *            The validator to set.
	 */
	public void setValidator(String validator) {
		this.validator = validator;
	}

	/**
	 * Defaults to true, but every constructor sets it explicitly.
	 */
	private boolean nullable = true;
	private String format;
	private String validator;
	private NameValuePair[] enumeration;
	private String group;
	private int displayOrder;
	private int horizontalPosition = 0;

	private int packPolicy = COL_PACK_POLICY_DEFAULT;
	private String remarks;
	/**
	 * Starts as an empty string rather than null.
	 */
	private String relativeXpath="";
	private int dbType;
	private String dbTypeName;
	/**
	 * Starts as an empty set, so getProperty works before setProperties is called.
	 */
	private Properties properties = new Properties();


	/**
	 * @return Returns the remarks.
	 */
	public String getRemarks() {
		return remarks;
	}

	/**
	 * @param remarks
	 *            The remarks to set.
	 */
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * @return Returns the displayOrder.
	 */
	public int getDisplayOrder() {
		return displayOrder;
	}

	/**
	 * @param displayOrder
	 *            The displayOrder to set.
	 */
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	/**
	 * @return Returns the group.
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * @param group
	 *            The group to set.
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * @return Returns the sqlType.
	 */
	public int getSqlType() {
		return sqlType;
	}

	/**
	 * @param sqlType
	 *            The sqlType to set.
	 */
	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	/**
	 * @param lookupStr
	 *            The lookup definition to set.
	 */
	public void setLookup(String lookupStr) {
		// A null or empty string clears the lookup but leaves lookupString as it was.
		if ((lookupStr != null) && (lookupStr.length() > 0)) {
			this.lookup = Lookup.create(lookupStr, this);
			this.lookupString = lookupStr;
		} else {
			this.lookup = null;
		}
	}


	 /**
	  * Reads the height from the part of the format before "..": "x:40X5" gives 5, while "x:40" or
	  * a format not starting with "x:" gives 1; non-numeric text after the upper-case X makes
	  * parseInt throw NumberFormatException.
	  */
	 public int getFieldHeight() {
	   int rv=1;
	   if (format!=null) {
	     String[] fmtArr = StringTools.stringToArray(format, "..");
	     if (fmtArr[0].startsWith("x:")) {
	       int xAt = fmtArr[0].indexOf("X");
	       if (xAt != -1)
	         rv = Integer.parseInt(fmtArr[0].substring(xAt+1));
	     }
	   }
	   return rv;
	 }

  /**
   * Reads the width from the same first part: "x:40X5" and "x:40" both give 40, "#,##0.00" gives
   * its own length 8, and no format gives 20.
   */
  public int getFieldWidth() {
    int rv=20;
    if (format!=null) {
      String[] fmtArr = StringTools.stringToArray(format, "..");
      if (fmtArr[0].startsWith("x:")) {
        int xAt = fmtArr[0].indexOf("X");
        if (xAt != -1)
          rv = Integer.parseInt(fmtArr[0].substring(2,xAt));
        else
          rv = Integer.parseInt(fmtArr[0].substring(2)); 
      } else
        rv= fmtArr[0].length();
    }    
    return rv;
  }

	/**
	 * With no formatter for this column the value's toString is used, so a null value then throws
	 * NullPointerException.
	 */
	public String getFormattedString(Object data, VisualObject parentVO) {
		String rv = null;
		if (getFormater(parentVO) != null)
			rv = formater.format(data);
		else
			rv = data.toString();
		return rv;
	}


	/**
	 * Converts the entered string into a value of this field's type.
	 */
	public Object toDataValue(String dataValueStr, VisualObject parentVO) {
		// Numeric columns try the formatter first and fall back to the wrapper constructor on the
		// raw text: with format "#,##0", "1,234" becomes 1234, but without a format "1,234" throws
		// NumberFormatException; an empty string gives null. Date and timestamp results are
		// rewrapped as java.sql types keeping the same milliseconds. A type code not listed gives
		// null.
		Object dataValue = null;
		Number dataValueNbr = null;
		switch (getSqlType()) {
			case Field.COL_TYPE_DOUBLE :
				dataValueNbr = (Number) parse(dataValueStr, parentVO);
				if(dataValueNbr == null) {
					if (dataValueStr != null && dataValueStr.length() > 0)
						dataValue = new Double(dataValueStr);
				} else {
						dataValue = new Double(dataValueNbr.doubleValue());
				}
				break;
			case Field.COL_TYPE_STRING :
				dataValue = dataValueStr;
				break;
			case Field.COL_TYPE_DATE :
				dataValue = parse(dataValueStr, parentVO);
				if (dataValue != null)
					dataValue = new java.sql.Date(((Date) dataValue).getTime());
				break;
			case Field.COL_TYPE_TIME_STAMP :
				dataValue = parse(dataValueStr, parentVO);
				if (dataValue != null)
					dataValue = new Timestamp(((Date) dataValue).getTime());
				break;
			// java.sql.Time.valueOf throws IllegalArgumentException for text not in hh:mm:ss form.
			case Field.COL_TYPE_TIME :
				// Read as a time is shown: hh:mm:ss.
				if (dataValueStr != null && dataValueStr.length() > 0)
					dataValue = java.sql.Time.valueOf(dataValueStr);
				break;
			case Field.COL_TYPE_PICTURE_NAME :
				dataValue = dataValueStr;
				break;
			case Field.COL_TYPE_PASSWORD :
				// Password text is stored encrypted with the helper's prefix, never as typed.
				dataValue = EncDecTools.getInstance().encryptWithPrefix(dataValueStr);
				break;
			case Field.COL_TYPE_URL :
				dataValue = dataValueStr;
				break;
			case Field.COL_TYPE_LONG :
				dataValueNbr = (Number) parse(dataValueStr, parentVO);
				if(dataValueNbr == null) {
					if (dataValueStr != null && dataValueStr.length() > 0)
						dataValue = new Long(dataValueStr);
				} else {
						dataValue = new Long(dataValueNbr.longValue());
				}
				break;
			case Field.COL_TYPE_INT :
				dataValueNbr = (Number) parse(dataValueStr, parentVO);
				if(dataValueNbr == null) {
					if (dataValueStr != null && dataValueStr.length() > 0)
						dataValue = new Integer(dataValueStr);
				} else {
						dataValue = new Integer(dataValueNbr.intValue());
				}
				break;
			case Field.COL_TYPE_FILE :
				dataValue = dataValueStr;
				break;
			case Field.COL_TYPE_BOOLEAN :
				dataValue = new Boolean(StringTools.isTrue(dataValueStr));
				break;
			case Field.COL_TYPE_CHAR_BOOLEAN :
				// Character-boolean columns store "Y" or "N" instead of a Boolean.
				dataValue = (StringTools.isTrue(dataValueStr) ? "Y" : "N");
				break;
		}
		return dataValue;
	}

	/**
	 * Cached after the first non-null build, so a later setFormat or a different parentVO does not
	 * change it.
	 */
	private Format formater = null;

	private Format getFormater(VisualObject parentVO) {
		// Numeric columns with a format get a DecimalFormat; date and timestamp columns get a
		// DateTimeFormater from the format, or else the parent's date format; every other case
		// stays null. A null result is not cached, so a date column read first without a parent
		// can still pick up a parent's format on a later call.
		if (formater == null) {
			if (!StringTools.isEmpty(getFormat()) && 
					(sqlType == Field.COL_TYPE_DOUBLE || sqlType == Field.COL_TYPE_INT || sqlType == Field.COL_TYPE_LONG)) {
				formater = new DecimalFormat(getFormat());
			} else if ((sqlType == Field.COL_TYPE_TIME_STAMP) || (sqlType == Field.COL_TYPE_DATE)) {
				formater = StringTools.isEmpty(getFormat()) ?
				(parentVO!=null ? parentVO.getDateFormat() : null): new DateTimeFormater(getFormat());
			}
		}
		return formater;
	}


	/**
	 * Parses the string with this field's formatter; null when there is none, the string is empty
	 * or a number can't be read. A date that the formatter can't read is refused.
	 */
	private Object parse(String data, VisualObject parentVO) {
		// A ParseException is printed and treated as no value, which lets numeric callers fall
		// back to plain parsing; only date formatters reject unreadable non-empty text, with an
		// IllegalArgumentException naming the field's description.
		Object rv = null;
		if (getFormater(parentVO) != null) {
			try {
				rv = formater.parseObject(data);
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
			if (rv == null && data.length() > 0 && formater instanceof DateTimeFormater)
				throw new IllegalArgumentException(getDescription() + " can't be read from \"" + data + "\"");
		}
		return rv;
	}
	/**
	 * @return the horizontalPosition
	 */
	public int getHorizontalPosition() {
		return horizontalPosition;
	}


	/**
	 * @param horizontalPosition the horizontalPosition to set
	 */
	public void setHorizontalPosition(int horizontalPosition) {
		this.horizontalPosition = horizontalPosition;
	}


	/**
	 * @return the packPolicy
	 */
	public int getPackPolicy() {
		return packPolicy;
	}


	/**
	 * @param packPolicy the packPolicy to set
	 */
	public void setPackPolicy(int packPolicy) {
		this.packPolicy = packPolicy;
	}


	/**
	 * Object.clone makes a shallow copy, so the lookup, enumeration array, properties and cached
	 * formatter are shared with the copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}


	/**
	 * @return the relativeXpath
	 */
	public String getRelativeXpath() {
		return relativeXpath;
	}


	/**
	 * @param relativeXpath the relativeXpath to set
	 */
	public void setRelativeXpath(String relativeXpath) {
		this.relativeXpath = relativeXpath;
	}

	/**
	 * A name containing any of these characters counts as an expression: "PRICE*QTY" is
	 * calculated, and so is a hyphenated name such as "A-B".
	 */
	private static char[] calcOperators = { '(', ')', '|', '&', '+', '-', '*', '/' };

	public boolean isCalculated() {
		for (int i = 0; i < calcOperators.length; i++) {
			if (name.indexOf(calcOperators[i]) != -1)
				return true;
		}
		return false;
	}

	/**
	 * Types not listed, such as BIGINT or BLOB, give -9999, which matches no COL_TYPE code.
	 */
	public static int sql2dboDataType(int sqlDataType) {
		int dataType = COL_TYPE_STRING;
		switch (sqlDataType) {
			case Types.DATE :
				dataType = COL_TYPE_DATE;
				break;
			case Types.FLOAT :
			case Types.NUMERIC :
			case Types.DECIMAL :
			case Types.DOUBLE :
				dataType = COL_TYPE_DOUBLE;
				break;
			case Types.BIT :
			case Types.BOOLEAN :
				dataType = COL_TYPE_BOOLEAN;
				break;
			case Types.INTEGER :
			case Types.TINYINT :
			case Types.SMALLINT :
				dataType = COL_TYPE_INT;
				break;
			case Types.TIME :
				dataType = COL_TYPE_TIME;
				break;
			case Types.TIMESTAMP :
				dataType = COL_TYPE_TIME_STAMP;
				break;
			case Types.LONGVARCHAR :
			case Types.VARCHAR :
			case Types.CHAR :
				dataType = COL_TYPE_STRING;
				break;
			default :
				dataType = -9999;
		}
		return dataType;
	}

	/**
	 * Length and precision are used only for double and string columns, e.g. length 10 and
	 * precision 2 give "NUMERIC(10,2)"; boolean columns become CHAR(1), and long, char-boolean and
	 * the other codes fall back to VARCHAR(256).
	 */
	public static String dboTypes2SQL92(int dboType, int length, int precision) {
		String sql92Type = "VARCHAR(256)";
		switch (dboType) {
			case Field.COL_TYPE_DOUBLE :
				sql92Type = "NUMERIC(" + length + "," + precision + ")";
				break;
			case Field.COL_TYPE_STRING :
				sql92Type = "VARCHAR(" + length + ")";
				break;
			case Field.COL_TYPE_INT :
				sql92Type = "INT";
				break;
			case Field.COL_TYPE_TIME_STAMP :
				sql92Type = "TIMESTAMP";
				break;
			case Field.COL_TYPE_TIME :
				sql92Type = "TIME";
				break;
			case Field.COL_TYPE_DATE :
				sql92Type = "DATE";
				break;
			case Field.COL_TYPE_BOOLEAN :
				sql92Type = "CHAR(1)";
				break;
		}
		return sql92Type;
	}



  public int getDbType() {
    return dbType;
  }

  public String getDbTypeName() {
    return dbTypeName;
  }

  public void setDbTypeName(String dbTypeName) {
    this.dbTypeName = dbTypeName;
  }

  public void setDbType(int dbType) {
    this.dbType = dbType;
  }

  public int getDbFieldLength() {
    return dbFieldLength;
  }

  public void setDbFieldLength(int dbFieldLength) {
    this.dbFieldLength = dbFieldLength;
  }

  public int getDbPrecision() {
    return dbPrecision;
  }

  public void setDbPrecision(int dbPrecision) {
    this.dbPrecision = dbPrecision;
  }

  /**
   * @return the properties
   */
  public Properties getProperties() {
    return properties;
  }

  /**
   * @param properties the properties to set
   */
  public void setProperties(Properties properties) {
    this.properties = properties;
  }
  
  /**
   * Returns null for a key that is not set.
   */
  public String getProperty(String name) {
    return properties.getProperty(name);
  }
}
