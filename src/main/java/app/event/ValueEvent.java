/*
 * Immutable wrapper around a single int value, with no equality override.
 */
package app.event;

public final class ValueEvent {
    public final int value;
    public ValueEvent(int v){
        this.value=v;
    }
}
