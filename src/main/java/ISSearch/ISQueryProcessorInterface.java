package ISSearch;

import java.net.URL;

/**
 * The interface for the query processor of the search engine.
 */
public interface ISQueryProcessorInterface
{    
    /** This method returns an URL array, depending on the query(string). */
    public URL[] executeQuery(String query);
};
