package ISSearch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This class extends the ISQueryProcessorInterface and is one of the key 
 * components of this search engine. It uses a string as a query, searches the 
 * database for existing references to the words from the query, and if found, 
 * sorts them by ranking and returns an array of URLs. If an error has occurred, 
 * null is returned.
 */
public class ISQueryProcessor implements ISQueryProcessorInterface
{
    // is needed for output of the error text
    static MainGUI m = new MainGUI();
    
    /** This method returns an URL array depending on the query string */
    public URL[] executeQuery(String anfrage)
    {
        // in order for new keywords to be stemmed!
        ISParser p = new ISParser();
        // Used only to open and close the DB; the connection is taken from its isdb field.
        ISDBCrawler dbcrawler = new ISDBCrawler();
        // DB-Object, in which the connection, etc. is stored 
        ISDB isdb;
        // positive terms (mustwords)
        Vector stemmed_positive_keywords = new Vector();
        // negative terms (must not be there)
        Vector stemmed_negative_keywords = new Vector();
        
        // if both options of searching are selected (near and exactly),
        // an error message is displayed.
        if (m.getNearState() && m.getExactlyState())
        {
            // Near and Exactly exclude each other because each rebuilds the result list in its own
            // way.
            JOptionPane.showMessageDialog(m, "You can either select 'Near' OR 'Exactly'!", m.getTitle(), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        
        // if one of the options of searching are selected (near or exactly),
        // the user is asked to confirm, because the search may take long.
        if (m.getNearState() || m.getExactlyState())
        {
            String tempstate;
            if (m.getNearState())
                tempstate = "Near";
            else
                tempstate = "Exactly";
            int answer = JOptionPane.showConfirmDialog(m, "You selected the option '"+tempstate+"'. The execution of the query could take a long time. Are you sure?", m.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Closing the dialog returns CLOSED_OPTION, which is not NO_OPTION, so the query still
            // runs.
            if (answer==JOptionPane.NO_OPTION)
                return null;
        }
                
        // if there is no query of it is set to null(standard), return null
        try
        {
            // The equals call throws on a null query, which is caught below and turned into a null
            // result.
            if (anfrage.equals("")) return null;
        } catch (NullPointerException e)
        {
            return null;
        }

        // all upper letters will be converted into lower letters
        anfrage=anfrage.toLowerCase();
        // initialize a Stringtokenizer, in order to get the single words of the query
        StringTokenizer s = new StringTokenizer(anfrage);
        // now all words of the query (seperated by space) are stemmed, if they are no
        // stopwords and are inserted into the correct Vector (positive or negative terms)
        while (s.hasMoreElements())
        {
            String temp = (String) s.nextElement();
            // Stopwords are checked before stemming and before the '-' is removed, so "-the" is
            // not a stopword and becomes a negative term.
            if (!temp.substring(0,1).equals("-") && !p.isStopword(temp))
                stemmed_positive_keywords.addElement(p.stem(temp));
            if (temp.substring(0,1).equals("-") && !p.isStopword(temp))
            {
                // delete the '-' from the term
                temp=temp.substring(1,temp.length());
                // A lone "-" becomes an empty negative term.
                stemmed_negative_keywords.addElement(p.stem(temp));
            }
        }
        
        // DEBUGGING INFORMATION
        System.out.println("stemmed_positive_keywords:");
        for (int a=0; a<stemmed_positive_keywords.size(); a++)
            System.out.println(stemmed_positive_keywords.elementAt(a));
        System.out.println("stemmed_negative_keywords:");
        for (int a=0; a<stemmed_negative_keywords.size(); a++)
            System.out.println(stemmed_negative_keywords.elementAt(a));

        // sort the vector
        Collections.sort(stemmed_positive_keywords, String.CASE_INSENSITIVE_ORDER);
        
        // DEBUGGING INFORMATION
        System.out.println("stemmed_positive_keywords (sorted):");
        for (int a=0; a<stemmed_positive_keywords.size(); a++)
            System.out.println(stemmed_positive_keywords.elementAt(a));
        
        // if it is a 'near' search, but not exactly 2 words(seperated)
        // an error message is displayed
        if (stemmed_positive_keywords.size()!=2 && m.getNearState())
        {
            // The near check reads keywords 0 and 1 below, so exactly two positive terms are
            // required.
            JOptionPane.showMessageDialog(m, "'Near' only works with 2 positive search words.", m.getTitle(), JOptionPane.WARNING_MESSAGE);            
            return null;
        }
        
        // the statement, in which all positive terms will be found
        String sql = "";
        for (int i=0; i<stemmed_positive_keywords.size(); i++)
        {
            // One placeholder per positive stem; the bind loops below must use the same order,
            // positives first and then negatives.
            sql+="(SELECT docid FROM features WHERE stem = ?)";
            if ((i+1)<stemmed_positive_keywords.size()) sql+=" INTERSECT ";
        }
        // With no positive terms the statement starts with INTERSECT.
        if (stemmed_negative_keywords.size()>0) sql+=" INTERSECT ";
        // the values from positive and negative results will be deleted
        // with a INTERSECT command
        for (int i=0; i<stemmed_negative_keywords.size(); i++)
        {
            sql+="(SELECT docid FROM features MINUS SELECT docid FROM features WHERE stem = ?)";
            if ((i+1)<stemmed_negative_keywords.size()) sql+=" INTERSECT ";
        }
                
        // DEBUGGING INFORMATION
        System.out.println(sql);
        
        // open the DB Connection
        dbcrawler.openDB();

        // read out the ISDB-Object
        isdb=dbcrawler.isdb;
        
        // read out the Connection-Object from the DB_Object
        Connection c = isdb.connection;

        try
        {
        	// a Statement has to be created before it can be executed
            PreparedStatement temp_stmt = c.prepareStatement(sql);
            // the search terms are bound as parameters in the order of the placeholders
            int param = 1;
            for (int i=0; i<stemmed_positive_keywords.size(); i++)
                temp_stmt.setString(param++, stemmed_positive_keywords.elementAt(i).toString());
            for (int i=0; i<stemmed_negative_keywords.size(); i++)
                temp_stmt.setString(param++, stemmed_negative_keywords.elementAt(i).toString());

            // the ResultSet is needed to store the result of the statement
            ResultSet temp = temp_stmt.executeQuery();
            
            // the Vector doc_ids is initialised
            Vector doc_ids = new Vector();
            
            // the results from the "doc_ids"-query are now stored in a vector
            while (temp.next())
            {
                // the values are integer
                doc_ids.addElement(temp.getInt(1));
            }
            // members are not needed anymore, the will be closed
            // to free memory
            temp.close();
            temp_stmt.close();
            
            // tempurlarray will store the Query-Results at first which
            // will be later placed in urlarray. 
            Vector tempurlarray = new Vector();
            // the summed tfidf of each docid in tempurlarray, at the same index
            Vector ranks = new Vector();
            // Only the first 10 results are ever returned; unused slots stay null.
            URL[] urlarray = new URL[10];
            
            // open a Statement for all documents with all IDs saved in doc_ids
            for (int i=0; i<doc_ids.size(); i++)
            {
                // One ranking query is run per document; each query returns at most one row.
                sql = "SELECT docid, SUM(tfidf) FROM features WHERE docid="+
                    doc_ids.elementAt(i)+
                    " AND (";
                // the query saved in sql will now be extended in order to get
                // all tfidf values for all positive SearchWords and summarize them.
                for (int j=0; j<stemmed_positive_keywords.size(); j++)
                {
                    sql+= "stem = ?";
                    if ((j+1)<stemmed_positive_keywords.size()) sql+=" OR ";
                }
                sql+=") GROUP BY docid ORDER BY SUM(tfidf) DESC";

                // DEBUGGING INFORMATION
                System.out.println(sql);
                
            	// a Statement has to be created before it can be executed
                temp_stmt = c.prepareStatement(sql);
                for (int j=0; j<stemmed_positive_keywords.size(); j++)
                    temp_stmt.setString(j+1, stemmed_positive_keywords.elementAt(j).toString());
                // query the DB with the statement from "sql" and bring the results into "temp"
                temp = temp_stmt.executeQuery();
                
                // to save the results in the Vector tempurlarray, sorted by ranking
                while (temp.next())
                {
                    // Integer docids go in first and are replaced by URL strings below, so the
                    // vector holds mixed types for a while.
                    double rank=temp.getDouble(2);
                    int k=0;
                    while (k<ranks.size() && ((Double)ranks.elementAt(k)).doubleValue()>=rank) k++;
                    ranks.insertElementAt(rank, k);
                    tempurlarray.insertElementAt(temp.getInt(1), k);
                }
                
                // close all objects to free memory
                temp.close();
                temp_stmt.close();
            }
            
            // all docid's saved in the correct ranking order are taken and by these
            // the URL s are searched in the DB which are placed in the vector urlarray 
            for (int i=0; i<10 && i<tempurlarray.size(); i++)
            {
            	// a Statement has to be created before it can be executed
                temp_stmt = c.prepareStatement("SELECT url FROM documents WHERE docid="+
                        tempurlarray.elementAt(i).toString());
                // bring the results into the ResultSet
                temp = temp_stmt.executeQuery();
                if (temp.next())
                {
                    // If no documents row matches, the Integer stays in place and later fails as a
                    // URL.
                    tempurlarray.setElementAt(temp.getString(1), i);
                }
                temp.close();
                temp_stmt.close();
            }

            // all URLs beyond the first 10 are removed
            while (tempurlarray.size()>10)
                tempurlarray.removeElementAt(10);
            
            
            // if option exactly is selected, the documents will be parsed,
            // and the whole search-text searched in the pagetext.
            if (m.getExactlyState())
            {
            	// a new parser-Object is used to read the text of the pages
                ISParser p1 = new ISParser();
                // set print_it to false.
                ISParser.print_it=false;
                // The index steps back after a removal so the next element, now shifted down into
                // slot i, is not skipped.
                for (int i=0; i<10 && i<tempurlarray.size(); i++)
                {
                    // create a new URL-Object with the URL-String of tempurlarray
                    URL url = new URL(tempurlarray.elementAt(i).toString());
                    // prepare the new URL-Object for connection
                    URLConnection urlConnection = url.openConnection();
                    // set the Timeout
                    urlConnection.setConnectTimeout(Integer.parseInt(m.maxTimeoutTextField.getText()));
                    // Open a stream to the URL-Object, which can be read
                    InputStream urlstream = urlConnection.getInputStream();
                    // the stream is converted into a InputStreamReader-Object
                    InputStreamReader urlstreamreader = new InputStreamReader
                            (urlstream);
                    // parse the page the readable stream reader-Object
                    p1.parse(urlstreamreader);
                    urlstreamreader.close();
                    // The whole lowercased query, including any "-" terms, must appear literally
                    // in the page text.
                    int position = ISParser.complete_text.toLowerCase().indexOf(anfrage.toLowerCase());
                    if (position<0)
                    {
                        // if not found, delete the site
                        tempurlarray.removeElementAt(i);
                        i--;
                    }
                }
            }

        	// if a second temporary Vector is not created to store an additional
        	// vector and to store the URL s in the correct order, "near" doesn't
        	// work
            Vector tempfortempurlarray = new Vector();
            // Pages with the two terms close together are moved to the front in reverse order; the
            // others keep their order at the back.
            if (m.getNearState())
            {
                try
                {
                    for (int i=0; i<10 && i<tempurlarray.size(); i++)
                    {
                        // positions of the two words on this page; b fails the check until found
                        int a=0;
                        int b=Integer.MAX_VALUE;
                        // the first word will be used as a base position where the
                        // second term can be in range (defined as NEAR)
                        sql = "SELECT position FROM terms WHERE docid=" +
                                "(SELECT docid FROM documents " +
                                "WHERE url=?)" +
                                " AND stem = ?";
                    	// a Statement has to be created before it can be executed
                        temp_stmt = c.prepareStatement(sql);
                        temp_stmt.setString(1, tempurlarray.elementAt(i).toString());
                        // Only the first stored position of the first term is used as the base.
                        temp_stmt.setString(2, stemmed_positive_keywords.elementAt(0).toString());
                        // bring the results into the ResultSet
                        temp = temp_stmt.executeQuery();
                        // if there is a result, the position will be saved into a
                        if (temp.next())
                        {
                            a=temp.getInt(1);
                        }
                        // close all opened objects
                        temp.close();
                        temp_stmt.close();
                        
                        // here it is also checked, if there is a word in range defined by "Near Words"
                        // before and after the position which was formerly found.
                        sql = "SELECT position FROM terms WHERE docid=" +
                                "(SELECT docid FROM documents " +
                                "WHERE url=?)" +
                                " AND stem = ?" +
                                " AND position BETWEEN " +
                                (a-m.getNearValue())+
                                " AND "+ (a+m.getNearValue());
                        // a Statement has to be created before it can be executed
                        temp_stmt = c.prepareStatement(sql);
                        temp_stmt.setString(1, tempurlarray.elementAt(i).toString());
                        temp_stmt.setString(2, stemmed_positive_keywords.elementAt(1).toString());
                        // bring the result in temp
                        temp = temp_stmt.executeQuery();

                        // if there is a result, the position of the second word
                        // will be saved into b.
                        if (temp.next())
                        {
                            b=temp.getInt(1);
                        }
                        
                        // close all opened objects
                        temp.close();
                        temp_stmt.close();
                        
                        // the search fails if in tempurlarray there is no second
                        // searchword in range of the first searchword
                        if (Math.abs(a-b)>m.getNearValue())
                            // the negative element will be saved in a temporary vector
                            tempfortempurlarray.add(tempurlarray.elementAt(i));
                        else // the URL at index i will be inserted at index 0 into the new temporary vector
                            tempfortempurlarray.insertElementAt(tempurlarray.elementAt(i), 0);
                    }
                    // the temporary a Vector will hold all URL s in the correct order
                    // and will be assigned to tempurlarray
                    tempurlarray = tempfortempurlarray;
                } catch (SQLException e)
                {
                	// fetch all exceptions on the stack
                    while(e!=null)
                    {
                    	// the exception will be send to the system error out and to the GUI
                        System.err.println(e.toString());
                        m.addInformation(e.toString());
                        System.err.println("SQL-State: "+e.getSQLState());
                        m.addInformation("SQL-State: "+e.getSQLState());
                        System.err.println("ErrorCode: "+e.getErrorCode());
                        m.addInformation("ErrorCode: "+e.getErrorCode());
                        e = e.getNextException();
                    }
                    return null;
                }
            }

            try
            {
            	// in order to convert the first found 10 Strings into URLs
                for (int i=0; i<10 && i<tempurlarray.size(); i++)
                {
                    // Converting an unmatched Integer docid throws MalformedURLException and makes
                    // the whole result null.
                    urlarray[i] = new URL(tempurlarray.elementAt(i).toString());
                }
            } catch (MalformedURLException e)
            {
                System.err.println(e.toString());
                return null;
            }
            
            // return the found URL's in the correct order
            return urlarray;
        } catch (SQLException e)
        {
        	// fetch all exceptions on the stack
            while(e!=null)
            {
            	// the exception will be send to the system error out and to the GUI
                System.err.println(e.toString());
                m.addInformation(e.toString());
                System.err.println("SQL-State: "+e.getSQLState());
                m.addInformation("SQL-State: "+e.getSQLState());
                System.err.println("ErrorCode: "+e.getErrorCode());
                m.addInformation("ErrorCode: "+e.getErrorCode());
                e = e.getNextException();
            }
            return null;
        } catch (MalformedURLException | NumberFormatException e)
        {
            System.err.println(e.toString());
            return null;
        } catch (IOException e)
        {
            System.err.println(e.toString());
            return null;
        } finally
        {
            // on every path the connection is closed and the parsers collect links again
            ISParser.print_it=true;
            dbcrawler.closeDB();
        }
    }
};
