/*
 * Turns a child fragment type, a title and a flag mask into the arguments, entry key and
 * reusability of a screen hosting a ChildFragmentHost. Subclasses add the Parcelable parts.
 */
package app.nav.screens;

import androidx.annotation.NonNull;
import app.screen.ChildFragmentHost;
import app.ui.base.BaseFragment;

public abstract class ContainerScreen extends NavigationEntry {
    public static final int TOP_LEVEL = 4;
    public static final int NO_BACK = 8;

    public final String key;
    public final boolean backEnabled;

    @NonNull
    @Override public BaseFragment createFragment() { return new ChildFragmentHost(); }

    public ContainerScreen(@NonNull String childFragmentType, @NonNull String title, int type) {
        // For a mask of 12 (TOP_LEVEL | NO_BACK), 12 & 4 is 4, so super receives false. 12 & 8 is
        // 8, so backEnabled, and therefore isReusable, is false.
        super((type & TOP_LEVEL) == 0);
        backEnabled = (type & NO_BACK) == 0;
        arguments.putString("childFragmentType", childFragmentType);
        arguments.putString("title", title);
        arguments.putBoolean("showBack", true);
        // Because the key is built from the title, containers with equal titles share an entry
        // key.
        key = "Container_".concat(title);
    }

    @Override public boolean isReusable() { return backEnabled; }

    @NonNull @Override public String getEntryKey() { return key; }
}
