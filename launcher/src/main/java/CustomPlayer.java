import com.mojang.minecraft.k;
import com.mojang.minecraft.level.Level;
import com.mojang.minecraft.player.Player;
import com.mojang.minecraft.player.a;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.lwjgl.input.Keyboard;

/**
 * The player.
 */
public class CustomPlayer extends Player {
    public static final float PLAYER_HEIGHT = 1.6f;
    
    /**
     * The available tile types. The ordinal of each entry is used as the
     * tile id when placing tiles.
     */
    public enum TileType {
        AIR,
        DARK_GRAY,
        GRASSY_SOIL,
        SOIL,
        GRANITE,
        BOARDS,
        TREE,
        ADMIN,
        INFINITE_WATER,
        FINITE_WATER,
        INFINITE_LAVA,
        FINITE_LAVA,
        SAND,
        GRAVEL,
        GOLD_ORE,
        COPPER_ORE,
        COAL_SEAM,
        TRUNK,
        LEAVES,
        SPONGE,
        GLASS,
        RED,
        ORANGE,
        YELLOW,
        GREEN1,
        GREEN2,
        GREEN3,
        BLUE1,
        BLUE2,
        BLUE3,
        PURPLE1,
        PURPLE2,
        PURPLE3,
        MAGENTA,
        GRAY,
        LIGHT_GRAY,
        WHITE,
        YELLOW_FLOWER,
        RED_FLOWER,
        BROWN_MUSHROOM,
        RED_MUSHROOM,
        GOLD_BLOCK,
        ;
        
        @Override
        public String toString() {
            return name().replaceAll("_", " ").toLowerCase();
        }
        
        public TileType getNext() {
            TileType[] tiles = values();
            int pos = ordinal() + 1;
            if (pos >= tiles.length)
                pos = 0;
            return tiles[pos];
        }
        
        public TileType getPrevious() {
            TileType[] tiles = values();
            int pos = ordinal() - 1;
            if (pos < 0)
                pos = tiles.length - 1;
            return tiles[pos];
        }
    }
    
    /**
     * The function keys F1 to F12; the index of the pressed key selects the
     * level file.
     */
    private static final int[] FUNCTION_KEYS = {
            Keyboard.KEY_F1,
            Keyboard.KEY_F2,
            Keyboard.KEY_F3,
            Keyboard.KEY_F4,
            Keyboard.KEY_F5,
            Keyboard.KEY_F6,
            Keyboard.KEY_F7,
            Keyboard.KEY_F8,
            Keyboard.KEY_F9,
            Keyboard.KEY_F10,
            Keyboard.KEY_F11,
            Keyboard.KEY_F12,
    };

    /**
     * The horizontal speed limit below which holding shift doubles the
     * player's movement.
     */
    private static final float MAX_SPEED = 2f;

    /**
     * The filename to use when saving the level.
     */
    private static final String FILENAME = "minecraft%d.lvl";

    /**
     * The Minecraft instance.
     */
    private k minecraft;
    
    /**
     * If typing, many of the modifier keys are not used.
     */
    private boolean typing;
    
    /**
     * If flying, the ySpeed variable is used.
     */
    private boolean flying;
    
    /**
     * The vertical movement speed when flying.
     */
    private float ySpeed;

    /**
     * Debounces keys.
     */
    private boolean keySubtract;
    private boolean keyAdd;
    private boolean keyFlying;
    private boolean keyZero;
    private boolean keyTilePlus;
    private boolean keyTileMinus;
    private boolean keyConjure;
    private boolean keyReplace;

    /**
     * Which file is currently selected for saving/loading. -1 is invalid.
     */
    private int keyFile = -1;
    
    /**
     * The next tile to place/do other things to.
     */
    private TileType tileType = TileType.DARK_GRAY;
    
    /**
     * Creates a player instance with the given level (used when handling
     * collision detection) and the given input handler (used to get input),
     * placed at the position of the given player.
     * 
     * @param minecraft
     * @param other
     * @param level
     * @param input
     */
    public CustomPlayer(k minecraft, Player other, Level level, a input) {
        super(level, input);
        this.minecraft = minecraft;
        setPos(other.x, other.y, other.z);
    }
    
    public boolean isFlying() {
        return flying;
    }
    
    public float getYSpeed() {
        return ySpeed;
    }

    /* (non-Javadoc)
     * @see com.mojang.minecraft.player.Player#tick()
     */
    @Override
    public void tick() {
        super.tick();
        
        // Turn on typing mode with T any time. Turn it off with
        // either enter or escape.
        if (Keyboard.isKeyDown(Keyboard.KEY_T))
            typing = true;
        if (Keyboard.isKeyDown(Keyboard.KEY_RETURN) || Keyboard.isKeyDown(Keyboard.KEY_ESCAPE))
            typing = false;
        
        // Only if flying
        if (flying)
            // Simply set the yd variable to the ySpeed value whether Player
            // attempted to modify yd or not
            yd = ySpeed;
        
        // If typing, cancel out until we're done typing
        if (typing)
            return;

        // Use these shift accelerators
        boolean shift = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) ||
                Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
        
        // They're also useful elsewhere
        boolean ctrl = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) ||
                Keyboard.isKeyDown(Keyboard.KEY_RCONTROL);
        boolean alt = Keyboard.isKeyDown(Keyboard.KEY_LMENU) ||
                Keyboard.isKeyDown(Keyboard.KEY_RMENU);
        
        // Toggle flying when Q is pressed
        if (Keyboard.isKeyDown(Keyboard.KEY_Q)) {
            if (!keyFlying) {
                keyFlying = true;
                if ((flying = !flying))
                    ySpeed = 0;
            }
        } else
            keyFlying = false;

        // Vertical speed controls only while flying
        if (flying) {
            // Stop any vertical movement when space is pressed
            if (Keyboard.isKeyDown(Keyboard.KEY_SPACE)) {
                if (!keyZero) {
                    keyZero = true;
                    ySpeed = 0;
                }
            } else
                keyZero = false;
            
            // Subtract from ySpeed and debounce when C is pressed
            if (Keyboard.isKeyDown(Keyboard.KEY_C)) {
                if (!keySubtract) {
                    keySubtract = true;
                    ySpeed -= shift ? 0.5 : 0.1;
                }
            } else
                keySubtract = false;

            // Add on to ySpeed and debounce when E is pressed
            if (Keyboard.isKeyDown(Keyboard.KEY_E)) {
                if (!keyAdd) {
                    keyAdd = true;
                    ySpeed += shift ? 0.5 : 0.1;
                }
            } else
                keyAdd = false;
        }
        
        if (ctrl) {
            zd = 0;
            xd = 0;
        }
        
        // Change the tile type when NUM+/= or NUM-/- are pressed
        if (Keyboard.isKeyDown(Keyboard.KEY_ADD) ||
                Keyboard.isKeyDown(Keyboard.KEY_EQUALS)) {
            if (!keyTilePlus) {
                keyTilePlus = true;
                tileType = tileType.getNext();
            }
        } else
            keyTilePlus = false;
        if (Keyboard.isKeyDown(Keyboard.KEY_SUBTRACT) ||
                Keyboard.isKeyDown(Keyboard.KEY_MINUS)) {
            if (!keyTileMinus) {
                keyTileMinus = true;
                tileType = tileType.getPrevious();
            }
        } else
            keyTileMinus = false;
        
        // Conjure a tile when X is pressed. The tile is created at the
        // player's position unless CTRL is down (down 2), alt is down (up 1)
        // or shift is down (same level); otherwise it is conjured one block
        // under the player (lower by 1).
        if (Keyboard.isKeyDown(Keyboard.KEY_X)) {
            if (!keyConjure) {
                keyConjure = true;
                int x = (int)this.x, y = (int)this.y, z = (int)this.z;
                if (ctrl)
                    y -= 2;
                else if (alt)
                    y += 1;
                else if (!shift)
                    y -= 1;
                setTile(x, y, z, tileType.ordinal());
            }
        } else
            keyConjure = false;

        // Replace a tile when Z is pressed. The tile is replaced in
        // line with the player's rotation (one horizontal block in the
        // given direction) unless CTRL is down (down 2), alt is down (up 1)
        // or shift is down (same level); otherwise it is replaced one block
        // under the player.
        if (Keyboard.isKeyDown(Keyboard.KEY_Z)) {
            if (!keyReplace) {
                keyReplace = true;
                int x = (int)this.x, y = (int)this.y, z = (int)this.z;
                int yRot = (int)this.yRot % 360;
                if (ctrl)
                    y -= 2;
                else if (alt)
                    y += 1;
                else if (!shift)
                    y -= 1;
                if (yRot < 0)
                    yRot += 360;
                if (yRot >= 315 || yRot < 45)
                    z -= 1;
                else if (yRot >= 45 && yRot < 135)
                    x += 1;
                else if (yRot >= 135 && yRot < 225)
                    z += 1;
                else
                    x -= 1;
                setTile(x, y, z, tileType.ordinal());
            }
        } else
            keyReplace = false;

        // Save state to or load state from a minecraft#.lvl file
        int file = -1;
        boolean isFile = false;
        for (int ndx = 0; ndx < FUNCTION_KEYS.length; ndx++)
            if (Keyboard.isKeyDown(FUNCTION_KEYS[ndx])) {
                file = ndx;
                isFile = true;
            }
        if (!isFile)
            keyFile = -1;
        if (keyFile == -1 && isFile) {
            keyFile = file;
            try {
                if (shift) {
                    ArrayList<?> entities = level.entities;
                    try (FileOutputStream fos = new FileOutputStream(String.format(FILENAME, keyFile));
                            ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                        level.entities = null;
                        oos.writeObject(level);
                    } finally {
                        level.entities = entities;
                    }
                    System.out.println("Level saved");
                } else {
                    Level level;
                    try (FileInputStream fis = new FileInputStream(String.format(FILENAME, keyFile));
                            ObjectInputStream ois = new ObjectInputStream(fis)) {
                        level = (Level)ois.readObject();
                    }
                    if (level == null) {
                        System.err.println("Loaded level was null; aborting.");
                    } else {
                        ArrayList<?> entities = this.level.entities;
                        level.initTransient();
                        level.entities = entities;
                        this.level = level;
                        minecraft.a(level);
                        System.out.println("Level loaded");
                    }
                }
            } catch (Exception e) {
                System.err.println("File operation failed: " + e.toString());
                e.printStackTrace();
            }
        }

        // Finally if shift is held, double the player's walking speed
        // while it is below the maximum
        if (shift && Math.abs(xd) < MAX_SPEED && Math.abs(zd) < MAX_SPEED) {
            xd *= 2;
            zd *= 2;
        }
    }
    
    /**
     * Sets the given tile to the given value.
     * 
     * @param x
     * @param y
     * @param z
     * @param value
     */
    private void setTile(int x, int y, int z, int value) {
        level.netSetTile(x, y, z, value);
    }

    /**
     * Returns the current tile type.
     * 
     * @return
     */
    public TileType getTileType() {
        return tileType;
    }
}
