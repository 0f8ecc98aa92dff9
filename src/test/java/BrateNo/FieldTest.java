/*
 * Plays level 7 by key taps and checks the player's grid cell, the score, cells of sheet 0 and the
 * level result after each move. The static player is set once the first frame has run, and step
 * and col/row read it from then on. step taps a key and then waits for the player's state to
 * return to 0, so each assertion sees a finished move.
 */
package BrateNo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FieldTest {

    static Sprite player;

    /**
     * Fails with an AssertionError if the player's state is not back to 0 within 10 frames.
     */
    static void step(int keyCode) {
        Host.tap(keyCode);
        Host.until(() -> 0 == player.state, 10);
    }

    static int col() {
        // Integer division by 24 turns a pixel position into a grid index, so posX 72 gives column
        // 3.
        return player.posX / 24;
    }

    static int row() {
        return player.posY / 24;
    }

    @Test
    public void walksOntoAPrizeNotIntoAWallBreaksTheBlockAndLeavesByTheExit() {
        Host.start(7);
        Host.frames(1);
        player = GameWorld.sprites[0];
        step(Host.UP);
        assertEquals(1, row());
        step(Host.RIGHT);
        step(Host.RIGHT);
        assertEquals(3, col());
        assertEquals(20, GameWorld.score);
        // After the two steps right the score has reached 20, and cell (3,1) of sheet 0 reads 1.
        assertEquals(1, GameWorld.sheets[0].getCell(3, 1));
        // the slide below carries the player on to the floor after it
        step(Host.DOWN);
        Host.frames(5);
        assertEquals(3, row());
        step(Host.DOWN);
        step(Host.DOWN);
        assertEquals(5, row());
        // the block on the right stands on a blocking tile until attacks break it
        step(Host.RIGHT);
        // Column is still 3, so this step right did not move the player.
        assertEquals(3, col());
        step(Host.FIRE);
        Host.frames(8);
        assertEquals(9, GameWorld.sheets[0].getCell(4, 5));
        step(Host.FIRE);
        Host.frames(10);
        // The second attack changes the cell from 9 to 1 and adds 30 to the score, from 20 to 50.
        assertEquals(1, GameWorld.sheets[0].getCell(4, 5));
        assertEquals(50, GameWorld.score);
        step(Host.RIGHT);
        step(Host.RIGHT);
        // A bare tap is used here because the wait is on the level result, not on the player's
        // state.
        Host.tap(Host.RIGHT);
        Host.until(() -> 0 != GameWorld.result, 10);
        assertEquals(6, col());
        assertEquals(1, GameWorld.result);
    }
}
