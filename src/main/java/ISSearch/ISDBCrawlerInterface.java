package ISSearch;

import java.net.URL;

/**
 * Bietet alle Methoden, damit ein Crawler mit der Datenbank interagieren kann
 *
 */
public interface ISDBCrawlerInterface extends ISCrawlerInterface {
    public boolean store(URL url, ISDocumentInterface doc);
    /**
     * run() does not crawl when this returns false, and closeDB follows either way.
     */
    public boolean openDB();
    public void closeDB();
    public ISDBinterface getDBInterface();
}
