package com.draviren.eai;

import java.sql.DriverPropertyInfo;
import java.util.Properties;

/**
 * This interface is used for configuring various meta data
 * related objects within the BGS Enterprise application 
 * environment.
 */
public interface Configurable {
	
	/**
	 * Returns the configuration parameters this object accepts.
	 * @return <code>DriverPropertyInfo</code> array of parameter names.
	 */	
	public  DriverPropertyInfo[] getConfigParamterNames();
	/**
	 * SRDefinition.load passes in the component's own params followed by the SR's PARAMS.
	 */
	public void init(Properties properties);
}
