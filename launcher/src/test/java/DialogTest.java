import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The update check, the login and the server choice on the site stand-in, each dialog built as
 * Main builds it.
 */
public class DialogTest {
	private static final Preferences PREFERENCES = Preferences.userRoot().node("minecraft");
	private static HttpServer site;
	private static File data;
	private Main main = new Main();
	private MainApplet applet = new MainApplet(main);

	@BeforeClass
	public static void start() throws Exception {
		data = File.createTempFile("site", ".properties");
		site = Site.start(0, data);
		System.setProperty("http.proxyHost", "localhost");
	}

	@AfterClass
	public static void stop() {
		site.stop(0);
	}

	@Before
	public void reset() throws Exception {
		PREFERENCES.clear();
		PREFERENCES.node("bookmarks").clear();
		try (FileWriter out = new FileWriter(data)) {
			// The version matches, which keeps the update check quiet; the escaped names check
			// that the lists show decoded text, as "Tower <1>" and "<A> B".
			out.write("version=" + UpdateDialog.VERSION + "\nmap.ann.7=Tower &lt;1&gt;\n"
					+ "server.ab=&lt;A&gt; B|example.org|25565\n");
		}
		PREFERENCES.put("login", "ann|s1");
		siteUp(true);
	}

	private static void siteUp(boolean up) throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", Integer.toString(up ? site.getAddress().getPort() : closed.getLocalPort()));
		}
	}

	private Thread serverDialog() {
		// The dialog is modal, so it is built on its own thread, which ends once the dialog
		// closes.
		return Ui.modal(() -> new ServerDialog(main, applet));
	}

	private static JTextField urlField() {
		// The URL field is told apart from the other text fields by its 50 columns.
		return Ui.find(JTextField.class, f -> f.getColumns() == 50);
	}

	/**
	 * A shown notice would block the test in its modal setVisible with nobody to press OK, so the
	 * timeout turns it into a failure.
	 */
	@Test(timeout = 20000)
	public void updateCheckIsQuietWhenCurrentOrUnreachable() throws Exception {
		new UpdateDialog(main);
		siteUp(false);
		new UpdateDialog(main);
	}

	@Test
	public void loginIsPrefilledAndRememberedOrForgotten() throws Exception {
		Thread login = Ui.modal(() -> new LoginDialog(main));
		assertEquals("s1", Ui.find(JPasswordField.class, f -> true).getText());
		Ui.find(JTextField.class, f -> "ann".equals(f.getText()));
		// With remember unticked the stored login is removed, yet the session still holds the
		// cookie.
		Ui.find(JCheckBox.class, c -> c.isSelected()).setSelected(false);
		Ui.click("Go!");
		login.join(10000);
		assertNull(PREFERENCES.get("login", null));
		assertEquals("ann|s1", main.getLoginCookie());
		login = Ui.modal(() -> new LoginDialog(main));
		// The next dialog shows the box ticked again, and with it ticked the new password is
		// stored.
		Ui.find(JCheckBox.class, c -> c.isSelected());
		Ui.find(JPasswordField.class, f -> true).setText("s2");
		Ui.click("Go!");
		login.join(10000);
		assertEquals("ann|s2", PREFERENCES.get("login", null));
	}

	@Test
	public void pickedMapReachesTheApplet() throws Exception {
		Thread dialog = serverDialog();
		JList<?> maps = Ui.find(JList.class, l -> "maps".equals(l.getName()));
		assertEquals("Tower <1>", maps.getModel().getElementAt(0));
		assertEquals("<A> B", Ui.find(JList.class, l -> "servers".equals(l.getName())).getModel().getElementAt(0));
		maps.setSelectedIndex(0);
		assertEquals("http://www.minecraft.net/play.jsp?user=ann&map=7", urlField().getText());
		Ui.click("Go!");
		dialog.join(10000);
		assertFalse(dialog.isAlive());
		// A map link yields loadmap parameters and no server, and the session is the part of the
		// cookie after "|".
		assertEquals("ann", applet.getParameter("loadmap_user"));
		assertEquals("7", applet.getParameter("loadmap_id"));
		assertEquals("s1", applet.getParameter("sessionid"));
		assertNull(applet.getParameter("server"));
	}

	@Test
	public void emptyUrlTakesTheDefaultAndABadOneKeepsTheDialog() throws Exception {
		Thread dialog = serverDialog();
		urlField().setText("http://www.minecraft.net/play.jsp?server=gone");
		Ui.click("Go!");
		Ui.answer("Could not parse the necessary parameters", null);
		assertTrue(dialog.isAlive());
		// A blank URL falls back to the default page, which carries the username and session but
		// no map.
		urlField().setText(" ");
		Ui.click("Go!");
		dialog.join(10000);
		assertEquals("ann", applet.getParameter("username"));
		assertNull(applet.getParameter("loadmap_user"));
	}

	@Test
	public void noServerListGoesSinglePlayer() throws Exception {
		siteUp(false);
		Thread dialog = serverDialog();
		Ui.answer("Going single-player", null);
		dialog.join(10000);
		assertFalse(dialog.isAlive());
		assertNull(applet.getParameter("username"));
	}

	@Test
	public void bookmarksAreAddedEditedDeletedAndKept() throws Exception {
		Thread dialog = serverDialog();
		Ui.click("Add");
		Ui.answer("name", "home");
		Ui.answer("URL", "http://www.minecraft.net/play.jsp?server=ab");
		Ui.click("Add");
		Ui.answer("name", "home");
		// A name already in use is refused and asked for again; OK there, without typing, leaves
		// the first bookmark's URL unchanged.
		Ui.answer("already in use", null);
		Ui.answer("name", null);
		assertEquals("http://www.minecraft.net/play.jsp?server=ab", Main.getBookmarks().get("home"));
		JList<?> bookmarks = Ui.find(JList.class, l -> "bookmarks".equals(l.getName()));
		bookmarks.setSelectedIndex(0);
		Ui.click("Edit");
		Ui.answer("URL", "http://www.minecraft.net/play.jsp");
		assertEquals("http://www.minecraft.net/play.jsp", Main.getBookmarks().get("home"));
		close(dialog);

		dialog = serverDialog();
		// Bookmarks are kept in preferences, so the reopened dialog lists the one left.
		bookmarks = Ui.find(JList.class, l -> "bookmarks".equals(l.getName()) && l.getModel().getSize() == 1);
		bookmarks.setSelectedIndex(0);
		assertEquals("http://www.minecraft.net/play.jsp", urlField().getText());
		Ui.click("Delete");
		Ui.waitFor(() -> Main.getBookmarks().isEmpty());
		close(dialog);
	}

	private static void close(Thread dialog) throws Exception {
		JDialog shown = Ui.find(JDialog.class, d -> d.getTitle().equals("Select a Server"));
		// Hiding the modal dialog on the event thread returns its setVisible on the dialog thread,
		// which ends that thread.
		EventQueue.invokeAndWait(() -> shown.setVisible(false));
		dialog.join(10000);
		assertFalse(dialog.isAlive());
	}
}
