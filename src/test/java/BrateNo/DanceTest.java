/*
 * Drives the dance level through the test host. After the partner shows a round, holding each
 * shown key for about its length scores and lengthens the next round; a wrong key costs a life,
 * counts a mistake and makes the partner show the round again.
 */
package BrateNo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DanceTest {

    /**
     * The extra frame after the release lets the game see it before the next step.
     */
    static void hold(int keyCode, int frames) {
        Host.CANVAS.keyPressed(keyCode);
        Host.frames(frames);
        Host.CANVAS.keyReleased(keyCode);
        Host.frames(1);
    }

    @Test
    public void aRoundRepeatedRightScoresAndGrowsAWrongOneCostsALifeAndIsShownAgain() {
        Host.start(1);
        Host.frames(1);
        Sprite player = GameWorld.sprites[0];
        Sprite partner = GameWorld.sprites[1];
        // the partner shows two steps: key 1 for 8 frames, then Host.LEFT for 12
        Host.until(() -> 9 == player.state, 200);
        assertEquals(4, partner.value);
        hold(Host.KEY_1, 9);
        assertEquals(17, GameWorld.score);
        hold(Host.LEFT, 11);
        assertEquals(27, GameWorld.score);
        assertEquals(13, player.state);
        // the partner shows four, and the player starts with the wrong key
        Host.until(() -> 9 == player.state, 300);
        assertEquals(6, partner.value);
        hold(Host.LEFT, 9);
        Host.until(() -> 1 == GameWorld.mistakes, 20);
        assertEquals(2, GameWorld.lives);
        assertEquals(27, GameWorld.score);
        Host.until(() -> 6 == partner.state, 40);
        assertEquals(4, partner.value);
    }
}
