/*
 * Comparable value holding a fixed code; equality, hash and ordering all use that code, and
 * toString returns a fixed label.
 */
package app.util6;

public final class Version implements Comparable<Version> {
	public final int code = 131348;
	public static final Version INSTANCE = new Version();

	@Override
	public int compareTo(Version other) {
		// Every instance shares the same code, so any two instances compare as 0.
		return code - other.code;
	}

	@Override
	public boolean equals(Object other) {
		if(this != other) {
			Version otherVersion;
			if(other instanceof Version) {
				otherVersion = (Version)other;
			} else {
				otherVersion = null;
			}

			if(otherVersion == null || code != otherVersion.code) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		return code;
	}

	@Override
	public String toString() {
		return "2.1.20";
	}

	public Version() {
	}
}
