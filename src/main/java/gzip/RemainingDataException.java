/*
 * Checked exception that InflaterSink wraps around a failure when its inflater still holds unread
 * input.
 */
package gzip;

public final class RemainingDataException extends Exception {

    //
    // Constructors
    //

    public RemainingDataException(String message, Throwable cause) {
        super(message, cause);
    }

}
