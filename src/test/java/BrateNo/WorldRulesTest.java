/*
 * Checks how Archive parses blocks from a classpath text resource, how GameWorld removes sprites
 * and fills the gap, and how spend ends a level.
 */
package BrateNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class WorldRulesTest {

    @Test
    public void archiveBlocksSkipCommentsAndReadHexAndNegatives() throws Exception {
        Archive archive = new Archive("/archive-test.txt");
        assertEquals("[3, -2, 6160]", Arrays.toString(archive.readBlock((short) 1)));
        // Blocks 2 and 4 come back as empty arrays, not null.
        assertEquals(0, archive.readBlock((short) 2).length);
        assertEquals("[7]", Arrays.toString(archive.readBlock((short) 3)));
        assertEquals(0, archive.readBlock((short) 4).length);
    }

    @Test
    public void removalMovesTheLastSpriteInAndAnUnpaidSpendEndsTheLevelLost() {
        Host.start(4);
        GameWorld.spawn(0, 30, 90, 0, 0);
        GameWorld.spawn(3, 0, 50, 0, 0);
        GameWorld.spawn(2, 0, 130, 8192, 0);
        // Of three sprites, removing slot 0 moves the last one (type 2, posY 130) into that slot
        // and resets its index to 0.
        GameWorld.remove(0);
        assertEquals(2, GameWorld.spriteCount);
        assertEquals(2, GameWorld.sprites[0].type);
        assertEquals(130, GameWorld.sprites[0].posY);
        assertEquals(0, GameWorld.sprites[0].index);

        GameWorld.lives = 1;
        assertTrue(GameWorld.spend(1));
        assertEquals(0, GameWorld.result);
        // With 1 life the first spend works and the result stays 0. The second spend cannot be
        // paid, so it returns false and sets result 2.
        assertFalse(GameWorld.spend(1));
        assertEquals(2, GameWorld.result);
        // only the end effect plays on, then the level is over
        Host.until(() -> GameWorld.finished, 60);
        assertEquals(0, GameWorld.lives);
    }
}
