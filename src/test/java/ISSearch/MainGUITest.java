package ISSearch;

import static ISSearch.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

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
        assertEquals("Error occured while creating scheme.", lastDialog());
    }

    @Test
    void crawlStoresPagesToTheDepthSetAndHonoursRobotsTxt() throws Exception
    {
        newDatabase();
        crawl();
        assertEquals(List.of(SITE + "/index.html", A, B), rows("SELECT url FROM documents ORDER BY docid"));
        assertEquals(List.of("appl apple", "appl apple", "banana banana", "orang orange"),
                rows("SELECT stem, word FROM terms WHERE docid=2 ORDER BY position"));
    }

    @Test
    void createFeaturesComputesTfIdf() throws Exception
    {
        newDatabase();
        crawl();
        MainGUI.createFeaturesButton.doClick();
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
        assertEquals(3, rows("SELECT url FROM documents").size());
    }

    @Test
    void dropSchema()
    {
        newDatabase();
        MainGUI.dropSchemaButton.doClick();
        assertEquals("Scheme dropped.", lastDialog());
        assertThrows(SQLException.class, () -> rows("SELECT url FROM documents"));
    }
}
