package ISSearch;

import java.net.URL;

/**
 * A crawl-queue entry; crawl_level tells at which crawling depth the URL was found.
 */
class QueueElement
{
    /** the url of the queue element */
    URL url;
    /** the level of crawling at which the url was found */
    int crawl_level;
};
