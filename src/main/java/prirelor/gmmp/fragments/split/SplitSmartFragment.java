/*
 * A smart-playlist fragment for the split layout that shows a summary of the loaded result in a
 * menu bar text view. Loader results go from onLoadFinished to updateMenuBar, which runs the
 * parent update and then sets the text. The views are bound in onCreateView and unbound with
 * ButterKnife.reset in onDestroyView, so the fields are valid only between those two calls.
 */
package prirelor.gmmp.fragments.split;

import android.os.Bundle;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;
import prirelor.gmmp.fragments.SmartFragment;
import prirelor.gmmp.loaders.SmartPlaylistsResult;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.views.OverflowClickListener;

public class SplitSmartFragment extends SmartFragment {

    @InjectView(R.id.split_overflow_button)
    ImageButton m_OverflowButton;

    @InjectView(R.id.split_menu_bar_text)
    TextView m_MenuBarText;

    @Override
    public void onLoadFinished(Loader<SmartPlaylistsResult> loader, SmartPlaylistsResult result) {
        // This does not call super.onLoadFinished. A finished load only goes through
        // updateMenuBar.
        updateMenuBar(loader, result);
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        m_OverflowButton.setOnClickListener(new OverflowClickListener(this));
    }

    @Override
    public void updateMenuBar(Loader<SmartPlaylistsResult> loader, SmartPlaylistsResult result) {
        // The parent update runs first, so the text set below takes effect after whatever the
        // parent does.
        super.updateMenuBar(loader, result);

        // A non-null smartPlaylistTracks takes precedence, and the playlist name is shown. If both
        // lists are null, the text is left unchanged.
        if (result.smartPlaylistTracks != null) { // smart playlist
            m_MenuBarText.setText(result.smartPlaylist.getName());
        }
        else if (result.playlists != null) { // playlists
            // The count comes from the list size. For example, three playlists show the playlists
            // string followed by ": 3".
            m_MenuBarText.setText(getString(R.string.playlists) + ": " + result.playlists.size());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // The inflater and container parameters are unused. The layout is inflated unattached and
        // stored in the inherited rootView.
        rootView = ViewInflater.inflate(getActivity(),
                R.layout.fragment_smart_playlists_split,
                null, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        m_OverflowButton.setOnClickListener(null);
        // The listener must be cleared before this reset, because reset sets m_OverflowButton to
        // null and a later setOnClickListener call would throw.
        ButterKnife.reset(this);
        super.onDestroyView();
    }
}
