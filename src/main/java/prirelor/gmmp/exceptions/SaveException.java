package prirelor.gmmp.exceptions;

/**
 * Writing a file's tags failed; the message says which file.
 */
public class SaveException extends RuntimeException {
    public SaveException(String message) {
        super(message);
    }

    public SaveException(String message, Throwable cause) {
        super(message, cause);
    }
}
