/*
 * Stand-in for the game's main loop: the game is a host program and is not rebuilt here. It takes
 * the keyboard and mouse through LWJGL, ticks the player and clears the screen; it draws no world.
 */
package com.mojang.minecraft;

import com.mojang.minecraft.level.Level;
import com.mojang.minecraft.player.Player;

import java.awt.Canvas;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

public class k implements Runnable {
	/** Width and height of the view. */
	public int a, b;
	public Level c;
	public Player e;
	volatile boolean running = true;
	private final Canvas canvas;

	k(Canvas canvas) {
		this.canvas = canvas;
	}

	public void a(Level level) {
		c = level;
	}

	public void run() {
		try {
			Display.setParent(canvas);
			Display.create();
			Keyboard.create();
			Mouse.create();
		} catch (LWJGLException ex) {
			ex.printStackTrace();
			return;
		}
		boolean active = false;
		// 20 ticks a second
		for (long next = System.currentTimeMillis(); running; ) {
			Player player = e;
			while (Keyboard.next())
				player.setKey(Keyboard.getEventKey(), Keyboard.getEventKeyState());
			boolean wasActive = active;
			active = Display.isActive();
			if (wasActive && !active)
				player.releaseAllKeys();
			player.yRot += Mouse.getDX() * 0.15f;
			player.xRot = Math.max(-90, Math.min(90, player.xRot - Mouse.getDY() * 0.15f));
			for (; next <= System.currentTimeMillis(); next += 50)
				player.tick();
			GL11.glViewport(0, 0, a, b);
			GL11.glClearColor(0.5f, 0.8f, 1, 1);
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
			Display.update();
			Display.sync(60);
		}
		Mouse.destroy();
		Keyboard.destroy();
		Display.destroy();
	}
}
