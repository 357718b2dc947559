package game;

import static game.Game.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Strings;

/** Jobs 2 (sound off), 3, 4, 5 and 6 from the main menu. */
public class MenuTest {

    @BeforeClass
    public static void toMenu() throws Exception {
        toMainMenu(false);
    }

    @Test
    public void leftAndRightCycleTheEntriesSkippingMoreGamesWithoutAUrl() {
        while (canvas.direction != 0) {
            press(LEFT);
        }
        press(LEFT);
        assertEquals(6, canvas.direction);
        press(RIGHT);
        assertEquals(0, canvas.direction);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(3, canvas.direction);
        press(RIGHT);
        assertEquals(5, canvas.direction);
        press(LEFT);
        assertEquals(3, canvas.direction);
    }

    @Test
    public void highScoreTableListsTheDefaultsAndScrolls() {
        select(1);
        assertEquals(10, canvas.screenState);
        assertEquals(8, canvas.cardIndexes.length);
        assertEquals(50000000, canvas.cardIndexes[0]);
        assertEquals(1000000, canvas.cardIndexes[7]);
        assertEquals("AAA", canvas.playerNames[7]);
        press(DOWN);
        assertEquals(1, canvas.highScoreScroll);
        press(DOWN);
        assertEquals(1, canvas.highScoreScroll); // the last row is already shown
        press(UP);
        assertEquals(0, canvas.highScoreScroll);
        press(SOFT_RIGHT);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void helpPagesAndAboutShowsTheVersion() {
        select(2);
        assertEquals(7, canvas.screenState);
        assertTrue(canvas.activeAction.pageCount > 1);
        press(DOWN);
        assertEquals(1, canvas.activeAction.currentPage);
        press(UP);
        assertEquals(0, canvas.activeAction.currentPage);
        press(SOFT_RIGHT);
        assertEquals(2, canvas.screenState);

        select(5);
        assertEquals(8, canvas.screenState);
        assertEquals("1.0.0", Strings.aboutLines[Strings.aboutLines.length - 2]);
        press(SOFT_RIGHT);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void soundOffLeavesTheMusicSilentAndTheSoundEntryTogglesIt() {
        assertFalse(canvas.soundOn);
        assertNull(canvas.buttonDeal);
        select(3);
        assertTrue(canvas.soundOn);
        assertSame(canvas.bumperHandler, canvas.buttonDeal);
        assertEquals(Player.STARTED, canvas.buttonDeal.player.getState());
        press(FIRE);
        assertFalse(canvas.soundOn);
        assertTrue(canvas.buttonDeal.player.getState() != Player.STARTED);
    }
}
