/*
 * Drives the main menu with the sound off and checks each screen it opens through the canvas's
 * screenState: 2 for the menu, 10 for the high-score table, 7 for help and 8 for about. The menu
 * is reached once, before all tests, so every test shares one canvas. The screen tests end with
 * SOFT_RIGHT so the next test starts back on the menu.
 */
package game;

import static game.Game.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Strings;

/** The main menu: sound off, its entries, high scores, help and about, the sound toggle. */
public class MenuTest {

    @BeforeClass
    public static void toMenu() throws Exception {
        // The false argument is the sound-off start that the sound test checks first.
        toMainMenu(false);
    }

    @Test
    public void leftAndRightCycleTheEntriesSkippingMoreGamesWithoutAUrl() {
        // Walks back to entry 0 first, since an earlier test on the shared canvas may have left
        // any entry selected.
        while (canvas.menuEntry != 0) {
            press(LEFT);
        }
        // Left from entry 0 wraps round to the last entry, 6.
        press(LEFT);
        assertEquals(6, canvas.menuEntry);
        press(RIGHT);
        assertEquals(0, canvas.menuEntry);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(3, canvas.menuEntry);
        // Right from 3 lands on 5 because entry 4, more games, is skipped when this run's JAD
        // gives it no URL.
        press(RIGHT);
        assertEquals(5, canvas.menuEntry);
        press(LEFT);
        assertEquals(3, canvas.menuEntry);
    }

    @Test
    public void highScoreTableListsTheDefaultsAndScrolls() {
        select(1);
        assertEquals(10, canvas.screenState);
        assertEquals(8, canvas.highScores.length);
        assertEquals(50000000, canvas.highScores[0]);
        assertEquals(1000000, canvas.highScores[7]);
        assertEquals("AAA", canvas.highScoreNames[7]);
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
        // More than one page is needed for DOWN and UP to change currentPage.
        assertTrue(canvas.pageText.pageCount > 1);
        press(DOWN);
        assertEquals(1, canvas.pageText.currentPage);
        press(UP);
        assertEquals(0, canvas.pageText.currentPage);
        press(SOFT_RIGHT);
        assertEquals(2, canvas.screenState);

        // Entry 5 opens about, state 8, whose second-to-last line is the version.
        select(5);
        assertEquals(8, canvas.screenState);
        assertEquals("1.0.0", Strings.aboutLines[Strings.aboutLines.length - 2]);
        press(SOFT_RIGHT);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void soundOffLeavesTheMusicSilentAndTheSoundEntryTogglesIt() {
        // Holds only while no earlier test has turned the sound on, and none of the others does.
        assertFalse(canvas.soundOn);
        assertNull(canvas.currentSound);
        select(3);
        assertTrue(canvas.soundOn);
        assertSame(canvas.titleMusic, canvas.currentSound);
        assertEquals(Player.STARTED, canvas.currentSound.player.getState());
        press(FIRE);
        assertFalse(canvas.soundOn);
        // Sound off stops the player but leaves currentSound set, so its state can still be read.
        assertTrue(canvas.currentSound.player.getState() != Player.STARTED);
    }
}
