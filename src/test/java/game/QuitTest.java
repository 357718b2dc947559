package game;

import static game.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Quitting from the main menu, after a first answer of no. */
public class QuitTest {

    @Test
    public void quitAsksFirstThenEndsTheMidlet() throws Exception {
        toMainMenu(false);
        // Entry 6 is quit. In its dialog SOFT_RIGHT answers no and SOFT_LEFT answers yes.
        select(6);
        assertEquals(3, canvas.screenState);
        press(SOFT_RIGHT);
        assertEquals(2, canvas.screenState);
        assertTrue(canvas.running);

        // FIRE opens the dialog again.
        press(FIRE);
        press(SOFT_LEFT);
        assertFalse(canvas.running); // the game loop ends with the MIDlet
    }
}
