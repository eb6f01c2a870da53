/*
 * Holds one parsed page: its link as a String, its terms and the links found on it. The arrays are
 * stored and returned as given, with no copying or checks.
 */
package ISSearch;

import java.net.URL;

/**
 * This Class is the implementation of the ISDocumentInterface.
 */
public class ISDocument implements ISDocumentInterface
{
    /**
     * Set apart from urls, which holds the outgoing links.
     */
    private String url;
    private ISTermInterface[] terms;
    private URL[] urls;
    
    public URL[] getUrls()
    {
        return urls;
    }
    
    public void setUrls(URL[] u)
    {
        urls=u;
    }
    
    public ISTermInterface[] getTerms()
    {
        return terms;
    }
    
    public void setTerms(ISTermInterface[] t)
    {
        terms=t;
    }
    
    public String getLink()
    {
        return url;
    }
    
    public void setLink(String u)
    {
        url=u;
    }
};
