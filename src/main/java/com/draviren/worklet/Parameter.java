package com.draviren.worklet;

import com.draviren.db.Field;
import com.draviren.domain.VisualObject;

/**
 * Parameter class defines input/output variables for a <code>Worklet</code> State. <code>Parameter</code>s are interfaces between <code>Worklet</code>s
 * and outside processes. It has value holder. It can be a simple type or a map/collection object.
 * 
 * @see Field, State
 */
public class Parameter extends Field
{
    /** Parameter value holder */
    private Object value;

    /**
     * Constructor for a parameter with name only. Description will be initiated with <code>name</code> value,
     * SQL type with CHAR and <code>defaultExpr</code> with an empty string
     * 
     * @param name
     */
    public Parameter(String name)
    {
        // The name doubles as the description; the type is CHAR, the field is viewable and
        // editable, and default and group are empty, so the value starts as "".
        this(name, name, java.sql.Types.CHAR, true, true, "", "");
    }

    /**
     * Constructor for a parameter object
     * 
     * @param name
     *            name of the parameter
     * @param description
     *            description of the parameter
     * @param sqlType
     *            SQL type of the parameter
     * @param viewable
     *            is this field viewable from UI
     * @param editable
     *            is this field editable from UI
     * @param defaultExpr
     *            default value for the parameter
     * @param group
     *            Group for this parameter
     * @see Field#Field(String, String, int, boolean, boolean, String,
     *      String)
     */
    public Parameter(String name, String description, int sqlType, boolean viewable, boolean editable,
                     String defaultExpr, String group)
    {
        super(name, description, sqlType, viewable, editable, defaultExpr, group);
        // The value starts as the raw default expression string, not converted through
        // toDataValue, so getValue returns that String until a value is set.
        this.value = defaultExpr;
    }

    /**
     * Constructor for a parameter object
     * 
     * @param name
     * @param description
     * @param sqlType
     * @param viewable
     * @param editable
     * @param defaultExpr
     * @param group
     * @param toolTip
     * @see Field#Field(String, String, int, boolean, boolean, String,
     *      String, String)
     */
    public Parameter(String name, String description, int sqlType, boolean viewable, boolean editable,
                     String defaultExpr, String group, String toolTip)
    {
        super(name, description, sqlType, viewable, editable, defaultExpr, group, toolTip);
        this.value = defaultExpr;
    }

    /**
     * @return Parameter value object
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * Sets parameter value
     * 
     * @param value
     */
    public void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * Sets parameter data value. It converts a string into a data object using
     * <code>toDataValue()</code> with the parent <code>VisualObject</code>.
     * 
     * @param value
     *            string to be converted
     * @param parent
     *            parent <code>Worklet</code>
     */
    public void setValueStr(String value, VisualObject parent)
    {
        // The converted value replaces any earlier one, including the default. The parent is
        // handed to toDataValue for the conversion.
        setValue(super.toDataValue(value, parent));
    }
}// end Parameter
