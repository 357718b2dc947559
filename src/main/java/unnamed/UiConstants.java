package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Common UI constants.
 */
public final class UiConstants {
	// physics time step per frame
	public static final int TIME_STEP = FixedMath.parse( "0.75" );
	
	// font
	public static final Font font = Font.getFont(
		Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL
	);
	public static int fontHeight = font.getHeight();
	/**
	 * The in-game menu panel is eleven font heights tall.
	 */
	public static int menuPanelHeight = ( 11 * fontHeight );
	
	public static boolean debug = false;
	
}
