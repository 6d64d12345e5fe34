package app.util6;

import app.net.ApiResponse;

public final class HttpException extends RuntimeException {
	public HttpException(ApiResponse response) {
		// The message reads "HTTP <code> <message>" from the raw response.
		super("HTTP " + response.raw.code + ' ' + response.raw.message);
	}

	public HttpException() {
	}
}
