/*
 * Marker CastEvent subclass with no fields, told apart by type alone.
 */
package app.cast2;

public final class DisconnectedEvent extends CastEvent {
}
