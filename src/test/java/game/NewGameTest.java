package game;

import static game.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** A new game pans the table in attract mode, then the launcher rises and FIRE launches. */
public class NewGameTest {

    @Test
    public void attractModeThenReadyThenLaunch() throws Exception {
        toMainMenu(false);
        newGame();
        int x = canvas.offsetX, y = canvas.offsetY;
        // mainEntities is keyed by the object's id as a string.
        unnamed.Entity lamp = (unnamed.Entity) canvas.mainEntities.get("-342701976");
        boolean lit = false, dimmed = false;
        // Over 40 frames the lamp must reach state 3 and afterwards state 2. A dim state only
        // counts once the lamp has been lit.
        for (int i = 0; i < 40; i++) {
            frames(1);
            lit |= lamp.state == 3;
            dimmed |= lit && lamp.state == 2;
        }
        assertTrue(canvas.offsetX != x || canvas.offsetY != y); // the table pans
        assertTrue(lit && dimmed); // and its lights sweep

        press(FIRE);
        assertEquals(1, canvas.playState);
        assertFalse(canvas.launcherReady);
        assertTrue(until(() -> canvas.launcherReady, 100)); // the launcher animation ended

        press(FIRE);
        assertEquals(0, canvas.playState);
        assertTrue(canvas.ballInPlay);
        // Screen y grows downward, so a launched ball's posY must fall by more than 20 within 5
        // frames.
        int start = canvas.ball.posY;
        frames(5);
        assertTrue(canvas.ball.posY < start - 20);
    }
}
