/*
 * Starts the game window and keeps the user's settings. main constructs the update, login and
 * server dialogs in that order, then puts the applet in the frame, sizes it from stored
 * preferences, and calls init last. Window size, maximized state, the remembered login and named
 * bookmarks all live in a per-user Preferences node. The size is saved on close, and the title
 * doubles as a status line through setStatus.
 */
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

public class Main extends JFrame {
	private final static String TITLE = "Minecraft";
	
	private final static String KEY_LOGIN = "login";
	private final static String KEY_MAXIMIZED = "maximized";
	private final static String KEY_WIDTH = "width";
	private final static String KEY_HEIGHT = "height";

	
	private final static int DEFAULT_WIDTH = 854;
	private final static int DEFAULT_HEIGHT = 480;
	
	private final static Preferences PREFERENCES = Preferences.userRoot().node("minecraft");
	private final static Preferences BOOKMARKS = PREFERENCES.node("bookmarks");
	
	private String loginCookie = "";
	
	public static MainApplet applet;
	
	public static void main(String[] args) {
		Main main = new Main();
		
		new UpdateDialog(main);
		
		new LoginDialog(main);
		
		applet = new MainApplet(main);
		new ServerDialog(main, applet);
		
		main.setTitle(TITLE);
		main.getContentPane().add(applet);
		main.getContentPane().setPreferredSize(getInitialSize());
		main.pack();
		main.setLocationRelativeTo(null);
		if (isInitiallyMaximized()) {
			main.setExtendedState(MAXIMIZED_BOTH);
		}
		main.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		main.setVisible(true);
		// On close the applet is stopped and destroyed before the size is saved, and the frame
		// then exits through EXIT_ON_CLOSE.
		main.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				System.out.println("stopping...");
				applet.stop();
				applet.destroy();
				main.saveSize();
			}
		});
		// Passes each content-pane resize to the applet, which also pushes the new width and
		// height into the game object.
		main.getContentPane().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				applet.resize(e.getComponent().getSize());
			}
		});
		// init runs after the frame is visible and the listeners are attached, and it also starts
		// the compass timer.
		applet.init();
	}
	
	private static boolean isInitiallyMaximized() {
		// Only the presence of the key matters; saveSize either stores "yes" or removes it.
		return PREFERENCES.get(KEY_MAXIMIZED, null) != null;
	}
	
	private static Dimension getInitialSize() {
		String widthString = PREFERENCES.get(KEY_WIDTH, "");
		String heightString = PREFERENCES.get(KEY_HEIGHT, "");
		// A missing or non-numeric width or height makes both fall back to 854 by 480.
		try {
			return new Dimension(Integer.parseInt(widthString), Integer.parseInt(heightString));
		} catch (NumberFormatException e) {
			return new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		}
	}
	
	private void saveSize() {
		// When the window is maximized, the last stored normal width and height are left
		// unchanged.
		if (getExtendedState() == MAXIMIZED_BOTH) {
			PREFERENCES.put(KEY_MAXIMIZED, "yes");
		} else {
			PREFERENCES.remove(KEY_MAXIMIZED);
			PREFERENCES.put(KEY_WIDTH, Integer.toString(getContentPane().getWidth()));
			PREFERENCES.put(KEY_HEIGHT, Integer.toString(getContentPane().getHeight()));
		}
	}
	
	public String getLoginCookie() {
		// A stored cookie wins over the in-memory one, which starts empty.
		return PREFERENCES.get(KEY_LOGIN, loginCookie);
	}
	
	public void setLoginCookie(String username, String sessionID, boolean remember) {
		// The cookie is the username and session ID joined by a bar, e.g. "name|id".
		loginCookie = username + "|" + sessionID;
		if (remember) {
			PREFERENCES.put(KEY_LOGIN, loginCookie);
		} else {
			PREFERENCES.remove(KEY_LOGIN);
		}
	}
	
	public static Map<String, String> getBookmarks() {
		// The TreeMap returns bookmarks sorted by name. A read failure is logged and yields
		// whatever had been read so far.
		Map<String, String> bookmarks = new TreeMap<String, String>();
		try {
			for (String key : BOOKMARKS.keys()) {
				bookmarks.put(key, BOOKMARKS.get(key, ""));
			}
		} catch (BackingStoreException e) {
			System.err.println("Error reading bookmarks: " + e.toString());
		}
		return bookmarks;
	}
	
	public static void saveBookmark(String name, String url) {
		// A null URL deletes the bookmark.
		if (url == null) {
			BOOKMARKS.remove(name);
		} else {
			BOOKMARKS.put(name, url);
		}
	}
	
	/**
	 * status is appended directly to the fixed title, so it must begin with its own separator.
	 */
	public void setStatus(String status) {
		setTitle(TITLE + status);
	}
}
