/*
 * Toolbar screen that hosts ArtistArtSelectorFragment as its content, sets the album art string as
 * the toolbar title and turns search off.
 */
package app.library3;

import androidx.fragment.app.Fragment;

import app.screen.BaseToolbarFragment;
import prirelor.gmmp.R;

public final class TitledFragment extends BaseToolbarFragment {
    @Override
    public final boolean isSearchEnabled() {
        return false;
    }

    @Override
    public final Fragment createContentFragment() {
        return new ArtistArtSelectorFragment();
    }

    @Override
    public final void setupToolbar() {
        getToolbar().setTitle(this.getResources().getString(R.string.album_art));
    }
}
