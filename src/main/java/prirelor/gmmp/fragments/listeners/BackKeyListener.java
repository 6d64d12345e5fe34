package prirelor.gmmp.fragments.listeners;

import android.view.KeyEvent;

/**
 * A page that handles the keys (back first) before its screen does.
 */
public interface BackKeyListener {
    default boolean onKeyDown(int keyCode, KeyEvent event) {
        return onPageKeyDown(keyCode, event);
    }

    default boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
