package unnamed;

/**
 * Ball Object.
 */
public final class Ball extends Entity
{
	/**
	 * Fixed-point one, used as the scale factor for the initial sprite values.
	 */
	public static final int ONE = FixedMath.parse( "1" );
	
	/** true while a kick-out hole holds the ball */
	public boolean held = false;
	/** true if the ball is idle */
	public boolean idle = true;
	
	/** true if we're still in play */
	public boolean alive = true;
	
	/** position the ball is reset to when drained */
	public int startX, startY;
	
	public Vec2 releaseVelocity;
	
	public int power;
	/** ticks counted towards power */
	public int ticks;
	
	public int tenThousandBonuses;
	public int twentyThousandBonuses;
	public int thirtyThousandBonuses;
	
	public int multiplier = 1;
	
	public int hundredThousandBonuses;
	public int releaseX;
	public int releaseY;
	
	public GameCanvas game;
	public Sprite sprite;
	public boolean draining;
	public int drainTicks;
	
	public Ball( int id, int spriteId, byte type, GameCanvas game ) {
		super( id, type );
		this.game = game;
		animation = game.ballAnimation;
		
		sprite = new Sprite( spriteId, game );
		// The sprite starts at (226, 438) with zero velocity and a size value of 5, all in fixed
		// point.
		sprite.setShape( ( byte ) 3, new Vec2( FixedMath.mul( FixedMath.fromInt( 226 ), ONE ), FixedMath.mul( FixedMath.fromInt( 438 ), ONE ) ), new Vec2( 0, 0 ), FixedMath.mul( FixedMath.fromInt( 5 ), ONE ) );
		sprite.mass = FixedMath.fromInt( 180 );
		sprite.friction = FixedMath.parse( "0.5" );
		sprite.drag = FixedMath.parse( "0.03" );
		sprite.game = this.game;
		sprite.layerMask = 1;
		attach( sprite );
		this.game.world.addBody( sprite );
		
		update();
	}
	
	public final void setPosition( final int x, final int y ) {
		// Stored positions are offset by 6 from the given point; release adds 6 back to the
		// release point for the same reason.
		posX = x - 6;
		posY = y - 6;
		sprite.place( FixedMath.fromInt( x ), FixedMath.fromInt( y ), 0 );
		sprite.push(0,0,0);
	}
	
	public final void launch() {
		sprite.send( new Vec2( 0, FixedMath.fromInt( -3000 ) ) );
	}
	
	public final void update() {
		if ( held ) {
			countDown();
		} else {
			// update position from Sprite
			int x = FixedMath.toPixels( sprite.model.centre.x );
			int y = FixedMath.toPixels( sprite.model.centre.y );
			posX = x - 6;
			posY = y - 6;
			
			// check if we've gone off the screen
			if ( ( posY - 66 ) > game.tableHeight || posX > game.tableWidth || posX < -10) {
				game.onRoundEnd();
			}
		}
	}
	
	public final void release( final int power, final int fallX, final int fallY, final int targetX, final int targetY ) {
		if ( !held ) {
			held = true;
			draining = true;
			this.power = power;
			ticks = 0;
			// Both fall coordinates must be non-negative to be used; otherwise the ball resets
			// beside the release point.
			startX = fallX >= 0 && fallY >= 0 ? fallX : targetX + 6;
			startY = fallX >= 0 && fallY >= 0 ? fallY : targetY + 6;
			idle = false;
			releaseX = targetX;
			releaseY = targetY;
			if ( game.captureSound != null ) game.captureSound.play( 1 );
			drainTicks = 0;
		}
	}
	
	/** adds ticks to the hold of a captured ball, up to limit ticks */
	public final void addTimeBonus( final int ticks, final int limit ) {
		power = Math.min( power + ticks, limit );
	}
	
	private void countDown() {
		// A power of zero or less never drains automatically; otherwise the drain happens after
		// power ticks.
		if ( power > 0 && draining ) {
			// countdown to drain
			if ( ticks < power ) {
				ticks++;
				return;
			} else {
				// drain time
				draining = false;
				drain();
			}
		}
	}
	
	public final void drain() {
		if ( held ) {
			setPosition( startX, startY );
			alive = false;
			game.setMainEntityState( game.holeEntityId, ( byte ) 5 );
		}
	}
	
}
