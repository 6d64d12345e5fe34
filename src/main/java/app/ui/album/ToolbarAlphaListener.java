/*
 * Maps the app bar's vertical offset to one alpha value that is applied to both the toolbar and
 * header backgrounds; AlbumArtPresenter adds it only on non-tablet layouts.
 */
package app.ui.album;

import android.graphics.drawable.Drawable;

import app.artist.AlbumArtPresenterFragment;

import com.google.android.material.appbar.AppBarLayout;

// Fades the toolbar and header backgrounds in as the app bar collapses.
public final class ToolbarAlphaListener implements AppBarLayout.OnOffsetChangedListener {
    public final AlbumArtPresenterFragment fragment;

    public ToolbarAlphaListener(AlbumArtPresenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int height = appBarLayout.getHeight();
        AlbumArtPresenterFragment fragment = this.fragment;
        float range = ((float) height) - ((float) fragment.getToolbar().getHeight());
        // range is the bar height minus the toolbar height. For example, a bar of 600 and a
        // toolbar of 200 give range 400; offset 0 gives fraction 0 (alpha 0), -200 gives 0.5
        // (alpha 127) and -400 gives 1 (alpha 255).
        float fraction = 1.0f - ((((float) offset) + range) / range);
        Drawable background = fragment.getToolbar().getBackground();
        if (background != null) {
            background.setAlpha((int) (fraction * 255.0f));
        }
        Drawable headerBackground = fragment.getHeaderView().getBackground();
        if (headerBackground != null) {
            headerBackground.setAlpha((int) (fraction * 255.0f));
        }
    }
}
