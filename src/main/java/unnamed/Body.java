/*
 * Abstract base for collision shapes that holds a centre, a unit orientation axis and bounds, plus
 * static tests in fixed-point units. A QuadBody is treated as an oriented box with a half size per
 * axis, and a SquareBody as a circle of its radius. collides and overlaps only answer yes or no,
 * while collide and separate append BoundsPair contacts, each a point and a negated normal, to the
 * caller's Vector.
 */
package unnamed;

import java.util.Vector;

public abstract class Body {	
	public Vec2 axis = new Vec2( FixedMath.fromInt( 1 ), 0);
	private Vec2 scratch = new Vec2();
	public Vec2 centre = new Vec2( 0, 0 );
	public Rect bounds;
	
	public Body() {
		bounds = new Rect( 0, 0, 0, 0 );
	}
	
	public abstract void step();
	
	public void copyFrom( final Body source ) {
		bounds.set( source.bounds );
		axis.set( source.axis );
		centre.set( source.centre );
	}
	
	public final void setCentre( final Vec2 v ) {
		centre.set( v );
	}
	
	public final void setAxis( final Vec2 v ) {
		axis.set( v );
	}
	
	// returns the axis itself for type 0, otherwise the axis at right angles to it
	public final Vec2 axisFor( int type ) {
		// The perpendicular is written into one shared scratch vector, so a second call overwrites
		// the first result; for axis (1,0) it yields (0,1).
		if ( type != 0 ) {
			scratch.set( -axis.y, axis.x );
			return scratch;
		}
		
		return axis;
	}
	
	public static boolean collides( final QuadBody quad, final SquareBody square ) {
		int dimension = 0;
		boolean outside = false;
		Vec2 extents = new Vec2();
		Vec2 clamped = new Vec2();
		// The square's centre is projected onto the quad's two axes.
		Vec2 diff = new Vec2( square.centre );
		diff.subtract( quad.centre );
		
		// clamp within quad for dimension 0
		extents.x = quad.getHalfSize( dimension );
		clamped.x = diff.dot( quad.axisFor( dimension ) ); 
		
		// Projecting onto each axis and clamping to its half size gives the box point nearest the
		// square's centre, in box coordinates.
		if ( clamped.x < -extents.x ) {
			clamped.x = -extents.x;
			outside = true;
		} 
		
		if ( clamped.x > extents.x ) {
			clamped.x = extents.x;
			outside = true;
		} 
		
		// clamp within quad for dimension 1
		dimension = 1;
		extents.y = quad.getHalfSize( dimension );
		clamped.y = diff.dot( quad.axisFor( dimension ) ); 
		
		if ( clamped.y < -extents.y ) {
			clamped.y = -extents.y;
			outside = true;
		}
		if ( clamped.y > extents.y ) {
			clamped.y = extents.y;
			outside = true;
		}
		
		if ( !outside ) {
			return true; // inside test
		}
		
		// collide if distance to point is within radius
		Vec2 clampedPoint = new Vec2();
		// These columns rotate the clamped point from box axes back to world axes; with axis (1,0)
		// they are (1,0) and (0,1), leaving it unchanged.
		Vec2 columnU = new Vec2( quad.axisFor( 0 ).x, quad.axisFor( 1 ).x );
		Vec2 columnV = new Vec2( quad.axisFor( 0 ).y, quad.axisFor( 1 ).y );
		clampedPoint.x = clamped.dot( columnU );
		clampedPoint.y = clamped.dot( columnV );
		
		Vec2 direction = new Vec2( diff );
		direction.subtract( clampedPoint );
		
		// Example with axis (1,0), half sizes 10 and 5, radius 5 and diff (14,0): clamped is
		// (10,0), direction (4,0) and depth 1, so it collides; touching at depth 0 also counts.
		int depth = square.radius - direction.length();
		
		if ( depth < 0 ) {
			// no collision
			return false;
		}
		
		return true;
		
	}
	
	public static void collide( final QuadBody quad, final SquareBody square, final Vector contacts ) {
		int dimension = 0;
		boolean outside = false;
		Vec2 extents = new Vec2();
		Vec2 clamped = new Vec2();
		Vec2 diff = new Vec2( square.centre );
		diff.subtract( quad.centre );
		
		// clamp within quad for dimension 0
		extents.x = quad.getHalfSize( dimension );
		clamped.x = diff.dot( quad.axisFor( dimension ) ); 
		
		if( clamped.x < -extents.x ) {
			clamped.x = -extents.x;
			outside = true;
		} 
		
		if( clamped.x > extents.x ) {
			clamped.x = extents.x;
			outside = true;
		} 
		
		// clamp within quad for dimension 1
		dimension = 1;
		extents.y = quad.getHalfSize( dimension );
		clamped.y = diff.dot( quad.axisFor( dimension ) ); 
		
		if( clamped.y < -extents.y ) {
			clamped.y = -extents.y;
			outside = true;
		}
		if( clamped.y > extents.y ) {
			clamped.y = extents.y;
			outside = true;
		}
		
		// When the centre lies inside, the contact normal follows axis 1 only when its gap is
		// strictly smaller than axis 0's. No return follows, so the radius test below still runs;
		// with a unit axis the direction there is zero, and a second contact with the +x fallback
		// normal is added.
		if( !outside ) {
			// inside test
			int distance = extents.x - FixedMath.floor( clamped.x );
			
			// find closest point
			Vec2 pointOnEdge = new Vec2();
			if( clamped.x < 0 ) {
				pointOnEdge.setXY( -quad.axisFor( 0 ).x, -quad.axisFor( 0 ).y );
			} else {
				pointOnEdge.set( quad.axisFor( 0 ) );
			}
			
			int l = extents.y - FixedMath.floor( clamped.y );
			if( l < distance ) {
				if( clamped.y < 0 ) {
					pointOnEdge.setXY( -quad.axisFor( 1 ).x, -quad.axisFor( 1 ).y );
				} else {
					pointOnEdge.set( quad.axisFor( 1 ) );
				}
			}
			
			l = 0;
			
			BoundsPair contact;
			contact = new BoundsPair();
			contact.point.set( square.centre );
			contact.negatedNormal.set( pointOnEdge );
			contacts.addElement( contact );
		}
		
		// collide if distance to point is within radius
		Vec2 clampedPoint = new Vec2();
		Vec2 columnU = new Vec2( quad.axisFor( 0 ).x, quad.axisFor( 1 ).x );
		Vec2 columnV = new Vec2( quad.axisFor( 0 ).y, quad.axisFor( 1 ).y );
		clampedPoint.x = clamped.dot( columnU );
		clampedPoint.y = clamped.dot( columnV );
		
		Vec2 direction = new Vec2( diff );
		direction.subtract( clampedPoint );
		
		int length = direction.length();
		int depth = square.radius - length;
		
		if ( depth < 0 ) {
			// no collision
			return;
		}
		
		if( length != 0 ) { // avoid divide-by-zero
			direction.normalize();
		} else {

			direction.set( FixedMath.fromInt( 1 ), 0 );
		}

		BoundsPair contact = new BoundsPair();
		contact.point.set( clampedPoint );
		contact.point.add( quad.centre );
		// Each contact stores the point and the negated normal.
		contact.negatedNormal.setXY( -direction.x, -direction.y );
		contacts.addElement( contact );
	}
	
	public static boolean overlaps( final SquareBody f1, final SquareBody f2 ) {
		Vec2 direction = new Vec2( f2.centre );
		direction.subtract( f1.centre );
		int length = direction.length();
		
		int radius = f1.radius + f2.radius;
		
		// Touching circles, whose distance equals the summed radii, count as overlapping.
		if ( length <= radius ) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void separate( final SquareBody f1, final SquareBody f2, final Vector contacts ) {
	
		Vec2 direction = new Vec2( f2.centre );
		direction.subtract( f1.centre );
		
		int radius = f1.radius + f2.radius;
		int length = direction.length();
		
		if ( length > radius ) {
			return;
		}
		
		Vec2 point;
		Vec2 normal;
		// Coincident centres give no direction, so the contact sits at f1's centre with a +x
		// normal.
		if ( length <= 0 ) {
			point = new Vec2( f1.centre );
			normal = new Vec2( FixedMath.fromInt( 1 ), 0 );
		} else {
			normal = new Vec2( direction );
			normal.setLength( FixedMath.fromInt( 1 ) );
			// Example with both radii 5 and centres 6 apart: depth is (5 - 5 - 6) / 2 = -3, so the
			// point lands 3 along the normal from f1, midway between the centres.
			final int depth = ( f2.radius - f1.radius - length ) / 2;
			
			Vec2 offset = new Vec2( normal );
			offset.scale( depth );
			
			point = new Vec2( f1.centre );
			point.subtract( offset );
		}
		
		BoundsPair contact = new BoundsPair();
		contact.point.set( point );
		contact.negatedNormal.setXY( -normal.x, -normal.y );
		contacts.addElement( contact );
	}

}
