package ISSearch;

import java.io.Reader;

/**
 * The interface for the parser.
 */
public interface ISParserInterface {
    /** Get the parsing HTML data from the given Reader-Object. Return will be an ISDocument. */
    public ISDocumentInterface parse(Reader input);
    /** Check, if a String is a ignorable word(stopword) or not */
    public boolean isStopword(String word);
    /** Returns the stemmed form of a String */
    public String stem(String word);
};
