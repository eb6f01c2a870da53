package ISSearch;

import java.net.URL;
import java.sql.Connection;

/**
 * The interface for the database handling.
 */
public interface ISDBinterface
{
    /** Open the Connection to a DB given as arguments by the user */
    public boolean openConnection(String user, String password, String hostname, int port, String service_name);
    /** Close the Connection to the DB */
    public void closeConnection();
    /** Check if the Connection to the DB is open */
    public boolean isOpen();
    /** Get the Connection-Object to the DB */
    public Connection getConnection();
    /** Store the referrenced URL and the given ISDocument-Object in the DB */
    public boolean store(URL url, ISDocumentInterface document);
    /** Create the tables needed if they don't exist already in the DB */
    public boolean createSchema();
    /** Drop the tables in the DB */
    public void dropSchema();
    /** "Prepare" the DB to be used as a search engine */
    public boolean createFeatures();
}
