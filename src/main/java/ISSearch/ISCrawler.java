package ISSearch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Diese Klasse stellt eine Implementierung des Interfaces ISCrawlerInterface dar.
 * 
 * Bietet somit alle Methoden und Attribute, die ein ISCrawler-Objekt aufweisen
 * muss, um Dokumente automatisch zu durchsuchen (Crawler).
 *
 */

public class ISCrawler implements ISCrawlerInterface{

    //Referenz auf MainGui Klasse
    static MainGUI m = new MainGUI();

    //Konstante fuer robotsSafe Methode
    final static String DISALLOW = "Disallow:";

    //Crawlerparameter
    static int MAX_CRAWL_DEPTH = 3; //Crawling-Tiefe
    /**
     * These parameters are static, like MAX_CRAWL_DEPTH, so a setter called on one crawler changes
     * them for every instance.
     */
    static int MAX_QUEUE_SIZE = 500;        //Crawler-Queue-Kapazitaet
    static int TIMEOUT = 2000;              //Crawler-Timeout
    /**
     * This field is static, so all crawler instances share one current document.
     */
    static ISDocumentInterface CURRENT_DOCUMENT = null; //Hier verbundene/geparsede Dokumente
    /**
     * -Attribut zur Feststellung, auf welcher Ebene man sich gerade befindet
     */
    int crawl_level;
    /**
     * -Vector fuer Lagerung der noch zu besuchenden Urls (Queue)
     */
    Vector vectorToSearch = new Vector();
    /**
     * -Vector fuer Lagerung von Urls, die schon in Bearbeitung waren..
     */
    Vector vectorSearched = new Vector();
    /**
     *  Statusvariable um den Crawler auf "running" bzw. "stopped" zu setzen.
     */
    static volatile int crawler_state = ISCrawlerInterface.STOPPED;
    /**
     * -Datenbankobjekt.
     */
    ISDB isdb = new ISDB();
  

    /**
     * -Adds an URL with current crawling depth to the vector.
     * Dabei wird die gewuenschte Tiefe mit der aktuellen Tiefe verglichen.
     * Wuerde die maximale Tiefe ueberschritten oder wurde die URL schon
     * besucht bzw. steht sie schon in der Queue, wird nichts hinzugefuegt.
     * \n
     * \n
     * <b>Paramater:</b>
     * <ul type="bullet">
     * <li>URL link</li>
     * </ul>
     */
    public void addLink(URL link){
        // When run() calls this, crawl_level already holds the child's level. A seed link added
        // while crawl_level is 0 is queued at level 0.
        if(crawl_level+1 > MAX_CRAWL_DEPTH){
            return;
        }
        QueueElement qelem = new QueueElement();
        qelem.url = link;
        qelem.crawl_level = crawl_level;
        // Together with isVisited, this scan keeps each URL at most once across the queue and the
        // visited list.
        for(int i=0;i<vectorToSearch.size();i++){
            if(((QueueElement)vectorToSearch.elementAt(i)).url.equals(link))return; //schon in der Queue
        }

        if(!isVisited(link) && crawl_level<=MAX_CRAWL_DEPTH){
            vectorToSearch.addElement(qelem);
        }
    }

    /**
     * -Diese Methode erlaubt nochmal einen Zugriff auf getNextURL().
     * 
     * \n
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>URL
     * <ul type="circle"><li>NULL im Fehlerfall</li></ul>
     * </ul>
     */
    public URL getBest(){
        return getNextURL();
    }

    /**
     * -Gibt die Crawling-Tiefe zurueck.
     * 
     * \n
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>Crawlingtiefe
     * </ul>
     */
    public int getCrawlingDepth(){
        return MAX_CRAWL_DEPTH;
    }

    /**
     * -Erlaubt Zugriff auf das aktuell laufende verbundene/geparste Dokument.
     * \n
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>ISDocument-Objekt
     * </ul>
     */
    public ISDocumentInterface getCurrentDocument(){
        return CURRENT_DOCUMENT;
    }

    /**
     * -Erlaubt das Setzen des aktuell laufenden verbundenen/geparsten Dokuments.
     * \n
     * \n
     * <b>Paramater:</b>
     * <ul type="bullet">
     * <li>ISDocument-Objekt</li>
     * </ul>
     */
    public void setCurrentDocument(ISDocumentInterface isd){
        CURRENT_DOCUMENT = isd;
    }

    /**
     * -Gibt die gerade bearbeitete URL zurueck.
     * Dabei wird das letzte Element des vectorSearched gesucht.\n
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>URL</li>
     * </ul>
     */
    public URL getCurrentURL(){
        // This throws NoSuchElementException until the first URL has been taken from the queue.
        return (URL)vectorSearched.lastElement();
    }

    /**
     * -Gibt die maximale Queuegroesse zurueck.
     * \n
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>MAX_QUEUE_SIZE</li>
     * </ul>
     */
    public int getMaxQueueSize(){
        return MAX_QUEUE_SIZE;
    }

    /**
     * -Gibt die aktuelle Groesse der Queue zurueck.
     * \n
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>Queuegroesse</li>
     * </ul>
     */
    public int getQueueSize(){
        return vectorToSearch.size();
    }

    /**
     * -Gibt zurueck, ob der Crawler gerade durchsucht oder gestoppt ist:\n
     *  * und zwar durch Rueckgabe von:\n
     * * Einer Konstante vom Typ int:\n
     * <ul type="circle">
     * <li>ISCrawlerInterface.RUNNING = 100</li>
     * <li>ISCrawlerInterface.STOPPED = 200</li>
     * </ul>
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>Statusvariable<</li>
     * </ul>
     */
    public int getState(){
        return crawler_state;
    }

    /**
     * -Setzt die Statusvariable
     * \n
     * <b>Paramater:</b>
     * <ul type="bullet">
     * <li>Statusvariable  100=running, 200=stopped</li>
     * </ul>
     */
    public void setState(int state_code){
        crawler_state = state_code;
    }

    /**
     * -Gibt die aktuelle Wartezeit zurueck.
     * \n
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>Timeout (in ms)</li>
     * </ul>
     */
    public int getTimeout(){
        return TIMEOUT;
    }

    /**
     * -Setzt die Wartezeit.
     * \n
     * <b>Paramater:</b>
     * <ul type="bullet">
     * <li>t - neuer Timeout (in ms)</li>
     * </ul>
     */
    public void setTimeout(int t){
        TIMEOUT=t;
    }

    /**
     * -Durchsucht den vectorSearched nachden besuchten URLs nach eine
     * URL doc. Falls es gefunden wird, wird "true" zurueckgegeben,
     * ansonsten "false".
     * \n
     * \n
     * <b>Paramater:</b>
     * <ul type="bullet">
     * <li>Zu durchsuchende URL</li>
     * </ul>
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>true/false</li>
     * </ul>
     */
    public boolean isVisited(URL doc){
        for(int i=0;i<vectorSearched.size();i++){
            if(vectorSearched.elementAt(i).equals(doc)){
                return true;
            }
        }
        return false;
    }

    /**
     * -Setzt die Crawling-Tiefe auf den uebergebenen Wert.
     * \n
     * <b>Paramater:</b>
     * <ul type="bullet">
     * <li>depth - neue Crawlingtiefe</li>
     * </ul>
     */
    public void setCrawlingDepth(int depth){
        MAX_CRAWL_DEPTH = depth;
    }

    /**
     * -Setzt die maximale Queuegroesse beim Crawler
     * \n
     * <b>Paramater:</b>
     * <ul type="bullet">
     * <li>size - neue Queuegroesse</li>
     * </ul>
     */
    public void setQueueMaxSize(int size){
        MAX_QUEUE_SIZE = size;
    }

    /**
     * -Startet den Crawler.
     * Dabei wird der Crawlerstatus auf ISCrawlerInterface.RUNNING gesetzt und
     * ein Thread wird gestartet.
     */
    public void start(){
        Thread crawl = new Thread(this);
        System.out.println("Start");
        // The state is set before the thread starts so that the loop condition in run() already
        // holds on its first check.
        setState(ISCrawlerInterface.RUNNING); //Status des Crawlers auf running
        crawl.start(); //Thread starten
    }

    /**
     * -Stoppt den Crawler.
     * Dabei wird der Crawlerstatus auf ISCrawlerInteface.STOPPED gesetzt.
     */
    public void stop(){
        System.out.println("Stop");
        // crawler_state is volatile, so run() on the crawler thread sees this at its next loop
        // check. The URL in progress is finished first.
        setState(ISCrawlerInterface.STOPPED);
    }

    /**
     * -Stellt den jungfraeulichen Zustand des Crawlers wieder her: Alle besuchten bzw. 
     * zu besuchenden URLs werden aus Vektoren geloescht. 
     */
    public void reset(){
        // Clearing the visited list as well lets previously seen URLs be crawled again.
        vectorSearched.removeAllElements(); //bearbeitete URLs sind jetzt nicht mehr im Vector
        vectorToSearch.removeAllElements(); //zu bearbeitente URLs sind jetzt nicht mehr im Vector
        crawl_level = 0; //Crawling beginnt wieder auf der ersten Ebene
        System.out.println("Reset");
        setState(ISCrawlerInterface.STOPPED); //Status auf stopped
    }

    /**
     * -Das eigentliche Innenleben des Crawlers.
     * Hier wird der Hauptteil der Applikation ausgefuehrt.
     * \n
     * <b>Ablauf:</b>
     * <ul type="circle">
     * <li>Hole naechste URL aus Vector.</li>
     * <li>Gucke, ob mit dieser URL verbunden werden darf (robots.txt).</li>
     * <li>Verbinde die URL.</li>
     * <li>Ueberpruefe den ContentType.</li>
     * <li>Parse HTML-Dokument, succhere alle URLs und Terme.</li>
     * <li>Speichere URLs, Terme und Features in die Datenbank.</li>
     * <li>Gehe wieder von vorne los.</li>
     *
     */
    public void run(){
        //Lokale Variablen
        ISDocumentInterface isd;
        ISDBCrawler dbcrawler = new ISDBCrawler();
        boolean exception = false;

        //Informationen ausgeben
        m.addInformation("Opening connection to database...");

        //Datenbank oeffnen
        boolean dbopen_success = dbcrawler.openDB();

        //Datenbankverbindung zum lokalen Datenbankobjekt herstellen
        isdb = dbcrawler.isdb;

        if(this.getState() == ISCrawlerInterface.RUNNING)m.addInformation("(started)");

        //Überprüfen ob DateBase geoeffnet werden konnte
        if(dbopen_success == false){
            System.err.println("openDB failed!");
            m.addInformation("openDB failed!");
            this.setState(ISCrawlerInterface.STOPPED); //Ohne Datenbank wird nicht gecrawlt
        }else{
            m.addInformation("Connection established.");
        }

        //Haupt-While-Schleife
        while(this.isDataStructureEmpty() == false && this.getState() == ISCrawlerInterface.RUNNING && crawl_level <= MAX_CRAWL_DEPTH && dbopen_success == true){
            URL url = null;
            // The flag is reset on every pass, so only the outcome of the last URL decides whether
            // features are computed after the loop.
            exception = false; //Hat es eine Exception gegeben?

            if(this.getState() == ISCrawlerInterface.RUNNING){
                url = this.getNextURL(); //Naechste URL nehmen..
            }
            if(url==null)this.setState(ISCrawlerInterface.STOPPED); //Maximale Tiefe erreicht: Crawler anhalten
            else if(this.robotSafe(url)==false)System.err.println("ROBOTS.TXT");
            // Only http URLs are fetched. https, file and other protocols, null and robots-blocked
            // URLs all go to "unsupported site".
            if(url!=null && this.robotSafe(url) && "http".equals(url.getProtocol())) {
               try{
                   URLConnection urlConnection = url.openConnection();
                   // Only connecting is bounded by TIMEOUT. No limit is set here for reading from
                   // the stream.
                   urlConnection.setConnectTimeout(TIMEOUT);

                   m.addInformation("CONNECTION OPENED: " +url.toString());

                   InputStream urlstream = urlConnection.getInputStream(); //Input-Stream
                   InputStreamReader urlstreamreader = new InputStreamReader(urlstream); //Input-Reader

                   String type = getContentType(urlConnection); //Aktuellen ContentType bekommen

                   //Falls kein ContentType mitgeschickt wurde, versuche eine Binaerpruefung
                   if(type==null){
                       // The guess uses mark/reset on the stream. If the stream does not support
                       // mark, the guess is null and the page is treated as HTML.
                       String tempContentType = URLConnection.guessContentTypeFromStream(urlstream);
                       if(tempContentType==null)type="text/html";
                       else type=tempContentType;
                   }
                   m.addInformation("CONTENT GOT: " + type);

                   //Sind wir gut dran?
                   if((type==null || "text/html".equals(type) || "text/plain".equals(type)) && this.getState() == ISCrawlerInterface.RUNNING){

                       //Parsen des Dokuments
                       m.addInformation("PARSING DOC: " + url.toString());
                       isd = this.runParser(urlstreamreader);
                       isd.setLink(url.toString()); //URL zum ISDocument Objekt hinzufuegen
                       this.setCurrentDocument(isd);  //Aktuelles Dokument setzen
                       m.addInformation("PARSING FINISHED");

                       //Wenn das Crawl Depth erreicht ist, sollen die naechsten URLs nicht mehr hinzugefuegt sein
                       if(crawl_level<MAX_CRAWL_DEPTH){
                           for(int i=0; i<isd.getUrls().length; i++){ //Durchsuche, alle URLs des geparsten Dokuments
                               // Raising crawl_level around addLink gives the new entries the
                               // child's level. With the default depth 3, links found on a level 1
                               // page are queued as level 2. On a level 2 page, addLink sees 3+1 >
                               // 3 and queues nothing.
                               crawl_level++;
                               // Links beyond the queue capacity are dropped, not deferred. The
                               // progress bar only advances for links that pass this check.
                               if(this.getQueueSize() < this.getMaxQueueSize()){ //Pruefe ob die Queue voll ist
                                   this.addLink(isd.getUrls()[i]); //Fuege naechsten URL hinzu
                                   m.addInformation("ADDING URL " + isd.getUrls()[i].toString() + " TO QUEUE..."); //Neue URL ausgeben
                                   m.updateProgressBar(i+1, isd.getUrls().length); //Progressbar updaten
                               }
                               // This restores the page's own level, so getNextURL() still
                               // compares queue entries against it.
                               crawl_level--;
                           }//end:for
                       }//end:if
                        m.updateProgressBar(0, 0); //Progressbar reseten
                        dbcrawler.store(url, isd);
                        //Streams und Connections schliessen
                        urlstream.close();
                        urlstreamreader.close();
                    }//end:if type
                }/*end:try*/catch(IOException e){
                    // A failed fetch or a null from the parser ends only this URL, and the loop
                    // moves on to the next one.
                    exception = true;
                }/*end:catch*/catch(NullPointerException e){
                    exception = true;
                }/*end:catch*/

            }/*end:if url!=null && ...*/else{
                System.err.println("unsupported site"); //Nicht unterstuetzte Site ausgeben
            }
        }//end:while

        // createFeatures() rebuilds the features table from all stored terms, not just from the
        // pages of this run.
        if(exception==false && dbopen_success && m.getAutomaticCreation())this.isdb.createFeatures(); //Features berechnen

        // If the loop stopped early, the queue keeps its entries, so a later start() continues
        // from them.
        if(this.isDataStructureEmpty()){      
            m.setInformationLabelText("(done)");
            m.setCrawlerStateLabelText("---");
            m.enableItems(true);
            this.setState(ISCrawlerInterface.STOPPED); //Crawler als gestoppt markieren
        }

        if(this.getState() == ISCrawlerInterface.STOPPED){
            m.addInformation("(stopped)"); //wenn Crawler gestoppt wurde eine Meldung ausgeben..
            m.enableItems(true);
        }

        m.addInformation("Closing connection to database...");
        // This runs on every way out of the loop, including when openDB failed.
        dbcrawler.closeDB();
		
    }
    

    /**
     * -Sucht die naechste URL aus dem Vector vectorToSearch.
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>naechste URL</li>
     * </ul>
     */
    public URL getNextURL(){
        // Callers must make sure the queue is not empty, because elementAt(0) throws
        // ArrayIndexOutOfBoundsException otherwise. run() checks isDataStructureEmpty() before
        // calling.
        QueueElement qelem = (QueueElement)vectorToSearch.elementAt(0); //erstes Element des Vectors
        // Returning null leaves the head in the queue, and run() treats null as the signal to
        // stop.
        if(crawl_level >= MAX_CRAWL_DEPTH){
            return null;
        }
        // The queue is filled level by level, so a head that is one level deeper means the current
        // level is used up. The crawler moves down one level and retries. The recursion ends once
        // the levels match or the maximum depth is reached.
        if(qelem.crawl_level > crawl_level){
            crawl_level++;
            return getNextURL();
        }
        m.addInformation("GETTING NEXT URL...");
        URL temp=qelem.url; //Hole Seite aus Queue
        vectorSearched.addElement(temp); //Fuege Seite in besucht ein
        vectorToSearch.removeElementAt(0); //Loesche Seite aus Queue
        m.addInformation("NEXT URL GOT: " + temp.toString());
        return temp;
    }

    /**
     * -Ueberprueft, ob vectorToSearch ueberhaupt leer ist. Falls es ja ist,
     * so weiss der Crawler, dass er mit seiner Arbeit fertig ist.\n
     * <ul type="circle">
     * <li>Danach kann z.B. stop() stehen, welches den Crawler stoppt...</li>
     * </ul>
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>true => Datenstruktur vectorToSearch leer</li>
     * <li>false => Datenstuktur vectorToSearch nich leer</li>
     * </ul>
     */
    public boolean isDataStructureEmpty(){
        if(vectorToSearch.isEmpty()==false){
            return false;
        }
        return true;
    }

    /**
     * -Parst ein HTML-Dokument und gibt ein ISDocument-Objekt zurueck, welches
     * alle URLs, Terme des Doksuments enthaelt.
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>geparstes ISDocument</li>
     * </ul>
     */
    public ISDocumentInterface runParser(Reader reader){
        ISParser p = new ISParser();
        return p.parse(reader); //Parsen des Dokuments
    }

    /**
     * -Ueberprueft, ob eine Domain fuer die Suche verboten ist.
     * Dabei wird versucht, die robots.txt-Datei des entsprechenden Servers
     * runterzuladen und zu interpretieren. Wenn die Datei nicht existiert
     * bzw. dort nichts verboten ist, so wird true zurueckgegeben.
     * Wenn die Suche verboten ist, wird false zurueckgegeben. Dabei wird
     * z.B. bei leerem Eintrag "Disallow:" true zurueckgegeben.
     * \n
     * \n
     * <b>Paramater:</b>
     * <ul type="bullet">
     * <li>URL fuer den Test</li>
     * </ul>
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>Ja/Nein</li>
     * </ul>
     */
    public boolean robotSafe(URL url){
        //Servername ermitteln
        String strHost = url.getHost();
        System.out.println(strHost);
        //URL Syntax aufbauen
        String strRobot = "http://" + strHost + "/robots.txt";
        URL urlRobot;
        try{
            urlRobot = new URL(strRobot);
        }catch(MalformedURLException e){
            // A host that cannot form a URL counts as blocked.
            return false;
        }

        String strCommands;
        try{
            //robot.txt-Inhalt mitlesen
            InputStream urlRobotStream = urlRobot.openStream();

            //Byte-Array bauen
            byte b[] = new byte[1000];
            int numRead = urlRobotStream.read(b);
            // For an empty file, read() returns -1 at once, and Math.max keeps the length at 0
            // instead of throwing. The bytes are decoded with the platform default charset.
            strCommands = new String(b, 0 , Math.max(numRead, 0)); //leere robots.txt verbietet nichts
            while(numRead != -1){
                numRead = urlRobotStream.read(b);
                if(numRead !=-1){
                    String newCommands = new String(b, 0, numRead);
                    strCommands += newCommands;
                }
            }
            urlRobotStream.close();
        }catch(IOException e){
            // Any read failure, including a missing robots.txt, counts as allowed.
            return true;
        }catch(IllegalArgumentException e){
            return false;
        }catch(StringIndexOutOfBoundsException e){
            return false;
        }

        //Kommandos nach "Disallow:" laedt - und durchsuchen
        String strURL = url.getFile(); //Hier den aktuellen Pfad suchen...

        int index = 0;
        // Every Disallow rule applies, regardless of the User-agent section it sits in. The first
        // whitespace-separated token after it is taken as a path prefix.
        while ((index = strCommands.indexOf(DISALLOW, index)) != -1) {
            index += DISALLOW.length();
            String strPath = strCommands.substring(index);
            StringTokenizer st = new StringTokenizer(strPath);

            // A trailing "Disallow:" with nothing after it ends the scan and allows the URL.
            if(!st.hasMoreTokens())break;
            String strBadPath = st.nextToken();

            // This is a prefix match against the path plus query. "Disallow: /priv" blocks
            // "/priv/a.html" and also "/private.html".
            if(strURL.indexOf(strBadPath) == 0){
                return false;
            }//end:if
        }//end:while
        return true;
    }

    /**
     * -Sucht nach dem ContentType des geoeffneten urlConnection-Objekts.
     * ContentType gibt den Typ der Daten an. Dabei wird nur der
     * 1. Token gebraucht, der Rest wird verworfen.
     * \n
     * \n
     * <b>Paramater:</b>
     * <ul type="bullet">
     * <li>geoeffnetes URL-Objekt von welchem der ContentType
     * raus gesucht wird</li>
     * </ul>
     * \n
     * <b>Rueckgabe:</b>
     * <ul type="bullet">
     * <li>ContentType</li>
     * </ul>
     */
    public String getContentType(URLConnection urlConnection){
        //ContentType holen..
        String contentType = urlConnection.getContentType();
        if(contentType==null)return null; //kein ContentType: run() prueft den Stream selbst
        // Only the part before the first separator is kept, so "text/html; charset=UTF-8" gives
        // "text/html". Because '.' is also a separator, "application/vnd.ms-excel" gives
        // "application/vnd".
        StringTokenizer s = new StringTokenizer(contentType, " \t\n\r\f,.;:?!", false);
        // A header made only of separators throws NoSuchElementException here.
        return s.nextElement().toString();
    }

}
