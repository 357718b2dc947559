package game;

import static game.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Flipper;
import unnamed.PlayerState;

/** Job 15: the race bonus, started by a kick-out hole's script (opcode 35, operand 0). */
public class RaceTest {

    /** A car bearing down on a lane: it will reach the player's row in that lane. */
    static boolean threat(int lane) {
        for (Flipper car : canvas.flippers) {
            if (car.phase == 0 && car.slot == lane && car.stage >= 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void carsComeDownTheLanesUntilTenPassOrACrashThenTheBallIsReleased() throws Exception {
        play();
        canvas.board2.setPosition(70, 300); // into the race hole
        assertTrue(until(() -> canvas.phase3 == 7, 5));
        assertTrue(canvas.board2.held);
        assertTrue(until(() -> canvas.gameMode == 1, 60));

        PlayerState player = canvas.ballSet;
        press(LEFT);
        assertEquals(0, player.lane);
        int score = canvas.score;
        while (canvas.phase3 == 7) {
            if (canvas.gameMode == 1 && player.phase == 0 && threat(player.lane)) { // steer away
                press(player.lane < 2 && !threat(player.lane + 1) ? RIGHT : LEFT);
            }
            frames(1);
        }
        assertTrue(player.finished || canvas.flipCount >= 10);
        assertEquals(canvas.flipCount >= 10 ? score + canvas.completed * 7000 : score, canvas.score);
        assertTrue(until(() -> !canvas.board2.held, 200)); // the held ball goes back into play
    }
}
