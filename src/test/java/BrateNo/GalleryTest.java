/*
 * Loads level 8 and checks that only the picture near the camera is held in Sprite.images, as the
 * camera pans right to 209 and back to 0.
 */
package BrateNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GalleryTest {

    @Test
    public void movingRightLoadsTheNextPictureAndFreesTheOneLeftBehind() {
        Host.start(8);
        Host.frames(2);
        assertNotNull(Sprite.images[0]);
        assertNull(Sprite.images[1]);
        Host.tap(Host.RIGHT);
        Host.until(() -> 209 == GameWorld.cameraX, 20);
        // One more frame runs after the camera settles, so the load and free have happened before
        // the checks.
        Host.frames(1);
        assertNotNull(Sprite.images[1]);
        assertNull(Sprite.images[0]);
        // frames stand for the picked picture and both its neighbours
        int pictures = 0;
        for (int i = 0; i < GameWorld.spriteCount; i++) {
            if (15 == GameWorld.sprites[i].type) {
                // Each picture sprite's counter sets one bit, so counters 0, 1 and 2 give 1 + 2 +
                // 4 = 7; a missing counter lowers the mask.
                pictures |= 1 << GameWorld.sprites[i].counter;
            }
        }
        assertEquals(7, pictures);
        Host.tap(Host.LEFT);
        Host.until(() -> 0 == GameWorld.cameraX, 20);
        Host.frames(1);
        assertNotNull(Sprite.images[0]);
        assertNull(Sprite.images[1]);
    }
}
