package app.callbacks2.sheet;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A side sheet as DelayedAction settles it: the sheet's view (viewRef) and the move of that view to
 * a state (startSettling), as the material side-sheet behaviour it wraps names them, done through
 * that behaviour.
 */
public final class SideSheetBehavior {
    public final com.google.android.material.sidesheet.SideSheetBehavior<View> behavior;
    public WeakReference<View> viewRef;

    public SideSheetBehavior(com.google.android.material.sidesheet.SideSheetBehavior<View> behavior, View sheet) {
        this.behavior = behavior;
        this.viewRef = new WeakReference<>(sheet);
    }

    /** Settles the sheet into state (the material STATE_ constants). */
    public void startSettling(View sheet, int state, boolean isReleasingView) {
        behavior.setState(state);
    }
}
