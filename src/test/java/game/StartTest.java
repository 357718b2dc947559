package game;

import static game.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The start-up screens, and the sound question answered with sound on. */
public class StartTest {

    @Test
    public void startShowsEachScreenInTurnAndSoundOnStartsTheMusic() throws Exception {
        start();
        assertEquals(5, canvas.screenState);
        press(FIRE); // skips the first logo
        assertTrue(until(() -> canvas.screenState == 11, 200));
        press(FIRE);
        assertTrue(until(() -> canvas.screenState == 4, 5));
        assertTrue(until(() -> canvas.screenState == 9, 2000));
        // Nothing may play before the sound question is answered.
        assertNull(canvas.currentSound);

        press(SOFT_LEFT);
        assertTrue(canvas.soundOn);
        assertEquals(6, canvas.screenState);
        assertSame(canvas.titleMusic, canvas.currentSound); // the title music plays
        press(FIRE);
        assertEquals(2, canvas.screenState);

        canvas.titleMusic.player.close();
        canvas.titleMusic.player = null; // as when no player could be made
        // Sound must still toggle off and back on when the title music has no player.
        select(3);
        assertFalse(canvas.soundOn);
        press(FIRE);
        assertTrue(canvas.soundOn);
    }
}
