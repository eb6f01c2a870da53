/*
 * Checks the results of the window's search controls against one database, crawled once with
 * automatic feature creation. Each test first points the service name back at that database and
 * afterwards clears Near and Exactly, because other tests in the run change the same shared
 * controls.
 */
package ISSearch;

import static ISSearch.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Searches from the window on the test pages, crawled with the features created after the crawl */
class ISQueryProcessorTest
{
    /**
     * Kept because newDatabase in other tests changes the shared service name field.
     */
    static String searched;

    @BeforeAll
    static void crawlWithFeatures() throws Exception
    {
        newDatabase();
        // Selected only for this crawl, so later crawls in the run leave features to the button.
        MainGUI.automaticCreationCheckBox.setSelected(true);
        crawl();
        MainGUI.automaticCreationCheckBox.setSelected(false);
        searched = MainGUI.serviceNameTextField.getText();
    }

    @BeforeEach
    void useSearchedDatabase()
    {
        MainGUI.serviceNameTextField.setText(searched);
    }

    @AfterEach
    void clearOptions()
    {
        MainGUI.nearCheckBox.setSelected(false);
        MainGUI.exactlyCheckBox.setSelected(false);
    }

    @Test
    void resultsComeHighestSummedTfidfFirst()
    {
        // b.html holds apple twice and banana once, so its summed score beats a.html's; index.html
        // and c.html hold neither word.
        assertEquals(List.of(B, A), search("apple banana"));
        assertNull(new ISQueryProcessor().executeQuery(""));
    }

    @Test
    void negativeWordLeavesOutThePagesHoldingIt()
    {
        // Of the crawled pages, only a.html holds cherry.
        assertEquals(List.of(B), search("apple -cherry"));
    }

    @Test
    void nearPutsOnlyPagesWithinTheDistanceInFront()
    {
        MainGUI.nearCheckBox.setSelected(true);
        MainGUI.nearSpinner.setValue(2);
        // b.html holds the two words within 2, a.html holds them 9 apart
        assertEquals(List.of(B, A), search("apple banana"));
        // Near with only one word returns null and shows a dialog, whose message is read back
        // below.
        assertNull(new ISQueryProcessor().executeQuery("apple"));
        assertEquals("'Near' only works with 2 positive search words.", lastDialog());
        MainGUI.exactlyCheckBox.setSelected(true);
        assertNull(new ISQueryProcessor().executeQuery("apple banana"));
        assertEquals("You can either select 'Near' OR 'Exactly'!", lastDialog());
    }

    @Test
    void exactlyKeepsPagesHoldingTheWholeQueryAndLaterCrawlsStillQueueLinks() throws Exception
    {
        MainGUI.exactlyCheckBox.setSelected(true);
        assertEquals(List.of(B), search("apple banana"));
        // With the timeout field empty, the same query lists nothing; the field is set back to
        // 2000 before the next crawl parses it.
        MainGUI.maxTimeoutTextField.setText("");
        assertEquals(List.of(), search("apple banana"));
        MainGUI.maxTimeoutTextField.setText("2000");
        MainGUI.exactlyCheckBox.setSelected(false);
        newDatabase();
        crawl();
        // The crawl that follows these searches still stores the three pages within depth 2.
        assertEquals(3, rows("SELECT url FROM documents").size());
    }
}
