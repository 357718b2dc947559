package unnamed;

/**
 * A 2D vector of fixed-point components (FixedMath).
 */
public final class Vec2 {

	public int x, y;

	public Vec2() {
	}

	public Vec2( final int x, final int y ) {
		this.x = x;
		this.y = y;
	}

	public Vec2( final Vec2 v ) {
		x = v.x;
		y = v.y;
	}

	public final void set( final Vec2 v ) {
		x = v.x;
		y = v.y;
	}

	public final void set( final int x, final int y ) {
		this.x = x;
		this.y = y;
	}

	public final void setXY( final int x, final int y ) {
		set( x, y );
	}

	public final void add( final Vec2 v ) {
		x += v.x;
		y += v.y;
	}

	public final void subtract( final Vec2 v ) {
		x -= v.x;
		y -= v.y;
	}

	public final void scale( final int f ) {
		x = FixedMath.mul( x, f );
		y = FixedMath.mul( y, f );
	}

	public final void negate() {
		x = -x;
		y = -y;
	}

	public final int dot( final Vec2 v ) {
		// The products are taken as longs so that squares of 16.16 values do not overflow before
		// the shift.
		return ( int ) ( ( ( long ) x * v.x + ( long ) y * v.y ) >> FixedMath.SHIFT );
	}

	public final int length() {
		// The result is in fixed point: (3.0, 4.0) gives 5.0 (327680).
		return ( int ) Math.sqrt( ( double ) x * x + ( double ) y * y );
	}

	// Unit length; a zero vector stays zero.
	public final void normalize() {
		setLength( FixedMath.ONE );
	}

	public final void toUnit() {
		normalize();
	}

	// A negative length points the other way.
	public final void setLength( final int length ) {
		int current = length();
		if ( current != 0 ) {
			// Scaling by length / current keeps the direction: (3, 4) set to length 10 becomes (6,
			// 8).
			x = ( int ) ( ( long ) x * length / current );
			y = ( int ) ( ( long ) y * length / current );
		}
	}

	// Turns by fixed-point degrees; with y pointing down a positive angle turns clockwise.
	public final void rotate( final int degrees ) {
		// Degrees are 16.16, so 90 degrees is 5898240.
		double a = Math.toRadians( degrees / ( double ) FixedMath.ONE );
		double c = Math.cos( a );
		double s = Math.sin( a );
		// The new x is held apart because y is overwritten before x is set. The casts truncate
		// toward zero.
		int nx = ( int ) ( x * c - y * s );
		y = ( int ) ( x * s + y * c );
		x = nx;
	}
}
