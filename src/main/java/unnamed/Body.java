package unnamed;

import java.util.Vector;

public abstract class Body {	
	public Vec2 position = new Vec2( FixedMath.fromInt( 1 ), 0);
	private Vec2 scratch = new Vec2();
	public Vec2 velocity = new Vec2( 0, 0 );
	public Rect bounds;
	
	public Body() {
		bounds = new Rect( 0, 0, 0, 0 );
	}
	
	public abstract void step();
	
	public void copyFrom( final Body source ) {
		bounds.set( source.bounds );
		position.set( source.position );
		velocity.set( source.velocity );
	}
	
	public final void addVelocity( final Vec2 v ) {
		velocity.set( v );
	}
	
	public final void setPosition( final Vec2 v ) {
		position.set( v );
	}
	
	// returns the position itself for type 0, otherwise the axis at right angles to it
	public final Vec2 positionFor( int type ) {
		if ( type != 0 ) {
			scratch.set( -position.y, position.x );
			return scratch;
		}
		
		return position;
	}
	
	public static boolean collides( final QuadBody quad, final SquareBody square ) {
		int dimension = 0;
		boolean outside = false;
		Vec2 extents = new Vec2();
		Vec2 clamped = new Vec2();
		// Velocity fields are used here as the body centres. The square's centre is projected onto
		// the quad's two axes.
		Vec2 diff = new Vec2( square.velocity );
		diff.subtract( quad.velocity );
		
		// clamp within quad for dimension 0
		extents.x = quad.getHalfSize( dimension );
		clamped.x = diff.dot( quad.positionFor( dimension ) ); 
		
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
		clamped.y = diff.dot( quad.positionFor( dimension ) ); 
		
		if ( clamped.y < -extents.y ) {
			clamped.y = -extents.y;
			outside = true;
		}
		if ( clamped.y > extents.y ) {
			clamped.y = extents.y;
			outside = true;
		}
		
		// A centre inside both half-extents always collides, whatever the radius.
		if ( !outside ) {
			return true; // inside test
		}
		
		// collide if distance to point is within radius
		Vec2 clampedPoint = new Vec2();
		Vec2 columnU = new Vec2( quad.positionFor( 0 ).x, quad.positionFor( 1 ).x );
		Vec2 columnV = new Vec2( quad.positionFor( 0 ).y, quad.positionFor( 1 ).y );
		clampedPoint.x = clamped.dot( columnU );
		clampedPoint.y = clamped.dot( columnV );
		
		Vec2 direction = new Vec2( diff );
		direction.subtract( clampedPoint );
		
		// A depth of exactly zero, where the centre is just touching, still counts as a hit.
		int depth = square.radius - direction.length();
		
		if ( depth < 0 ) {
			// no collision
			return false;
		}
		
		return true;
		
	}
	
	public static void collide( final QuadBody quad, final SquareBody square, final Vector creator ) {
		int dimension = 0;
		boolean outside = false;
		Vec2 extents = new Vec2();
		Vec2 clamped = new Vec2();
		Vec2 diff = new Vec2( square.velocity );
		diff.subtract( quad.velocity );
		
		// clamp within quad for dimension 0
		extents.x = quad.getHalfSize( dimension );
		clamped.x = diff.dot( quad.positionFor( dimension ) ); 
		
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
		clamped.y = diff.dot( quad.positionFor( dimension ) ); 
		
		if( clamped.y < -extents.y ) {
			clamped.y = -extents.y;
			outside = true;
		}
		if( clamped.y > extents.y ) {
			clamped.y = extents.y;
			outside = true;
		}
		
		// For a centre inside the quad, it is pushed out along the axis with the smaller remaining
		// extent. Note that a contact is still added below as well, because the code does not
		// return here.
		if( !outside ) {
			// inside test
			int distance = extents.x - FixedMath.floor( clamped.x );
			
			// find closest point
			Vec2 pointOnEdge = new Vec2();
			if( clamped.x < 0 ) {
				pointOnEdge.setXY( -quad.positionFor( 0 ).x, -quad.positionFor( 0 ).y );
			} else {
				pointOnEdge.set( quad.positionFor( 0 ) );
			}
			
			int l = extents.y - FixedMath.floor( clamped.y );
			if( l < distance ) {
				if( clamped.y < 0 ) {
					pointOnEdge.setXY( -quad.positionFor( 1 ).x, -quad.positionFor( 1 ).y );
				} else {
					pointOnEdge.set( quad.positionFor( 1 ) );
				}
			}
			
			l = 0;
			
			BoundsPair contact;
			contact = new BoundsPair();
			contact.min.set( square.velocity );
			contact.max.set( pointOnEdge );
			creator.addElement( contact );
		}
		
		// collide if distance to point is within radius
		Vec2 clampedPoint = new Vec2();
		Vec2 columnU = new Vec2( quad.positionFor( 0 ).x, quad.positionFor( 1 ).x );
		Vec2 columnV = new Vec2( quad.positionFor( 0 ).y, quad.positionFor( 1 ).y );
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

			// For coincident points the normal falls back to +x so that normalize never divides by
			// zero.
			direction.set( FixedMath.fromInt( 1 ), 0 );
		}

		BoundsPair contact = new BoundsPair();
		contact.min.set( clampedPoint );
		contact.min.add( quad.velocity );
		// Each contact stores the point in min and the negated normal in max.
		contact.max.setXY( -direction.x, -direction.y );
		creator.addElement( contact );
	}
	
	public static boolean overlaps( final SquareBody f1, final SquareBody f2 ) {
		Vec2 direction = new Vec2( f2.velocity );
		direction.subtract( f1.velocity );
		int length = direction.length();
		
		int radius = f1.radius + f2.radius;
		
		if ( length <= radius ) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void separate( final SquareBody f1, final SquareBody f2, final Vector creator ) {
	
		Vec2 direction = new Vec2( f2.velocity );
		direction.subtract( f1.velocity );
		
		int radius = f1.radius + f2.radius;
		int length = direction.length();
		
		if ( length > radius ) {
			return;
		}
		
		Vec2 point;
		Vec2 normal;
		// Coincident centres use f1's centre and a +x normal.
		if ( length <= 0 ) {
			point = new Vec2( f1.velocity );
			normal = new Vec2( FixedMath.fromInt( 1 ), 0 );
		} else {
			normal = new Vec2( direction );
			normal.setLength( FixedMath.fromInt( 1 ) );
			// For example, radii 4 and 6 at distance 8 give (6 - 4 - 8) / 2 = -3.
			final int depth = ( f2.radius - f1.radius - length ) / 2;
			
			Vec2 offset = new Vec2( normal );
			offset.scale( depth );
			
			point = new Vec2( f1.velocity );
			point.subtract( offset );
		}
		
		BoundsPair contact = new BoundsPair();
		contact.min.set( point );
		contact.max.setXY( -normal.x, -normal.y );
		creator.addElement( contact );
	}

}
