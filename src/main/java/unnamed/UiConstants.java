package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Common UI constants.
 */
public final class UiConstants {
	// font scale
	public static final int SCALE = FixedMath.parse( "0.75" );
	
	// font
	public static final Font font = Font.getFont(
		Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL
	);
	public static int fontHeight = font.getHeight();
	/**
	 * The spacing is eleven times the font height.
	 */
	public static int lineSpacing = ( 11 * fontHeight );
	
	public static boolean debug = false;
	
}
