/*
 * Sends the ball into the roulette hole twice in one game. First LEFT rolls the symbols, and the
 * score is checked for the triple prize. Then RIGHT draws one reward, and the canvas field for
 * that reward is checked. Each round waits for play to resume and the hold to end, so the second
 * drop starts from normal play.
 */
package game;

import static game.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The roulette bonus, started by a kick-out hole's script (opcode 35, operand 1). */
public class RouletteTest {

    /**
     * Play state 10 is the roulette, and the ball stays held in the hole throughout.
     */
    static void intoTheRouletteHole() throws Exception {
        canvas.ball.setPosition(165, 330);
        assertTrue(until(() -> canvas.playState == 10, 5));
        assertTrue(canvas.ball.held);
    }

    /**
     * The ten extra frames let the released ball move clear before the next drop.
     */
    static void ballReleased() throws Exception {
        assertTrue(until(() -> canvas.playState == 0, 400));
        assertTrue(until(() -> !canvas.ball.held, 200));
        frames(10);
    }

    @Test
    public void leftRollsTheSymbolsAndRightDrawsAReward() throws Exception {
        play();

        intoTheRouletteHole();
        int score = canvas.score;
        press(LEFT);
        assertTrue(until(() -> canvas.rouletteState == 2, 200));
        // One counter for each symbol value 0 to 8; any value rolled three times wins the million.
        int[] counts = new int[9];
        boolean triple = false;
        for (int symbol : canvas.rolledSymbols) {
            triple |= ++counts[symbol] == 3;
        }
        ballReleased();
        assertEquals(triple ? score + 1000000 : score, canvas.score);

        intoTheRouletteHole();
        score = canvas.score;
        int lives = canvas.lives, balls = canvas.ballsLeft, city = canvas.cityIndex;
        press(RIGHT);
        assertTrue(until(() -> canvas.rouletteState == 5, 200));
        // Each reward index is checked against the one field it changes.
        switch (canvas.rewardIndex) {
            case 0: assertEquals(lives + 1, canvas.lives); break;
            case 1: assertEquals(balls + 1, canvas.ballsLeft); break;
            case 2: assertTrue(canvas.hintShown); break;
            case 3: assertEquals(score + 100, canvas.score); break;
            case 4: assertEquals(score + 1000, canvas.score); break;
            case 5: assertEquals(city + 1, canvas.cityIndex); break;
            // Any index past 5 moves the city back one, stopping at 0.
            default: assertEquals(Math.max(city - 1, 0), canvas.cityIndex); break;
        }
        ballReleased();
    }
}
