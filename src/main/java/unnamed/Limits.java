/*
 * Holds one private limit of 100 and exposes nothing.
 */
package unnamed;

public final class Limits
{
	private int limit = 100;
}
