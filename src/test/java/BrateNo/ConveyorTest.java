package BrateNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConveyorTest {

    /**
     * The oldest item's position below the top of its lane.
     */
    static int oldest(int lane) {
        // Position words are in eighths; the shift gives whole units.
        return GameWorld.cells[(lane * GameWorld.rowWidth + GameWorld.lanes[7 * lane + 5]) * 2 + 1] >> 3;
    }

    @Test
    public void rhythmItemOnTheBarScoresAndAPressWithNothingThereCosts() {
        Host.start(5);
        Host.frames(1);
        Sprite curtain = GameWorld.sprites[1];
        // the bar is at 138 with a hit zone of 4: an item ending there scores the exact word, 25
        Host.until(() -> 134 == oldest(0), 100);
        assertEquals(-60, curtain.posY);
        Host.tap(Host.LEFT);
        assertEquals(25, GameWorld.score);
        assertEquals(5, GameWorld.lives);
        Host.tap(Host.FIRE);
        assertEquals(4, GameWorld.lives);
        assertEquals(25, GameWorld.score);
        Host.until(() -> GameWorld.finished, 400);
        assertEquals(1, GameWorld.result);
        assertEquals(0, curtain.posY);
    }

    @Test
    public void runnerCollectsAPrizeAndPaysForAHazard() {
        Host.start(6);
        Host.frames(1);
        Sprite runner = GameWorld.sprites[0];
        Host.until(() -> 10 == GameWorld.score, 60);
        // the middle lane brings a hazard
        Host.tap(Host.RIGHT);
        Host.until(() -> 88 == runner.posX && 0 == runner.state, 20);
        Host.until(() -> 2 == GameWorld.lives, 40);
        assertTrue(0 < runner.pauseTimer);
        assertEquals(10, GameWorld.score);
    }

    @Test
    public void pushingHazardOnAnEdgeLaneCostsALife() {
        Host.start(6);
        Host.frames(1);
        Sprite runner = GameWorld.sprites[0];
        Host.tap(Host.RIGHT);
        Host.until(() -> 88 == runner.posX && 0 == runner.state, 20);
        Host.tap(Host.RIGHT);
        Host.until(() -> 132 == runner.posX && 0 == runner.state, 20);
        // the rightmost lane holds one hazard that pushes right, just above the runner
        int first = 2 * 2 * GameWorld.rowWidth;
        GameWorld.cells[first] = 2;
        // Ten units above the runner, in eighths.
        GameWorld.cells[first + 1] = (short) ((runner.posY - 10) << 3);
        // Oldest 0, next free 1: exactly one item in the lane.
        GameWorld.lanes[7 * 2 + 5] = 0;
        GameWorld.lanes[7 * 2 + 6] = 1;
        Host.until(() -> 0 < runner.pauseTimer, 20);
        assertEquals(2, GameWorld.lives);
        // the leftmost lane likewise, with one that pushes left
        Host.tap(Host.LEFT);
        Host.until(() -> 88 == runner.posX && 0 == runner.state, 20);
        Host.tap(Host.LEFT);
        // Waits for the stun from the first hazard to end before planting the second.
        Host.until(() -> 44 == runner.posX && 0 == runner.state && 0 == runner.pauseTimer, 40);
        GameWorld.cells[0] = 3;
        GameWorld.cells[1] = (short) ((runner.posY - 10) << 3);
        GameWorld.lanes[5] = 0;
        GameWorld.lanes[6] = 1;
        Host.until(() -> 0 < runner.pauseTimer, 20);
        assertEquals(1, GameWorld.lives);
    }

    @Test
    public void laneRingWrapsAtRowWidth() {
        Host.start(5);
        Host.frames(1);
        // lane 0 holds entry 7, already handled near the lane's end, and entry 0 on the bar
        int last = 2 * (GameWorld.rowWidth - 1);
        // Bit 0x100 marks it handled, so it is not drawn.
        GameWorld.cells[last] = 0x100;
        // Already past the lane's bottom, so it leaves and entry 0 becomes the oldest.
        GameWorld.cells[last + 1] = 168 << 3;
        GameWorld.cells[0] = 0;
        GameWorld.cells[1] = 134 << 3;
        GameWorld.lanes[5] = 7;
        GameWorld.lanes[6] = 1;
        Host.tap(Host.LEFT);
        assertEquals(25, GameWorld.score);
        Host.frames(2);
        // Removal wrapped: the oldest entry went from 7 to 0.
        assertEquals(0, GameWorld.lanes[5]);
        // the first item of the level goes into entry 7 of an empty ring, the next one after it into 0
        GameWorld.lanes[5] = 7;
        GameWorld.lanes[6] = 7;
        // The next fed item takes entry 7 and the next free entry wraps to 0.
        Host.until(() -> 0 == GameWorld.lanes[6], 10);
        assertEquals(7, GameWorld.lanes[5]);
    }
}
