package unnamed;

/**
 * A rail: carries a riding ball along its points, then hands it back to the game.
 */
public final class Effect extends Observer {

	public int id;

	// the ball riding this rail, or null
	private Sprite rider;
	private int next;
	private int speed;

	public Effect( final int id ) {
		this.id = id;
	}

	// Takes x, y pairs.
	public final void setPoints( final int[] xy ) {
		points = new Vec2[ xy.length / 2 ];
		for ( int i = 0; i < points.length; i++ ) {
			points[ i ] = new Vec2( xy[ i * 2 ], xy[ i * 2 + 1 ] );
		}
	}

	// The ride goes at least as fast as minSpeed.
	public final void start( final Sprite sprite, final int speed, final int minSpeed ) {
		rider = sprite;
		// The ball starts on points[0], so the ride aims at points[1] first.
		next = 1;
		this.speed = FixedMath.max( speed, minSpeed );
		sprite.model.setCentre( points[ 0 ] );
		sprite.model.step();
	}

	public final void onStep() {
		if ( rider == null ) {
			return;
		}
		// Actor.reset ends the ride early.
		if ( !rider.frozen ) {
			rider = null;
			return;
		}
		Vec2 centre = new Vec2( rider.model.centre );
		// Left is the distance this step may cover. Points closer together than that are passed
		// within one step.
		int left = FixedMath.mul( speed, UiConstants.TIME_STEP );
		while ( next < points.length ) {
			Vec2 way = new Vec2( points[ next ] );
			way.subtract( centre );
			int distance = way.length();
			// A zero distance leaves the velocity as it was, since setLength cannot give a zero
			// vector a direction.
			if ( distance > 0 ) {
				rider.velocity.set( way );
				rider.velocity.setLength( speed );
			}
			if ( distance > left ) {
				way.setLength( left );
				centre.add( way );
				break;
			}
			centre.set( points[ next ] );
			left -= distance;
			next++;
		}
		rider.model.setCentre( centre );
		rider.model.step();
		// Rider is cleared before the hand-back, so later steps ignore this ball.
		if ( next >= points.length ) {
			Sprite sprite = rider;
			rider = null;
			sprite.game.endRailRide( sprite );
		}
	}
}
