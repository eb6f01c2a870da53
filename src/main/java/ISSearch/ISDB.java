package ISSearch;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

/**
 * Diese Klasse implementiert das ISDBinterface und bietet Methoden zum Speichern
 *  und Verwalten in der Datenbank.
 *
 */
public class ISDB implements ISDBinterface{

    /**
     * Datenbankverbindung.
     */
    Connection connection = null;

    /**
     * Statusvariable, welche zum überprüfen auf die Datenbankverbindung dient.
     */
    boolean openDatabase = false;


    MainGUI m = new MainGUI();

    /**
     * Methode zum öffnen einer Verbindung zur Datenbank.
     * @param user
     * @param password
     * @param hostname
     * @param port
     * @param service_name
     */
    public boolean openConnection(String user, String password, String hostname, int port, String service_name){

        Connection con = null;
        Statement stmt = null;

        //Treiber suchen
        String driver = "oracle.jdbc.driver.OracleDriver";
        try{
            Class.forName(driver);
        }catch(Exception e){
            System.err.println("error while loading jdbc driver");
            // con is still null here, so this clears any previous connection.
            connection = con;
            return false;
        }
        //Verbindungsaufbau
        try{
            //URL der Datenbank
            String jdbcURL = "jdbc:oracle:thin:";
            String db =
                "(DESCRIPTION = (ADDRESS_LIST = (ADDRESS = (PROTOCOL = TCP)(HOST = " + hostname 
                + ")(PORT = " + port + ")))(CONNECT_DATA = (SERVICE_NAME = " + service_name + ")))";

            //Verbindung herstellen
            con = DriverManager.getConnection(jdbcURL+"@"+db, user, password);
            // With auto-commit off, nothing written through this connection persists until
            // commit() is called, so every writing method here commits explicitly.
            con.setAutoCommit(false);
            connection = con;

            //Ab hier steht mir nun eine Datenbankverbindung zur Verfuegung
            stmt = con.createStatement();
            stmt.close();
        }catch(Exception e){
            System.err.println("error with jdbc connection");
            // con is null if getConnection() itself failed.
            connection = con;
            openDatabase = false;
            return false;
        }//ende:try

        openDatabase = true;
        return true;
    }

    /**
     *  Methode zum schließen der Datenbankverbindung.
     *  Setzt die Statuvariable auf false, so dass ersichtlich wird, dass die Datenbankverbindung nicht besteht.
     */
    public void closeConnection(){
        try{
            connection.close();
            // openDatabase is only cleared when close() succeeds.
            openDatabase = false;
        }catch(SQLException e){
            SQLException next = e;
            while(next != null){
                System.err.println(next.toString());
                m.addInformation(next.toString());
                System.err.println("SQL-State: " + next.getSQLState());
                m.addInformation("SQL-State: " + next.getSQLState());
                System.err.println("ErrorCode: " + next.getErrorCode());
                m.addInformation("ErrorCode: " + next.getErrorCode());
                next = next.getNextException();
            }
        }catch(NullPointerException e){
            //dann is die DB eh nich offen gewesen, also nix machen...
        }
    }

    /**
     * @return boolean
     */
    public boolean isOpen(){
        return openDatabase;
    }

    /**
     * @return connection
     */
    public Connection getConnection(){
        return connection;
    }

    /**
     * @param con
     */
    public void setConnection(Connection con){
        connection = con;
    }

    /**
     * Diese Methode trägt die URLs von noch nicht besuchten Seiten, sowie alle in einem Document enthaltenem
     * Terme in die Datenbank ein, damit wird gewährleistet, dass nicht jede URL bzw Term mehrmals auftaucht.
     * @param url
     * @param doc
     */
    public boolean store(URL url, ISDocumentInterface doc){
        try{

        	//docid zählen, damit ein Index für die URLs angelegt werden kann
            int docid = 0;
            Statement temp_stmt = connection.createStatement();
            // The new docid is the current row count, so with ids 0, 1 and 2 stored, the new page
            // gets 3. Ids stay unique only while no rows are removed from documents.
            ResultSet results_docid = temp_stmt.executeQuery("SELECT * FROM documents");
            while(results_docid.next()){
                docid++;
            }
            System.out.println("docid: " + docid);
            results_docid.close();
            temp_stmt.close();

            //Das bereit bestehen eines Index und das Neu anlegen überprüfen bzw durchführen
            PreparedStatement url_stmt = connection.prepareStatement("SELECT * FROM documents WHERE url=?");
            url_stmt.setString(1, url.toString());
            ResultSet isThere_docid = url_stmt.executeQuery();
            // A page seen before keeps its documents row and its id. Only its old terms are
            // deleted, so the newly parsed terms replace them.
            if(isThere_docid.next()){
                System.out.println("URL already in database documents...");
                PreparedStatement temp_stmt2 = connection.prepareStatement("DELETE FROM terms WHERE docid=(SELECT docid FROM documents WHERE url=?)");
                temp_stmt2.setString(1, url.toString());
                temp_stmt2.executeUpdate();
                temp_stmt2.close();
                connection.commit();
            }else{
                m.addInformation("DBINFO: ADDING URL " + url.toString() + " TO TABLE documents...");
                PreparedStatement temp_stmt2 = connection.prepareStatement("INSERT INTO documents VALUES(?,?)");
                temp_stmt2.setInt(1, docid);
                temp_stmt2.setString(2, url.toString());
                temp_stmt2.executeUpdate();
                temp_stmt2.close();
                connection.commit();
            }
            isThere_docid.close();
            url_stmt.close();
            //Ab hier wird der eigentliche Inhalt eingetragen

            String stem = null;
            String term = null;
            String doc_url = null;
            int pos = 0;
            ISParser p = new ISParser();

            for(int i=0; i<doc.getTerms().length; i++){
                //Informationen zum Eintragen in die Datenbank ermitteln
                stem = doc.getTerms()[i].getStem();
                term = doc.getTerms()[i].getWord();
                doc_url = doc.getLink();
                pos = doc.getTerms()[i].getPos();

                ResultSet temp_rs_for_terms=null;

                //docid des Dokuments aus documents holen
                PreparedStatement docid_stmt = connection.prepareStatement("SELECT docid FROM documents WHERE url=?");
                docid_stmt.setString(1, String.valueOf(doc_url));
                temp_rs_for_terms = docid_stmt.executeQuery();
                if(temp_rs_for_terms.next()){
                    docid = temp_rs_for_terms.getInt(1);
                }
                temp_rs_for_terms.close();
                docid_stmt.close();

                //Term-Bestandteile eintragen, aber nur Worte, die nicht einem Stoppword gleichen und
                //laenger als zwei Buchstaben sind.
                if(stem!=null && p.isStopword(stem)==false && stem.length()>2){
                    m.addInformation("DBINFO: ADDING TERM " + stem + " TO TABLE terms...");
                    // The positional VALUES rely on the column order from createSchema: docid,
                    // stem, word, position.
                    PreparedStatement insert_stmt = connection.prepareStatement("INSERT INTO terms VALUES(?,?,?,?)");
                    insert_stmt.setInt(1, docid);
                    insert_stmt.setString(2, stem);
                    insert_stmt.setString(3, String.valueOf(term));
                    insert_stmt.setInt(4, pos);
                    insert_stmt.executeUpdate();
                    insert_stmt.close();
                    // Each term is committed on its own. If an SQLException occurs part way, the
                    // terms stored so far remain and the method returns false.
                    connection.commit();
                }
            }//end:for
            return true;
        }catch(SQLException e){
            SQLException next = e;
            while(next != null){
                System.err.println(next.toString());
                m.addInformation(next.toString());
                System.err.println("SQL-State: " + next.getSQLState());
                m.addInformation("SQL-State: " + next.getSQLState());
                System.err.println("ErrorCode: " + next.getErrorCode());
                m.addInformation("ErrorCode: " + next.getErrorCode());
                next = next.getNextException();
            }
        }//end:try store
        return false;
    }//end:store

    /**
     * Methode zum erstellen des Datenbank-Schemas.
     * 
     */
    public boolean createSchema(){
        try{
            Statement temp_stmt = connection.createStatement();
            temp_stmt.executeUpdate("CREATE TABLE documents(docid INT NOT NULL PRIMARY KEY, url VARCHAR(255) NOT NULL)");
            temp_stmt.close();

            temp_stmt = connection.createStatement();
            temp_stmt.executeUpdate("CREATE TABLE terms(docid INT NOT NULL, stem VARCHAR(255) NOT NULL, word VARCHAR(255) NOT NULL, position INT NOT NULL)");
            temp_stmt.close();

            temp_stmt = connection.createStatement();
            // The (docid, stem) primary key allows one features row per stem and document.
            // createFeatures checks for an existing row before it inserts.
            temp_stmt.executeUpdate("CREATE TABLE features(docid INT NOT NULL, stem VARCHAR(255) NOT NULL, rtf FLOAT NOT NULL, tf FLOAT NOT NULL, idf FLOAT NOT NULL, tfidf FLOAT NOT NULL, PRIMARY KEY (docid, stem))");
            temp_stmt.close();

            connection.commit();

            m.addInformation("Scheme successfully created.");
            // The dialog is modal, so this call blocks until the user closes it.
            JOptionPane.showMessageDialog(m, "Scheme successfully created.", "Create Scheme", JOptionPane.INFORMATION_MESSAGE);
            return true;
        }catch(SQLException e){
            SQLException next = e;
            while(next != null){
                System.err.println(next.toString());
                m.addInformation(next.toString());
                System.err.println("SQL-State: " + next.getSQLState());
                m.addInformation("SQL-State: " + next.getSQLState());
                System.err.println("ErrorCode: " + next.getErrorCode());
                m.addInformation("ErrorCode: " + next.getErrorCode());
                next = next.getNextException();
            }
            JOptionPane.showMessageDialog(m, "Error occured while creating scheme.", "Create Scheme", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Methode zum löschen des Schema aus der Datenbank
     */
    public void dropSchema(){
        try{
            Statement temp_stmt = connection.createStatement();
            // The tables are dropped one after another. If one drop fails, the later ones are not
            // attempted, so a missing documents table leaves terms and features in place.
            temp_stmt.executeUpdate("DROP TABLE documents");
            temp_stmt.close();

            temp_stmt = connection.createStatement();
            temp_stmt.executeUpdate("DROP TABLE terms");
            temp_stmt.close();

            temp_stmt = connection.createStatement();
            temp_stmt.executeUpdate("DROP TABLE features");
            temp_stmt.close();

            connection.commit();

            m.addInformation("Scheme dropped.");
            JOptionPane.showMessageDialog(m, "Scheme dropped.", "Drop Scheme", JOptionPane.INFORMATION_MESSAGE);
        }catch(SQLException e){
            SQLException next = e;
        

            while(next != null){
                System.err.println(next.toString());
                m.addInformation(next.toString());
                System.err.println("SQL-State: " + next.getSQLState());
                m.addInformation("SQL-State: " + next.getSQLState());
                System.err.println("ErrorCode: " + next.getErrorCode());
                m.addInformation("ErrorCode: " + next.getErrorCode());
                next = next.getNextException();
            }

            JOptionPane.showMessageDialog(m, "Error occured while dropping scheme.", "Drop Scheme", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Diese Methode benutzt die vorhandenen Informationen, um Features
     * eines Terms in einem Dokument zu berechnen.
     * \n
     * \n
     * <b>Rückgabe:</b>
     * <ul type="bullet">
     * <li>true/false</li>
     * </ul>
     */
    public boolean createFeatures(){
	
        try{

            //Lokale Variablen
            int N = 0; //Anzahl aller Dokumente
            float rtf = 0; //Relativer Termanteil
            float tf = 0; //Term-Frequenz
            float df = 0; //Anzahl der Dokumente, die den Term enthalten
            int now = 0; //Anzahl von Termen im jetzigen Dokument
            ResultSet getting_terms = null; //Temp. Resultset
            ResultSet temp = null; //Temp. Resultset
            int temp_docid = 0; //Temp. Dokumenten ID variable
            String temp_stem = null; //Temp. Stem variable
            boolean already_seen = false; //Boolean um zu prüfen, ob ein Wort schon mal behandelt wurde (um unnötige Statements zu vermeiden)

            //Features löschen
            Statement temp_stmt = connection.createStatement();
            // All features are rebuilt from scratch on every call.
            temp_stmt.executeUpdate("DELETE FROM features");
            temp_stmt.close();

            //Anzahl aller Dokumente berechnen
            temp_stmt = connection.createStatement();
            temp = temp_stmt.executeQuery("SELECT COUNT(*) FROM documents");
            temp.next();
            N = temp.getInt(1);
            System.out.println("Calculating N: " + N);
            temp.close();
            temp_stmt.close();

            //Terms aus der Datenbank lesen
            temp_stmt = connection.createStatement();
            // There is one row per occurrence. Repeated stems in the same document are skipped
            // through the features lookup below, so each (docid, stem) pair is computed once.
            getting_terms = temp_stmt.executeQuery("SELECT * FROM terms ORDER BY docid");
            while(getting_terms.next()){ //Hole nächschtes Term aus Resultset
                temp_docid = getting_terms.getInt("docid");
                temp_stem = getting_terms.getString("stem");
                // docid is written into the SQL text, while the stem is bound as a parameter.
                PreparedStatement stem_stmt = connection.prepareStatement("SELECT * FROM features WHERE docid=" + temp_docid + " AND stem=?");
                stem_stmt.setString(1, temp_stem);
                temp = stem_stmt.executeQuery();

                //Überpüfen ob der Term schon behandelt wurde
                if(temp.next()){
                    already_seen=true;
                }else{
                    already_seen=false;
                }
                temp.close();
                stem_stmt.close();

                //Nur wenn noch nicht behandelt, dann wird es gespeichert
                if(already_seen==false){

                    //Anzahl für diesen Term berechnen
                    stem_stmt = connection.prepareStatement("SELECT COUNT(*) FROM terms WHERE docid=" + temp_docid + " AND stem=?");
                    stem_stmt.setString(1, temp_stem);
                    temp = stem_stmt.executeQuery();
                    temp.next();
                    // getInt("COUNT(*)") relies on the database labelling the column COUNT(*).
                    tf = temp.getInt("COUNT(*)");
                    m.addInformation("Calculating tf for term " + temp_stem + ": " + tf);
                    System.out.println("Calculating tf for term " + temp_stem + ": " + tf);
                    temp.close();
                    stem_stmt.close();

                    //Anzahl der Dokumente mit diesem Term
                    stem_stmt = connection.prepareStatement("SELECT COUNT(*) FROM (SELECT DISTINCT docid FROM terms WHERE stem=?)");
                    stem_stmt.setString(1, temp_stem);
                    temp = stem_stmt.executeQuery();
                    temp.next();
                    df = temp.getInt("COUNT(*)");
                    m.addInformation("Calculating df for term " + temp_stem + ": " + df);
                    System.out.println("Calculating df for term " + temp_stem + ": " + df);
                    temp.close();
                    stem_stmt.close();

                    //Anzahl von Termen im jetzigen Dokument bestimmen
                    Statement now_stmt = connection.createStatement();
                    temp = now_stmt.executeQuery("SELECT COUNT(*) FROM terms WHERE docid=" + temp_docid);
                    temp.next();
                    // now counts the current row as well, so it is at least 1 and the division
                    // below never divides by zero. df is at least 1 for the same reason.
                    now = temp.getInt(1);
                    m.addInformation("Calculating number of words in document: " + now);
                    System.out.println("Calculating number of words in document: " + now);
                    temp.close();
                    now_stmt.close();

                    // For example, N=8, df=2, tf=3 and now=12 give rtf 0.25, idf log(2, 8/2.0) = 2
                    // and tfidf 6.
                    rtf = tf/now; //Relativen Termanteil berechnen

                    //Features in die Datenbank speichern
                    m.addInformation("CREATING FEATURES...");
                    System.out.println("CREATING FEATURES...");
                    m.addInformation("DBINFO: INSERT INTO features VALUES(" + temp_docid + ", '" + temp_stem + "', " + rtf + ", " + tf + ", log(2," + N + "/" + df + "), " + tf + "*log(2," + N + "/" + df + "))");
                    System.out.println("DBINFO: INSERT INTO features VALUES(" + temp_docid + ", '" + temp_stem + "', " + rtf + ", " + tf + ", log(2," + N + "/" + df + "), " + tf + "*log(2," + N + "/" + df + "))");
                    // The database computes idf and tfidf, with LOG(2, x) as the base-2 logarithm
                    // of x. Because df is a float, the SQL text reads, for example, "8/2.0".
                    stem_stmt = connection.prepareStatement("INSERT INTO features VALUES(" + temp_docid + ", ?, " + rtf +  ", " +  tf + ", log(2," + N + "/" + df + "), " + tf + "*log(2," + N + "/" + df + "))");
                    stem_stmt.setString(1, temp_stem);
                    stem_stmt.executeUpdate();
                    connection.commit();
                    stem_stmt.close();
                }//end:if
            }//end:while
            getting_terms.close();
            temp_stmt.close();
            return true;
        }catch(SQLException e){
            SQLException next = e;
            while(next != null){
                System.err.println(next.toString());
                m.addInformation(next.toString());
                System.err.println("SQL-State: " + next.getSQLState());
                m.addInformation("SQL-State: " + next.getSQLState());
                System.err.println("ErrorCode: " + next.getErrorCode());
                m.addInformation("ErrorCode: " + next.getErrorCode());
                next = next.getNextException();
            }
        }//end:try
        return false;
    }

}
