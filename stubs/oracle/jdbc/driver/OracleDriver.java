/*
 * Stand-in for Oracle's JDBC driver, which can't be had here: not Oracle's code.
 * It accepts the jdbc:oracle:thin:@(DESCRIPTION = ...) URLs that ISDB builds, reads
 * HOST, PORT and SERVICE_NAME from the descriptor and hands the connection on to an
 * H2 TCP server on that host and port, database SERVICE_NAME, in H2's Oracle mode.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {

    static final String PREFIX = "jdbc:oracle:thin:";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        // Only descriptor URLs work in this stub. A jdbc:oracle:thin:@host:port/service URL, which
        // Oracle's driver accepts, fails here with SQLException.
        String h2url = "jdbc:h2:tcp://" + part(url, "HOST") + ":" + part(url, "PORT") + "/"
                + part(url, "SERVICE_NAME") + ";MODE=Oracle";
        return DriverManager.getConnection(h2url, info);
    }

    /** The value of "(NAME = value)" in the connect descriptor. */
    static String part(String url, String name) throws SQLException {
        Matcher m = Pattern.compile("\\(\\s*" + name + "\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE).matcher(url);
        if (!m.find()) throw new SQLException("no " + name + " in " + url);
        return m.group(1);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
