package BrateNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShooterTest {

    @Test
    public void shootsEnemiesOnItsRowAndIsLostWhenAHitCannotBePaid() {
        Host.start(4);
        Host.frames(1);
        Sprite player = GameWorld.sprites[0];
        assertEquals(90, player.posY);
        // One UP moves the player from y 90 to y 50.
        Host.tap(Host.UP);
        Host.until(() -> 0 == player.state, 20);
        assertEquals(50, player.posY);
        // the first enemy walks in on the top row and falls to the shots, leaving a burst
        Host.CANVAS.keyPressed(Host.FIRE);
        Host.until(() -> 10 == GameWorld.score, 100);
        assertEquals(5, GameWorld.lives);
        Host.CANVAS.keyReleased(Host.FIRE);
        // unarmed, the next one on the row hits: a life, the banner, and a stunned player
        Host.until(() -> 4 == GameWorld.lives, 150);
        assertEquals(2, GameWorld.alert);
        assertEquals(5, player.state);
        assertEquals(0, player.velX);
        // With no lives left, the next cost cannot be paid and the level ends with result 2.
        GameWorld.lives = 0;
        Host.until(() -> GameWorld.finished, 300);
        assertEquals(2, GameWorld.result);
        assertTrue(player.posX > 30);
    }
}
