/*
 * Tests single Sprite rules directly: bounds on script table lookups, animation timing, contact
 * between two sprites, and how hits and damage change state. The tests set the static script
 * fields themselves, and the contact test uses the shared GameWorld.sprites slots.
 */
package BrateNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpriteRulesTest {

    @Test
    public void scriptTableAnswersOnlyInsideItsLength() {
        Sprite.script = new short[] {2, 9, 17, 1, 0, 0, 0x0810};
        Sprite.scriptLength = 2;
        Sprite sprite = new Sprite();
        assertEquals(9, sprite.scriptAt(1));
        // Any index at or past scriptLength gives -1, even though the array has more entries.
        assertEquals(-1, sprite.scriptAt(2));
        // an id past the table leaves the sprite as it was
        sprite.posX = 5;
        // The sprite id is 2, which is not below scriptLength 2, so setup changes nothing.
        sprite.setup(2, 40, 40, 0, 0);
        assertEquals(5, sprite.posX);
        assertEquals(0, sprite.type);
        Sprite.script = null;
        // A null table also gives -1.
        assertEquals(-1, sprite.scriptAt(0));
    }

    @Test
    public void animationHoldsEachFrameForDelayPlusOneAndJumpsBackOnNegatives() {
        // record at 1: frames 4, 5, then -3 back to 4
        Sprite.script = new short[] {1, 0, 4, 5, -3};
        Sprite.scriptLength = 1;
        Sprite sprite = new Sprite();
        sprite.delay = 1;
        sprite.setScriptPos(1);
        // With delay 1, each frame stays for two updates, so six updates show 4, 4, 5, 5 and then
        // 4 again.
        int[] seen = new int[6];
        for (int i = 0; i < seen.length; i++) {
            sprite.updateAnimation();
            seen[i] = sprite.animFrame;
        }
        assertEquals("[4, 4, 5, 5, 4, 4]", java.util.Arrays.toString(seen));
    }

    @Test
    public void contactNeedsOverlappingRowsAndLessThanTheMeanRadius() {
        Sprite a = GameWorld.sprites[0];
        Sprite b = GameWorld.sprites[1];
        a.posX = 100;
        a.posY = 50;
        a.radius = 23;
        a.hitHeight = 0;
        b.posX = 119;
        b.posY = 50;
        b.radius = 17;
        b.hitHeight = 0;
        // The mean radius is (23 + 17) / 2 = 20. A distance of 19 is less than that, so the
        // overlap comes back as -19.
        assertEquals(-19, a.separationFrom(1));
        b.posX = 120;
        // A distance of exactly 20 is not less than the mean, so the result is 0 (no contact).
        assertEquals(0, a.separationFrom(1));
        b.posX = 100;
        // Centres at the same point give 1, not -0.
        assertEquals(1, a.separationFrom(1));
        b.posY = 90;
        assertEquals(0, a.separationFrom(1));
        // a taller hit extent reaches the next row
        b.hitHeight = 40;
        a.posY = 130;
        // The rows are 40 apart (90 and 130). B's hit height of 40 makes its rows overlap A's
        // again, so the coinciding centres give 1.
        assertEquals(1, a.separationFrom(1));
    }

    @Test
    public void hitsAreRefusedWhileBlinkingOrDownAndDamageEndsInState4() {
        Sprite sprite = new Sprite();
        sprite.pauseTimer = 3;
        // A nonzero pauseTimer refuses the hit.
        assertFalse(sprite.acceptHit(2));
        sprite.pauseTimer = 0;
        assertTrue(sprite.acceptHit(2));
        assertEquals(5, sprite.state);
        // An accepted hit puts the sprite in state 5 and keeps its cost. Further hits are refused
        // in state 5 and in state 9.
        assertEquals(2, sprite.pendingCost);
        assertFalse(sprite.acceptHit(1));
        sprite.state = 9;
        assertFalse(sprite.acceptHit(1));

        sprite.state = 0;
        sprite.health = 2;
        sprite.target = 6;
        assertTrue(sprite.takeDamage(1));
        // A hit that leaves health above 0 returns true and copies target (6) into pauseTimer.
        assertEquals(6, sprite.pauseTimer);
        assertFalse(sprite.takeDamage(1));
        // The hit that takes health to 0 returns false and leaves the sprite in state 4.
        assertEquals(4, sprite.state);
        assertEquals(0, sprite.health);
    }
}
