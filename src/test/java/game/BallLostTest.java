package game;

import static game.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** A lost ball is replayed within the ball saver; later the bonus is counted and a ball spent. */
public class BallLostTest {

    @Test
    public void ballSaverReplaysThenTheBonusCountSpendsABall() throws Exception {
        play();
        assertTrue(canvas.ballSaverActive);

        // The ball saver is on, so the drain passes through state 6 and the ball is replayed
        // without spending one.
        canvas.ball.setPosition(120, 500); // below the drain
        assertTrue(until(() -> canvas.playState == 6, 5));
        assertTrue(until(() -> canvas.playState == 0 && canvas.ballInPlay, 100)); // replayed
        assertEquals(3, canvas.ballsLeft);

        canvas.ball.setPosition(190, 278); // onto the bonus target: every tier 1, multiplier 2
        assertTrue(until(() -> canvas.ball.multiplier == 2, 20));
        // Holds the ball mid-table until the saver runs out, so the next drain spends a ball.
        while (canvas.ballSaverActive) {
            canvas.ball.setPosition(120, 130);
            frames(1);
        }
        unnamed.Ball ball = canvas.ball;
        // The same sum the bonus count adds: each tier times its value, all times the multiplier.
        int bonus = (ball.hundredThousandBonuses * 100000 + ball.thirtyThousandBonuses * 30000 + ball.twentyThousandBonuses * 20000 + ball.tenThousandBonuses * 10000)
                * ball.multiplier;
        // The bonus target has set the 100,000, 20,000 and 10,000 tiers, at a multiplier of 2.
        assertTrue(bonus >= (100000 + 20000 + 10000) * 2);
        int score = canvas.score;
        canvas.ball.setPosition(120, 500);
        assertTrue(until(() -> canvas.playState == 5, 5));
        assertEquals(2, canvas.ballsLeft);
        // While playState is 5 the bonus is counted, and the score must rise by exactly bonus.
        assertTrue(until(() -> canvas.playState != 5, 1000));
        assertEquals(score + bonus, canvas.score);
        assertEquals(0, canvas.playState);
        assertFalse(canvas.ballInPlay); // the next ball waits at the launcher
        assertTrue(until(() -> canvas.launcherReady, 100));
        press(FIRE);
        assertTrue(canvas.ballInPlay);
    }
}
