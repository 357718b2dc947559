package game;

import static game.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Flipper;
import unnamed.PlayerState;

/** The race bonus, started by a kick-out hole's script (opcode 35, operand 0). */
public class RaceTest {

    /** A car bearing down on a lane: it will reach the player's row in that lane. */
    static boolean threat(int lane) {
        // A car counts only in phase 0, with a stage of at least 0, in the given lane.
        for (Flipper car : canvas.raceCars) {
            if (car.phase == 0 && car.slot == lane && car.stage >= 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void carsComeDownTheLanesUntilTenPassOrACrashThenTheBallIsReleased() throws Exception {
        play();
        canvas.ball.setPosition(70, 300); // into the race hole
        assertTrue(until(() -> canvas.playState == 7, 5));
        assertTrue(canvas.ball.held);
        assertTrue(until(() -> canvas.raceState == 1, 60));

        PlayerState player = canvas.racePlayer;
        // LEFT from the starting lane moves to lane 0. Lanes run 0 to 2.
        press(LEFT);
        assertEquals(0, player.lane);
        int score = canvas.score;
        while (canvas.playState == 7) {
            if (canvas.raceState == 1 && player.phase == 0 && threat(player.lane)) { // steer away
                // The player steers right when there is a lane to the right and it is clear,
                // otherwise left.
                press(player.lane < 2 && !threat(player.lane + 1) ? RIGHT : LEFT);
            }
            frames(1);
        }
        assertTrue(player.finished || canvas.carsPassed >= 10);
        // Points come only when ten cars have passed, 7000 for each rammed car. A crash scores
        // nothing.
        assertEquals(canvas.carsPassed >= 10 ? score + canvas.carsRammed * 7000 : score, canvas.score);
        assertTrue(until(() -> !canvas.ball.held, 200)); // the held ball goes back into play
    }
}
