/*
 * Gives each test a fresh 16-block cube with a KPlayer in it, and drives the player by calling
 * setKey and tick directly, with no window or game loop. The last test checks KDirection's key
 * rules on their own. Positions are eye heights, 1.6 above the feet, so standing on the floor
 * gives y 5.6.
 */
import static org.junit.Assert.*;

import com.mojang.minecraft.level.Level;
import com.mojang.minecraft.player.a;

import org.junit.Test;

/**
 * KPlayer's movement on a small stand-in level: floor top at y 4, a wall at x 10, a water pool
 * at x and z 2 to 4 down to y 1.
 */
public class KPlayerTest {
	private static KPlayer player(float x, float feet, float z) {
		Level level = new Level();
		level.width = level.height = level.depth = 16;
		level.blocks = new byte[16 * 16 * 16];
		for (int x0 = 0; x0 < 16; x0++)
			for (int z0 = 0; z0 < 16; z0++)
				for (int y0 = 0; y0 < 7; y0++)
					level.netSetTile(x0, y0, z0, y0 < 4 || x0 == 10 ? 1 : 0);
		for (int y0 = 1; y0 < 4; y0++)
			for (int x0 = 2; x0 <= 4; x0++)
				for (int z0 = 2; z0 <= 4; z0++)
					level.netSetTile(x0, y0, z0, 8);
		KPlayer player = new KPlayer(level, new a());
		player.setPos(x, feet + 1.6f, z);
		player.yRot = 90; // facing +x, the wall
		return player;
	}

	private static void ticks(KPlayer player, int count) {
		for (int i = 0; i < count; i++)
			player.tick();
	}

	@Test
	public void wallStopsAWalkAndNoclipPassesIt() {
		KPlayer player = player(7.5f, 4, 8.5f);
		player.setKey(17, true);
		ticks(player, 40);
		// The walk stops at x 9.7, 0.3 short of the wall face at 10.
		assertEquals(9.7f, player.x, 0.01f);
		assertTrue(player.horizontalCollision);
		player.setKey(45, true);
		ticks(player, 20);
		assertTrue(player.x > 11);
		player.releaseAllKeys();
		float x = player.x;
		ticks(player, 20);
		assertEquals(x, player.x, 0.5f);
	}

	@Test
	public void jumpLeavesOnlyTheGround() {
		KPlayer player = player(5.5f, 8, 8.5f);
		player.setKey(57, true);
		ticks(player, 2);
		// With feet at 8 the player starts airborne, so the held key gives no jump and y stays
		// below the start of 9.6.
		assertTrue(player.y < 9.6f); // in the air: no jump
		ticks(player, 40);
		assertEquals(5.6f, player.y, 0.01f);
		player.setKey(57, false);
		ticks(player, 1);
		player.setKey(57, true);
		ticks(player, 3);
		assertTrue(player.y > 6.5f);
		ticks(player, 30);
		assertEquals(5.6f, player.y, 0.01f); // held: no second jump
	}

	@Test
	public void flightRisesHoversAndSinks() {
		KPlayer player = player(5.5f, 4, 8.5f);
		// Pressing and releasing key 44 switches flight on; key 16 then rises 3 blocks in 10
		// ticks, 0.3 a tick, and key 18 sinks 1.5 in 5.
		player.setKey(44, true);
		player.setKey(44, false);
		player.setKey(16, true);
		ticks(player, 10);
		assertEquals(8.6f, player.y, 0.01f);
		player.setKey(16, false);
		ticks(player, 10);
		assertEquals(8.6f, player.y, 0.01f);
		player.setKey(18, true);
		ticks(player, 5);
		assertEquals(7.1f, player.y, 0.01f);
	}

	@Test
	public void waterSinksSlowlyAndSwimsUp() {
		KPlayer player = player(3.5f, 2, 3.5f);
		ticks(player, 5);
		// Feet at 2 put the player in the pool, and five ticks sink it by less than 0.6.
		assertTrue(player.y < 3.6f && player.y > 3);
		player.setKey(57, true);
		ticks(player, 30);
		assertTrue(player.y > 3.6f);
	}

	@Test
	public void calcRules() {
		KDirection dir = new KDirection();
		dir.processKey(17, true);
		dir.processKey(30, true);
		dir.processKey(16, true);
		dir.calc();
		// Keys 17 and 30 give move and strafe -1; adding 31 cancels the move to 0, as 18 later
		// cancels the 0.3 rise of 16.
		assertEquals(-1, dir.move, 0);
		assertEquals(-1, dir.strafe, 0);
		assertEquals(0, dir.elevate, 0); // not flying
		dir.processKey(31, true);
		dir.processKey(44, true);
		dir.processKey(44, false);
		dir.calc();
		assertEquals(0, dir.move, 0);
		assertEquals(0.3f, dir.elevate, 0);
		dir.processKey(18, true);
		dir.processKey(29, true);
		dir.calc();
		assertEquals(0, dir.elevate, 0);
		assertEquals(2, dir.mult, 0);
		dir.processKey(42, true);
		dir.processKey(45, true);
		dir.calc();
		assertEquals(3.75f, dir.mult, 0);
		assertTrue(dir.noclip);
		// clear() resets the keys held but not the flight switched on by key 44.
		dir.clear();
		dir.calc();
		assertEquals(0, dir.strafe, 0);
		assertEquals(1, dir.mult, 0);
		assertTrue(dir.fly);
	}
}
