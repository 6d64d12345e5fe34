/*
 * CastEvent subclass without data; its class is the whole signal.
 */
package app.cast2;

public final class ErrorEvent extends CastEvent {
}
