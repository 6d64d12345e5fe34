/*
 * Ties the toolbar and header background alpha to the app bar's scroll offset; DetailPresenter
 * adds one in non-animated applyTitle.
 */
package ui.detail;

import app.albumdetail.MainView;

import android.graphics.drawable.Drawable;

import com.google.android.material.appbar.AppBarLayout;

public final class ToolbarFadeListener implements AppBarLayout.OnOffsetChangedListener {

    public final MainView fragment;

    public ToolbarFadeListener(MainView fragment) {
        this.fragment = fragment;
    }

    // Fades the toolbar and header backgrounds in as the app bar collapses
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The offset runs from 0 when expanded to -max when collapsed, so alpha = -offset/max.
        // Height 600, toolbar 150 and offset -225 give 0.5, which sets alpha 127.
        float max = appBarLayout.getHeight() - fragment.getToolbar().getHeight();
        float alpha = 1.0f - ((max + offset) / max);
        Drawable toolbarBackground = fragment.getToolbar().getBackground();
        if (toolbarBackground != null) {
            toolbarBackground.setAlpha((int) (alpha * 255.0f));
        }
        Drawable headerBackground = fragment.getAppBarView().getBackground();
        if (headerBackground != null) {
            headerBackground.setAlpha((int) (alpha * 255.0f));
        }
    }
}
