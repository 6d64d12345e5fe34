package folderbrowser;

import kotlin.reflect.KProperty;

/** The folder list screen's delegated settings properties (it declares none of its own). */
public final class FolderListFragment {
    @SuppressWarnings("unchecked")
    public static final KProperty<Object>[] delegatedProperties = new KProperty[0];

    private FolderListFragment() {
    }
}
