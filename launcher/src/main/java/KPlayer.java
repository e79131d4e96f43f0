/*
 * Replaces the stock input handling with KDirection state. Each tick saves the previous position
 * and rotation, asks dir.calc for the current intent, and then applies jump, flight lift, and
 * movement with damping that depends on water, lava or air. Keys reach it through setKey and
 * releaseAllKeys, which both forward to the same KDirection. The copying constructor builds it
 * from an existing player so it can take that player's place mid-game.
 */
import com.mojang.minecraft.level.Level;
import com.mojang.minecraft.player.Player;
import com.mojang.minecraft.player.a;

public class KPlayer extends Player {
	
	public KDirection dir = new KDirection();
	public KPlayer(Level level, a input) {
		super(level, input);
	}
	
	/**
	 * Copies motion, rotation, ground and collision flags and the inventory from p, then places
	 * itself at p's position. A new input object goes to super because keys arrive through dir
	 * instead.
	 */
	public KPlayer(Player p, Level level) { 
		super(level, new a());
        this.xo = p.xo;
        this.yo = p.yo;
        this.zo = p.zo;
        this.xd = p.xd;
        this.yd = p.yd;
        this.zd = p.zd;
        this.yRot = p.yRot;
        this.xRot = p.xRot;
        this.yRotO = p.yRotO;
        this.xRotO = p.xRotO;
        this.onGround = p.onGround;
        this.horizontalCollision = p.horizontalCollision;
        this.removed = p.removed;
        this.heightOffset = p.heightOffset;
    	setPos(p.x, p.y, p.z);
        inventory = p.inventory;
	}

	@Override
	public void setPos(float x, float y, float z) {
		super.setPos(x, y, z);
	}

	public void tick() {
        xo = x;
        yo = y;
        zo = z;
        xRotO = xRot;
        yRotO = yRot;

        boolean wasInWater = isInWater();
        boolean wasInLava = isInLava();

        dir.calc();
        // While flying or noclipping, vertical speed is set outright from Q/E each tick, so
        // gravity left over from the previous tick is discarded.
        if (dir.fly || dir.noclip)
        	yd = dir.elevate;
        if (dir.jump) {
            if (wasInWater) {
                yd += 0.04F;
            } else if (wasInLava) {
                yd += 0.04F;
            } else if (onGround && !dir.fall) {
                yd = 0.42F;
                dir.fall = true;
            }
        } else {
        	dir.fall = false;
        }

        if (wasInWater) {
            float originalY = y;
            // The multiplier scales both the push and the distance passed to move. With mult 5 the
            // push is 0.1, and the displacement is five times xd.
            moveRelative(dir.strafe, dir.move, 0.02F * dir.mult);
            if (dir.noclip)
            	moveTo(this.x + xd, this.y + yd, this.z + zd, yRot, xRot); 
            else
            	move(xd * dir.mult, yd * dir.mult, zd * dir.mult);
            xd *= 0.8F;
            yd *= 0.8F;
            zd *= 0.8F;
            yd -= 0.02D;
            // When blocked sideways with room 0.6 above the starting height, vertical speed
            // becomes 0.3 so the player can climb out.
            if (horizontalCollision && isFree(xd, yd + 0.6F - y + originalY, zd)) {
                yd = 0.3F;
            }
        } else if (wasInLava) {
            float originalY = y;
            moveRelative(dir.strafe, dir.move, 0.02F * dir.mult);
            if (dir.noclip)
            	moveTo(this.x + xd, this.y + yd, this.z + zd, yRot, xRot); 
            else
            	move(xd * dir.mult, yd * dir.mult, zd * dir.mult);
            xd *= 0.5F;
            yd *= 0.5F;
            zd *= 0.5F;
            yd -= 0.02D;
            if (horizontalCollision && isFree(xd, yd + 0.6F - y + originalY, zd)) {
                yd = 0.3F;
            }
        } else {
        	float speed = 0.02f;
        	if (onGround || dir.fly) speed = 0.1f;
            moveRelative(dir.strafe, dir.move, speed * dir.mult);
            // In air, noclip teleports only when there is horizontal speed; with none, move runs
            // with collision.
            if (dir.noclip && (xd != 0.0f || zd != 0.0f))
            	moveTo(this.x + xd, this.y + yd, this.z + zd, yRot, xRot);
            else
            	move(xd * dir.mult, yd * dir.mult, zd * dir.mult);
            xd *= 0.91F;
            yd *= 0.98F;
            zd *= 0.91F;
            // Air drag is 0.91 horizontally and 0.98 vertically, then gravity of 0.08 applies.
            // Being on the ground multiplies horizontal speed by a further 0.6.
            yd -= 0.08D;
            if (onGround) {
                xd *= 0.6F;
                zd *= 0.6F;
            }
        }
    }
	
	public void releaseAllKeys() {
		dir.clear();
	}
	
	public void setKey(int key, boolean down) {
		dir.processKey(key, down);
	}

}
