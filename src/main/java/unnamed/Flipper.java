package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Controls timing for flipper animations
 * and flipper hits
 */
public final class Flipper {
	
	public byte slot;
	// -2: reset with normal lights, -1: reset with dimmed lights, 0..2: light frames
	public byte stage = -2;
	// 0: cycling lights, 1: drop sprite shown
	public byte phase;
	
	public GameCanvas game;
	public PlayerState player;
	
	public Random rng = new Random();
	
	public int timer;
	
	// x/y offsets: three stages for each of the three slots, then the two drop positions
	public static final int[][] positions = {{66,10},{51,19},{31,33},{82,10},
										       {81,19},{79,33},{99,10},{112,19},
										       {129,33},{0,25},{150,25}};
	
	public Flipper( GameCanvas game, PlayerState player ) {
		this.game = game;
		this.player = player;
	}
	
	public final void draw( final Graphics g ) {
		int xOff = 0;
		int yOff = 0;
		
		// Skip drawing until the flipper sprite is available
		if (game.displayAnimation != null) {		
			if (phase == 0) {
				// Stages -2 and -1 give a zero offset and no frame change, and the flipper is not
				// drawn.
				if (stage >= 0) {
					// Offset position from the table, shifted right by 32
					switch(slot) {
						case 0:
							xOff = 32 + positions[0+stage][0];
							yOff = 0 + positions[0+stage][1];
						break;
						case 1:
							xOff = 32 + positions[3+stage][0];
							yOff = 0 + positions[3+stage][1];
						break;
						case 2:
							xOff = 32 + positions[6+stage][0];
							yOff = 0 + positions[6+stage][1];
						break;
					}
				}
				if (stage == 0) {
					game.displayAnimation.setAnimation(25);
				} else if (stage == 1) {
					game.displayAnimation.setAnimation(26);
				} else if (stage == 2) {
					game.displayAnimation.setAnimation(27);
				}
			} else if (phase == 1) {
				// reset and finish only ever choose slots 0-2, so in phase 1 the offset stays at
				// zero unless slot is set elsewhere.
				if (slot < 0) {
					xOff = 32 + positions[9][0];
					yOff = 0 + positions[9][1];
				} else if (slot > 2) {
					xOff = 32 + positions[10][0];
					yOff = 0 + positions[10][1];
				}
				
				if (game.blastAnimation != null) {
					game.blastAnimation.draw(g, xOff, yOff);
				}
			}
			
			// Don't render flipper when the drop sprite is displayed
			if (stage >= 0 && phase != 1) {
				game.displayAnimation.draw(g, xOff, yOff);
			}
		}
	}
	
	public final void reset() {
		timer = 0;
		// The absolute value keeps the remainder of a negative nextInt within 0..2.
		slot = ( byte ) Math.abs( ( rng.nextInt() ) % 3 );
		stage = -2;
		phase = 0;
	}
	
	private void finish() {
		// Reset timer in order to begin next
		// flipper cycle
		timer = 0;
		// Randomly select new slot
		slot = ( byte ) Math.abs( ( rng.nextInt() ) % 3 );
			
		// Reset stage in order to dim lights
		stage = -1;
		phase = 0;
		game.carsPassed++;
	}
	
	public final void tick() {
		// Each stage lasts 11 ticks: 10 increments, then the advance.
		if (timer < 10) {
			// Increment timer
			timer++;
		} else {
			// Go to next stage
			if (stage < 2) {
				stage++;
				timer = 0;
				// The lane event fires once, when the third light stage lands on the player's
				// current lane.
				if (stage == 2 && slot == player.lane) {
					// The current lane is active
					player.phase = 1;
					if (game.alertSound != null) {
						game.alertSound.play(1);
					}
				}
			} else {
				// Reached end of cycle
				// Reset for next cycle
				finish();
			}
		}
	}
}
