/*
 * Exposes an eagerly created shared instance as INSTANCE; the class itself holds no state.
 */
package app.event;

public final class Singleton {
    public static final Singleton INSTANCE = new Singleton();
}
