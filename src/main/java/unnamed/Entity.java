package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A table picture and the bodies (Sprites) that belong to it.
 */
public class Entity {

	public int id;
	// image type from the table file (0, 4, 5, 8, 9, 10...); 7 is the ball
	public byte type;
	public Image view;
	// 1, 2 or 4: the layer it is drawn in
	public int layer;
	public byte mode;
	// 2 off, 3 shown, 4 and 5 blinking; flippers: 1 while the key is held
	public byte state;
	public byte previousState;
	public int value;
	// its Sprites by id
	public Hashtable spriteTable = new Hashtable();
	// top-left corner in table pixels
	public int posX, posY;
	// frame animation used when there is no image
	public BallModel animation;

	private int ticks;

	public Entity( final int id, final byte type ) {
		this.id = id;
		this.type = type;
	}

	public Entity( final int id, final byte type, final Image image ) {
		this( id, type );
		view = image;
	}

	public final void place( final int x, final int y, final int layer ) {
		posX = x;
		posY = y;
		this.layer = layer;
	}

	public final void attach( final Sprite sprite ) {
		// Keyed by the id written as a string.
		spriteTable.put( "" + sprite.id, sprite );
	}

	public final void draw( final Graphics g, final int x, final int y ) {
		if ( view != null ) {
			g.drawImage( view, posX + x, posY + y, Graphics.TOP | Graphics.LEFT );
		} else if ( animation != null && animation.model.frameCells != null ) {
			// Without an image, only the first frame of animation 0 is shown.
			int frame = animation.model.frameAt( 0, 0 );
			if ( frame >= 0 ) {
				animation.model.paint( g, posX + x, posY + y, false, false, frame );
			}
		}
	}

	// State 4 blinks slowly, state 5 fast.
	public final void drawAnimated( final Graphics g, final int x, final int y ) {
		// With a period of 4 the picture is shown for 4 ticks and hidden for 4. With 2 it is shown
		// for 2 and hidden for 2.
		int period = state == 5 ? 2 : 4;
		if ( ( ticks++ / period ) % 2 == 0 ) {
			draw( g, x, y );
		}
	}

	public final void resetAnimation() {
		// The blink restarts with its visible phase.
		ticks = 0;
	}
}
