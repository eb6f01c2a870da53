/*
 * Builds and shows the search engine's Swing window, and wires its buttons to the crawler, to
 * database jobs and to the query processor. Every control is a static field, so any MainGUI
 * instance reads and writes the same controls that main() lays out; only main() adds them to a
 * frame. Start copies depth, queue size and timeout from the text fields into the one crawler,
 * seeds the start URL only when the crawler reports an empty data structure, disables the other
 * buttons and starts it. Each database button opens a fresh connection through runOnDB. Search
 * replaces the result list with the URLs the query processor returns.
 */
package ISSearch;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The window of the search engine and its start (main). Its components are static:
 * ISCrawler, ISDB, ISParser and ISQueryProcessor each make a MainGUI, and all of them
 * write into, and read the settings of, the one window that main() shows. Making a
 * MainGUI opens no second window.
 */
public class MainGUI extends JFrame
{
    // database settings
    static JTextField hostTextField = new JTextField("localhost");
    /**
     * ISDBCrawler.openDB reads this with Integer.parseInt, so text that is not a number throws
     * NumberFormatException instead of making openDB return false.
     */
    static JTextField portTextField = new JTextField("1521");
    static JTextField serviceNameTextField = new JTextField("issearch");
    static JTextField userTextField = new JTextField();
    static JPasswordField passwordField = new JPasswordField();
    static JButton createSchemaButton = new JButton("Create schema");
    static JButton dropSchemaButton = new JButton("Drop schema");
    static JButton createFeaturesButton = new JButton("Create features");
    // crawler
    static JTextField urlTextField = new JTextField("http://");
    /**
     * Left empty here; main() fills it, together with the next two fields, from the new crawler's
     * defaults before the window is shown.
     */
    static JTextField depthTextField = new JTextField();
    static JTextField maxQueueSizeTextField = new JTextField();
    static JTextField maxTimeoutTextField = new JTextField();
    static JCheckBox automaticCreationCheckBox = new JCheckBox("Create features after crawling");
    static JButton startButton = new JButton("Start");
    static JButton stopButton = new JButton("Stop");
    static JButton resetButton = new JButton("Reset");
    static JProgressBar progressBar = new JProgressBar();
    static JLabel informationLabel = new JLabel("---");
    static JLabel crawlerStateLabel = new JLabel("---");
    static JTextArea informationTextArea = new JTextArea(12, 80);
    // search
    static JTextField queryTextField = new JTextField(30);
    static JCheckBox nearCheckBox = new JCheckBox("Near");
    /**
     * The value starts at 5 and stays between 1 and 1000 in steps of 1; these int arguments make
     * the model hold Integer values, which getNearValue relies on.
     */
    static JSpinner nearSpinner = new JSpinner(new SpinnerNumberModel(5, 1, 1000, 1));
    static JCheckBox exactlyCheckBox = new JCheckBox("Exactly");
    static JButton searchButton = new JButton("Search");
    /**
     * Holds the URL objects of the last search; the JList in the search panel shows them.
     */
    static DefaultListModel resultListModel = new DefaultListModel();
    /** The one crawler that the window starts; made by main() */
    static ISCrawler crawler;

    /**
     * Makes only an empty frame titled ISSearch; instances made outside main() stay invisible and
     * serve as access to the shared static controls.
     */
    public MainGUI()
    {
        super("ISSearch");
    }

    /** Shows the window and wires its controls */
    public static void main(String[] args)
    {
        // The crawler is made first so that its default depth, queue size and timeout can be shown
        // in the fields below.
        crawler = new ISCrawler();
        depthTextField.setText(String.valueOf(crawler.getCrawlingDepth()));
        maxQueueSizeTextField.setText(String.valueOf(crawler.getMaxQueueSize()));
        maxTimeoutTextField.setText(String.valueOf(crawler.getTimeout()));
        final MainGUI frame = new MainGUI();

        // Each click opens a new connection with the settings in the fields at that moment, runs
        // the one job and closes the connection.
        createSchemaButton.addActionListener(e -> frame.runOnDB(ISDBinterface::createSchema));
        dropSchemaButton.addActionListener(e -> frame.runOnDB(ISDBinterface::dropSchema));
        createFeaturesButton.addActionListener(e -> frame.runOnDB(ISDBinterface::createFeatures));
        startButton.addActionListener(e ->
        {
            // The fields are parsed on every Start, so edits count from the next start; text that
            // is not an integer throws out of the listener before any button is disabled, and
            // nothing starts.
            crawler.setCrawlingDepth(Integer.parseInt(depthTextField.getText()));
            crawler.setQueueMaxSize(Integer.parseInt(maxQueueSizeTextField.getText()));
            crawler.setTimeout(Integer.parseInt(maxTimeoutTextField.getText()));
            // The start URL is added only when nothing is pending, so a Start after Stop goes on
            // with the links that are left; Reset must come first to begin again from the start
            // URL.
            if (crawler.isDataStructureEmpty())
            {
                try
                {
                    crawler.addLink(new URL(urlTextField.getText()));
                } catch (MalformedURLException ex)
                {
                    // The dialog shows the exception, and the return leaves every button as it
                    // was, so the crawler does not start.
                    JOptionPane.showMessageDialog(frame, ex.toString(), frame.getTitle(), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            // Disabling the buttons before start() keeps Start from being pressed twice; the tests
            // wait until Start is enabled again to know that a crawl is over.
            frame.enableItems(false);
            crawler.start();
        });
        stopButton.addActionListener(e -> crawler.stop());
        resetButton.addActionListener(e -> crawler.reset());
        searchButton.addActionListener(e ->
        {
            // executeQuery may return null (for an empty query, or when Near and Exactly are
            // misused) or an array with null entries; the loop skips both, so in those cases the
            // list is just cleared.
            URL[] urls = new ISQueryProcessor().executeQuery(queryTextField.getText());
            resultListModel.clear();
            for (int i = 0; urls != null && i<urls.length; i++)
                if (urls[i] != null) resultListModel.addElement(urls[i]);
        });

        // The settings go to the west, the search panel to the center and the message log to the
        // south.
        Box settings = Box.createVerticalBox();
        settings.add(grid("Database", "Host", hostTextField, "Port", portTextField, "Service name", serviceNameTextField,
                "User", userTextField, "Password", passwordField, createSchemaButton, dropSchemaButton, createFeaturesButton));
        // The empty string becomes a blank label that fills the cell beside the checkbox, so Start
        // and Stop share the next row.
        settings.add(grid("Crawler", "Start URL", urlTextField, "Crawling depth", depthTextField,
                "Max. queue size", maxQueueSizeTextField, "Timeout (ms)", maxTimeoutTextField, automaticCreationCheckBox, "",
                startButton, stopButton, resetButton, progressBar, informationLabel, crawlerStateLabel));
        JPanel search = new JPanel(new BorderLayout());
        search.setBorder(BorderFactory.createTitledBorder("Search"));
        JPanel query = new JPanel();
        query.add(queryTextField);
        query.add(nearCheckBox);
        query.add(nearSpinner);
        query.add(exactlyCheckBox);
        query.add(searchButton);
        search.add(query, BorderLayout.NORTH);
        search.add(new JScrollPane(new JList(resultListModel)), BorderLayout.CENTER);
        frame.add(settings, BorderLayout.WEST);
        frame.add(search, BorderLayout.CENTER);
        frame.add(new JScrollPane(informationTextArea), BorderLayout.SOUTH);
        // Called before the window is shown so that Stop starts out disabled while no crawl runs.
        frame.enableItems(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    /** A titled panel of two columns; a String in cells stands for a label */
    static JPanel grid(String title, Object... cells)
    {
        // Zero rows means as many rows as the cells need, in two columns filled left to right with
        // 4 px gaps; the three database buttons take one and a half rows.
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        panel.setBorder(BorderFactory.createTitledBorder(title));
        for (int i = 0; i<cells.length; i++)
            panel.add(cells[i] instanceof String ? new JLabel((String)cells[i]) : (JComponent)cells[i]);
        return panel;
    }

    /** Opens the database through an ISDBCrawler, does the job on it and closes it */
    void runOnDB(Consumer<ISDBinterface> job)
    {
        // A new ISDBCrawler is made on each call, so changing the service name between clicks
        // sends the next job to another database.
        ISDBCrawler dbcrawler = new ISDBCrawler();
        if (dbcrawler.openDB()) job.accept(dbcrawler.getDBInterface());
        else addInformation("openDB failed!");
        // Runs also after a failed openDB.
        dbcrawler.closeDB();
    }

    public void addInformation(String s)
    {
        informationTextArea.append(s + "\n");
    }

    public void updateProgressBar(int value, int max)
    {
        // The maximum is set before the value, so a value above the old maximum is not clamped to
        // that old limit.
        progressBar.setMaximum(max);
        progressBar.setValue(value);
    }

    public void setInformationLabelText(String s)
    {
        informationLabel.setText(s);
    }

    public void setCrawlerStateLabelText(String s)
    {
        crawlerStateLabel.setText(s);
    }

    /** Enables the items that must not be used while the crawler runs; Stop the other way round */
    public void enableItems(boolean b)
    {
        // These are the items that enableItems switches; Stop always gets the opposite state.
        JComponent[] items = {createSchemaButton, dropSchemaButton, createFeaturesButton, startButton, resetButton};
        for (int i = 0; i<items.length; i++) items[i].setEnabled(b);
        stopButton.setEnabled(!b);
    }

    public boolean getAutomaticCreation()
    {
        return automaticCreationCheckBox.isSelected();
    }

    public boolean getNearState()
    {
        return nearCheckBox.isSelected();
    }

    public boolean getExactlyState()
    {
        return exactlyCheckBox.isSelected();
    }

    public int getNearValue()
    {
        // The cast holds because the spinner model holds Integer values.
        return ((Integer)nearSpinner.getValue()).intValue();
    }
};
