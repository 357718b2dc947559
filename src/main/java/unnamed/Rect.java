/*
 * Stores a box as four corner coordinates, which both set methods copy in, and tests it for
 * overlap with another box.
 */
package unnamed;

/**
 * Axis-aligned bounds in fixed point.
 */
public final class Rect {

	public int minX, minY, maxX, maxY;

	public Rect( final int minX, final int minY, final int maxX, final int maxY ) {
		set( minX, minY, maxX, maxY );
	}

	public final void set( final Rect r ) {
		set( r.minX, r.minY, r.maxX, r.maxY );
	}

	public final void set( final int minX, final int minY, final int maxX, final int maxY ) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public final boolean intersects( final Rect r ) {
		// Touching edges count as overlap, since every test uses <=.
		return minX <= r.maxX && r.minX <= maxX && minY <= r.maxY && r.minY <= maxY;
	}
}
