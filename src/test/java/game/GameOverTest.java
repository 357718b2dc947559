package game;

import static game.Game.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import unnamed.BlockStorage;
import unnamed.GameCanvas;

/** The last ball lost, the match spin, game over, name entry and the saved table. */
public class GameOverTest {

    /**
     * The ball is held in the air at 120,130 until the saver is off, so the drop that follows
     * costs a ball. Play must leave state 0 almost at once, then state 5 must end.
     */
    static void loseBallOutsideTheSaver() throws Exception {
        while (canvas.ballSaverActive) {
            canvas.ball.setPosition(120, 130);
            frames(1);
        }
        canvas.ball.setPosition(120, 500);
        assertTrue(until(() -> canvas.playState != 0, 5));
        assertTrue(until(() -> canvas.playState != 5, 1000));
    }

    @Test
    public void lastBallLeadsToTheSpinGameOverAndASavedName() throws Exception {
        play();
        // Three bonus hits push the score past 1000000, the lowest default table entry, so the
        // score can reach the table.
        for (int hits = 1; hits <= 3; hits++) {
            final int n = hits;
            canvas.ball.setPosition(190, 278);
            assertTrue(until(() -> canvas.ball.tenThousandBonuses == n, 20));
        }
        loseBallOutsideTheSaver();
        // States 0 (a new ball) and 4 (the match spin) may follow each other any number of times.
        // The loop ends only on another state, and state 2 is then expected.
        while (canvas.playState == 0 || canvas.playState == 4) {
            if (canvas.playState == 0) { // another ball: launch it and lose it
                assertTrue(until(() -> canvas.launcherReady, 100));
                press(FIRE);
                loseBallOutsideTheSaver();
            } else { // the match spin; a win gives a ball back
                assertTrue(until(() -> canvas.playState != 4, 200));
            }
        }
        assertEquals(2, canvas.playState); // game over
        assertTrue(canvas.score > 1000000);
        assertTrue(until(() -> canvas.playState == 3, 60)); // the score makes the table

        // LEFT moves the current slot's letter forward and RIGHT moves to the next slot. The third
        // slot is left at A, which gives BCA.
        int finalScore = canvas.score;
        press(LEFT); // A -> B
        press(RIGHT); // next slot
        press(LEFT);
        press(LEFT); // A -> C
        press(FIRE);
        assertEquals(1, canvas.playState);
        // newScorePosition counts from 1, and the arrays count from 0.
        int rank = canvas.newScorePosition - 1;
        assertEquals("BCA", canvas.highScoreNames[rank]);
        assertEquals(finalScore, canvas.highScores[rank]);

        // Reading the "highScore" store and building a new GameCanvas show the name and score were
        // stored, not only held in memory.
        new BlockStorage().open("highScore");
        assertEquals("BCA", BlockStorage.readString("name" + rank));
        GameCanvas restarted = new GameCanvas();
        assertTrue(Arrays.asList(restarted.highScoreNames).contains("BCA"));
        assertEquals(canvas.highScores[rank], restarted.highScores[rank]);
    }
}
