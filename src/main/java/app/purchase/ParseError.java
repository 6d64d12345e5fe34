/*
 * An AppException that carries only a message and adds no state or behavior.
 */
package app.purchase;

import app.errors.AppException;

public final class ParseError extends AppException {
	public ParseError(final String msg) {
		super(msg);
	}
}
