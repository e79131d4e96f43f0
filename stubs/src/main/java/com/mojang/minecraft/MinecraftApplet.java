/*
 * Stand-in for the game's applet: the game is a host program and is not rebuilt here. It runs the
 * stand-in game loop k on a generated level; it joins no game server.
 */
package com.mojang.minecraft;

import com.mojang.minecraft.level.Level;
import com.mojang.minecraft.player.Player;
import com.mojang.minecraft.player.a;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;

public class MinecraftApplet extends Applet {
	private k minecraft;
	private Thread thread;

	public void init() {
		Canvas canvas = new Canvas();
		setLayout(new BorderLayout());
		add(canvas, BorderLayout.CENTER);
		validate();
		System.out.println("Document base: " + getDocumentBase());
		if (getParameter("server") != null)
			System.out.println("Would join server " + getParameter("server") + ":" + getParameter("port")
					+ " as " + getParameter("username") + "; there is no game server here, so the level is generated.");
		minecraft = new k(canvas);
		minecraft.a = getWidth();
		minecraft.b = getHeight();
		minecraft.a(generateLevel());
		Player player = new Player(minecraft.c, new a());
		player.setPos(minecraft.c.xSpawn + 0.5f, minecraft.c.ySpawn + player.heightOffset, minecraft.c.zSpawn + 0.5f);
		player.yRot = minecraft.c.rotSpawn;
		minecraft.e = player;
		thread = new Thread(minecraft, "Game");
		thread.start();
	}

	public void stop() {
		if (minecraft != null) {
			minecraft.running = false;
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void destroy() {
		stop();
	}

	/**
	 * A flat 64 x 32 x 64 level, ground up to y 8, with a wall east of the spawn, a water pool to
	 * its north-west and a lava pool to its south-west.
	 */
	private static Level generateLevel() {
		Level level = new Level();
		level.width = level.depth = 64;
		level.height = 32;
		level.blocks = new byte[64 * 32 * 64];
		level.name = "Generated level";
		level.creator = "stand-in";
		level.createTime = System.currentTimeMillis();
		fill(level, 0, 0, 0, 63, 6, 63, 3);
		fill(level, 0, 7, 0, 63, 7, 63, 2);
		fill(level, 36, 8, 28, 36, 10, 36, 4);
		fill(level, 24, 5, 26, 27, 7, 29, 8);
		fill(level, 24, 5, 35, 27, 7, 38, 10);
		level.xSpawn = level.zSpawn = 32;
		level.ySpawn = 8;
		return level;
	}

	private static void fill(Level level, int x0, int y0, int z0, int x1, int y1, int z1, int id) {
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				for (int z = z0; z <= z1; z++)
					level.netSetTile(x, y, z, id);
	}
}
