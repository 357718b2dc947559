package game;

import static game.Game.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import unnamed.BlockStorage;
import unnamed.GameCanvas;

/** Job 13: the last ball lost, the match spin, game over, name entry and the saved table. */
public class GameOverTest {

    static void loseBallOutsideTheSaver() throws Exception {
        while (canvas.bonusActive) {
            canvas.board2.setPosition(120, 130);
            frames(1);
        }
        canvas.board2.setPosition(120, 500);
        assertTrue(until(() -> canvas.phase3 != 0, 5));
        assertTrue(until(() -> canvas.phase3 != 5, 1000));
    }

    @Test
    public void lastBallLeadsToTheSpinGameOverAndASavedName() throws Exception {
        play();
        for (int hits = 1; hits <= 3; hits++) {
            final int n = hits;
            canvas.board2.setPosition(190, 278);
            assertTrue(until(() -> canvas.board2.tenThousandBonuses == n, 20));
        }
        loseBallOutsideTheSaver();
        while (canvas.phase3 == 0 || canvas.phase3 == 4) {
            if (canvas.phase3 == 0) { // another ball: launch it and lose it
                assertTrue(until(() -> canvas.canFlip, 100));
                press(FIRE);
                loseBallOutsideTheSaver();
            } else { // the match spin; a win gives a ball back
                assertTrue(until(() -> canvas.phase3 != 4, 200));
            }
        }
        assertEquals(2, canvas.phase3); // game over
        assertTrue(canvas.score > 1000000);
        assertTrue(until(() -> canvas.phase3 == 3, 60)); // the score makes the table

        int finalScore = canvas.score;
        press(LEFT); // A -> B
        press(RIGHT); // next slot
        press(LEFT);
        press(LEFT); // A -> C
        press(FIRE);
        assertEquals(1, canvas.phase3);
        int rank = canvas.newScorePosition - 1;
        assertEquals("BCA", canvas.playerNames[rank]);
        assertEquals(finalScore, canvas.cardIndexes[rank]);

        new BlockStorage().open("highScore");
        assertEquals("BCA", BlockStorage.readString("name" + rank));
        GameCanvas restarted = new GameCanvas();
        assertTrue(Arrays.asList(restarted.playerNames).contains("BCA"));
        assertEquals(canvas.cardIndexes[rank], restarted.cardIndexes[rank]);
    }
}
