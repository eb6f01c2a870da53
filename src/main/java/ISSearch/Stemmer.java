package ISSearch;

import opennlp.tools.stemmer.PorterStemmer;

/**
 * The Porter stemmer that ISParser uses, served by OpenNLP; this class only adds
 * the way ISParser hands a word over: a char buffer and its length.
 */
public class Stemmer extends PorterStemmer
{
    /** Adds the first wLen characters of w to the word to be stemmed. */
    public void add(char[] w, int wLen)
    {
        // Takes exactly wLen characters; any characters of w after them are ignored.
        for (int i = 0; i<wLen; i++) add(w[i]);
    }
};
