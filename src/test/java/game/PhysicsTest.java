/*
 * Builds a small table from scratch before each test: a fresh PhysicsWorld, empty tables for
 * switches, rails, actions and conditions, a 240x420 table, a zero score and a new ball registered
 * on the canvas. body() adds shapes with a restitution parsed from a string, and step() advances
 * the world in fixed TIME_STEP increments, apart from the game loop. Positions are read back in
 * whole pixels from the ball's fixed-point centre. A restitution of -1 makes the sensors here,
 * which the ball passes through.
 */
package game;

import static game.Game.*;
import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import unnamed.Ball;
import unnamed.Body;
import unnamed.BoundsPair;
import unnamed.Effect;
import unnamed.FixedMath;
import unnamed.PhysicsWorld;
import unnamed.QuadBody;
import unnamed.Sprite;
import unnamed.SquareBody;
import unnamed.Vec2;

/** The table physics and its events, on a small table built here. */
public class PhysicsTest {

    static Ball ball;

    /**
     * Runs before every test, so no body, rail or script from one test reaches the next.
     */
    @Before
    public void smallTable() throws Exception {
        start();
        canvas.world = new PhysicsWorld();
        canvas.layerSwitches = new Hashtable();
        canvas.railEntrances = new Hashtable();
        canvas.actionLists = new Hashtable();
        canvas.conditionLists = new Hashtable();
        canvas.rails = new Hashtable();
        canvas.queuedSwitchId = -1;
        canvas.tableHeight = 420; // the table picture's size
        canvas.tableWidth = 240;
        canvas.score = 0;
        ball = new Ball(-1, -1, (byte) 7, canvas);
        canvas.ball = ball;
    }

    static Vec2 at(int x, int y) {
        return new Vec2(FixedMath.fromInt(x), FixedMath.fromInt(y));
    }

    /**
     * In these tests, shape 1 is a segment from a to b and shape 3 a circle at a with radius r.
     * Mask 3 covers both layers the ball uses here, 1 and 2.
     */
    static Sprite body(int id, byte shape, Vec2 a, Vec2 b, int r, String min) {
        Sprite s = new Sprite(id, canvas);
        s.setShape(shape, a, b, FixedMath.fromInt(r));
        s.restitution = FixedMath.parse(min);
        s.layerMask = 3;
        canvas.world.addBody(s);
        return s;
    }

    /**
     * Advances the world directly by n steps, without frames of the game loop.
     */
    static void step(int n) {
        for (int i = 0; i < n; i++) {
            canvas.world.step(unnamed.UiConstants.TIME_STEP);
        }
    }

    static int y() {
        return FixedMath.toPixels(ball.sprite.model.centre.y);
    }

    @Test
    public void ballFallsBouncesOffAWallAndItsHitScriptRunsOncePerHit() {
        Sprite wall = body(7, (byte) 1, at(50, 200), at(150, 200), 0, "1");
        // The wall's id 7, as a string, keys its scripts; only the first of three slots holds an
        // action, and the 5 points checked below come from it.
        canvas.actionLists.put("7", new Object[][][] {{{"2", new int[][] {{5}}}}, null, null});
        canvas.conditionLists.put("7", new Object[][][] {{null}, null, null});
        ball.setPosition(100, 150);
        step(3);
        assertTrue(ball.sprite.velocity.y > 0); // falling
        int steps = 0;
        // Steps until the fall stops, capped at 100 steps so a missed bounce fails the assertions
        // instead of hanging.
        while (ball.sprite.velocity.y > 0 && steps++ < 100) {
            step(1);
        }
        assertTrue(y() <= 195); // out of the wall
        assertEquals(5, canvas.score);
        assertEquals(1, wall.hits);
        step(2); // still touching: no second hit
        assertEquals(5, canvas.score);
    }

    @Test
    public void bumperCircleTurnsTheBallAwayWhileASensorLetsItPass() {
        body(8, (byte) 3, at(100, 260), null, 15, "1");
        Sprite sensor = body(9, (byte) 1, at(50, 200), at(150, 200), 0, "-1");
        // Four pixels right of the bumper's centre, the ball falls through the sensor line at y =
        // 200 before it meets the bumper's top at 260 - 15 = 245.
        ball.setPosition(104, 150);
        int steps = 0;
        while (ball.sprite.velocity.y >= 0 && steps++ < 100) {
            step(1);
        }
        assertEquals(1, sensor.hits); // passed through it
        assertTrue(y() > 200 && y() < 245); // above the bumper, not inside it
        assertTrue(ball.sprite.velocity.y < 0);
    }

    @Test
    public void railEntranceCarriesTheBallAlongTheRailToItsEnd() {
        // kind 2 and linkId 11 tie the entrance to rail 11; the canvas finds the entrance in
        // railEntrances under its id, "10".
        Sprite entrance = body(10, (byte) 1, at(50, 200), at(150, 200), 0, "-1");
        entrance.kind = 2;
        entrance.linkId = 11;
        canvas.railEntrances.put("10", entrance);
        Effect rail = new Effect(11);
        // Fixed-point x, y pairs: from (100, 200) up to (100, 100), then across to (160, 60).
        rail.setPoints(new int[] {FixedMath.fromInt(100), FixedMath.fromInt(200), FixedMath.fromInt(100),
                FixedMath.fromInt(100), FixedMath.fromInt(160), FixedMath.fromInt(60)});
        // Registered as a world listener, so the world's steps reach the rail while it carries the
        // ball.
        canvas.world.addListener(rail);
        canvas.rails.put("11", rail);
        ball.setPosition(100, 190);
        // Layer 2 for the ride, which ends by putting the ball back on layer 1.
        ball.sprite.layerMask = 2;
        int steps = 0;
        // frozen marks the ball while the rail carries it; this waits at most 50 steps for the
        // ride to start.
        while (!ball.sprite.frozen && steps++ < 50) {
            step(1);
        }
        assertTrue(ball.sprite.frozen);
        step(1);
        assertTrue(y() < 200); // carried up, against gravity
        while (ball.sprite.frozen && steps++ < 200) {
            step(1);
        }
        // The ride ends exactly on the last point, (160, 60).
        assertEquals(160, FixedMath.toPixels(ball.sprite.model.centre.x));
        assertEquals(60, y());
        assertEquals(1, ball.sprite.layerMask);
        assertTrue(ball.sprite.velocity.x > 0 && ball.sprite.velocity.y < 0); // along the last stretch
    }

    @Test
    public void aStepNearABodyMovesTheBallAsFarAsInTheOpen() {
        // First measures how far one step moves a ball pushed upward with nothing near it.
        ball.setPosition(20, 100);
        ball.sprite.push(0, FixedMath.fromInt(-60), 0);
        int y0 = ball.sprite.model.centre.y;
        step(1);
        int open = ball.sprite.model.centre.y - y0;
        body(12, (byte) 3, at(200, 200), null, 50, "1"); // its box reaches the ball, the circle does not
        // At (155, 155) the ball is inside the circle's box, 150 to 250 on each axis, but about 64
        // px from its centre, more than the radius of 50.
        ball.setPosition(155, 155);
        ball.sprite.push(0, FixedMath.fromInt(-60), 0);
        y0 = ball.sprite.model.centre.y;
        step(1);
        // A margin of 8 fixed-point units allows for rounding.
        assertEquals(open, ball.sprite.model.centre.y - y0, 8);
    }

    @Test
    public void thickQuadKeepsItsOwnCornersAndPushesAnInsideCentreToTheNearSide() {
        QuadBody quad = new QuadBody(FixedMath.fromInt(100), FixedMath.fromInt(20));
        QuadBody copy = new QuadBody(0, 0);
        // Moving and stepping the copy must not shift the original's corners, checked below as
        // half of 100.
        copy.copyFrom(quad);
        copy.centre.set(at(300, 300));
        copy.step();
        assertEquals(FixedMath.fromInt(50), quad.corners[0].x);
        Vector contacts = new Vector();
        // A small square centred at (0, -8) lies inside the 20-thick quad and must be pushed out
        // through the nearer, upper side, so the contact normal points up.
        Body.collide(quad, new SquareBody(at(0, -8), FixedMath.fromInt(5)), contacts);
        assertTrue(((BoundsPair) contacts.elementAt(0)).negatedNormal.y < 0); // as a centre at x < 0 gets -x
    }
}
