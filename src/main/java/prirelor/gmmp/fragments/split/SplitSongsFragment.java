/*
 * A library songs fragment for the split layout. It inflates the split library layout, wires an
 * overflow button, and after each songs load starts a background thread with the song count.
 * onLoadFinished sends results through handleLoadedSongs, which runs the parent handling first and
 * then starts the count update only when the load used the songs filter.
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
import prirelor.gmmp.fragments.LibrarySongsFragment;
import prirelor.gmmp.loaders.LibraryCursorLoader;
import prirelor.gmmp.loaders.LibraryLoadResult;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.views.OverflowClickListener;

public class SplitSongsFragment extends LibrarySongsFragment {
    @InjectView(R.id.split_menu_bar_text)
    TextView m_MenuBarText;

    @InjectView(R.id.split_overflow_button)
    ImageButton m_OverflowButton;

    @Override
    public void onLoadFinished(Loader<LibraryLoadResult> loader, LibraryLoadResult result) {
        // The parent's onLoadFinished is skipped. Every finished load goes through the overridden
        // handleLoadedSongs below.
        handleLoadedSongs(loader, result);
    }


    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        // The button is bound by this point because onCreateView has already injected the
        // fragment.
        m_OverflowButton.setOnClickListener(new OverflowClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // Neither the given inflater nor the container is used. The layout is inflated with no
        // parent and kept in the inherited rootView.
        rootView = ViewInflater.inflate(getActivity(),
                R.layout.fragment_library_split,
                null, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before the parent destroys the view, so the button stops
        // holding this fragment.
        m_OverflowButton.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void handleLoadedSongs(Loader<LibraryLoadResult> loader, LibraryLoadResult result) {
        super.handleLoadedSongs(loader, result);

        // The cast assumes every loader that reaches here is a LibraryCursorLoader. Any other
        // loader type throws ClassCastException.
        int filter = ((LibraryCursorLoader) loader).getQuery().getFilter();

        // Only loads that use the inherited songsFilter trigger a count update. Loads with other
        // filters stop after the parent handling.
        if (filter == songsFilter) {
            // The count is read on the calling thread before the hand-off, so the worker receives
            // a plain int and not the cursor.
            int songCount = result.songs.getCursor().getCount();
            SongCountUpdater songCountUpdater = new SongCountUpdater(this, filter, songCount);
            // A new thread is started for each qualifying load, and each thread is given this
            // fragment, the filter and the count.
            new Thread(songCountUpdater).start();
        }
    }
}
