/*
 * Runs the real table's scripts by dropping the ball onto chosen objects, during one game that the
 * first test to run starts and the rest share. After each test the ball is parked at (120, 130)
 * once any kick-out hold has ended, so the tests do not depend on their order. Results are read
 * from canvas fields and from entity states found by id in the canvas's entity tables.
 */
package game;

import static game.Game.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Entity;
import unnamed.FixedMath;

/** The table's hit and tick scripts. */
public class RulesTest {

    @Before
    public void ballInPlay() throws Exception {
        // A game is started only if none exists yet.
        if (canvas == null) {
            play();
        }
    }

    /** Each test leaves the ball at rest in the air, clear of the kick-out holes. */
    @After
    public void park() throws Exception {
        // Waits for any hold to end before moving the ball; the result is not checked.
        until(() -> !canvas.ball.held, 300);
        canvas.ball.setPosition(120, 130);
    }

    /** Drops the ball just above a table object. */
    static void dropOn(int x, int y) {
        // Starting 12 px above the object lets the ball fall onto it.
        canvas.ball.setPosition(x, y - 12);
    }

    /**
     * Entities are keyed by their id as a string.
     */
    static Entity item(int id) {
        return (Entity) canvas.mainEntities.get("" + id);
    }

    @Test
    public void cityTargetMovesCityByCityToTheLastWhereUpSpendsALifeToGoBack() throws Exception {
        int first = canvas.cityIndex, score = canvas.score;
        // (100, 210) is the city target; each hit moves one city on.
        dropOn(100, 210);
        assertTrue(until(() -> canvas.cityIndex == first + 1, 20));
        assertEquals(score + 500, canvas.score);
        assertEquals(3, ((Entity) canvas.quaternaryEntities.get("" + canvas.cityCodes[canvas.cityRow][first + 1])).state);
        // Each round hits the target again, waits for the city to change or for turnState 4, then
        // parks the ball so the next drop starts in the air.
        while (canvas.turnState != 4) { // city after city
            int city = canvas.cityIndex;
            dropOn(100, 210);
            assertTrue(until(() -> canvas.cityIndex != city || canvas.turnState == 4, 20));
            canvas.ball.setPosition(120, 130);
            frames(1);
        }
        int city = canvas.cityIndex;
        canvas.lives = 1; // as a roulette life would
        // UP in turnState 4 spends the life and steps one city back.
        press(UP);
        assertEquals(0, canvas.lives);
        assertEquals(city - 1, canvas.cityIndex);
        assertEquals(-98, canvas.displayStep);
        assertTrue(until(() -> canvas.scriptIndex == 46, 40)); // the strip's message, then script 46
        assertEquals(2, ((Entity) canvas.quaternaryEntities.get("-308403130")).state); // no life left
    }

    @Test
    public void bonusTargetCountsEachTierAndTheMultiplier() throws Exception {
        int bonuses = canvas.ball.tenThousandBonuses, multiplier = canvas.ball.multiplier;
        dropOn(190, 290);
        assertTrue(until(() -> canvas.ball.tenThousandBonuses == bonuses + 1, 20));
        assertEquals(multiplier + 1, canvas.ball.multiplier);
        assertEquals(canvas.ball.tenThousandBonuses, canvas.ball.twentyThousandBonuses);
        assertEquals(canvas.ball.tenThousandBonuses, canvas.ball.hundredThousandBonuses);
    }

    @Test
    public void missionTargetStartsATimedMissionThatEndsWhenTimeIsUp() throws Exception {
        // (60, 220) is the mission target.
        dropOn(60, 220);
        assertTrue(until(() -> canvas.nextStep != 0, 20));
        assertEquals(3, canvas.turnState);
        assertTrue(canvas.timerRunning);
        assertTrue(canvas.timerDuration >= 10000);
        // The ball is parked each frame so no loss or hole interrupts the mission, and the cap
        // ends the loop if nextStep never clears.
        for (int i = 0; i < 1000 && canvas.nextStep != 0; i++) {
            canvas.ball.setPosition(120, 130); // kept in play, in the air
            frames(1);
            Thread.sleep(1); // the mission timer counts the game loop's time
        }
        assertEquals(0, canvas.nextStep);
        assertEquals(1, canvas.scriptIndex);
    }

    @Test
    public void hintTargetShowsTheHintForAWhile() throws Exception {
        dropOn(120, 170);
        assertTrue(until(() -> canvas.hintShown, 20));
        assertEquals(3, item(-2129484401).state);
        // Up to 700 frames for the hint to time out, with the ball parked each frame.
        for (int i = 0; i < 700 && canvas.hintShown; i++) {
            canvas.ball.setPosition(120, 130);
            frames(1);
        }
        assertFalse(canvas.hintShown);
    }

    @Test
    public void kickOutHoleHoldsTheBallThenReleasesIt() throws Exception {
        // (120, 320) is a kick-out hole. It keeps the ball for more than 60 frames, then sends it
        // up from x = 85.
        canvas.ball.setPosition(120, 320);
        assertTrue(until(() -> canvas.ball.held, 5));
        frames(60);
        assertTrue(canvas.ball.held);
        assertTrue(until(() -> !canvas.ball.held, 200));
        assertTrue(canvas.ball.sprite.velocity.y < -FixedMath.fromInt(5)); // sent on its way
        assertEquals(85, FixedMath.toPixels(canvas.ball.sprite.model.centre.x));
    }
}
