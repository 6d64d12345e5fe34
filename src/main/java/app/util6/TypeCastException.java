/*
 * A ClassCastException subtype that carries a message supplied by the caller.
 */
package app.util6;

public final class TypeCastException extends ClassCastException {
	public TypeCastException(String message) {
		super(message);
	}
}
