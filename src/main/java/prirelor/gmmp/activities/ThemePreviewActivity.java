/*
 * Runs the main screen inside a theme preview frame. setContentView wraps the view the superclass
 * sets in a preview layout with dimmed captions. Every touch goes to a gesture detector and none
 * reaches the wrapped views. The theme is resolved the first time resources are themed, cleared on
 * destroy, and the back key finishes the preview.
 */
package prirelor.gmmp.activities;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.R;
import prirelor.gmmp.theme.ThemeColors;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ThemeSelection;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.ui.controller.ThemePreviewController;

import de.greenrobot.event.EventBus;

public class ThemePreviewActivity extends MainActivity {

    GestureDetector gestureDetector;

    ThemePreviewController previewThemeController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gestureDetector = new GestureDetector(this, new PreviewGestureListener(this));

        previewThemeController = createPreviewController();
    }

    @Override
    public void onDestroy() {
        // The preview theme is reset before the superclass tears the activity down.
        ThemeManager.getInstance().setTheme((ThemeColors) null);

        super.onDestroy();

        this.gestureDetector = null;
        this.previewThemeController = null;
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {

        // Back finishes the preview; every other key returns false without reaching the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void setContentView(View view) {
        ThemeManager themeManager = ThemeManager.getInstance();

        View previewView = themeManager.inflateView(this, R.layout.activity_theme_preview, null, false);

        TextView previewText = ButterKnife.findById(previewView, R.id.theme_preview_text);
        TextView tapText = ButterKnife.findById(previewView, R.id.theme_preview_tap_text);

        int textColor = previewText.getCurrentTextColor();
        // Keeps the caption's RGB but sets alpha to 85 out of 255, about one third opacity.
        int previewTextColor = Color.argb(85, Color.red(textColor), Color.green(textColor), Color.blue(textColor));

        previewText.setTextColor(previewTextColor);
        tapText.setTextColor(previewTextColor);

        final FrameLayout layout = ButterKnife.findById(previewView, R.id.theme_preview_child_layout);
        // The view the superclass sets is placed inside the preview layout's child frame rather
        // than used as the content view.
        layout.addView(view);

        super.setContentView(previewView);
    }

    final void refreshPreview() {
        // Guards against the null set in onDestroy.
        if (previewThemeController != null) {
            previewThemeController.refresh();
        }
    }

    @Override
    protected Resources getThemedResources(Resources res) {

        // The inherited viewInflater and nightTheme are built once, on the first call; with no
        // theme set, the sticky ThemeSelection from EventBus is used, cast to ThemeColors.
        if (viewInflater == null) {

            if (ThemeManager.getInstance().getTheme() == null) {
                ThemeManager.getInstance().setTheme((ThemeColors) EventBus.getDefault().getStickyEvent(ThemeSelection.class));
            }

            nightTheme = ThemeManager.getInstance().isNightTheme();

            if (nightTheme) {
                viewInflater = ViewInflater.createDarkInflater(this);
            } else {
                viewInflater = ViewInflater.createLightInflater(this);
            }
        }

        return viewInflater.wrapResources(this, res);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        // Always consumes the event without calling the superclass, so the gesture detector is the
        // only receiver of touches.
        return true;
    }

}
