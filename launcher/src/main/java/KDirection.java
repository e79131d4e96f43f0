/*
 * Turns keyboard events into movement intent for a player. processKey records which of ten tracked
 * keys are down and toggles flight. calc then turns that key state into the move, strafe, elevate,
 * speed-multiplier, noclip and jump values that the player's tick reads. clear releases every held
 * key, and one dedicated key writes a gzip copy of the current level to disk.
 */
import com.mojang.minecraft.k;
import com.mojang.minecraft.level.Level;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

import org.lwjgl.input.Keyboard;

public class KDirection {
	public float move     = 0.0f;
	public float strafe   = 0.0f;
	public float elevate  = 0.0f;
	public float mult     = 1.0f;
	public boolean fall  = false;
	public boolean jump  = false;
	public boolean fly   = false;
	public boolean noclip= false;
	
	/**
	 * The slots are 0 W, 1 A, 2 S, 3 D, 4 Space, 5 Q, 6 E, 7 left Shift, 8 left Ctrl and 9 X. Only
	 * processKey sets them and only calc reads them.
	 */
	private boolean [] keylist = new boolean[10];
	public KDirection() {

	}
	
	public final void dumpLevel() {
		FileOutputStream fos = null;
		GZIPOutputStream gzipos = null;
		ObjectOutputStream objos = null;
		DataOutputStream dos = null;
		
		try {
			fos = new FileOutputStream("dump_level.dat");
			gzipos = new GZIPOutputStream(fos);
			dos = new DataOutputStream(gzipos);
			// A fixed int and the byte 2 go out through the data stream before the object stream
			// is layered on the same gzip stream, so they come ahead of the serialized level.
			dos.writeInt(0x271BB788);
			dos.writeByte(2);
			objos = new ObjectOutputStream(gzipos);
	
			if (Main.applet == null) {
				System.out.println("No applet object!");
				return;
			}
	
			k mc = Main.applet.getMinecraft();
			if (mc == null) {
				System.out.println("No minecraft object!");
				return;
			} else if (mc.c == null) {
				System.out.println("No minecraft level object!");
				return;
			}
			
			// Only the fields listed below are carried into a fresh Level, with copyBlocks
			// supplying the block array, and that copy is the object that gets serialized.
			Level dupelevel = new Level();
			Level level = mc.c;
			dupelevel.blocks = level.copyBlocks();
			dupelevel.width = level.width;
			dupelevel.height = level.height;
			dupelevel.depth = level.depth;
			dupelevel.name = level.name;
			dupelevel.creator = level.creator;
			dupelevel.createTime = level.createTime;
			dupelevel.xSpawn = level.xSpawn;
			dupelevel.ySpawn = level.ySpawn;
			dupelevel.zSpawn = level.zSpawn;
			dupelevel.rotSpawn = level.rotSpawn;
			objos.writeObject(dupelevel);
			objos.close();
			dos.close();
			System.out.println("Saved level as dump_level.dat");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (dos != null)
					dos.close();
				else if (fos != null)
					fos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	// key codes are LWJGL keyboard codes
	public final void processKey(int key, boolean down) {
		if (key == Keyboard.KEY_W) {
			keylist[0] = down;
		}
		if (key == Keyboard.KEY_A) {
			keylist[1] = down;
		}
		if (key == Keyboard.KEY_S) {
			keylist[2] = down;
		}
		if (key == Keyboard.KEY_D) {
			keylist[3] = down;
		}
		if (key == Keyboard.KEY_SPACE) {
			keylist[4] = down;
		}
		if (key == Keyboard.KEY_Q) {
			keylist[5] = down;
		}
		if (key == Keyboard.KEY_E) {
			keylist[6] = down;
		}
		if (key == Keyboard.KEY_LSHIFT) {
			keylist[7] = down;
		}
		if (key == Keyboard.KEY_LCONTROL) {
			keylist[8] = down;
		}
		if (key == Keyboard.KEY_X) {
			keylist[9] = down;
		}
		// Z and the Apps key act only on the press (down true), so holding them does nothing more,
		// and each Z press flips fly.
		if (key == Keyboard.KEY_Z && down) {
			fly = !fly;
		}
		if (key == Keyboard.KEY_APPS && down) {
			dumpLevel();
		}
		
		System.out.println("Key: " + key);
	}
	
	public final void clear() {
		for (int i = 0; i < keylist.length; i++)
			keylist[i] = false;
	}
	
	/**
	 * Rebuilds every output from scratch on each call. W and S held together cancel to zero, and
	 * Shift wins over Ctrl. For example, Shift plus X gives mult 5 * 0.75 = 3.75 with noclip on. Q
	 * and E change elevate only while fly is set.
	 */
	public final void calc() {
		move    = 0.0f;
		strafe  = 0.0f;
		elevate = 0.0f;
		if (keylist[0]) move -= 1.0f;
		if (keylist[1]) strafe -= 1.0f;
		if (keylist[2]) move += 1.0f;
		if (keylist[3]) strafe += 1.0f;
		if (fly) {
			if (keylist[5]) elevate += 0.3f;
			if (keylist[6]) elevate -= 0.3f;
		}
		mult = 1.0f;
		if (keylist[7]) mult = 5.0f;
		else if (keylist[8]) mult = 2.0f;
		noclip = false;
		if (keylist[9]) {
			mult *= 0.75f;
			noclip = true;
		}
		jump = keylist[4];
	}
}
