/*
 * Presses the window's buttons as a user would, each test on a database of its own from
 * newDatabase, and checks the dialogs shown, the rows stored and the requests the test server got.
 */
package ISSearch;

import static ISSearch.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The window's database and crawler jobs, as a user runs them */
class MainGUITest
{
    @Test
    void createSchemaTwiceShowsTheError()
    {
        newDatabase();
        assertEquals("Scheme successfully created.", lastDialog());
        MainGUI.createSchemaButton.doClick();
        // A second create on the same database shows the error dialog.
        assertEquals("Error occured while creating scheme.", lastDialog());
    }

    @Test
    void crawlStoresPagesToTheDepthSetAndHonoursRobotsTxt() throws Exception
    {
        newDatabase();
        crawl();
        // c.html, linked only from a.html, is not stored at depth 2, and secret.html is left out
        // by the Disallow: /private/ rule in robots.txt.
        assertEquals(List.of(SITE + "/index.html", A, B), rows("SELECT url FROM documents ORDER BY docid"));
        // Here docid 2 is b.html: one row for each word, in order of position, with its stem.
        assertEquals(List.of("appl apple", "appl apple", "banana banana", "orang orange"),
                rows("SELECT stem, word FROM terms WHERE docid=2 ORDER BY position"));
        // a.html is linked twice from index.html and fetched once
        assertEquals(1, hits.get("/a.html"));
        // That server answers robots.txt with an empty page, which disallows nothing.
        assertTrue(MainGUI.crawler.robotSafe(new URL("http://127.0.0.2/index.html")));
    }

    @Test
    void crawlThatCannotGoOnGivesTheWindowBack() throws Exception
    {
        newDatabase();
        // a link left in the queue by a stopped crawl, and a lower depth for the next start
        MainGUI.resetButton.doClick();
        // The link queued straight on the crawler makes the queue non-empty, so Start parses depth
        // 0 and does not add the start URL.
        MainGUI.crawler.setCrawlingDepth(2);
        MainGUI.crawler.addLink(new URL(A));
        MainGUI.depthTextField.setText("0");
        start();
        assertTrue(MainGUI.startButton.isEnabled());
        // no database to be had
        String port = MainGUI.portTextField.getText();
        // Port 1 has no database server behind it; the test only requires Start to come back
        // enabled.
        MainGUI.portTextField.setText("1");
        MainGUI.automaticCreationCheckBox.setSelected(true);
        start();
        MainGUI.portTextField.setText(port);
        MainGUI.automaticCreationCheckBox.setSelected(false);
        assertTrue(MainGUI.startButton.isEnabled());
    }

    @Test
    void createFeaturesComputesTfIdf() throws Exception
    {
        newDatabase();
        crawl();
        MainGUI.createFeaturesButton.doClick();
        // apple is in 2 of the 3 documents, so idf is log2(3/2); with tf 1 in a.html and 2 in
        // b.html, tfidf is idf and 2·idf.
        double idf = Math.log(3 / 2.0) / Math.log(2);
        assertEquals(List.of("1.0 " + idf + " " + idf, "2.0 " + idf + " " + 2 * idf),
                rows("SELECT tf, idf, tfidf FROM features WHERE stem='appl' ORDER BY docid"));
    }

    @Test
    void secondCrawlAfterResetGoesAsDeep() throws Exception
    {
        newDatabase();
        crawl();
        newDatabase();
        crawl();
        // The Reset in crawl() lets the second crawl store all three pages again.
        assertEquals(3, rows("SELECT url FROM documents").size());
    }

    @Test
    void dropSchema()
    {
        newDatabase();
        MainGUI.dropSchemaButton.doClick();
        assertEquals("Scheme dropped.", lastDialog());
        // Once the schema is dropped, the documents table is gone and the query throws.
        assertThrows(SQLException.class, () -> rows("SELECT url FROM documents"));
    }
}
