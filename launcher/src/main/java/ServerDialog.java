/*
 * Lets the user pick a game from three sources, or type a play.jsp address directly. The sources
 * are the user's own maps and the public server list, both scraped from minecraft.net pages
 * fetched with the login cookie, plus locally stored bookmarks. Selecting an entry in any list
 * copies its address into the URL field and clears the other two lists. Go, Enter or a
 * double-click then fetches that page, copies its applet parameters onto the MainApplet and hides
 * the dialog. The three name-to-address maps are shared with the listeners through a table keyed
 * by each JList's name, and bookmark changes go to the map, the list model and Main's store.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Presents a server chooser.
 */
public class ServerDialog extends JDialog {
    
    /**
     * The list of parameters to search for.
     */
    private static final String[] PARAMETERS = new String[] {"username",
        "sessionid", "loadmap_user", "loadmap_id", "server", "port", "mppass"
    };
    
    /**
     * Constructs a server dialog. This a modal dialog that does a transaction
     * with the minecraft.net servers and runs off a cookie stored by Main.
     * It searches for the parameter settings in the html received from the
     * chosen play.jsp page and sets them on the given applet.
     * 
     * @param main
     * @param applet
     */
    public ServerDialog(Main main, MainApplet applet) {
        // The dialog is modal, so the final setVisible(true) blocks until goForIt hides the
        // dialog.
        super(main, "Select a Server", true);
        
        // Get the lists of available servers and maps
        final Map<String, String> maps, servers, bookmarks;
        
        // Any fetch failure returns before the dialog is ever shown, so the caller continues with
        // no parameters set on the applet.
        try {
            // Fetch the user's maps and the server list, sending the cookie
            maps = parseMaps(getPage("http://www.minecraft.net/", main.getLoginCookie()));
            servers = parseServers(getPage("http://www.minecraft.net/servers.jsp", main.getLoginCookie()));
            // The bookmarked servers list is stored by the application
            bookmarks = Main.getBookmarks();
        } catch (IOException ioe) {
            // If we can't get any, fall back to single-player
            JOptionPane.showMessageDialog(this, "Could not retrieve server list. Going single-player.");
            return;
        }
        
        // This table is keyed by the same strings given to each JList through setName, so the
        // selection listener can find the right name-to-address map from whichever list fired.
        final Map<String, Map<String, String>> lists = new HashMap<String, Map<String, String>>();
        
        lists.put("maps", maps);
        lists.put("servers", servers);
        lists.put("bookmarks", bookmarks);
        
        // Options
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final JTextField textField = new JTextField(50);

        Box box = Box.createHorizontalBox();
        box.add(new JLabel("Your Maps:"));
        box.add(Box.createHorizontalGlue());
        panel.add(box);
        panel.add(Box.createVerticalStrut(5));
        
        // The list is built once from the keys. Because parseMaps returns a TreeMap, they appear
        // sorted by name.
        final JList mapList = new JList(maps.keySet().toArray());
        panel.add(new JScrollPane(mapList));
        mapList.setName("maps");
        mapList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        panel.add(Box.createVerticalStrut(5));
        
        box = Box.createHorizontalBox();
        box.add(new JLabel("Servers:"));
        box.add(Box.createHorizontalGlue());
        panel.add(box);
        panel.add(Box.createVerticalStrut(5));
        
        final JList serverList = new JList(servers.keySet().toArray());
        panel.add(new JScrollPane(serverList));
        serverList.setName("servers");
        serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        panel.add(Box.createVerticalStrut(5));
        
        box = Box.createHorizontalBox();
        box.add(new JLabel("Bookmarks:"));
        box.add(Box.createHorizontalGlue());
        final JButton addButton = new JButton("Add");
        box.add(addButton);
        box.add(Box.createHorizontalStrut(5));
        final JButton editButton = new JButton("Edit");
        box.add(editButton);
        box.add(Box.createHorizontalStrut(5));
        final JButton deleteButton = new JButton("Delete");
        box.add(deleteButton);
        panel.add(box);
        panel.add(Box.createVerticalStrut(5));
        
        // Unlike the other two lists, the bookmarks use a mutable model, so Add and Delete can
        // change the rows in place.
        final BookmarkListModel bookmarkListModel = new BookmarkListModel(bookmarks);
        final JList bookmarkList = new JList(bookmarkListModel);
        panel.add(new JScrollPane(bookmarkList));
        bookmarkList.setName("bookmarks");
        bookmarkList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        panel.add(Box.createVerticalStrut(5));
        
        box = Box.createHorizontalBox();
        box.add(new JLabel(
                "<html>Choose a server above or paste a <code>" +
                "play.jsp</code> URL below. Leave blank to generate a level.</html>"));
        box.add(Box.createHorizontalGlue());
        panel.add(box);
        panel.add(Box.createVerticalStrut(5));

        box = Box.createHorizontalBox();
        box.add(new JLabel("URL:"));
        box.add(Box.createHorizontalStrut(5));
        box.add(textField);
        panel.add(box);
        panel.add(Box.createVerticalStrut(5));

        box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        final JButton goButton = new JButton("Go!");
        box.add(goButton);
        box.add(Box.createHorizontalGlue());
        panel.add(box);
        
        addButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent evt) {
                String name;
                
                // Keeps asking while the name clashes with an existing bookmark. Cancel (null) or
                // an empty name ends the loop, and the add is abandoned.
                do {
                    name = JOptionPane.showInputDialog(addButton,
                            "Enter a name for the bookmark:");
                    if (name != null && bookmarks.containsKey(name))
                        JOptionPane.showMessageDialog(addButton,
                                "That name is already in use. Please choose another.");
                } while (name != null && !name.isEmpty() && bookmarks.containsKey(name));
                
                if (name == null || name.isEmpty())
                    return;
                
                String url;
                // An empty URL asks again; cancel abandons the add before anything is changed.
                do {
                    url = JOptionPane.showInputDialog(addButton,
                            "Enter the URL for the bookmark:");
                } while (url != null && url.isEmpty());
                if (url == null)
                    return;
                
                // The entry goes into the shared map first so the selection listener can resolve
                // it, then into the sorted model, and finally Main persists it.
                bookmarks.put(name, url);
                bookmarkListModel.add(name);
                bookmarkList.clearSelection();
                
                Main.saveBookmark(name, url);
            }
        });
        
        editButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Only a selected bookmark can be edited. With nothing selected, getSelectedIndex
                // gives -1 and the handler returns.
                int index = bookmarkList.getSelectedIndex();
                
                if (index < 0 || index >= bookmarkListModel.getSize())
                    return;
                
                String name = (String) bookmarkListModel.getElementAt(index);
                String url = bookmarks.get(name);
                
                // The prompt starts with the current address. The name stays the same, so the
                // model needs no update; only the map and Main's store change.
                do {
                    url = JOptionPane.showInputDialog(addButton,
                            "Enter the URL for the bookmark:", url);
                } while (url != null && url.isEmpty());
                if (url == null)
                    return;
                
                bookmarks.put(name, url);
                bookmarkList.clearSelection();
                
                Main.saveBookmark(name, url);
            }
        });
        
        deleteButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent evt) {
                int index = bookmarkList.getSelectedIndex();
                
                if (index < 0 || index >= bookmarkListModel.getSize())
                    return;
                
                String name = (String) bookmarkListModel.getElementAt(index);
                // The entry leaves the map, then the model, and Main is called with a null address
                // for the removed name.
                bookmarks.remove(name);
                bookmarkListModel.remove(index);
                bookmarkList.clearSelection();
                
                Main.saveBookmark(name, null);
            }
        });

        goButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent evt) {
                goForIt(main, applet, textField.getText());
            }
        });

        // One listener serves all three lists. Clearing the other lists fires it again for them,
        // but their selected value is then null, so it returns at once and the copied URL stays in
        // the field.
        ListSelectionListener selectionListener = new ListSelectionListener() {
            
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                JList list = (JList) evt.getSource();
                Object value = list.getSelectedValue();
                if (value == null)
                    return;
                textField.setText(lists.get(list.getName()).get(value));
                if (!list.equals(mapList))
                    mapList.clearSelection();
                if (!list.equals(serverList))
                    serverList.clearSelection();
                if (!list.equals(bookmarkList))
                    bookmarkList.clearSelection();
            }
        };
        
        // A double-click also selects the row, so by the time it arrives the selection listener
        // has already put that entry's address into the URL field.
        MouseListener mouseListener = new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2)
                    goForIt(main, applet, textField.getText());
            }
        };
        
        mapList.addListSelectionListener(selectionListener);
        mapList.addMouseListener(mouseListener);
        serverList.addListSelectionListener(selectionListener);
        serverList.addMouseListener(mouseListener);
        bookmarkList.addListSelectionListener(selectionListener);
        bookmarkList.addMouseListener(mouseListener);
        
        // Pressing Enter in the URL field runs Go.
        getRootPane().setDefaultButton(goButton);
        
        add(panel);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
    
    /**
     * Loads the given URL, or the default play.jsp page if it is empty, and
     * copies its parameters onto the applet.
     * 
     * @param main
     * @param applet
     * @param content
     */
    private void goForIt(Main main, MainApplet applet, String content) {
        try {
            // A field holding only spaces trims to empty and loads the default play.jsp page
            // instead.
            content = content.trim();
            if (content.isEmpty())
                content = "http://www.minecraft.net/play.jsp";
            parseParameters(applet, getPage(content, main.getLoginCookie()));
            // The dialog is hidden only after parsing succeeds, which ends the modal wait in the
            // constructor. On an IOException it stays open for another try.
            setVisible(false);
        } catch (IOException ioe) {
            // Display an error hopefully to give feedback to the user if they
            // entered an invalid URL or something
            JOptionPane.showMessageDialog(this, "Could not parse the necessary parameters. Is the URL right?");
        }
    }
    
    /**
     * Opens the given URL, sending the cookie as our "_lgn" value only to
     * minecraft.net hosts, and returns the HTML read from that URL.
     * 
     * @param url
     * @param loginCookie
     * @return
     * @throws IOException
     */
    private String getPage(String url, String loginCookie) throws IOException {
        StringBuilder rtn = new StringBuilder();
        URL target = new URL(url);
        URLConnection connection = target.openConnection();
        // The login cookie is attached only when the host is minecraft.net or one of its
        // subdomains, so a pasted address on another host never receives it.
        if (isMinecraftHost(target.getHost()))
            connection.addRequestProperty("Cookie", "_lgn=" + loginCookie);
        connection.setDoInput(true);
        connection.connect();
        // No charset is given, so the response is decoded with the platform default charset.
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        try {
            // The page is read in 4096-character chunks until end of stream. The finally block
            // closes the reader even when a read fails.
            char[] cbuf = new char[4096];
            int count;
            while ((count = in.read(cbuf)) != -1)
                rtn.append(cbuf, 0, count);
        } finally {
            in.close();
        }
        return rtn.toString();
    }
    
    /**
     * Returns whether the given host belongs to minecraft.net.
     * 
     * @param host
     * @return
     */
    private static boolean isMinecraftHost(String host) {
        if (host == null)
            return false;
        // Lower-casing with the root locale keeps the match independent of the user's language.
        // The leading dot in the suffix stops a host such as xminecraft.net from matching.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("minecraft.net") || host.endsWith(".minecraft.net");
    }
    
    /**
     * Decode some of the "weird" stuff that shows up in server names.
     * 
     * @param name
     * @return
     */
    private String decodeServerName(String name) {
        String rtn = name;

        // Only the two angle-bracket entities are turned back; any other entity stays as received.
        rtn = rtn.replaceAll("&lt;", "<");
        rtn = rtn.replaceAll("&gt;", ">");

        return rtn;
    }

    /**
     * Parses out the user's map names and URLs into a map.
     * 
     * @param text
     * @return
     */
    private Map<String, String> parseMaps(String text) {
        // Each pass finds the next play.jsp?user= link. It takes the address up to the closing
        // quote and the text between the tag's > and </a> as the name. For example,
        // play.jsp?user=u&id=2">Home</a> maps "Home" to the site root plus that address. The
        // TreeMap keeps names sorted, and a repeated name keeps its last address.
        Map<String, String> servers = new TreeMap<String, String>();
        int index = text.indexOf("<a href=\"");

        while (index != -1) {
            // The next search starts after the previous name, so the loop ends once no further
            // play.jsp?user= link remains. The first indexOf only decides whether the loop runs at
            // all.
            index = text.indexOf("play.jsp?user=", index);
            if (index == -1)
                break;
            String serverURL = text.substring(index, text.indexOf("\"", index));
            index = text.indexOf(">", index) + ">".length();
            String serverName = text.substring(index, text.indexOf("</a>", index));
            servers.put(decodeServerName(serverName), "http://www.minecraft.net/" + serverURL);
        }

        return servers;
    }

    /**
     * Parses out the minecraft server server names and URLs into a map.
     * 
     * @param text
     * @return
     */
    private Map<String, String> parseServers(String text) {
        // The name is the bold text plus the rest of that line after </a>. For example,
        // <b>Alpha</b></a> 3/16 followed by a newline gives "Alpha 3/16".
        Map<String, String> servers = new TreeMap<String, String>();
        int index = text.indexOf("<a href=\"");

        while (index != -1) {
            index = text.indexOf("play.jsp?server=", index);
            if (index == -1)
                break;
            String serverURL = text.substring(index, text.indexOf("\"", index));
            index = text.indexOf("<b>", index) + "<b>".length();
            String serverName = text.substring(index, text.indexOf("</b>", index));
            index = text.indexOf("</a>", index) + "</a>".length();
            serverName += text.substring(index, text.indexOf('\n', index));
            servers.put(decodeServerName(serverName), "http://www.minecraft.net/" + serverURL);
        }

        return servers;
    }

    /**
     * Searches for the various parameter tags and copies their values onto
     * the given MainApplet.
     * 
     * @param applet
     * @param text
     */
    private void parseParameters(MainApplet applet, String text) {
        // For each known name, the method finds the first name="..." attribute, then the next
        // value="..." after it, and passes the quoted text to the applet. Names missing from the
        // page are skipped and not passed on.
        for (String parameter : PARAMETERS) {
            int index = text.indexOf("name=\"" + parameter + "\"");
            if (index == -1)
                continue;
            index = text.indexOf("value=\"", index) + "value=\"".length();
            String value = text.substring(index, text.indexOf("\"", index));
            // Only the parameter name is logged; values may hold session secrets
            System.out.println(parameter + ": set");
            applet.putParameter(parameter, value);
        }
    }

    /**
     * An adapter for a bookmarks list.
     */
    private static class BookmarkListModel extends AbstractListModel {
        
        /**
         * The model holds only the bookmark names; the addresses stay in the shared map.
         */
        private List<String> bookmarks;
        
        BookmarkListModel(Map<String, String> bookmarks) {
            // The keys are copied, so rows change only through add and remove, and the starting
            // order follows the map's key order.
            this.bookmarks = new ArrayList<String>(bookmarks.keySet());
        }

        @Override
        public Object getElementAt(int index) {
            return bookmarks.get(index);
        }

        @Override
        public int getSize() {
            return bookmarks.size();
        }
        
        public void add(String name) {
            // Re-sorting after each add can shift every row, so the change event spans the whole
            // list rather than just the new row.
            bookmarks.add(name);
            Collections.sort(bookmarks);
            
            fireContentsChanged(this, 0, getSize());
        }
        
        public void remove(int index) {
            // The index must be valid for the list; the event again covers the whole list.
            bookmarks.remove(index);
            
            fireContentsChanged(this, 0, getSize());
        }
    }
}
