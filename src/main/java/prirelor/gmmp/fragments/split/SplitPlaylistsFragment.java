/*
 * Playlist page for the split layout, showing either the playlist list or one playlist's file. The
 * menu bar text changes with the page. Finished loads go through onContentLoaded. After the
 * parent's handling, it shows the playlist count on page 0 and the readable playlist file name on
 * page 1. The overflow listener is attached in onActivityCreated and cleared in onDestroyView,
 * which also unbinds the fields.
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
import prirelor.gmmp.fragments.AbstractPlaylistsFragment;
import prirelor.gmmp.loaders.PlaylistLoadResult;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.util.ImageFileChecker;
import prirelor.gmmp.views.OverflowClickListener;

import java.io.File;

public class SplitPlaylistsFragment extends AbstractPlaylistsFragment
{
    @InjectView(R.id.split_overflow_button) ImageButton m_OverflowButton;
    @InjectView(R.id.split_menu_bar_text)   TextView    m_MenuBarText;

    @Override
    public void onLoadFinished(final Loader<PlaylistLoadResult> loader, final PlaylistLoadResult data)
    {
        // Sends each finished load through onContentLoaded so the menu bar text is refreshed on
        // every load.
        onContentLoaded(loader,data);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        m_OverflowButton.setOnClickListener(new OverflowClickListener(this));
    }

    @Override
    public View onCreateView(final LayoutInflater  inflater,
                             final ViewGroup       container,
                             final Bundle          savedInstanceState)
    {
        rootView = ViewInflater.inflate(getActivity(),
                R.layout.fragment_playlist_files_split,
                null,
                false);

        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // The listener must be cleared before ButterKnife.reset nulls m_OverflowButton.
        m_OverflowButton.setOnClickListener(null);
        ButterKnife.reset(this);
        super.onDestroyView();
    }

    @Override
    public void onContentLoaded(final Loader<PlaylistLoadResult> loader, final PlaylistLoadResult data)
    {
        super.onContentLoaded(loader, data);

        // Page 0 with a cursor shows the playlist label, a colon and the row count. For example, 5
        // playlists give the label followed by ": 5".
        if(pageIndex==0 && data.cursor != null)
        {
            m_MenuBarText.setText(getString(R.string.playlists) + ": " + data.cursor.getCount());
        }
        else if(pageIndex == 1)
        {
            if(data.playlistFile != null) {
                File playlistFile = data.playlistFile.getFile();
                if (playlistFile != null) {
                    // Underscores left after formatName become spaces. If formatName returns
                    // "road_trip", the bar shows "road trip".
                    String name = ImageFileChecker.formatName(playlistFile.getName()).replace('_', ' ');
                    m_MenuBarText.setText(name);
                } else {
                    // A playlistFile without a file clears the text, so no earlier name stays on
                    // screen.
                    m_MenuBarText.setText("");
                }
            }
        }
    }
}
