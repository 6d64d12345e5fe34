/*
 * Holds one shared NaturalOrderComparator, created once when the class loads.
 */
package app.purchase;

public final class ComparatorHolder {
	/** The comparator singleton. */
	public static final NaturalOrderComparator comparator = new NaturalOrderComparator();
}
