package game;

import static game.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 16: the roulette bonus, started by a kick-out hole's script (opcode 35, operand 1). */
public class RouletteTest {

    static void intoTheRouletteHole() throws Exception {
        canvas.board2.setPosition(165, 330);
        assertTrue(until(() -> canvas.phase3 == 10, 5));
        assertTrue(canvas.board2.held);
    }

    static void ballReleased() throws Exception {
        assertTrue(until(() -> canvas.phase3 == 0, 400));
        assertTrue(until(() -> !canvas.board2.held, 200));
        frames(10);
    }

    @Test
    public void leftRollsTheSymbolsAndRightDrawsAReward() throws Exception {
        play();

        intoTheRouletteHole();
        int score = canvas.score;
        press(LEFT);
        assertTrue(until(() -> canvas.fadeState == 2, 200));
        int[] counts = new int[9];
        boolean triple = false;
        for (int symbol : canvas.choiceWords) {
            triple |= ++counts[symbol] == 3;
        }
        ballReleased();
        assertEquals(triple ? score + 1000000 : score, canvas.score);

        intoTheRouletteHole();
        score = canvas.score;
        int lives = canvas.dropBonus, balls = canvas.frameTick, city = canvas.lastKey;
        press(RIGHT);
        assertTrue(until(() -> canvas.fadeState == 5, 200));
        switch (canvas.optionIndex) {
            case 0: assertEquals(lives + 1, canvas.dropBonus); break;
            case 1: assertEquals(balls + 1, canvas.frameTick); break;
            case 2: assertTrue(canvas.isSplit); break;
            case 3: assertEquals(score + 100, canvas.score); break;
            case 4: assertEquals(score + 1000, canvas.score); break;
            case 5: assertEquals(city + 1, canvas.lastKey); break;
            default: assertEquals(Math.max(city - 1, 0), canvas.lastKey); break;
        }
        ballReleased();
    }
}
