import static org.junit.Assert.*;

import com.mojang.minecraft.k;
import com.mojang.minecraft.level.Level;
import com.sun.net.httpserver.HttpServer;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.prefs.Preferences;
import java.util.zip.GZIPInputStream;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The launcher as Main.main starts it on the site stand-in, step by step: update check, login,
 * server choice, then the window hosting the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	private static final Preferences PREFERENCES = Preferences.userRoot().node("minecraft");
	private static HttpServer site;

	@BeforeClass
	public static void start() throws Exception {
		PREFERENCES.clear();
		// The remembered size that d_ expects the window to open at.
		PREFERENCES.put("width", "640");
		PREFERENCES.put("height", "400");
		site = Site.start(0, new File("../stubs/site.properties"));
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(site.getAddress().getPort()));
		Ui.modal(() -> Main.main(new String[0]));
	}

	@AfterClass
	public static void stop() {
		site.stop(0);
	}

	private static k game() {
		return Main.applet.getMinecraft();
	}

	private static Main window() {
		Ui.waitFor(() -> Frame.getFrames().length > 0 && Frame.getFrames()[0].isShowing());
		// Takes the first frame to be the launcher's window, once one is showing.
		return (Main) Frame.getFrames()[0];
	}

	@Test
	public void a_updateCheckNamesTheNewerVersion() {
		Ui.find(JLabel.class, l -> l.getText().equals("Version 1.1 is available at http://client-site.example/"));
		Ui.click("OK");
	}

	@Test
	public void b_loginIsRemembered() {
		// JPasswordField is itself a JTextField, so it is excluded to reach the user field.
		Ui.find(JTextField.class, f -> !(f instanceof JPasswordField) && f.getColumns() == 10).setText("alice");
		Ui.find(JPasswordField.class, f -> true).setText("secret");
		Ui.find(JCheckBox.class, c -> true).setSelected(true);
		Ui.click("Go!");
		// The click is queued on the event thread, so the stored login is waited for.
		Ui.waitFor(() -> "alice|secret".equals(PREFERENCES.get("login", null)));
	}

	@Test
	public void c_doubleClickedServerReachesTheApplet() {
		JList<?> servers = Ui.find(JList.class, l -> "servers".equals(l.getName()) && l.getModel().getSize() == 2);
		assertEquals("<Best> Freebuild", servers.getModel().getElementAt(0));
		EventQueue.invokeLater(() -> {
			servers.setSelectedIndex(0);
			// A MOUSE_CLICKED event with click count 2 at (5, 5), sent on the event thread after
			// the selection, acts as a double click on the first server.
			servers.dispatchEvent(new MouseEvent(servers, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		window();
		assertEquals("alice", Main.applet.getParameter("username"));
		assertEquals("secret", Main.applet.getParameter("sessionid"));
		assertEquals("localhost", Main.applet.getParameter("server"));
		assertEquals("25565", Main.applet.getParameter("port"));
		assertNotNull(Main.applet.getParameter("mppass"));
		assertNull(Main.applet.getParameter("loadmap_id"));
	}

	@Test
	public void d_windowOpensAtTheRememberedSizeAndResizesTheGame() {
		Main main = window();
		// The content pane, not the frame with its borders, takes the remembered size.
		assertEquals(new Dimension(640, 400), main.getContentPane().getSize());
		Ui.waitFor(() -> game() != null && game().a == 640 && game().b == 400);
		// Growing the frame by 60 and 20 must carry the game's values from 640 and 400 to 700 and
		// 420.
		EventQueue.invokeLater(() -> main.setSize(main.getWidth() + 60, main.getHeight() + 20));
		Ui.waitFor(() -> game().a == 700 && game().b == 420);
	}

	@Test
	public void e_statusFollowsTheSwappedInPlayer() {
		Main main = window();
		Ui.waitFor(() -> main.getTitle().equals(
				"Minecraft - Custom edition (client-site.example)  Coord=32.5, 32.5, 8.0 Look=+0 Dir=0"));
		assertTrue(game().e instanceof KPlayer);
		game().e.setKey(17, true);
		// While key 17 is held, the title's first coordinate stays 32.5 and the second leaves
		// 32.5.
		Ui.waitFor(() -> main.getTitle().contains("Coord=32.5, 3") && !main.getTitle().contains("32.5, 32.5"));
		game().e.setKey(17, false);
	}

	@Test
	public void f_menuKeyDumpsTheLevel() throws Exception {
		// Deleted first, so the file read below can only be the new dump.
		new File("dump_level.dat").delete();
		game().e.setKey(221, true);
		Level level = game().c;
		try (FileInputStream in = new FileInputStream("dump_level.dat")) {
			GZIPInputStream gzip = new GZIPInputStream(in);
			DataInputStream data = new DataInputStream(gzip);
			assertEquals(0x271BB788, data.readInt());
			assertEquals(2, data.readByte());
			// DataInputStream reads straight through to the gzip stream, so the object stream
			// starts right after the int and the byte.
			Level dumped = (Level) new ObjectInputStream(gzip).readObject();
			assertArrayEquals(level.blocks, dumped.blocks);
			// The sizes are folded into one number each, e.g. 64, 32 and 64 give 643264.
			assertEquals(level.width * 10000 + level.height * 100 + level.depth,
					dumped.width * 10000 + dumped.height * 100 + dumped.depth);
			assertEquals(level.name + level.creator + level.createTime + level.xSpawn + level.ySpawn
					+ level.zSpawn + level.rotSpawn, dumped.name + dumped.creator + dumped.createTime
					+ dumped.xSpawn + dumped.ySpawn + dumped.zSpawn + dumped.rotSpawn);
		}
	}

	@Test
	public void g_closingStopsTheGameAndSavesTheSize() {
		Main main = window();
		// the window's own listeners, without the exit that follows them
		for (WindowListener listener : main.getWindowListeners())
			listener.windowClosing(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));
		assertFalse(org.lwjgl.opengl.Display.isCreated());
		// Closing stores the size the content pane has at that moment, as width and height.
		assertEquals(main.getContentPane().getWidth() + "x" + main.getContentPane().getHeight(),
				PREFERENCES.get("width", "") + "x" + PREFERENCES.get("height", ""));
	}
}
