/*
 * An AppException that carries only a message and adds no state or behavior.
 */
package app.purchase;

import app.errors.AppException;

public final class MessageError extends AppException {
	public MessageError(final String msg) {
		super(msg);
	}
}
