import com.mojang.minecraft.k;
import com.mojang.minecraft.player.Player;
import com.mojang.minecraft.player.a;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on its own timer thread every DELAY ms and mirrors the player's position and view into the
 * window title.
 */
public class Compass extends TimerTask {
	private final static long DELAY = 100; // milliseconds

	private final static double PLAYER_HEIGHT = 1.6; // show player's position in terms of their feet, rather than the viewpoint

	private final static String FORMAT =
        " - Custom edition (client-site.example)" +
        "  Coord=%.1f, %.1f, %.1f Look=%+d Dir=%d";

	private Main main;
	private k minecraft;
	private boolean replaced = false;

	public Compass(Main main, k minecraft) {
		this.main = main;
		this.minecraft = minecraft;
		// The first run comes DELAY ms after construction, then repeats at the same period.
		new Timer().schedule(this, DELAY, DELAY);
	}

	public void run() {
		Player p = minecraft.e;
		if (p == null) {
			return; // ignore
		}
		
		// swap in the player subclass once so its own movement handling is used
		if (!replaced) {
			// -Dplayer=custom swaps in CustomPlayer, which reads the keyboard itself
			Player pk = "custom".equals(System.getProperty("player"))
					? new CustomPlayer(minecraft, p, minecraft.c, new a()) : new KPlayer(p, minecraft.c);
			minecraft.e = pk;
			p = pk;
			// Only the first non-null player is swapped; anything later stored in minecraft.e is
			// left as it is.
			replaced = true;
		}
		
		// Negated, so the sign printed by %+d is the opposite of xRot.
		int look = -(int) p.xRot;
		int dir = (int) p.yRot;
		
		// Java's % keeps the sign, so -30 stays -30 and becomes 330, while 725 becomes 5.
		dir %= 360;
		if (dir < 0)
			dir += 360;
		
		String status = String.format(FORMAT,
		                              p.x, p.z, p.y - PLAYER_HEIGHT,
		                              look, dir);
		if (p instanceof CustomPlayer) {
			CustomPlayer cp = (CustomPlayer) p;
			status += " Tile=" + cp.getTileType();
			if (cp.isFlying())
				status += String.format(" YSpeed=%.1f", cp.getYSpeed());
		}
		main.setStatus(status);
	}
}
