package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font.
 */
public final class BitmapFont {
	public int spacing;
	public int kerning;
	public int lineHeight;
	public int spaceWidth;
	
	public int numSymbols;
	
	public Image atlas;
	
	/**
	 * atlas region for each glyph
	 * Dimensions:
	 * [n][0] = X offset
	 * [n][1] = Y offset
	 * [n][2] = Width
	 * [n][3] = Height
	 * [n][4] = X anchor
	 * [n][5] = Y anchor
	 */
	public short[][] glyphs;
	
	public int numChars;
	public char[] chars;
	public byte[][] glyphIndexes;
	
	public BitmapFont() {
	}
	
	/**
	 * Stream layout in order: a version byte, the glyph table, four metric bytes, the character
	 * map, then the atlas image bytes. Any read failure is printed and leaves the remaining fields
	 * at their defaults.
	 */
	public BitmapFont( final DataInputStream dis ) {
		try {
			//version
			dis.readByte();

			// read defs
			numSymbols = dis.readUnsignedByte();
			System.out.println( "numSymbols=" + numSymbols );
			glyphs = new short[ numSymbols ][ 6 ];
			for( int i = 0; i < numSymbols; ++i ) {
				glyphs[ i ][ 0 ] = ( short ) dis.readUnsignedByte();
				glyphs[ i ][ 1 ] = ( short ) dis.readUnsignedByte();
				glyphs[ i ][ 2 ] = ( short ) dis.readUnsignedByte();
				glyphs[ i ][ 3 ] = ( short ) dis.readUnsignedByte();
				// Anchors are read as signed bytes, so they range from -128 to 127, while offsets
				// and sizes range from 0 to 255.
				glyphs[ i ][ 4 ] = ( short ) dis.readByte();
				glyphs[ i ][ 5 ] = ( short ) dis.readByte();
			}
			
			spacing = dis.readUnsignedByte();
			kerning = dis.readByte();
			lineHeight = dis.readUnsignedByte();
			spaceWidth = dis.readUnsignedByte();
			
			// read chars
			numChars = dis.readUnsignedByte();
			chars = new char[ numChars ];
			glyphIndexes = new byte[ numChars ][];
			for( int i = 0; i < numChars; ++i  ) {
				// The characters must be stored in ascending order, because the lookup uses a
				// binary search over this array.
				chars[ i ] = dis.readChar();
				
				int len = dis.readUnsignedByte();
				glyphIndexes[ i ] = new byte[ len ];
				for( int j = 0; j < len; ++j ) {
					// Glyph indexes are stored as bytes and read back unsigned, 0 to 255.
					glyphIndexes[ i ][ j ] = ( byte ) dis.readUnsignedByte();
				}
			}
			
			// read atlas image bytes up to the end of the stream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    final byte[] tmp = new byte[ 4056 ];
		    int read;
		    while( ( read = dis.read( tmp ) ) > 0 ) {
		    	baos.write( tmp, 0, read );
		    }
			
			byte[] data = baos.toByteArray();
			atlas = Image.createImage( data, 0, data.length );
			
			baos.close();
			dis.close();	
		} catch( Exception e ) {
			e.printStackTrace();
			
		}
	}
	
	//// Methods to wrap lines of text ////
	
	public final short[][] wrapLines( final String text, final int maxWidth ) {
		final char[] str = text.toCharArray();
		
		Vector outputVector = new Vector();
		
		// line data
		int lineStartIndex = 0;
		int lineEndIndex = 0;
		int lineEndWidth = 0;
		boolean lineEmpty = true;
		
		// word data
		int wordStartIndex = 0;	// is always valid
		
		int wordWidth = 0;
		
		// previous type
		final byte PREV_BEGIN = 0;
		final byte PREV_SPACE = 1;
		final byte PREV_CHARACTER = 2;
		final byte PREV_NEWLINE = 3;
		
		byte prev = PREV_BEGIN;
		
		// generate list of line indexes
		for( int i = 0; i < str.length; ++i ) {
			byte cur = PREV_CHARACTER;	// initialize current as character
			switch( str[ i ] ) {
			case '\n':
				// new line
				cur = PREV_NEWLINE;
				
				// update line data
				lineEndIndex = i - 1;
				// Each glyph adds its width plus kerning, so the trailing kerning is taken off.
				// For example, two glyphs of width 5 with kerning 1 give 12 - 1 = 11.
				lineEndWidth = wordWidth - kerning;
				break;
				
			case ' ':
				cur = PREV_SPACE;
				
				if( prev == PREV_CHARACTER ) {
					// word ended on previous character, update line data
					lineEndIndex = i - 1;
					lineEndWidth = wordWidth - kerning;
				}
				
				// advance word width by space
				wordWidth += spaceWidth + kerning;
				break;
				
			default:
				// regular character
				if( lineEmpty ) {
					lineEmpty = false;
					lineStartIndex = i;		// beginning of new line
				}
				
				// is this the first character of the word?
				if( prev == PREV_SPACE || prev == PREV_NEWLINE ) {
					wordStartIndex = i;	// starting new word
				}
				
				wordWidth += charWidth( str[ i ] ) + kerning;
				break;
			}
			
			prev = cur;
			
			// break early if we've reached the end of string
			if( i == str.length - 1 ) {
				// update line data
				lineEndIndex = i;
				lineEndWidth = wordWidth - kerning;
				
				// new line coming
				prev = PREV_NEWLINE;
			}
			
			// check if line ends here
			if( wordWidth >= maxWidth || prev == PREV_NEWLINE ) {
				// create new short array
				short[] line = new short[ 3 ];
				
				if( !lineEmpty ) {
					// write line into short array
					line[ 0 ] = ( short ) lineStartIndex;
					line[ 1 ] = ( short ) lineEndIndex;
					line[ 2 ] = ( short ) lineEndWidth;
				}
				
				// commit current line to list
				outputVector.addElement( line );
				
				if( wordStartIndex <= lineEndIndex ) {
					// word fits, start new line
					lineEmpty = true;
				} else {
					// word doesn't fit, carry it over to the next line
					lineStartIndex = wordStartIndex;
					// When the last word moves to the next line, the space widths between the line
					// end and that word are removed from the carried width.
					wordWidth -= ( wordStartIndex - lineEndIndex ) * spaceWidth - 2;
				}
				
				// subtract width of the committed line
				wordWidth -= lineEndWidth + kerning;
			}
		}
		
		short[][] output = new short[ outputVector.size() ][];
		Enumeration e = outputVector.elements();
		for( int i = 0; i < output.length; ++i ) {
			output[ i ] = ( short[] )  ( ( short[] ) e.nextElement() );
		}
		
		return output;
	}
	
	public final int charWidth( final char character ) {
		short[] glyph = findGlyph( character, 0 );
		if( glyph == null ) {
			final char SPACE = ' ';
			if( character == SPACE ) return spaceWidth;
			System.out.println( "Character " + character + " not found" );
			return 0;
		}
		return glyph[ 2 ];
	}
	
	private short[] findGlyph( final char character, final int alt ) {
		// An empty chars array gives max = -1, so the search returns -1 immediately.
		int index = binarySearch( character, 0, chars.length - 1 );
		if( index == -1 ) return null;
		// alt picks a layer of the character's glyph list; charWidth always passes 0, which is the
		// base glyph.
		return glyphs[ glyphIndexes[ index ][ alt ] & 255 ];
	}
	
	private int binarySearch( final char character, final int min, final int max ) {
		if ( max < min ) {
			// not found
			return -1;
		}
		
		// middle
		int mid = ( min + max ) / 2;
		
		if ( chars[ mid ] == character ) {
			// found
			return mid;
		} else if ( character < chars[ mid ] ) {
			// search lower half
			return binarySearch( character, min, mid - 1 );
		}
		
		// search upper half
		return binarySearch( character, mid + 1, max );
	}
	
	//// Methods to draw text wrapped to specified rectangle ////
	
	public final int drawChar( final Graphics g, final char character, final int x, final int y ) {
		// A space is never drawn and only advances by spaceWidth.
		if( character == ' ' ) return spaceWidth;
		
		int index = binarySearch( character, 0, chars.length - 1 );
		if( index == -1 ) return 0;
		
		byte[] glyphIdxs = glyphIndexes[ index ];
		
		// draw first character
		int offset = drawGlyph( g, glyphs[ glyphIdxs[ 0 ] & 255 ], x, y );
		
		// draw modifiers
		for( int i = 1; i < glyphIdxs.length; ++i ) {
			// Modifier glyphs are drawn at the same origin, and the advance is the widest of all
			// the layers.
			offset = Math.max( offset, drawGlyph( g, glyphs[ glyphIdxs[ i ] & 255 ], x, y ) );
		}
		
		return offset;
	}
	
	public final int stringWidth( final char[] chars ){
		int counter = 0;
		if( chars.length < 1 ) return counter;
		
		counter += charWidth( chars[ 0 ] );
		
		for( int i = 1; i < chars.length; ++i ){
			counter += charWidth( chars[ i ] ) + kerning;
		}
		
		return counter;
	}
	
	/**
	 * With a null Graphics nothing is drawn but the width is still returned. The clip is left set
	 * to the last glyph's rectangle.
	 */
	private int drawGlyph( final Graphics g, final short[] glyph, int x, int y ) {
		if(g !=null) {
			x -= glyph[ 4 ];
			y -= glyph[ 5 ];
			
			// The clip limits drawing to this glyph's cell; the whole atlas is then shifted so
			// that the cell lands at (x, y).
			g.setClip( x, y, glyph[ 2 ], glyph[ 3 ] );
			g.drawImage( atlas, x - glyph[ 0 ], y - glyph[ 1 ], Graphics.TOP | Graphics.LEFT );
		}
		return glyph[ 2 ];
	}
	
	public final short[][] drawWrapped( final Graphics g, final String text, int x, int y, final int maxW, final int maxH, final int flags ) {
		short[][] lines = wrapLines( text, maxW );
		drawWrappedLines( g, text, lines, x, y, maxW, maxH, flags );
		return lines;
	}

	public final short[][] drawWrappedRange( final Graphics g, final String text, final int x, final int y, final int maxW, final int maxH, final int flags, final int startLine, final int numLines ) {
		short[][] lines = wrapLines( text, maxW );
		
		// compute max number of lines that fit in maxH
		int convertedNumLines = maxH / ( spacing + lineHeight );
		if ( numLines < convertedNumLines ) {
			convertedNumLines = numLines;
		}
		
		// total height
		int totalHeight = 0;
		// A single line counts only the spacing, not the line height, so that bottom and centre
		// anchoring measure it shorter.
		if( convertedNumLines == 1 )	totalHeight = convertedNumLines * spacing;
		else 							totalHeight = convertedNumLines * ( lineHeight + spacing );
		
		// vertical origin
		int originY = 0;
		if( ( flags & Graphics.BOTTOM ) != 0 ) {
			originY = y - totalHeight;
		} else {
			if( ( flags & Graphics.VCENTER ) != 0 ) {
				originY = y;
				
				// centre vertically within maxH
				originY += ( maxH - totalHeight ) >> 1;
			} else {
				originY = y;
				originY += spacing;
			}
		}
		
		drawLinesRange( g, text, lines, x, originY, maxW, flags, startLine, convertedNumLines );
		
		return lines;
	}
	
	private short[][] drawWrappedLines( final Graphics g, final String text, final short[][] lines, int x, final int y, final int maxW, final int maxH, final int flags ) {
		// compute number of lines to draw
		int numLines = maxH / ( spacing + lineHeight );
		// At least one line is always drawn, even when maxH is shorter than one line.
		if( numLines < 1 ) numLines = 1;
		if( lines.length < numLines ) numLines = lines.length;
		
		// total height
		int totalHeight = 0;
		if( numLines == 1 )	totalHeight = numLines * spacing;
		else 				totalHeight = numLines * ( lineHeight + spacing );
		
		// vertical origin
		int originY = 0;
		if( ( flags & Graphics.BOTTOM ) != 0 ) {
			originY = y - totalHeight;
		} else {
			if( ( flags & Graphics.VCENTER ) != 0 ) {
				originY = y + spacing;
				
				// centre vertically within maxH
				originY += ( maxH - totalHeight ) >> 1;
			} else {
				originY = y;
				originY += spacing;
			}
		}
		
		// y of the current line
		int y1 = originY;
		
		// compute horizontal origin
		if( ( flags & Graphics.RIGHT ) != 0 ) {
			x += maxW;
		} else if( ( flags & Graphics.HCENTER ) != 0 ) {
			x += maxW / 2;
		}
		
		// draw each line of text
		for( int i = 0; i < numLines; ++i ) {
			if( lines[ i ][ 2 ] != 0 ) {
				drawWord( g, text.toCharArray(), x, y1, flags, lines[ i ] );
			}
			y1 += lineHeight + spacing;
		}
		
		return lines;
	}
	
	private void drawLinesRange( final Graphics g, final String text, final short[][] lines, int x, int y, final int maxW, final int flags, final int startLine, final int numLines ) {		
		int end = startLine + numLines;
		// Clamped so that a range running past the last line stops there; startLine itself is not
		// checked.
		if ( end > lines.length ) {
			end = lines.length;
		}
		
		// offset by spacing unless anchored at the top
		if ((flags & Graphics.TOP) == 0) {
			y += spacing;
		}
		
		// compute horizontal origin
		if( (flags & Graphics.RIGHT) != 0 ) {
			x += maxW;
		} else if( (flags & Graphics.HCENTER) != 0 ) {
			x += maxW / 2;
		}
		
		// draw each line of text
		for( int i = startLine; i < end; ++i ) {
			if( lines[ i ][ 2 ] != 0 ) {
				drawWord( g, text.toCharArray(), x, y, flags, lines[ i ] );
			}
			y += lineHeight + spacing;
		}
	}
	
	private void drawWord( final Graphics g, final char[] chars, int x, final int y, final int flags, final short[] line ) {
		if ( ( flags & Graphics.RIGHT ) != 0 ) {
			x -= line[ 2 ];
		} else if ( ( flags & Graphics.HCENTER ) != 0 ) {
			// Centring moves left by half the line width, so together with the caller adding
			// maxW/2 the text is centred in the box.
			x -= line[ 2 ] / 2;
		}
		for ( int i = line[ 0 ]; i < line[ 1 ] + 1; ++i ) {
			// increase offset by width of each character
			x += drawChar( g, chars[ i ], x, y ) + kerning;
		}
	}

}
