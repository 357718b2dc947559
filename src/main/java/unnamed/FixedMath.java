/*
 * Converts decimal text to 16.16 fixed point and back, and does the arithmetic on it; mul and div
 * widen to long so the product or shifted dividend keeps its high bits until the result is
 * narrowed to int.
 */
package unnamed;

/**
 * Fixed-point numbers in 16.16 format: the upper 16 bits hold the whole part and the lower 16
 * bits the fraction, so 1.0 is 65536, 0.03 is 1966 and 3000 still fits.
 */
public final class FixedMath {

	public static final int SHIFT = 16;

	public static final int ONE = 1 << SHIFT;

	// Parses a decimal such as "0.03", "-1" or "40".
	public static int parse( final String text ) {
		String s = text.trim();
		boolean negative = s.startsWith( "-" );
		if ( negative || s.startsWith( "+" ) ) {
			s = s.substring( 1 );
		}
		int dot = s.indexOf( '.' );
		String whole = dot < 0 ? s : s.substring( 0, dot );
		String fraction = dot < 0 ? "" : s.substring( dot + 1 );
		long value = ( whole.length() > 0 ? Long.parseLong( whole ) : 0 ) << SHIFT;
		long scale = 1;
		long digits = 0;
		// Only the first nine fraction digits count, which keeps digits below 10^9 so the shift by
		// 16 stays within a long.
		for ( int i = 0; i < fraction.length() && i < 9; i++ ) {
			digits = digits * 10 + ( fraction.charAt( i ) - '0' );
			scale *= 10;
		}
		// Rounds to nearest: "0.03" gives digits 3 and scale 100, so (196608 + 50) / 100 = 1966.
		value += ( ( digits << SHIFT ) + scale / 2 ) / scale;
		return ( int ) ( negative ? -value : value );
	}

	public static int fromInt( final int n ) {
		return n << SHIFT;
	}

	// Whole pixels, rounded down.
	public static int toPixels( final int f ) {
		return f >> SHIFT;
	}

	public static int mul( final int a, final int b ) {
		return ( int ) ( ( ( long ) a * b ) >> SHIFT );
	}

	public static int div( final int a, final int b ) {
		// A zero divisor throws ArithmeticException from the long division.
		return ( int ) ( ( ( long ) a << SHIFT ) / b );
	}

	public static int add( final int a, final int b ) {
		return a + b;
	}

	public static int sub( final int a, final int b ) {
		return a - b;
	}

	public static int min( final int a, final int b ) {
		return a < b ? a : b;
	}

	public static int max( final int a, final int b ) {
		return a > b ? a : b;
	}

	public static int floor( final int f ) {
		// Clears the fraction bits, so negative values go down: -1.5 (-98304) becomes -2.0
		// (-131072).
		return f & ~( ONE - 1 );
	}

	// Two decimals, for example "12.50".
	public static String format( final int f ) {
		// Adds half a unit before the shift to round: 12.5 (819200) gives 1250 hundredths, printed
		// "12.50".
		long hundredths = ( ( long ) Math.abs( f ) * 100 + ONE / 2 ) >> SHIFT;
		String cents = "" + ( hundredths % 100 );
		return ( f < 0 ? "-" : "" ) + ( hundredths / 100 ) + "." + ( cents.length() < 2 ? "0" + cents : cents );
	}
}
