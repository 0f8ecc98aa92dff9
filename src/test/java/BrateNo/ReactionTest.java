/*
 * Runs the timing levels 2 and 3 frame by frame and checks the character's animation frame, the
 * lives and the score. Success and failure are each seen one frame after the event that decides
 * them.
 */
package BrateNo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReactionTest {

    @Test
    public void timingFireInTimeSucceedsAndATimerRunOutCostsALife() {
        Host.start(2);
        Host.frames(1);
        Sprite character = GameWorld.sprites[0];
        Sprite timer = GameWorld.sprites[1];
        // The timer is allowed up to 40 frames to reach state 15.
        Host.until(() -> 15 == timer.state, 40);
        assertEquals(3, timer.speed);
        Host.frames(5);
        Host.tap(Host.FIRE);
        // FIRE while the timer is in state 15 sets it back to 0 at once.
        assertEquals(0, timer.state);
        Host.frames(1);
        assertEquals(3, character.animFrame);
        assertEquals(3, GameWorld.lives);
        Host.until(() -> 15 == timer.state, 40);
        // With no FIRE this time, the timer leaves state 15 by itself, which costs one life (3 to
        // 2) and shows frame 4.
        Host.until(() -> 0 == timer.state, 100);
        Host.frames(1);
        assertEquals(4, character.animFrame);
        assertEquals(2, GameWorld.lives);
    }

    @Test
    public void powerMeterStoppedHighScoresMostAndOneLeftToOverflowCostsALife() {
        Host.start(3);
        Host.frames(1);
        Sprite character = GameWorld.sprites[0];
        Sprite left = GameWorld.sprites[1];
        Sprite right = GameWorld.sprites[2];
        Host.until(() -> 2 == left.state, 40);
        // Stopping the left meter once its offset is 90 or more is worth 50 points.
        Host.until(() -> 90 <= left.offset, 60);
        Host.tap(Host.LEFT);
        assertEquals(50, GameWorld.score);
        Host.frames(1);
        assertEquals(2, character.animFrame);
        // the right meter is next; Host.LEFT does not stop it
        Host.until(() -> 2 == right.state, 40);
        Host.tap(Host.LEFT);
        Host.until(() -> 0 == right.state, 80);
        Host.frames(1);
        assertEquals(4, character.animFrame);
        assertEquals(2, GameWorld.lives);
        // The overflow costs a life but leaves the 50 points scored earlier.
        assertEquals(50, GameWorld.score);
    }
}
