package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the frame animations of a .dat file (FrameData) from its atlas image. Each draw shows the
 * current step and moves on one step; an animation that has ended holds its last frame.
 */
public final class BallModel {

	public FrameData model = new FrameData();

	private int animation;
	private int step;
	private boolean finished;

	public BallModel( final String dat, final String png ) {
		this( dat, load( png ) );
	}

	public BallModel( final String dat, final Image atlas ) {
		try {
			// A missing or unreadable .dat only prints the stack trace, and the object is still
			// built.
			model.load( new DataInputStream( getClass().getResourceAsStream( dat ) ) );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		model.image = atlas;
		if ( atlas != null ) {
			model.imageWidth = atlas.getWidth();
			model.imageHeight = atlas.getHeight();
		}
	}

	/**
	 * Returns null when the image cannot be loaded. Draw then paints nothing, because model.image
	 * stays null.
	 */
	private static Image load( final String png ) {
		try {
			return Image.createImage( png );
		} catch ( Exception e ) {
			e.printStackTrace();
			return null;
		}
	}

	// Selecting the animation that is playing does not restart it.
	public final void setAnimation( final int n ) {
		// Choosing an animation that has ended restarts it from step 0.
		if ( n != animation || finished ) {
			animation = n;
			step = 0;
			finished = false;
		}
	}

	// Returns true once the animation has ended.
	public final boolean draw( final Graphics g, final int x, final int y ) {
		if ( model.frameCells == null ) {
			return true;
		}
		int frame = model.frameAt( animation, step );
		if ( frame >= 0 && frame < model.frameCells.length && model.image != null ) {
			model.paint( g, x, y, false, false, frame );
		}
		if ( !finished ) {
			// A negative frame for the next step marks the end, so step stays on the last frame.
			if ( model.frameAt( animation, step + 1 ) >= 0 ) {
				step++;
			} else {
				finished = true;
			}
		}
		return finished;
	}
}
