/*
 * Reads a preference value from a mutable DataStore preferences object, falling back to a
 * caller-given default.
 */
package bundle;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import java.io.Serializable;
import java.util.Arrays;

public final class ValueUtils {

    //
    // Public
    //

    public static Object getOrDefault(MutablePreferences self, Preferences.Key key, Serializable defaultValue) {
        // An absent key gives null and so returns defaultValue, which is returned as is and never
        // copied.
        Object result = self.asMap().get(key);

        // Byte arrays are handed out as copies.
        if (result instanceof byte[]) {
            var bytes = (byte[]) result;
            result = Arrays.copyOf(bytes, bytes.length);
        }

        return (result != null) ? result : defaultValue;
    }

}
