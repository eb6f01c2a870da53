package ISSearch;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * This class extends the ISParserInterface and is one of the key components of
 * this search engine. It is used by the other components of the search engine
 * and takes a reader with HTML to parse and tokenise, and returns the links and
 * terms as an array of ISDocumentInterface.
 */
public class ISParser implements ISParserInterface
{
    /**
     * Shared by all parsers so that found links show up in one GUI instance.
     */
    static MainGUI m = new MainGUI();
    /** The text of the page */
    static String complete_text = "";
    /**
     * Static, so setting it to false through any instance stops link collection for every parser
     * until it is set back.
     */
    static boolean print_it = true;

    /** This method checks, if a word is a stopword */
    public boolean isStopword(String word)
    {
        // The STOPWORDS file is read again on every call; lines and word are compared in lower case.
        Vector v = new Vector();
        try
        {
            BufferedReader f = new BufferedReader(new FileReader("STOPWORDS"));
            String s;
            while ((s = f.readLine()) != null) v.addElement(s.toLowerCase());
            f.close();
        } catch (IOException e)
        {
            System.out.println("Fehler beim \u00d6ffnen der Datei!");
            System.err.println(e.toString());
            // A missing or unreadable file makes every word count as a non-stopword.
            return false;
        }
        for (int i = 0; i<v.size(); i++)
        {
            if (word.equalsIgnoreCase((String)v.elementAt(i))) return true;
        }
        return false;
    }
    
    /**
     * This method returns an ISDocument with the found links and the terms on
     * the page, if successful.
     */
    public ISDocumentInterface parse(Reader input)
    {
        final Vector v = new Vector();
        final Vector wordlist = new Vector();
        final ISParser checkword = new ISParser();
        try
        {
            // Static buffer reset per parse; two parses running at the same time would mix their
            // text.
            complete_text="";
            // The third parameter of parse indicates whether to ignore
            // character set directives.
            HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() 
            {
                public void handleText(char[] data, int pos)
                {
                    String w = String.copyValueOf(data);
                    complete_text += w + " ";
                    // Splits on whitespace and punctuation, so "e-mail" gives the two terms "e"
                    // and "mail".
                    StringTokenizer token = new StringTokenizer(w, " \t\n\r\f,.;:?!=-_&'<>@()|[]\"/\\", false);
                    while (token.hasMoreTokens())
                    {
                        String temp = token.nextElement().toString();
                        if (!checkword.isStopword(temp))
                        {
                            ISTermInterface word = new ISTerm();
                            word.setWord(temp);
                            // Positions are 1-based and count only kept terms, so stopwords leave
                            // no gaps; the third kept word gets position 3.
                            word.setPos((wordlist.size())+1);
                            wordlist.addElement(word);
                        }
                    }
                }
                
                public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrSet, int pos)
                {
                    if (tag == HTML.Tag.A && print_it)
                    {
                        try
                        {
                            // Only absolute hrefs pass; relative links or a missing href throw
                            // MalformedURLException and are skipped.
                            URL url_temp = new URL((String)attrSet.getAttribute(HTML.Attribute.HREF));                            
                            System.out.println("NEW LINK FOUND: "+url_temp.toString());
                            m.addInformation("NEW LINK FOUND: "+url_temp.toString());
                            v.addElement(url_temp);
                        } catch (MalformedURLException murle){}
                     }
                };
            };
            new ParserDelegator().parse(input, callback, false);
        } catch (IOException e)
        {
            System.err.println(e.toString());
            // A read failure yields null rather than a partial document.
            return null;
        }

        URL[] url = new URL[v.size()];
        v.toArray(url);
        ISTermInterface[] words = new ISTermInterface[wordlist.size()];
        wordlist.toArray(words);
        ISDocumentInterface d = new ISDocument();
        d.setUrls(url);
        d.setTerms(words);
        // The caller must set the page address after parsing.
        d.setLink("");
        return d;
    }

    /**
     * This method returns the stemmed form of a word given as an argument.
     */
    public String stem(String word)
    {
        try
        {
            Stemmer s = new Stemmer();
            // The word's characters are copied one by one into the buffer the stemmer takes.
            char[] temp_char = new char[word.length()];
            for (int i = 0; i<word.length(); i++)
                temp_char[i]=word.charAt(i);
            s.add(temp_char, word.length());
            s.stem();
            String temp = s.toString();
            // The stem is lowercased and trimmed so it matches the stems stored in the features
            // table.
            temp = temp.toLowerCase();
            temp = temp.trim();
            return temp;
        } catch (Exception e)
        {
            System.err.println(e.toString());
            // Any stemmer failure gives null, which is then passed on as a keyword.
            return null;
        }
    }
};
