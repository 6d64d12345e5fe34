/*
 * Toolbar screen titled with the queue label that turns search off and hosts an
 * AddToPlaylistFragment as its content.
 */
package app.player.ui;


import prirelor.gmmp.R;
import app.playlistadd.AddToPlaylistFragment;
import app.screen.BaseToolbarFragment;

import androidx.fragment.app.Fragment;

public final class QueueFragment extends BaseToolbarFragment {
    @Override
    public final boolean isSearchEnabled() {
        return false;
    }

    @Override
    public final Fragment createContentFragment() {
        return new AddToPlaylistFragment();
    }

    @Override
    public final void setupToolbar() {
        // The title text comes from the app's string resources, so it follows the device language.
        String name = this.getResources().getString(R.string.label_queue);
        
        getToolbar().setTitle(name);
    }
}
