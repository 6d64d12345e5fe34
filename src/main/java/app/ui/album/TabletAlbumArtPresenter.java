/*
 * Tablet refinement of PhoneAlbumArtPresenter. When this.isTablet is true, it shows no cover and
 * leaves the toolbar title empty. It also brings back the play action that the parent hides, and
 * it hides both the artwork and the floating action button instead of re-anchoring the button.
 * When isTablet is false, it matches the parent except that showPlaceholder only clears the image
 * and loads no rounded placeholder.
 */
package app.ui.album;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import app.artist.AlbumArtPresenterFragment;
import app.artist.ArtistDetailsFragment;
import app.media.Episode;
import app.widgets.ListItem;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import prirelor.gmmp.R;
import prirelor.gmmp.ui.shared.view.CustomMetadataView;
import com.bumptech.glide.Glide;

public final class TabletAlbumArtPresenter extends PhoneAlbumArtPresenter {
    public TabletAlbumArtPresenter(AlbumArtPresenterFragment fragment, ArtistDetailsFragment albumFrag, boolean isTablet) {
        super(fragment, albumFrag, isTablet);
    }

    @Override
    public final void applyTitle(Episode episode, boolean tablet) {
        AlbumArtPresenterFragment fragment = this.fragment;
        // An empty string clears the toolbar title on tablets; the metadata view below is filled
        // in both cases.
        fragment.getToolbar().setTitle(this.isTablet ? "" : episode.name);
        CustomMetadataView metadataView = fragment.getMetadataView();
        if (metadataView != null) {
            ListItem listItem = new ListItem(0);
            listItem.addLine("<align=left><typeface=sans-serif><size=18>%nm%");
            listItem.addLine("<align=left><typeface=sans-serif><size=18>%co%");
            metadataView.populateViews(listItem);
        }
    }

    @Override
    public final void setupMenu(Menu menu) {
        // Must run after super, which hides the play item. This re-shows it as
        // always-show on tablets.
        super.setupMenu(menu);
        if (this.isTablet) {
            MenuItem findItem = menu.findItem(R.id.action_play);
            if (findItem != null) {
                findItem.setVisible(true);
                findItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    @Override
    public final boolean shouldShowCover() {
        // On tablets applyArtwork therefore goes straight to showPlaceholder, and the inherited
        // loadArtwork is not reached from apply.
        return !this.isTablet;
    }

    @Override
    public final void showPlaceholder(boolean tablet) {
        AlbumArtPresenterFragment fragment = this.fragment;
        Context requireContext = fragment.requireContext();
        Glide.with(requireContext).clear(fragment.getAlbumArtView());
        // 8 is View.GONE. Unlike the parent, the button is hidden rather than re-anchored, and
        // non-tablet layouts get no placeholder drawable.
        if (tablet) {
            fragment.getAlbumArtView().setVisibility(8);
            FloatingActionButton fab = fragment.getFab();
            if (fab != null) {
                fab.setVisibility(8);
            }
        }
        fragment.startPostponedEnterTransition();
    }
}
