package game;

import static game.Game.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.FixedMath;
import unnamed.Sprite;

/** The ball in play under gravity, walls, bumpers, flippers, ramp and rail, camera and strip. */
public class PlayTest {

    static Sprite ball;

    @Before
    public void ballInPlay() throws Exception {
        // The running game is shared by all tests and started only once. park() puts the ball back
        // between tests.
        if (canvas == null) {
            play();
        }
        ball = canvas.ball.sprite;
    }

    /** Each test leaves the ball at rest in the air, clear of the kick-out holes. */
    @After
    public void park() {
        canvas.ball.setPosition(120, 130);
    }

    static int x() {
        return FixedMath.toPixels(ball.model.centre.x);
    }

    static int y() {
        return FixedMath.toPixels(ball.model.centre.y);
    }

    @Test
    public void launchedBallSlowsUnderGravityBouncesOffTheLaneTopAndTheBumper() throws Exception {
        // The ball starts at the launch position at the table's lower right.
        canvas.ball.setPosition(226, 438);
        canvas.ball.launch();
        frames(1);
        // Climbing speed is negative, so gravity shows as a larger y velocity three frames later.
        int speed = ball.velocity.y;
        frames(3);
        assertTrue(ball.velocity.y > speed); // gravity slows the climb
        assertTrue(until(() -> ball.velocity.x < 0, 40)); // turned left by the lane's top wall
        assertTrue(canvas.cityIndex >= 0); // the lane sensor reached the first city
        assertEquals(1, canvas.scriptIndex); // the status strip shows the lane's script
        int score = canvas.score;
        assertTrue(until(() -> canvas.score == score + 100, 40)); // the bumper
        assertTrue(ball.velocity.x > 0); // and it turned the ball back
    }

    @Test
    public void raisedFlipperKicksTheBallUpAndTheCameraFollows() throws Exception {
        canvas.ball.setPosition(150, 425);
        frames(15); // the ball comes to rest on the flipper
        int offsetY = canvas.offsetY;
        // keyPressed and keyReleased are sent separately so the flipper stays up until the kick
        // shows.
        canvas.keyPressed(RIGHT);
        assertTrue(until(() -> ball.velocity.y < -FixedMath.fromInt(5), 10));
        canvas.keyReleased(RIGHT);
        assertTrue(until(() -> y() < 325, 40)); // away up the table, before any hole
        // The camera offset grows as the ball climbs.
        assertTrue(canvas.offsetY > offsetY);
    }

    @Test
    public void rampLiftsTheBallOntoTheRailWhichBringsItBack() throws Exception {
        canvas.ball.setPosition(36, 310);
        // An upward push into the ramp at the left. The ball is on layer 2 on the ramp and back on
        // layer 1 at the rail's end.
        ball.push(0, -FixedMath.fromInt(14), 0);
        assertTrue(until(() -> ball.layerMask == 2, 10));
        assertTrue(until(() -> ball.frozen, 30)); // riding the rail
        assertTrue(until(() -> !ball.frozen, 200));
        assertEquals(1, ball.layerMask);
        assertTrue(x() > 150 && y() < 200); // at the rail's far end
        assertTrue(ball.velocity.y > 0);
    }
}
