package prirelor.gmmp.views;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.HashSet;

/**
 * A list preference where several entries can be chosen; the chosen values are stored as one
 * comma-separated string ("0,1,2"), which the static methods read back.
 */
public class MultiSelectListPreference extends ListPreference {
    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSelectListPreference(Context context) {
        super(context);
    }

    /**
     * The stored values; null when none is chosen.
     */
    public static String[] parseStoredValue(CharSequence value) {
        return value == null ? null : MultiSelectListPreferenceDialog.parseStoredValue(value.toString());
    }

    /**
     * The stored numbers (entries that are not numbers are left out).
     */
    public static HashSet<Integer> parseStoredValueToIntSet(CharSequence value) {
        HashSet<Integer> result = new HashSet<>();
        String[] values = parseStoredValue(value);
        if (values != null) {
            for (String v : values) {
                try {
                    result.add(Integer.parseInt(v.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return result;
    }

    public static HashSet<Integer> parseValues(CharSequence value) {
        return parseStoredValueToIntSet(value);
    }
}
