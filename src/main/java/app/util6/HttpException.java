/*
 * Unchecked error whose message is "HTTP " followed by the raw response's status code and message.
 */
package app.util6;

import retrofit2.Response;

public final class HttpException extends RuntimeException {
	public HttpException(Response<?> response) {
		super("HTTP " + response.raw().code() + ' ' + response.raw().message());
	}

	public HttpException() {
	}
}
