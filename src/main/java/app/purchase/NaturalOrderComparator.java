/*
 * Orders objects by their own compareTo, and arguments that are not Comparable fail the cast with
 * ClassCastException.
 */
package app.purchase;

import java.util.Comparator;

public final class NaturalOrderComparator implements Comparator {
	/**
	 * @inheritDoc
	 */
	@Override
	public int compare(final Object o1, final Object o2) {
		return ((Comparable)o1).compareTo((Comparable)o2);
	}
}
