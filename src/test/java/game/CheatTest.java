package game;

import static game.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.FixedMath;
import unnamed.UiConstants;

/** Cheat codes typed during play, the ball drag and the X and Y push form. */
public class CheatTest {

    @Test
    public void unlockDragPushAndSetUpCitiesAndMissions() throws Exception {
        play();
        canvas.ball.setPosition(120, 130);

        type("77");
        assertFalse(canvas.cheatActive); // locked
        Thread.sleep(5200); // a new code starts after five seconds
        // This code sets UiConstants.debug and 999 lives, and it unlocks the drag code typed next.
        type("13799731");
        assertTrue(UiConstants.debug);
        assertEquals(999, canvas.lives);
        Thread.sleep(5200);

        type("77");
        assertTrue(canvas.cheatActive);
        // UP held for 300 ms must move the ball more than 10 up.
        int y = canvas.ball.posY;
        canvas.keyPressed(UP);
        Thread.sleep(300); // the game loop drags the ball
        canvas.keyReleased(UP);
        frames(1);
        assertTrue(canvas.ball.posY < y - 10);

        // In drag mode SOFT_RIGHT opens the push form.
        press(SOFT_RIGHT);
        assertTrue(until(() -> Pinball.instance.display.getCurrent() == Pinball.instance.entryForm, 50));
        Pinball.instance.xField.setString("1800");
        Pinball.instance.commandAction(Pinball.instance.okCommand, Pinball.instance.entryForm);
        assertTrue(until(() -> Pinball.instance.display.getCurrent() == canvas, 50));
        assertFalse(canvas.cheatActive);
        assertEquals(1, canvas.screenState); // hidden by the form, the game waits in its menu
        press(SOFT_RIGHT);
        // An X of 1800 must give a velocity.x within 0.5 of 10.0.
        assertEquals(FixedMath.fromInt(10), canvas.ball.sprite.velocity.x, FixedMath.ONE / 2);
        canvas.ball.setPosition(120, 130);

        type("77");
        press(SOFT_RIGHT);
        assertTrue(until(() -> Pinball.instance.display.getCurrent() == Pinball.instance.entryForm, 50));
        // Cancelling with an empty ID must still return to the game and leave drag mode.
        Pinball.instance.idField.setString(""); // a cleared ID
        Pinball.instance.commandAction(Pinball.instance.quitCommand, Pinball.instance.entryForm);
        assertTrue(until(() -> Pinball.instance.display.getCurrent() == canvas, 50));
        assertFalse(canvas.cheatActive);
        assertEquals(1, canvas.screenState); // hidden by the form, the game waits in its menu
        press(SOFT_RIGHT);

        int city = canvas.cityIndex;
        // With debug on, single digits set up the game: 9 moves to the next city, and the codes
        // below set the turn state, script index, countdown and timer.
        type("9");
        assertEquals(city + 1, canvas.cityIndex);
        type("123");
        assertEquals(1, canvas.turnState);
        assertEquals(4, canvas.scriptIndex);
        type("1");
        assertEquals(0, canvas.countdown);
        type("2");
        assertEquals(0, canvas.turnState);
        type("321");
        assertEquals(3, canvas.turnState);
        assertEquals(1, canvas.nextStep);
        assertEquals(30000, canvas.timerDuration);
        assertEquals(6, canvas.scriptIndex);
    }
}
