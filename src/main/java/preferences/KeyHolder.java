/*
 * Immutable wrapper for a single preference key string.
 */
package preferences;

public final class KeyHolder {

    public final String key;

    public KeyHolder(String key) {
        this.key = key;
    }
}
