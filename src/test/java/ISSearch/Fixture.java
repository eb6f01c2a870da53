package ISSearch;

import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import com.sun.net.httpserver.HttpServer;
import org.h2.tools.Server;

/**
 * What the tests share, started once: an H2 TCP server, an http server on port 80 of
 * 127.0.0.1 with a few pages, one on 127.0.0.2 that answers every path with an empty page
 * (so its robots.txt is empty), the program's window (MainGUI.main) and an answerer that
 * says yes to every modal dialog and keeps its message.
 */
class Fixture
{
    static final String SITE = "http://127.0.0.1";
    static final String A = SITE + "/a.html", B = SITE + "/b.html";
    /**
     * At depth 2 a crawl from index.html stores index, a and b. c.html is one level further, and
     * the private page is disallowed by robots.txt. a.html holds apple first and banana tenth, 9
     * apart.
     */
    static final Map<String, String> PAGES = Map.of(
            "/robots.txt", "User-agent: *\nDisallow: /private/\n",
            "/index.html", "<html><body>welcome fruit index <a href=\"" + A + "\">a</a> <a href=\"" + A + "\">a</a> <a href=\"" + B
                    + "\">b</a> <a href=\"" + SITE + "/private/secret.html\">secret</a></body></html>",
            "/a.html", "<html><body>apple cherry lemon melon grape peach plum kiwi mango banana <a href=\""
                    + SITE + "/c.html\">deep</a></body></html>",
            "/b.html", "<html><body>apple apple banana orange</body></html>",
            "/c.html", "<html><body>deep page</body></html>",
            "/private/secret.html", "<html><body>secret page</body></html>");
    /**
     * Vector, because the timer on the event thread adds while the test thread reads.
     */
    static final List<String> dialogs = new Vector<String>();
    /** requests per path on 127.0.0.1 since the last start() */
    static final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
    /**
     * Each newDatabase takes the next name: db1, db2 and so on.
     */
    static int databases = 0;

    static
    {
        try
        {
            File dir = Files.createTempDirectory("issearch").toFile();
            // Asks the system for a free port and closes it so H2 can bind it.
            ServerSocket free = new ServerSocket(0);
            String port = String.valueOf(free.getLocalPort());
            free.close();
            // With -ifNotExists the first connection to a name creates that database in the
            // temporary folder.
            Server.createTcpServer("-tcpPort", port, "-ifNotExists", "-baseDir", dir.getPath()).start();
            // The test URLs carry no port, so the server must listen on 80. On Unix-like systems
            // binding below 1024 usually needs privileges.
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", exchange ->
            {
                String page = PAGES.get(exchange.getRequestURI().getPath());
                // Counts every request, 404s and robots.txt included.
                hits.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
                byte[] body = page == null ? new byte[0] : page.getBytes();
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                // Length -1 sends no body.
                exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            http.start();
            HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
            empty.createContext("/", exchange ->
            {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            empty.start();
            MainGUI.main(new String[0]);
            MainGUI.portTextField.setText(port);
            MainGUI.userTextField.setText("test");
            MainGUI.passwordField.setText("test");
            // A modal dialog blocks the code that showed it until it is answered. This timer
            // answers it every 100 ms on the event thread, so doClick returns.
            new Timer(100, e ->
            {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof JDialog)
                    {
                        // Holds for dialogs made by JOptionPane. Any other dialog would throw
                        // ClassCastException here.
                        JOptionPane pane = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
                        dialogs.add(pane.getMessage().toString());
                        // Setting the value makes JOptionPane close its dialog. Message dialogs
                        // ignore which value it is.
                        pane.setValue(JOptionPane.YES_OPTION);
                    }
            }).start();
        } catch (Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    static String lastDialog()
    {
        // Throws when no dialog has been shown yet.
        return dialogs.get(dialogs.size() - 1);
    }

    /** Points the window at a new database and creates the schema there with the window's button */
    static void newDatabase()
    {
        MainGUI.serviceNameTextField.setText("db" + ++databases);
        MainGUI.createSchemaButton.doClick();
    }

    /** Resets the window's crawler and crawls the test pages at depth 2 */
    static void crawl() throws InterruptedException
    {
        MainGUI.urlTextField.setText(SITE + "/index.html");
        MainGUI.depthTextField.setText("2");
        // Reset empties the queue, so Start seeds it from the URL field.
        MainGUI.resetButton.doClick();
        start();
    }

    /** Presses Start and waits until the crawler gives the window back */
    static void start() throws InterruptedException
    {
        // Cleared first so the counts belong to this crawl only.
        hits.clear();
        MainGUI.startButton.doClick();
        // Waits at most 300 × 100 ms = 30 s and does not fail on timeout. It also returns at once
        // if Start was never disabled.
        for (int i = 0; i<300 && !MainGUI.startButton.isEnabled(); i++) Thread.sleep(100);
    }

    /** Runs a query through the window's search controls and gives the listed URLs */
    static List<String> search(String query)
    {
        MainGUI.queryTextField.setText(query);
        MainGUI.searchButton.doClick();
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i<MainGUI.resultListModel.size(); i++) urls.add(MainGUI.resultListModel.get(i).toString());
        return urls;
    }

    /** The rows of a query on the window's database, each row's columns joined by a space */
    static List<String> rows(String sql) throws SQLException
    {
        // Connects with whatever the window's fields hold at the time.
        ISDBCrawler dbcrawler = new ISDBCrawler();
        dbcrawler.openDB();
        try (ResultSet r = dbcrawler.getDBInterface().getConnection().createStatement().executeQuery(sql))
        {
            List<String> rows = new ArrayList<String>();
            while (r.next())
            {
                String row = r.getString(1);
                for (int i = 2; i<=r.getMetaData().getColumnCount(); i++) row += " " + r.getString(i);
                rows.add(row);
            }
            return rows;
        } finally
        {
            dbcrawler.closeDB();
        }
    }
}
