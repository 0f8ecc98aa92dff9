/*
 * Runs the mini-game picker and the frame loop. Picking a list entry loads that level from the
 * archive, clears the keys, shows the canvas and starts a thread that updates and repaints the
 * world, sleeping 66 ms between frames. The loop field owns that thread: clearing or replacing it
 * makes the old thread leave at its next check, so Back and destroyApp stop play without an
 * interrupt. When the level finishes, the thread that is still current shows an alert with the
 * outcome and score, then the list.
 */
package BrateNo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The start: a list of the mini-games; picking one runs its level on the game canvas until it is
 * won or lost, then the result is shown and the list comes back.
 */
public class Game extends MIDlet implements CommandListener, Runnable {

    // in the order of their level headers, blocks 1 to 8 of the archive
    static final String[] GAMES = {"Dance", "Timing", "Power", "Shooter", "Rhythm", "Runner", "Field", "Gallery"};
    private final List    menu = new List("BrateNo", List.IMPLICIT, GAMES, null);
    private final Display canvas = new Display();
    private final Command back = new Command("Back", Command.BACK, 1);
    private final Command exit = new Command("Exit", Command.EXIT, 1);
    private Thread        loop;

    public Game() {
        menu.addCommand(exit);
        menu.setCommandListener(this);
        canvas.addCommand(back);
        canvas.setCommandListener(this);
    }

    protected void startApp() {
        // loop is set only while a level plays, so a resume during play keeps the canvas instead
        // of showing the list.
        if (null == loop) {
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(menu);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        loop = null;
    }

    public void commandAction(Command c, Displayable d) {
        if (List.SELECT_COMMAND == c) {
            // List positions 0 to 7 map to archive blocks 1 to 8; e.g. Shooter at index 3 loads
            // block 4.
            GameWorld.load(menu.getSelectedIndex() + 1);
            Display.clearKeys();
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
            loop = new Thread(this);
            loop.start();
        } else if (back == c) {
            // Clearing loop stops the running thread at its next check, and that thread then shows
            // no result alert.
            loop = null;
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(menu);
        } else if (exit == c) {
            notifyDestroyed();
        }
    }

    /**
     * The frame loop: about 15 frames a second.
     */
    public void run() {
        Thread self = Thread.currentThread();
        while (self == loop && !GameWorld.finished) {
            if (Display.softKey) {
                Display.softKey = false;
                // A full-screen canvas gets soft keys as keys, so they act as Back here;
                // commandAction has already cleared loop, so returning skips the result alert.
                commandAction(back, canvas);
                return;
            }
            GameWorld.update();
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(66);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Only the thread that is still current reports; one stopped by Back or replaced by a
        // newer level ends silently.
        if (self == loop) {
            loop = null;
            Alert alert = new Alert(GAMES[menu.getSelectedIndex()], (1 == GameWorld.result ? "Won" : "Lost")
                    + ", score " + GameWorld.score, null, AlertType.INFO);
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(alert, menu);
        }
    }
}
