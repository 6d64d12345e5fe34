/*
 * Stateless value type: every instance equals every other, hashes to 0, compares as 0 and prints
 * as "0".
 */
package app.util6;

import changelog.ChangeLogUtils;

public final class ZeroLong2 implements Comparable<ZeroLong2> {
	@Override
	public int compareTo(ZeroLong2 other) {
		return 0;
	}

	@Override
	public boolean equals(Object other) {
		if(!(other instanceof ZeroLong2)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public String toString() {
		ChangeLogUtils.checkRadix(10);
		return Long.toString(0L, 10);
	}
}
