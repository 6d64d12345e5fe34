package prirelor.gmmp.fragments;

import prirelor.gmmp.fragments.listeners.BackKeyListener;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import prirelor.gmmp.loaders.FragmentVisitor;

/**
 * A page of the main screen that the navigation drives: keys, touches, intents and the menu are
 * passed to it, and it is told when the rest of the screen hides or comes back.
 */
public interface NavigableFragment extends BackKeyListener {
    void accept(FragmentVisitor visitor);

    /**
     * The page's name in the quick navigation.
     */
    String getQuickNavName();

    default boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    default boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    default void onHideUi() {
    }

    default void onResumeUi() {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onMenuPrepared(Menu menu) {
    }
}
