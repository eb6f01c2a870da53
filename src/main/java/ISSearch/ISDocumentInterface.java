package ISSearch;

import java.net.URL;

/**
 * The interface for the document that is parsed.
 */
public interface ISDocumentInterface 
{
    /** Get a URL-Array of links that were found on a page */
    public URL[] getUrls();
    /** Set the URL-Array of links to the given array */
    public void setUrls(URL[] urls);
    /** Get the terms that were on the parsed page as ISTermInterface-Objects */
    public ISTermInterface[] getTerms();
    /** Set the terms to the given ISTermInterface-Objects */
    public void setTerms(ISTermInterface[] terms);
    /** Get the URL(as a String) of the parsed page */
    public String getLink();
    /** Set the URL(as a String) of the parsed page */
    public void setLink(String link);
};
