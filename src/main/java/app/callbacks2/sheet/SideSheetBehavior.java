package app.callbacks2.sheet;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A side sheet as DelayedAction settles it: the sheet's view (F) and the move of that view to a
 * state (c0), done through the material side-sheet behaviour it wraps.
 */
public final class SideSheetBehavior {
    public final com.google.android.material.sidesheet.SideSheetBehavior<View> behavior;
    public WeakReference<View> F;

    public SideSheetBehavior(com.google.android.material.sidesheet.SideSheetBehavior<View> behavior, View sheet) {
        this.behavior = behavior;
        this.F = new WeakReference<>(sheet);
    }

    /** Settles the sheet into state (the material STATE_ constants). */
    public void c0(View sheet, int state, boolean isReleasingView) {
        behavior.setState(state);
    }
}
