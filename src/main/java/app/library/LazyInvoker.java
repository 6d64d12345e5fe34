/*
 * Wraps a target object with an integer variant and, on invoke(), runs one action on that target
 * chosen by the variant. Variants 0 and 2 return a fragment's child fragment manager, 1 acquires a
 * SQLite statement, and 3 fetches the saved-state-handles view model. Variant 4 starts a postponed
 * enter transition and every other value advances a crossfade image; both return Unit. The creator
 * must pair each variant with a target of the matching type, because every case casts the target
 * and a mismatch throws ClassCastException.
 */
package app.library;

import kotlin.reflect.KProperty;

import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModelStoreOwner;

import prirelor.gmmp.ui.shared.view.CrossfadeImageView;

import kotlin.Unit;

import app.functions.ActionCallback;

import app.artist.ThemeSettingsView;

import app.albumdetail.NowPlayingFragment;

import androidx.room.SharedSQLiteStatement;

public final class LazyInvoker implements ActionCallback {
    public final int variant;
    public final Object target;

    public LazyInvoker(Object obj, int i) {
        this.variant = i;
        this.target = obj;
    }

    // Runs one of several deferred actions on the target, chosen by variant
    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                TabbedFragment tabbedFragment = (TabbedFragment) this.target;
                KProperty<?>[] propertyRefArr = TabbedFragment.viewProperties;
                return tabbedFragment.getChildFragmentManager();
            case 1:
                return ((SharedSQLiteStatement) this.target).acquire();
            case 2:
                NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) this.target;
                KProperty<?>[] propertyRefArr2 = NowPlayingFragment.viewProperties;
                return nowPlayingFragment.getChildFragmentManager();
            case 3:
                return SavedStateHandleSupport.getSavedStateHandlesVM((ViewModelStoreOwner) this.target);
            case 4:
                ((ThemeSettingsView) this.target).startPostponedEnterTransition();
                return Unit.INSTANCE;
            // Reached by any variant outside 0–4, negatives included, so the target must then be a
            // CrossfadeImageView.
            default:
                int i = CrossfadeImageView.DEFAULT_INDEX;
                ((CrossfadeImageView) this.target).showNext();
                return Unit.INSTANCE;
        }
    }
}
