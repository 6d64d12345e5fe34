package app.ui.base;

import android.content.Intent;
import android.util.Size;
import android.view.MenuInflater;

import app.player3.PostponedTransition;

/**
 * Services a screen container gives its content: menu inflation, screen size, detach state,
 * refresh and activity launching.
 */
public interface ScreenHost extends PostponedTransition {
    MenuInflater getMenuInflater();

    Size getScreenSize();

    boolean isDetached();

    void refreshContent();

    void startActivity(Intent intent);
}
