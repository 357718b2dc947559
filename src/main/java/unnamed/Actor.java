package unnamed;

import java.util.Vector;

/**
 * A body driven by the PhysicsWorld: its collision shape (model), its velocity and its mass.
 * A mass above 0 makes it dynamic; a restitution of 0 or less makes it a sensor that reports touches
 * without stopping the ball.
 */
public abstract class Actor {

	/**
	 * The rest of the body's state follows. A mass of 0 makes integrate divide by zero, so
	 * integrate needs a non-zero mass.
	 */
	public int id;
	public int mass;
	public boolean frozen;
	public Body model;
	// 1 segment, 2 box, 3 circle
	public int shapeType;
	public int layerMask;
	public int restitution;
	public Sprite linkedSprite;
	public Vec2 velocity = new Vec2();
	public int subState;

	// rebound factor, and the share of the speed along a surface lost at a contact
	public int friction = FixedMath.ONE;
	public int drag;

	private Vec2 gravity = new Vec2();
	// bodies touched since the touch began, so each touch is reported once
	protected Vector touching = new Vector();

	public final void applyGravity( final Vec2 g ) {
		gravity = new Vec2( g );
	}

	public final void push( final int vx, final int vy, final int w ) {
		velocity.set( vx, vy );
	}

	// Ends a rail ride.
	public final void reset() {
		frozen = false;
	}

	public final void integrate( final int dt ) {
		if ( frozen ) {
			return;
		}
		// a touch ends once the bounds part
		for ( int i = touching.size() - 1; i >= 0; i-- ) {
			Actor other = ( Actor ) touching.elementAt( i );
			if ( !model.bounds.intersects( other.model.bounds ) ) {
				touching.removeElementAt( i );
			}
		}
		// Gravity is divided by mass before it is scaled by dt, so FixedMath.div throws
		// ArithmeticException when mass is 0.
		velocity.x += FixedMath.mul( FixedMath.div( gravity.x, mass ), dt );
		velocity.y += FixedMath.mul( FixedMath.div( gravity.y, mass ), dt );
		// The bounds take in the whole move of this step, so the world finds every body the move
		// reaches before the body passes it.
		int reachX = Math.abs( FixedMath.mul( velocity.x, dt ) ) * 2;
		int reachY = Math.abs( FixedMath.mul( velocity.y, dt ) ) * 2;
		Rect bounds = model.bounds;
		// With velocity.x at 2.0 (131072) and dt at 0.5 (32768), the move is 1.0, so the box grows
		// by 2.0 on each side in x.
		bounds.set( bounds.minX - reachX, bounds.minY - reachY, bounds.maxX + reachX, bounds.maxY + reachY );
	}

	public final void advance( final int dt ) {
		if ( frozen ) {
			return;
		}
		model.centre.x += FixedMath.mul( velocity.x, dt );
		model.centre.y += FixedMath.mul( velocity.y, dt );
		model.step();
	}

	// Contacts hold the point and the negated normal. A solid body moves this one
	// out along the normal and turns its velocity back, scaled by restitution times friction; drag
	// slows it along the surface.
	public void collideWith( final Actor other, final Vector contacts ) {
		// A sensor leaves this body's position and velocity alone. Sprite still records and
		// reports the touch.
		if ( other.restitution <= 0 ) {
			return;
		}
		// The moving body must be a circle (SquareBody). Any other model throws ClassCastException
		// here.
		int radius = ( ( SquareBody ) model ).radius;
		for ( int i = 0; i < contacts.size(); i++ ) {
			BoundsPair contact = ( BoundsPair ) contacts.elementAt( i );
			Vec2 normal = new Vec2( contact.negatedNormal );
			normal.negate();
			normal.normalize();
			Vec2 out = new Vec2( normal );
			out.scale( radius );
			out.add( contact.point );
			// Puts the centre one radius out from the contact point along the normal, so the
			// circle just touches the surface.
			model.setCentre( out );
			model.step();
			int speed = velocity.dot( normal );
			// Only a body moving into the surface is changed. One already leaving keeps its
			// velocity.
			if ( speed < 0 ) {
				// drag slows the motion along the surface
				Vec2 along = new Vec2( normal );
				along.scale( speed );
				along.negate();
				along.add( velocity );
				along.scale( drag );
				velocity.subtract( along );
				// With speed -2.0, restitution 0.5 and friction 1.0 the normal is scaled by -3.0,
				// so the speed along the normal goes from -2.0 to +1.0.
				normal.scale( speed + FixedMath.mul( speed, FixedMath.mul( other.restitution, friction ) ) );
				velocity.subtract( normal );
			}
		}
	}

	public final void collideWith( final Actor other ) {
		// Dropping the other body from touching makes its next contact count as a new touch.
		touching.removeElement( other );
	}
}
