/*
 * Compact variant of AlbumArtPresenter that never loads a placeholder image; with transitions on,
 * it drops the header and title and keeps the art action visible.
 */
package ui.detail;

import app.albumdetail.DetailViewModel;
import app.albumdetail.MainView;

import app.media.Podcast;

import app.widgets.ListItem;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import prirelor.gmmp.R;
import prirelor.gmmp.ui.shared.view.CustomMetadataView;
import com.bumptech.glide.Glide;

public final class CompactPresenter extends AlbumArtPresenter {
    public CompactPresenter(MainView fragment, DetailViewModel viewModel, boolean transitionsEnabled) {
        super(fragment, viewModel, transitionsEnabled);
    }

    @Override
    public final void configureMenu(Menu menu) {
        // super runs first, so with transitions off its hiding stands; with them on,
        // action_artist_art is also forced visible.
        super.configureMenu(menu);
        if (transitionsEnabled) {
            MenuItem item = menu.findItem(R.id.action_artist_art);
            if (item != null) {
                item.setVisible(true);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    @Override
    public final boolean shouldShowHeader() {
        // With transitions on, bind() passes showArt=false, so loadHeaderImage runs instead of
        // loadArt.
        return !transitionsEnabled;
    }

    @Override
    public final void loadHeaderImage(boolean animate) {
        MainView mainView = fragment;
        Context context = mainView.getHostContext();
        Glide.with(context).clear(mainView.getAlbumArtView());

        // Unlike the parent, no placeholder is loaded, and the fab is hidden outright instead of
        // re-anchored.
        if (animate) {
            mainView.getAlbumArtView().setVisibility(View.GONE);
            FloatingActionButton fab = mainView.getFab();
            if (fab != null) {
                fab.setVisibility(View.GONE);
            }
        }

        mainView.startPostponedEnterTransition();
    }

    @Override
    public final void applyTitle(Podcast podcast, boolean animate) {
        MainView mainView = fragment;
        String title;
        if (transitionsEnabled) {
            // An empty title leaves the toolbar blank in transition mode.
            title = "";
        } else {
            title = podcast.name;
        }

        mainView.getToolbar().setTitle(title);
        CustomMetadataView metadataView = mainView.getMetadataView();
        if (metadataView != null) {
            ListItem viewList = new ListItem(0);
            viewList.addLine("<align=left><typeface=sans-serif><size=18>%nm%");
            viewList.addLine("<align=left><typeface=sans-serif><size=18>%co%");

            metadataView.populateViews(viewList);
        }

    }
}
