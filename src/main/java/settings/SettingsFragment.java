package settings;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings screen as the theme choice acts on it: its context and its stack of open
 * sub-screens (emptied when the theme changes).
 */
public class SettingsFragment {
    public final Context context;
    public final List<Object> entries = new ArrayList<>();

    public SettingsFragment(Context context) {
        this.context = context;
    }
}
