/*
 * Stand-in for the game's player input: the game is a host program and is not rebuilt here.
 */
package com.mojang.minecraft.player;

import org.lwjgl.input.Keyboard;

/**
 * Held W A S D and space as strafe xa, forward ya (negative is ahead) and jump.
 */
public class a {
	private static final int[] KEYS = {Keyboard.KEY_W, Keyboard.KEY_A, Keyboard.KEY_S, Keyboard.KEY_D, Keyboard.KEY_SPACE};
	private final boolean[] down = new boolean[KEYS.length];
	public float xa, ya;
	public boolean jump;

	public void setKey(int key, boolean state) {
		for (int i = 0; i < KEYS.length; i++)
			if (KEYS[i] == key)
				down[i] = state;
		xa = (down[3] ? 1 : 0) - (down[1] ? 1 : 0);
		ya = (down[2] ? 1 : 0) - (down[0] ? 1 : 0);
		jump = down[4];
	}

	public void releaseAllKeys() {
		for (int key : KEYS)
			setKey(key, false);
	}
}
