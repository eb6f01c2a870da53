package ISSearch;

import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Dieses Interface beinhaltet die Methoden, die jeder Crawler haben muss,
 * um Dokumente zu suchen.
 * Die Konstanten ISCrawlerInterface.RUNNING und ISCrawlerInterface.STOPPED
 * sind ueberall sichtbar um den Status des Crawlers zu ueberpruefen/setzen/etc.
 * Das Interface erbt auch vom Interface Runnable, dass bedeutet, dass ein
 * echter Threadbetrieb eingesetzt werden kann.
 *
 */
public interface ISCrawlerInterface extends Runnable{
/**
 * Konstante zum prüfen, ob der Crawler läuft.
 */
public final static int RUNNING=100; //Konstante fuer den Crawlerstatus
/**
 * Konstante zum prüfen, ob der Crawler gestoppt ist.
 */
public final static int STOPPED=200; //Konstante fuer den Crawlerstatus

/**
 * Startet den Crawler
 */
public void start();
/**
 * Stoppt den Crawler
 */
public void stop();
/**
 * Setzt den Crawler zurück
 */
public void reset();
/**
 * Methode zum hinzufügen eines Links.
 * @param link
 */
public void addLink(URL link);
/**
 * Methode zum herausfinden des Status des Crawlers. (RUNNING/STOPPED)
 * @return state
 */
public int getState();
/**
 * Methode zum setzen des zu prüfenden Stati des Crawlers (RUNNING/STOPPED)
 * @param state_code
 */
public void setState(int state_code);
/**
 * Methode um herauszufinden welche Zeit der Crawler auf den Empfang
 * gewisser Datenpakete warten soll.
 * @return timeout
 */
public int getTimeout();
/**
 * Methode um die Zeit einzustellen, welche der Crawler auf den Empfang
 * gewisser Datenpakete warten soll.
 * @param timeout
 */
public void setTimeout(int timeout);
/**
 * Methode zum herausfinden der aktuellen Anzahl der noch zu besuchenden
 * Links.
 * @return size
 */
public int getQueueSize();
/**
 * Methode zum einstellen der maximalen Warteschlangengröße.
 * @param size
 */
public void setQueueMaxSize(int size);
/**
 * Methode zum herausfinden der aktuellen maximalen Warteschlangengröße.
 * @return size
 */
public int getMaxQueueSize();
/**
 * Methode zum einstellen der Crawlingtiefe.
 * @param depth
 */
public void setCrawlingDepth(int depth);
/**
 * Methode zum herausfinden der aktuellen Crawlingtiefe.
 * @return depth
 */

public int getCrawlingDepth();
/**
 * Methode zum auslesen der nächsten Url zum crawlen.
 * @return nexturl
 */
public URL getBest();
/**
 * Methode zum überprüfen, ob gewisse Links schon besucht wurden.
 * @param doc
 * @return true/false
 */
public boolean isVisited(URL doc);
/**
 * Methode zum auslesen des aktuellen Dokuments.
 * @return doc
 */
public ISDocumentInterface getCurrentDocument();
/**
 * Methode um das aktuelle Dokument zu speichern.
 * @param isd
 */
public void setCurrentDocument(ISDocumentInterface isd);
/**
 * Methode um herauszufinden welche die aktuelle URL ist zu der gegangen wird.
 * @return url
 */
public URL getCurrentURL();
/**
 * Methode um herauszufinden welche die nächste URL ist zu der gegangen wird.
 * @return nexturl
 */
public URL getNextURL();
/**
 * Methode zum überprüfen ob die Liste der URLs des Crawlers leer ist.
 * @return true/false
 */
public boolean isDataStructureEmpty();
/**
 * Methode zum initiieren des aktuellen Parsers.
 * @param reader
 */
public ISDocumentInterface runParser(Reader reader);
/**
 * Methode zum überprüfen der gegebenen Hosts.
 * @param url
 * @return true/false
 */
public boolean robotSafe(URL url);
/**
 * Methode um den Content Typ der Verbindung herauszufinden.
 * @param urlConnection
 * @return content_type
 */
public String getContentType(URLConnection urlConnection);

}
