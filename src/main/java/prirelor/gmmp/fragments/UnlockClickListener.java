/*
 * On click, finishes the activity holding the lock screen fragment; does nothing if the fragment
 * is detached.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.view.View;

/**
 * The unlock button of the lock screen: closes it.
 */
class UnlockClickListener implements View.OnClickListener {
    private final LockscreenFragment fragment;

    UnlockClickListener(LockscreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity to close.
        if (activity != null) {
            activity.finish();
        }
    }
}
