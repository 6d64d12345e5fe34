package app.library;

import kotlin.reflect.KProperty;

import androidx.lifecycle.H_2;
import androidx.lifecycle.S_2;

import prirelor.gmmp.ui.shared.view.CrossfadeImageView;

import basics.UnitValue;

import app.functions.ActionCallback;

import app.artist.ThemeSettingsView;

import app.albumdetail.NowPlayingFragment;

import persistence.SharedStatement;

/**
 * One callback type for several targets; variant picks the cast and action, so target must match
 * the type its case expects or the cast throws.
 */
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
                KProperty<Object>[] propertyRefArr = TabbedFragment.viewProperties;
                return tabbedFragment.getChildFragmentManager();
            case 1:
                return ((SharedStatement) this.target).createStatement();
            case 2:
                NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) this.target;
                KProperty<Object>[] propertyRefArr2 = NowPlayingFragment.viewProperties;
                return nowPlayingFragment.getChildFragmentManager();
            case 3:
                return H_2.c((S_2) this.target);
            case 4:
                ((ThemeSettingsView) this.target).startPostponedEnterTransition();
                return UnitValue.INSTANCE;
            // Any variant other than 0 to 4 treats target as a CrossfadeImageView.
            default:
                int i = CrossfadeImageView.DEFAULT_INDEX;
                ((CrossfadeImageView) this.target).showNext();
                return UnitValue.INSTANCE;
        }
    }
}
