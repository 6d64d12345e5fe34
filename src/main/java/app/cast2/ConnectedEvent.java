/*
 * Marker CastEvent subclass with no fields; only its type carries meaning.
 */
package app.cast2;

public final class ConnectedEvent extends CastEvent {
}
