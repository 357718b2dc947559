package game;

import static game.Game.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Entity;
import unnamed.FixedMath;

/** Job 11: the table's hit and tick scripts. */
public class RulesTest {

    @Before
    public void ballInPlay() throws Exception {
        if (canvas == null) {
            play();
        }
    }

    /** Each test leaves the ball at rest in the air, clear of the kick-out holes. */
    @After
    public void park() throws Exception {
        until(() -> !canvas.board2.held, 300);
        canvas.board2.setPosition(120, 130);
    }

    /** Drops the ball just above a table object. */
    static void dropOn(int x, int y) {
        canvas.board2.setPosition(x, y - 12);
    }

    static Entity item(int id) {
        return (Entity) canvas.items.get("" + id);
    }

    @Test
    public void cityTargetMovesCityByCityToTheLastWhereUpSpendsALifeToGoBack() throws Exception {
        int first = canvas.lastKey, score = canvas.score;
        dropOn(100, 210);
        assertTrue(until(() -> canvas.lastKey == first + 1, 20));
        assertEquals(score + 500, canvas.score);
        assertEquals(3, ((Entity) canvas.effectTable.get("" + canvas.cityCodes[canvas.labelRow][first + 1])).state);
        while (canvas.phase2 != 4) { // city after city
            int city = canvas.lastKey;
            dropOn(100, 210);
            assertTrue(until(() -> canvas.lastKey != city || canvas.phase2 == 4, 20));
            canvas.board2.setPosition(120, 130);
            frames(1);
        }
        int city = canvas.lastKey;
        canvas.dropBonus = 1; // as a roulette life would
        press(UP);
        assertEquals(0, canvas.dropBonus);
        assertEquals(city - 1, canvas.lastKey);
        assertEquals(-98, canvas.phase);
        assertTrue(until(() -> canvas.nextPhase == 46, 40)); // the strip's message, then script 46
        assertEquals(2, ((Entity) canvas.effectTable.get("-308403130")).state); // no life left
    }

    @Test
    public void bonusTargetCountsEachTierAndTheMultiplier() throws Exception {
        int bonuses = canvas.board2.tenThousandBonuses, multiplier = canvas.board2.multiplier;
        dropOn(190, 290);
        assertTrue(until(() -> canvas.board2.tenThousandBonuses == bonuses + 1, 20));
        assertEquals(multiplier + 1, canvas.board2.multiplier);
        assertEquals(canvas.board2.tenThousandBonuses, canvas.board2.twentyThousandBonuses);
        assertEquals(canvas.board2.tenThousandBonuses, canvas.board2.hundredThousandBonuses);
    }

    @Test
    public void missionTargetStartsATimedMissionThatEndsWhenTimeIsUp() throws Exception {
        dropOn(60, 220);
        assertTrue(until(() -> canvas.nextStep != 0, 20));
        assertEquals(3, canvas.phase2);
        assertTrue(canvas.timerRunning);
        assertTrue(canvas.duration >= 10000);
        for (int i = 0; i < 1000 && canvas.nextStep != 0; i++) {
            canvas.board2.setPosition(120, 130); // kept in play, in the air
            frames(1);
            Thread.sleep(1); // the mission timer counts the game loop's time
        }
        assertEquals(0, canvas.nextStep);
        assertEquals(1, canvas.nextPhase);
    }

    @Test
    public void hintTargetShowsTheHintForAWhile() throws Exception {
        dropOn(120, 170);
        assertTrue(until(() -> canvas.isSplit, 20));
        assertEquals(3, item(-2129484401).state);
        for (int i = 0; i < 700 && canvas.isSplit; i++) {
            canvas.board2.setPosition(120, 130);
            frames(1);
        }
        assertFalse(canvas.isSplit);
    }

    @Test
    public void kickOutHoleHoldsTheBallThenReleasesIt() throws Exception {
        canvas.board2.setPosition(120, 320);
        assertTrue(until(() -> canvas.board2.held, 5));
        frames(60);
        assertTrue(canvas.board2.held);
        assertTrue(until(() -> !canvas.board2.held, 200));
        assertTrue(canvas.board2.sprite.velocity.y < -FixedMath.fromInt(5)); // sent on its way
        assertEquals(85, FixedMath.toPixels(canvas.board2.sprite.model.centre.x));
    }
}
