/*
 * Empty final class with no state, so its instances differ only by identity.
 */
package app.event;

public final class Marker {
}
