package ISSearch;

/**
 * The interface for a term on a scraped page.
 */
public interface ISTermInterface {
    /** Get the word of the term */
    public String getWord();
    /** Set the word of the term to the given String */
    public void setWord(String word);
    /** Get the stem of the term */
    public String getStem();
    /** Get the location in the page, that is only counted in terms */
    public int getPos();
    /** Set the location of the term to the given int */
    public void setPos(int pos);
};
