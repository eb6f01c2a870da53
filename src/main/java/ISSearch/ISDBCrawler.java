package ISSearch;

import java.net.URL;

/**
 * Ein Crawler mit Zugang zur Datenbank: oeffnet und schliesst das ISDB-Objekt
 * mit den Datenbankeinstellungen aus dem Hauptfenster und speichert Dokumente darin.
 */
public class ISDBCrawler extends ISCrawler implements ISDBCrawlerInterface{

    /**
     * -Oeffnet die Datenbankverbindung mit Benutzer, Passwort, Host, Port und
     * Service-Name aus dem Hauptfenster.
     */
    public boolean openDB(){
        // Integer.parseInt throws NumberFormatException, not false, when the port field is empty
        // or not a number.
        return isdb.openConnection(m.userTextField.getText(), new String(m.passwordField.getPassword()),
                m.hostTextField.getText(), Integer.parseInt(m.portTextField.getText()), m.serviceNameTextField.getText());
    }

    /**
     * -Schliesst die Datenbankverbindung.
     */
    public void closeDB(){
        // MainGUI.runOnDB calls this even when openDB returned false.
        isdb.closeConnection();
    }

    /**
     * -Speichert die URL und das geparste Dokument in der Datenbank.
     */
    public boolean store(URL url, ISDocumentInterface doc){
        return isdb.store(url, doc);
    }

    /**
     * -Gibt das Datenbankobjekt zurueck.
     */
    public ISDBinterface getDBInterface(){
        return isdb;
    }
}
