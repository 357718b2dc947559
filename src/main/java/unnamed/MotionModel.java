package unnamed;

/**
 * A segment body (walls and flippers): a QuadBody of no thickness whose first axis is the
 * segment's normal. getStart stays at the first point (a flipper's pivot) while the centre and
 * the axis turn.
 */
public final class MotionModel extends QuadBody {

	private Vec2 start;

	public MotionModel( final Vec2 a, final Vec2 b ) {
		super( 0, length( a, b ) );
		start = new Vec2( a );
		Vec2 d = new Vec2( b );
		d.subtract( a );
		d.normalize();
		// The unit direction from a to b is turned a quarter turn to make the normal. From (0, 0)
		// to (1, 0) this gives (0, 1).
		axis.set( -d.y, d.x );
		centre.set( ( a.x + b.x ) / 2, ( a.y + b.y ) / 2 );
		step();
	}

	private static int length( final Vec2 a, final Vec2 b ) {
		Vec2 d = new Vec2( b );
		d.subtract( a );
		return d.length();
	}

	public final Vec2 getStart() {
		return start;
	}

	// the far end, mirrored from the start through the centre
	public final Vec2 getEnd() {
		// With the start at (0, 0) and the centre at (2, 1), the end is (4, 2).
		return new Vec2( 2 * centre.x - start.x, 2 * centre.y - start.y );
	}
}
