/*
 * Error for unimplemented operations; the int constructor always uses a fixed message.
 */
package app.util6;

public final class NotImplementedError extends Error {
	public NotImplementedError(int mask) {
		super("An operation is not implemented.");
	}

	public NotImplementedError(String s) {
		super(s);
	}
}
