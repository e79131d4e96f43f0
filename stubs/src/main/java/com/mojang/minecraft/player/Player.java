/*
 * Stand-in for the game's player: the game is a host program and is not rebuilt here. It walks,
 * jumps and falls, colliding with the level's solid tiles.
 */
package com.mojang.minecraft.player;

import com.mojang.minecraft.level.Level;

/**
 * A 0.6 x 1.8 x 0.6 box whose y is the eye, heightOffset above the feet; yRot 0 faces -z and 90
 * faces +x.
 */
public class Player {
	private static final float E = 0.001f;

	public float x, y, z, xo, yo, zo, xd, yd, zd, yRot, xRot, yRotO, xRotO;
	public boolean onGround, horizontalCollision, removed;
	public float heightOffset = 1.6f;
	public int[] inventory = new int[9];
	public Level level;
	private a input;

	public Player(Level level, a input) {
		this.level = level;
		this.input = input;
	}

	public void setPos(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		if (input.jump && onGround)
			yd = 0.42f;
		moveRelative(input.xa, input.ya, onGround ? 0.1f : 0.02f);
		move(xd, yd, zd);
		xd *= 0.91f;
		yd *= 0.98f;
		zd *= 0.91f;
		yd -= 0.08f;
		if (onGround) {
			xd *= 0.6f;
			zd *= 0.6f;
		}
	}

	public void moveRelative(float strafe, float forward, float speed) {
		float length = (float) Math.sqrt(strafe * strafe + forward * forward);
		if (length < 0.01f)
			return;
		speed /= Math.max(length, 1);
		double sin = Math.sin(Math.toRadians(yRot)), cos = Math.cos(Math.toRadians(yRot));
		xd += (strafe * cos - forward * sin) * speed;
		zd += (forward * cos + strafe * sin) * speed;
	}

	public void moveTo(float x, float y, float z, float yRot, float xRot) {
		setPos(x, y, z);
		this.yRot = yRot;
		this.xRot = xRot;
	}

	/**
	 * Moves along y, then x, then z, each as far as the solid tiles allow.
	 */
	public void move(float xa, float ya, float za) {
		float[][] box = box(0, 0, 0);
		float[] wanted = {xa, ya, za}, done = new float[3];
		for (int axis : new int[] {1, 0, 2}) {
			done[axis] = clip(box, axis, wanted[axis]);
			box[0][axis] += done[axis];
			box[1][axis] += done[axis];
		}
		horizontalCollision = done[0] != xa || done[2] != za;
		onGround = ya < 0 && done[1] != ya;
		if (done[0] != xa)
			xd = 0;
		if (done[1] != ya)
			yd = 0;
		if (done[2] != za)
			zd = 0;
		setPos(box[0][0] + 0.3f, box[0][1] + heightOffset, box[0][2] + 0.3f);
	}

	/**
	 * How far the box gets along the axis before a tile layer with a solid tile in its way.
	 */
	private float clip(float[][] box, int axis, float d) {
		float[][] layer = {box[0].clone(), box[1].clone()};
		for (int t = (int) Math.ceil(box[1][axis] - E); d > 0 && t < box[1][axis] + d; t++) {
			layer[0][axis] = t;
			layer[1][axis] = t + 1;
			if (touches(layer, -1))
				return t - box[1][axis];
		}
		for (int t = (int) Math.floor(box[0][axis] + E) - 1; d < 0 && t + 1 > box[0][axis] + d; t--) {
			layer[0][axis] = t;
			layer[1][axis] = t + 1;
			if (touches(layer, -1))
				return t + 1 - box[0][axis];
		}
		return d;
	}

	private float[][] box(float xa, float ya, float za) {
		float feet = y - heightOffset + ya;
		return new float[][] {{x - 0.3f + xa, feet, z - 0.3f + za}, {x + 0.3f + xa, feet + 1.8f, z + 0.3f + za}};
	}

	/**
	 * Whether the box overlaps a solid tile (id -1) or a tile of the given id or the next.
	 */
	private boolean touches(float[][] box, int id) {
		for (int i = (int) Math.floor(box[0][0] + E); i < box[1][0] - E; i++)
			for (int j = (int) Math.floor(box[0][1] + E); j < box[1][1] - E; j++)
				for (int k = (int) Math.floor(box[0][2] + E); k < box[1][2] - E; k++) {
					int tile = level.getTile(i, j, k);
					if (id < 0 ? level.isSolid(i, j, k) : tile == id || tile == id + 1)
						return true;
				}
		return false;
	}

	public boolean isFree(float xa, float ya, float za) {
		return !touches(box(xa, ya, za), -1);
	}

	public boolean isInWater() {
		return touches(box(0, 0, 0), 8);
	}

	public boolean isInLava() {
		return touches(box(0, 0, 0), 10);
	}

	public void setKey(int key, boolean down) {
		input.setKey(key, down);
	}

	public void releaseAllKeys() {
		input.releaseAllKeys();
	}
}
