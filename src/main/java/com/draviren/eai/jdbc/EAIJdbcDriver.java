package com.draviren.eai.jdbc;

import com.draviren.eai.Transformer;
import com.draviren.eai.Transporter;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * <p>Title: EAI</p>
 * <p>Description: Jdbc driver for EAI</p>
 * <p>Specific strings (JDBC URL scheme):</p>
 *  <ul>
 *  <li>jdbc:EAI:Liqfy:Transporter:Transformer</li>
 *  <li>Transporter is the name of a class which is a com.draviren.eai.Transporter</li>
 *  <li>Transformer is the name of a class which is a com.draviren.eai.Transformer</li>
 *  <li>Everything falling behind "Liqfy" is passed as connect string.</li>
 *  </ul>
 */

public class EAIJdbcDriver implements Driver {

    /*
     * Constants
     */
    private final static int minorVersion = 0;
    private final static int majorVersion = 1;

    private final static boolean debug = false;

    // URL prefix accepted by this driver
    private final static String EAIURLSignature = "jdbc:EAI:Liqfy";

    // Property keys used to pass the connect string, transformer and transporter to the connection
    static final String CONNECT_STRING_PROPERTY = "EAIConnectString";
    static final String TRANSFORMER_PROPERTY = "EAITransformer";
    static final String TRANSPORTER_PROPERTY = "EAITransporter";

    /*
     * Registration with Driver Manager
     */
    static {
        // Loading this class registers one instance with DriverManager, so loading the class by
        // name is enough to make the URL usable. A registration failure is only printed, not
        // thrown.
        try {
            DriverManager.registerDriver(new EAIJdbcDriver());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*
     * Implementation of Driver Interface
     */

    protected boolean parseUrl(String url, Properties result) {
        //URL is in the form "jdbc:EAI:Liqfy:Transporter:Transformer"
        String[] connectStringparts = url.split(":");

        // The URL must split on ':' into exactly five parts, so neither class name can contain a
        // colon. For "jdbc:EAI:Liqfy:p.T:p.F", part 3 "p.T" is the Transporter class and part 4
        // "p.F" is the Transformer class.
        if (url.startsWith(EAIURLSignature) && connectStringparts.length == 5) {
            try {
                // Both classes need a public no-argument constructor. Any loading, construction or
                // type mismatch makes the URL count as not accepted instead of raising an error.
                Object transportObj = Class.forName(connectStringparts[3]).newInstance();
                Object transformObj = Class.forName(connectStringparts[4]).newInstance();

                if (transportObj instanceof Transporter && transformObj instanceof Transformer) {
                    result.put(TRANSFORMER_PROPERTY, transformObj);
                    result.put(TRANSPORTER_PROPERTY, transportObj);
                    // The signature is 14 characters, so for the example above the connect string
                    // is ":p.T:p.F".
                    result.put(CONNECT_STRING_PROPERTY, url.substring(EAIURLSignature.length()));

                    return true;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }

        }
        return false;
    }

    /**
     * Connect is the primary method of the JDBC interface.
     *
     * @param   url  URL in the format specified above
     * @param   info Property list
     * @return  EAIConnection, or null if the URL is not accepted
     *
     */
    public Connection connect(String url,
                              Properties info)
        throws SQLException {

        // parseUrl stores the two instances and the connect string in the caller's info, and that
        // same Properties object reaches the connection constructor. Returning null for a URL this
        // driver does not accept lets DriverManager try other drivers.
        if (parseUrl(url, info)) {
            return new EAIConnection(this, info);
        }
        return null;
    }

    /**
     * The acceptsURL interface method calls parseUrl and
     * returns the results
     *
     * @param   url  URL in the format specified above
     * @return  true if the URL can be parsed by this driver
     *
     */
    public boolean acceptsURL(String url) throws SQLException {
        // A throwaway Properties is used, but both classes are still instantiated just to answer
        // the check.
        return parseUrl(url, new Properties());
    }

    /**
     * Returns the configuration parameters of the transformer followed by
     * those of the transporter.
     *
     * @param   url  URL in the format specified above
     * @param   info Property list
     * @return  the combined parameter list
     *
     */
    public DriverPropertyInfo[] getPropertyInfo(String url,
                                                Properties info)
        throws SQLException {

        // A URL that does not parse yields an empty array, not null.
        if (!parseUrl(url, info)) {
            return new DriverPropertyInfo[0];
        }

        Transformer transformer = (Transformer)info.get(TRANSFORMER_PROPERTY);
        Transporter transporter = (Transporter)info.get(TRANSPORTER_PROPERTY);

        DriverPropertyInfo[] transformerParams = transformer.getConfigParamterNames();
        DriverPropertyInfo[] transporterParams = transporter.getConfigParamterNames();

        // Transformer parameters come first. With 2 and 3 entries the result has 5: transformer
        // entries at 0-1, transporter entries at 2-4, read from index i - 2.
        DriverPropertyInfo[] result = new DriverPropertyInfo[transformerParams.length + transporterParams.length];
        int i = 0;

        for( ; i < transformerParams.length; i++)
            result[i] = transformerParams[i];

        for ( ; i < transformerParams.length + transporterParams.length; i++) {
            result[i] = transporterParams[i - transformerParams.length];
        }

        return result;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("Not implemented (getParentLogger)");
    }
}
