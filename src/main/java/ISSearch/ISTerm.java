/*
 * Holds one word and its position; the stem is not stored but is computed again on each getStem
 * call.
 */
package ISSearch;

/**
 * This class is the implementation of the ISTermInterface.
 */
public class ISTerm implements ISTermInterface
{
    private String word;
    /**
     * ISParser.parse sets this 1-based, counting only tokens that are not stopwords.
     */
    private int location;
    
    public String getWord()
    {
        return word;
    }
    
    public void setWord(String s)
    {
        word=s;
    }
    
    public String getStem()
    {
        ISParser p = new ISParser();
        return p.stem(word);
    }
    
    public int getPos()
    {
        return location;
    }
    
    public void setPos(int i)
    {
        location=i;
    }
};
