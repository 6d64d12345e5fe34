package preferences;

import kotlin.reflect.KProperty;

import settings.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of numbers kept in the app's shared preferences as comma-separated text; entries that
 * are not numbers are skipped. Read-only: writers store the text themselves.
 */
public final class LongListPreference {

    public final String key;

    public LongListPreference(String key) {
        this.key = key;
    }

    public final List<Long> getValue(Object owner, KProperty<?> property) {
        String text = AppPreferences.getSharedPreferences().getString(this.key, "");
        List<Long> values = new ArrayList<>();
        if (text == null) {
            return values;
        }
        for (String part : text.split(",")) {
            try {
                values.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                // not a number: skipped
            }
        }
        return values;
    }
}
