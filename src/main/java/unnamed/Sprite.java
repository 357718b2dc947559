package unnamed;

import java.util.Vector;

/**
 * A table object: one collision body of an Entity, with the state its scripts read and set. The
 * ball is a Sprite too.
 */
public final class Sprite extends Actor {

	// 0 solid, 1 layer switch, 2 rail entrance
	public byte kind;
	public int maxValue;
	// layer switch: 0 raises the ball to the ramp, 1 lowers it
	public byte side;
	// rail entrance: the id of its Effect
	public int linkId;
	// 0 armed: scripts run only then
	public byte state;
	public boolean enabled = true;
	public boolean triggered;
	// hits, and a timer the scripts clear
	public int hits;
	public int blockTimer;
	public int frameIndex;
	public int frameTimer;

	public GameCanvas game;

	private static final int STRIKE = 16;

	public Sprite( final int id, final GameCanvas game ) {
		this.id = id;
		this.game = game;
		// Starts linked to itself, so touches of this body raise its own hits.
		linkedSprite = this;
	}

	public final int getKey() {
		return id;
	}

	// Type 1 is the segment a to b, type 3 the circle at a with radius r.
	public final void setShape( final byte type, final Vec2 a, final Vec2 b, final int r ) {
		shapeType = type;
		if ( type == 1 ) {
			model = new MotionModel( a, b );
		} else if ( type == 3 ) {
			model = new SquareBody( a, r );
		}
	}

	// A flipper's strike: the flipper, far heavier than the ball, gives it sixteen times
	// impulse / mass.
	public final void applyImpulse( final int x, final int y ) {
		// An impulse x of 1.0 on a mass of 2.0 gives 0.5 times 16, which is 8.0. A mass of 0
		// throws ArithmeticException.
		velocity.x += FixedMath.div( x, mass ) * STRIKE;
		velocity.y += FixedMath.div( y, mass ) * STRIKE;
	}

	// A kick (plunger, nudge, release): the velocity changes by impulse / mass.
	public final void send( final Vec2 v ) {
		// A mass of 0 throws ArithmeticException.
		velocity.x += FixedMath.div( v.x, mass );
		velocity.y += FixedMath.div( v.y, mass );
	}

	// Moves the body to (x, y); the angle does not turn a circle.
	public final void place( final int x, final int y, final int a ) {
		setPosition( new Vec2( x, y ) );
	}

	public final void setPosition( final Vec2 p ) {
		model.setCentre( p );
		model.step();
	}

	// Rides the rail e, frozen, until the rail hands the ball back.
	public final void startEffect( final Effect e, final int speed, final int accel ) {
		// A rail with fewer than two points is ignored, and the ball stays free.
		if ( e != null && e.points.length >= 2 ) {
			frozen = true;
			e.start( this, speed, accel );
		}
	}

	public final void activate() {
		enabled = true;
	}

	public final void playAnimation( final byte animation ) {
		frameIndex = animation;
		frameTimer = 0;
	}

	public final void resetAnimation() {
		frameIndex = 0;
		frameTimer = 0;
	}

	// A new touch of another body is counted and reported to the game once.
	public final void collideWith( final Actor other, final Vector contacts ) {
		// The contact is resolved first, so the ball has already moved out when the game is told.
		super.collideWith( other, contacts );
		// An entry stays in touching until the bounds part in Actor.integrate, so a ball resting
		// on a body counts one hit.
		if ( !touching.contains( other ) ) {
			touching.addElement( other );
			other.linkedSprite.hits++;
			game.queueEvent( other );
			game.handleEvent( other );
		}
	}
}
