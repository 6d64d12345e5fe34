/*
 * Toolbar screen that hosts an AlbumArtSelectorFragment as its content, turns search off and
 * titles the toolbar from the album art label resource.
 */
package app.albumart2;

import prirelor.gmmp.R;
import app.screen.BaseToolbarFragment;

import androidx.fragment.app.Fragment;

public final class AlbumArtFragment extends BaseToolbarFragment {
    @Override
    public final boolean isSearchEnabled() {
        return false;
    }

    @Override
    public final Fragment createContentFragment() {
        return new AlbumArtSelectorFragment();
    }

    @Override
    public final void setupToolbar() {
        String name = getResources().getString(R.string.label_albumArt);
        getToolbar().setTitle(name);
    }
}
