package unnamed;

import javax.microedition.media.Player;

/**
 * Holds one sound (an MMAPI Player) and plays, stops and releases it.
 */
public abstract class ScoreListener {

	public Player player;

	// loops: -1 repeats for ever, 1 plays once
	public abstract void play( int loops );

	public abstract void stop();

	public abstract void release();
}
