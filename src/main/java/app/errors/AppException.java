package app.errors;

/**
 * The base of the errors the purchase code reports with a message.
 */
public abstract class AppException extends RuntimeException {
    protected AppException(String message) {
        super(message);
    }
}
