/*
 * Merges two comma-separated id lists from the default shared preferences into the order the
 * enabled views are shown in. `ordered()` first keeps the ids of the stored order that are also
 * enabled, in that order, then appends the enabled ids the order left out. `parse()` turns each
 * list into an insertion-ordered set.
 */
package prirelor.gmmp.fragments;

import android.content.Context;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The views of the main screen that are enabled, in the order the user set
 * ("ui_quicknav_enabled_views4", "ui_quicknav_view_order2"; ids, comma-separated).
 */
final class QuickNavViews {
    static final String DEFAULT_VIEWS = "0,1,2,3,4,5,6,7,9,8";

    private QuickNavViews() {
    }

    /**
     * Example: enabled "0,1,2" and order "2,5,0" give [2] after 2, skip 5 (not enabled), [2,0]
     * after 0, then the leftover 1 is appended, giving [2,0,1]. With no stored order, the order
     * falls back to the enabled list, so the result is the enabled order itself.
     */
    static ArrayList<Integer> ordered(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String enabled = prefs.getString("ui_quicknav_enabled_views4", DEFAULT_VIEWS);
        String order = prefs.getString("ui_quicknav_view_order2", enabled);
        LinkedHashSet<Integer> allowed = parse(enabled);
        ArrayList<Integer> result = new ArrayList<>();
        for (Integer id : parse(order)) {
            if (allowed.remove(id)) {
                result.add(id);
            }
        }
        result.addAll(allowed);
        return result;
    }

    private static LinkedHashSet<Integer> parse(String csv) {
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        for (String part : csv.split(",")) {
            part = part.trim();
            if (part.length() > 0) {
                // Blank parts (from "1,,2" or a trailing comma) are skipped, and repeats collapse
                // in the set; a non-numeric part makes `parseInt` throw `NumberFormatException`.
                ids.add(Integer.parseInt(part));
            }
        }
        return ids;
    }
}
