/*
 * Holds the persisted filter setting behind a lazily created value, built from a SongSearchTask
 * with the given preference key and default set; NO_FILTER uses an empty default set.
 */
package app.ui.filter;

import app.support.CommonUtils;
import app.ui.actions.SongSearchTask;
import app.util6.SynchronizedLazyImpl;

import java.util.LinkedHashSet;

public final class FilterStateStore {

    public static final FilterStateStore NO_FILTER = new FilterStateStore("NoFilterMenuBehaviorStateImpl", new LinkedHashSet<>());

    public final SynchronizedLazyImpl value;

	public FilterStateStore(String prefsKey, LinkedHashSet defaultValue) {
        this.value = CommonUtils.newLazyState(new SongSearchTask(1, prefsKey, defaultValue));
    }

}
