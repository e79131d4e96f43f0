/*
 * Starts the whole launcher once, and all tests share that one game session, its CustomPlayer and
 * a Robot that types into the game's display. Each test presses real keys and reads the player's
 * state, the window title or level tiles. It then undoes what it placed or switched on, as JUnit
 * does not fix the test order here.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import com.mojang.minecraft.k;
import com.mojang.minecraft.level.Level;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.Display;

/**
 * CustomPlayer in the running game, started as Main.main starts it with -Dplayer=custom and no
 * site, worked with real key presses on the game's display.
 */
public class CustomPlayerTest {
	private static Robot robot;
	private static CustomPlayer player;

	@BeforeClass
	public static void start() throws Exception {
		// "wide" is no number, and the window-size test expects it to turn into the default size.
		Preferences.userRoot().node("minecraft").clear();
		Preferences.userRoot().node("minecraft").put("width", "wide");
		System.setProperty("player", "custom");
		// The ServerSocket closes on leaving the block, so the proxy port refuses connections: the
		// update check fails quietly and the missing server list leads to single-player.
		System.setProperty("http.proxyHost", "localhost");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		// Main.main blocks in modal dialogs, so it runs on its own thread while this one answers
		// them.
		Ui.modal(() -> Main.main(new String[0]));
		Ui.click("Go!");
		Ui.answer("Going single-player", null);
		Ui.waitFor(() -> Main.applet.getMinecraft() != null && game().e instanceof CustomPlayer);
		player = (CustomPlayer) game().e;
		robot = new Robot();
		Point at = Main.applet.getLocationOnScreen();
		// A click inside the applet gives the display focus; without it the robot's keys would not
		// reach the game.
		robot.mouseMove(at.x + 200, at.y + 200);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Ui.waitFor(Display::isActive);
		for (File file : new File[] {new File("minecraft0.lvl"), new File("minecraft1.lvl"),
				new File("minecraft2.lvl")})
			file.delete();
	}

	private static k game() {
		return Main.applet.getMinecraft();
	}

	/** Holds the keys for a few ticks of the game, then lets them go. */
	private static void hold(int... keys) throws InterruptedException {
		for (int key : keys)
			robot.keyPress(key);
		Thread.sleep(300);
		for (int key : keys)
			robot.keyRelease(key);
		Thread.sleep(250);
	}

	private static int[] feet() {
		// Waits for the ground so the coordinates are those of a standing player; the casts
		// truncate toward zero, which equals flooring only for non-negative coordinates.
		Ui.waitFor(() -> player.onGround);
		return new int[] {(int) player.x, (int) player.y, (int) player.z};
	}

	private static int tile(int[] at, int dx, int dy, int dz) {
		return player.level.getTile(at[0] + dx, at[1] + dy, at[2] + dz);
	}

	@Test
	public void windowTakesTheDefaultSizeForABadOne() {
		assertEquals(new Dimension(854, 480), ((Main) Frame.getFrames()[0]).getContentPane().getSize());
	}

	@Test
	public void flyingAndVerticalSpeed() throws Exception {
		hold(VK_Q);
		assertTrue(player.isFlying());
		Ui.waitFor(() -> Frame.getFrames()[0].getTitle().endsWith(" Tile=dark gray YSpeed=0.0"));
		hold(VK_E);
		assertEquals(0.1f, player.getYSpeed(), 1e-5); // held, it acts once
		// Shift adds 0.5 instead of 0.1, giving 0.1 + 0.5 = 0.6; C then takes 0.1 off, leaving
		// 0.5.
		hold(VK_SHIFT, VK_E);
		assertEquals(0.6f, player.getYSpeed(), 1e-5);
		hold(VK_C);
		assertEquals(0.5f, player.getYSpeed(), 1e-5);
		float y = player.y;
		hold(VK_SPACE);
		assertEquals(0, player.getYSpeed(), 0);
		assertTrue(player.y > y);
		y = player.y;
		Thread.sleep(200);
		assertEquals(y, player.y, 0);
		hold(VK_Q);
		assertFalse(player.isFlying());
		feet();
	}

	@Test
	public void tileTypeCyclesAndIsPlacedAroundThePlayer() throws Exception {
		assertEquals(CustomPlayer.TileType.GOLD_BLOCK, CustomPlayer.TileType.AIR.getPrevious());
		assertEquals(CustomPlayer.TileType.AIR, CustomPlayer.TileType.GOLD_BLOCK.getNext());
		hold(VK_EQUALS);
		hold(VK_EQUALS);
		hold(VK_MINUS);
		assertEquals(CustomPlayer.TileType.GRASSY_SOIL, player.getTileType());
		Ui.waitFor(() -> Frame.getFrames()[0].getTitle().endsWith(" Tile=grassy soil"));
		int[] at = feet();
		hold(VK_X);
		hold(VK_SHIFT, VK_X);
		hold(VK_ALT, VK_X);
		// X, Shift+X and Alt+X between them place the type, id 2, below the feet, at the feet and
		// above them.
		assertEquals("2 2 2", tile(at, 0, -1, 0) + " " + tile(at, 0, 0, 0) + " " + tile(at, 0, 1, 0));
		hold(VK_MINUS);
		// One step back makes the type id 1, which is then expected two blocks below the feet
		// after Ctrl+X.
		hold(VK_CONTROL, VK_X);
		assertEquals(1, tile(at, 0, -2, 0));
		for (int dy = -1; dy <= 1; dy++)
			player.level.netSetTile(at[0], at[1] + dy, at[2], 0);
	}

	@Test
	public void replaceGoesOneBlockTheWayThePlayerFaces() throws Exception {
		int[] at = feet();
		// Each row holds a yaw, the floor offset and the side expected. Facing quarters are
		// centred on 0, 90, 180 and 270, so 44 still gives z- while 45 gives x+, and -30 and 405
		// fall as 330 and 45 do.
		String[] expected = {"0 -1 z-", "44 -1 z-", "45 -1 x+", "134 -1 x+", "135 -1 z+", "224 -1 z+",
				"225 -1 x-", "314 -1 x-", "315 -1 z-", "-30 -1 z-", "405 -1 x+"};
		for (String row : expected) {
			player.yRot = Float.parseFloat(row.split(" ")[0]);
			hold(VK_Z);
			String found = tile(at, 0, -1, -1) > 0 ? "z-" : tile(at, 0, -1, 1) > 0 ? "z+"
					: tile(at, 1, -1, 0) > 0 ? "x+" : tile(at, -1, -1, 0) > 0 ? "x-" : "none";
			assertEquals(row, row.split(" ")[0] + " -1 " + found);
			for (int[] d : new int[][] {{0, -1}, {0, 1}, {1, 0}, {-1, 0}})
				player.level.netSetTile(at[0] + d[0], at[1] - 1, at[2] + d[1], 0);
		}
		player.yRot = 0;
	}

	@Test
	public void functionKeysSaveAndLoadTheLevel() throws Exception {
		hold(VK_SHIFT, VK_F1);
		assertTrue(new File("minecraft0.lvl").isFile());
		Level saved = game().c;
		// The level is changed after saving, so a load that restores the save shows the tile back
		// at 0.
		saved.netSetTile(20, 8, 20, 4);
		hold(VK_F1);
		assertNotSame(saved, game().c);
		assertSame(game().c, player.level);
		assertEquals(0, game().c.getTile(20, 8, 20));
		Level loaded = game().c;
		hold(VK_F2); // nothing saved there: the game goes on with its level
		assertSame(loaded, game().c);
		// a save that fails partway, into a pipe whose reader stops, keeps the level's entities
		new ProcessBuilder("mkfifo", "minecraft2.lvl").start().waitFor();
		new Thread(() -> {
			// The reader takes one byte and closes the pipe, so the save's writing fails after it;
			// mkfifo needs a Unix-like system.
			try (FileInputStream in = new FileInputStream("minecraft2.lvl")) {
				in.read();
			} catch (IOException e) {
			}
		}).start();
		Object entities = loaded.entities;
		hold(VK_SHIFT, VK_F3);
		new File("minecraft2.lvl").delete();
		assertSame(entities, loaded.entities);
	}

	@Test
	public void ctrlStopsAndShiftSpeedsTheWalk() throws Exception {
		feet();
		robot.keyPress(VK_W);
		robot.keyPress(VK_CONTROL);
		Thread.sleep(300);
		assertTrue(player.xd == 0 && player.zd == 0);
		robot.keyRelease(VK_CONTROL);
		robot.keyPress(VK_SHIFT);
		Ui.waitFor(() -> Math.abs(player.zd) > 1);
		robot.keyRelease(VK_SHIFT);
		robot.keyRelease(VK_W);
		Thread.sleep(250);
	}

	@Test
	public void typingStopsTheKeysUntilEnter() throws Exception {
		int[] at = feet();
		// T starts typing: X and Q go into the text, so no block appears and flight stays off
		// until Enter.
		hold(VK_T);
		hold(VK_X);
		hold(VK_Q);
		assertEquals(0, tile(at, 0, -1, 0));
		assertFalse(player.isFlying());
		hold(VK_ENTER);
		hold(VK_X);
		assertEquals(player.getTileType().ordinal(), tile(at, 0, -1, 0));
		player.level.netSetTile(at[0], at[1] - 1, at[2], 0);
	}
}
