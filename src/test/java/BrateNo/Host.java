package BrateNo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: MicroEmulator's headless device, the game canvas that takes the keys, and frames
 * run as the game's frame loop runs them (update, then paint, which also tests shots for hits).
 */
final class Host {

    // key codes of MicroEmulator's default device
    static final int      UP = -1;
    static final int      DOWN = -2;
    static final int      LEFT = -3;
    static final int      RIGHT = -4;
    static final int      FIRE = -5;
    static final int      KEY_1 = 49;

    static final Display  CANVAS;
    static final Graphics SCREEN;

    static {
        // The headless device is started before the canvas and image below are created.
        org.microemu.app.Headless.main(new String[0]);
        CANVAS = new Display();
        // Paint draws into this 176 by 220 off-screen image; nothing is shown.
        SCREEN = Image.createImage(176, 220).getGraphics();
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Loads a level as picking it from the list does.
     */
    static void start(int level) {
        GameWorld.load(level);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameWorld.update();
            GameWorld.paint(SCREEN);
        }
    }

    /**
     * Runs frames until the condition holds; fails past max frames.
     */
    static void until(Condition condition, int max) {
        // The condition is tested before each frame, so one that already holds runs no frame; at
        // most max frames run before the failure.
        for (int i = 0; !condition.holds(); i++) {
            if (i == max) {
                throw new AssertionError("not reached in " + max + " frames");
            }
            frames(1);
        }
    }

    /**
     * A key pressed for one frame.
     */
    static void tap(int keyCode) {
        CANVAS.keyPressed(keyCode);
        frames(1);
        // Release comes after the frame, so that frame's update sees the key down.
        CANVAS.keyReleased(keyCode);
    }
}
