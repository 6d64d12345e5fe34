package prirelor.gmmp.fragments;

import prirelor.gmmp.fragments.listeners.BackKeyListener;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import prirelor.gmmp.loaders.PendingLoadListener;

/**
 * A page fragment of the main screen's drawer: told when it is shown, hidden or selected, and
 * given keys, intents and the menu.
 */
public interface MainPageFragment extends BackKeyListener {
    default void onPrepareMenu(Menu menu) {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onFragmentShown() {
    }

    default void onFragmentHidden() {
    }

    default void onFragmentSelected() {
    }

    /**
     * Called with the listener to tell once the page's first load has finished.
     */
    default void setPendingLoader(PendingLoadListener pendingLoader) {
    }

    /**
     * Whether the page takes this touch itself (so the main screen's gestures leave it).
     */
    default boolean canInterceptTouch(MotionEvent event) {
        return false;
    }

    String getQuickNavName();
}
