package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a width with the game's bitmap font (GameCanvas.bitmapFont) and shown a page
 * of maxLines lines at a time.
 */
public final class TextBlock {

	/**
	 * Steps through the pages of its TextBlock.
	 */
	public final class Pager {

		public int page;
		public int count;

		// Moves to the next page; true when no page follows it.
		public final boolean nextPage() {
			if ( page < count - 1 ) {
				page++;
			}
			// CurrentPage is kept the same as the pager's page.
			currentPage = page;
			// With a single page, count - 1 is 0, so nextPage returns true at once.
			return page >= count - 1;
		}
	}

	// every wrapped line: first char, last char, width
	public short[][] lines;
	public Pager pager = new Pager();
	public int currentPage;
	public int pageCount;

	private String text;
	private int width;
	private int lineHeight;
	private int maxLines;
	private int anchor = Graphics.LEFT;

	public TextBlock( final String text, final int width, final int lineHeight, final int maxLines,
			final Font font, final boolean wrap ) {
		this.text = text == null ? "" : text;
		this.width = width;
		this.lineHeight = lineHeight;
		// A maxLines below 1 becomes 1, so the page count never divides by zero.
		this.maxLines = maxLines < 1 ? 1 : maxLines;
		// Without wrap the width is unlimited.
		lines = GameCanvas.bitmapFont.wrapLines( this.text, wrap ? width : Integer.MAX_VALUE );
		// This rounds up: 7 lines at 3 per page make 3 pages. Text with no lines still gets one
		// page.
		pageCount = ( lines.length + this.maxLines - 1 ) / this.maxLines;
		if ( pageCount < 1 ) {
			pageCount = 1;
		}
		pager.count = pageCount;
	}

	public TextBlock( final String[] text, final int width, final int lineHeight, final int maxLines,
			final Font font, final boolean wrap ) {
		this( join( text ), width, lineHeight, maxLines, font, wrap );
	}

	private static String join( final String[] text ) {
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < text.length; i++ ) {
			if ( i > 0 ) {
				sb.append( '\n' );
			}
			// A null entry becomes an empty line, so the other entries keep their line positions.
			if ( text[ i ] != null ) {
				sb.append( text[ i ] );
			}
		}
		return sb.toString();
	}

	// align 0 left, 1 right, 3 centre. The font's own pictures carry the colour, so the colours
	// are not used.
	public final void setStyle( final byte align, final int color, final int background, final int unused ) {
		anchor = align == 1 ? Graphics.RIGHT : align == 3 ? Graphics.HCENTER : Graphics.LEFT;
	}

	// UP and DOWN turn the pages.
	public final void onKey( final int key, final int action, final byte step ) {
		if ( action == Canvas.UP ) {
			// The step is held within the first and last page.
			pager.page = Math.max( 0, pager.page - step );
		} else if ( action == Canvas.DOWN ) {
			pager.page = Math.min( pageCount - 1, pager.page + step );
		}
		currentPage = pager.page;
	}

	// Draws the current page, restoring the caller's clip afterwards.
	public final void draw( final Graphics g, final int x, final int y ) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		GameCanvas.bitmapFont.drawWrappedRange( g, text, x, y, width, maxLines * lineHeight,
				Graphics.TOP | anchor, pager.page * maxLines, maxLines );
		g.setClip( clipX, clipY, clipW, clipH );
	}
}
