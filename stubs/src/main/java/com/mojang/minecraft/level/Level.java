/*
 * Stand-in for the game's level: the game is a host program and is not rebuilt here. It keeps the
 * tiles and the fields that the launcher reads and writes.
 */
package com.mojang.minecraft.level;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Tiles of a width (x) by height (y, up) by depth (z) box; tile ids are CustomPlayer.TileType
 * ordinals.
 */
public class Level implements Serializable {
	public byte[] blocks;
	public int width, height, depth;
	public String name, creator;
	public long createTime;
	public int xSpawn, ySpawn, zSpawn;
	public float rotSpawn;
	public ArrayList entities = new ArrayList();

	public byte[] copyBlocks() {
		return Arrays.copyOf(blocks, blocks.length);
	}

	/**
	 * Rebuilds what a saved level may lack.
	 */
	public void initTransient() {
		if (entities == null)
			entities = new ArrayList();
	}

	private boolean inside(int x, int y, int z) {
		return x >= 0 && y >= 0 && z >= 0 && x < width && y < height && z < depth;
	}

	public int getTile(int x, int y, int z) {
		return inside(x, y, z) ? blocks[(y * depth + z) * width + x] : 0;
	}

	/**
	 * Air, water, lava and plants let a player through; so does the space above the level, while
	 * its sides and floor are closed.
	 */
	public boolean isSolid(int x, int y, int z) {
		if (!inside(x, y, z))
			return y < height;
		int id = getTile(x, y, z);
		return !(id == 0 || (id >= 8 && id <= 11) || (id >= 37 && id <= 40));
	}

	public boolean netSetTile(int x, int y, int z, int id) {
		if (!inside(x, y, z))
			return false;
		blocks[(y * depth + z) * width + x] = (byte) id;
		return true;
	}
}
