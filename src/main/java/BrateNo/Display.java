package BrateNo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas in full-screen mode: keeps its size and the key state that the sprites read,
 * and paints the world.
 */
public class Display extends Canvas {

    public static int            screenWidth;
    public static int            screenHeight;
    // the key held now, -1 when none
    static int            heldKey = -1;
    // the game action pressed since the last frame, and the one seen by this frame
    static int            pressedAction = -1;
    static int            frameAction = -1;
    // a soft key was pressed: MicroEmulator hands them to a full-screen canvas as keys, not commands
    static boolean        softKey;

    public Display() {
        // Full-screen mode can change the canvas size, so the size is taken after switching.
        setFullScreenMode(true);
        sizeChanged(getWidth(), getHeight());
    }

    /**
     * Design units to screen units: adding half scales by 1.5, e.g. 20 becomes 30.
     */
    public static short scale(short v) {
        // The shift rounds down, so -3 becomes -5; results past 32767 wrap.
        return (short) (v + (v >> 1));
    }

    /**
     * Returns the game action of the key held now, or its key code where it has none; -1 when no
     * key is held.
     */
    public static int getKey() {
        return heldKey;
    }

    /**
     * Returns the game action of a key pressed since the last frame, or -1; every reader in one
     * frame sees the same value.
     */
    public static int getAction() {
        return frameAction;
    }

    /**
     * Starts a frame: the press since the last frame becomes this frame's action.
     */
    public static void nextFrame() {
        frameAction = pressedAction;
        pressedAction = -1;
    }

    protected void keyPressed(int keyCode) {
        // The flag stays set until the frame loop takes it, so a soft key press between frames is
        // not lost.
        softKey |= -6 == keyCode || -7 == keyCode;
        int action = getGameAction(keyCode);
        // getGameAction returns 0 for keys without a game action.
        heldKey = 0 != action ? action : keyCode;
        // Only keys with a game action count as presses; a second press before the next frame
        // replaces the first.
        pressedAction = 0 != action ? action : -1;
    }

    protected void keyReleased(int keyCode) {
        // Any release clears the held key, even while another is still down.
        heldKey = -1;
    }

    /**
     * A level starts with no key: a key held as the last one ended was released on another screen,
     * and MicroEmulator does not tell a canvas under an alert that it is hidden.
     */
    static void clearKeys() {
        heldKey = -1;
        pressedAction = -1;
        softKey = false;
    }

    protected void sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    protected void paint(Graphics g) {
        GameWorld.paint(g);
    }
}
