package game;

import static game.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** During a game: the in-game menu, its sound entry and its confirm dialogs. */
public class GameMenuTest {

    @Test
    public void inGameMenuContinuesTogglesSoundAndConfirmsLeaving() throws Exception {
        play();

        // SOFT_LEFT opens the in-game menu (screenState 1), and SOFT_RIGHT there goes straight
        // back to play (screenState 0).
        press(SOFT_LEFT);
        assertEquals(1, canvas.screenState);
        press(SOFT_RIGHT); // continue
        assertEquals(0, canvas.screenState);

        // Hiding the canvas opens the same menu as SOFT_LEFT, with entry 0 selected.
        canvas.hideNotify(); // the MIDlet hidden
        assertEquals(1, canvas.screenState);
        press(FIRE); // entry 0: continue
        assertEquals(0, canvas.screenState);

        press(SOFT_LEFT);
        press(DOWN);
        assertEquals(1, canvas.menuIndex);
        press(FIRE); // sound
        assertTrue(canvas.soundOn);
        press(FIRE);
        assertFalse(canvas.soundOn);

        // Three DOWNs from entry 1 end on entry 3, not 4.
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(3, canvas.menuIndex);
        press(FIRE); // quit asks first
        assertEquals(3, canvas.screenState);
        press(SOFT_RIGHT);
        assertEquals(1, canvas.screenState);

        // UP from the quit entry selects entry 2, which asks before going to the main menu.
        press(UP);
        press(FIRE); // main menu asks first
        assertEquals(3, canvas.screenState);
        press(SOFT_RIGHT);
        assertEquals(1, canvas.screenState);
        // FIRE reopens that dialog and SOFT_LEFT confirms. The main menu (screenState 2) only
        // shows after some time, so it is awaited.
        press(FIRE);
        press(SOFT_LEFT);
        assertTrue(until(() -> canvas.screenState == 2, 2000));
    }
}
