/*
 * Singleton marker that the lazy holders compare by identity to tell "not computed" from any real
 * value, null included.
 */
package app.util6;

public final class Uninitialized {
	public static final Uninitialized VALUE = new Uninitialized();
}
