/*
 * Artist library page for the split layout, with an overflow button and menu bar text bound from
 * the split library layout. Finished loads are forwarded to onContentLoaded. After the parent's
 * handling, that method checks whether the load's id matches the inherited pendingLoader. If it
 * does, the cursor's row count goes to an ArtistCountRunnable started on a new thread. The
 * overflow listener is attached in onActivityCreated, after binding, and removed in onDestroyView.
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
import prirelor.gmmp.fragments.AbstractArtistsFragment;
import prirelor.gmmp.loaders.LibraryCursorLoader;
import prirelor.gmmp.loaders.LibraryLoadResult;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.views.OverflowClickListener;

public class SplitArtistsFragment extends AbstractArtistsFragment
{
    @InjectView(R.id.split_overflow_button) ImageButton m_OverflowButton;
    @InjectView(R.id.split_menu_bar_text)   TextView    m_MenuBarText;

    @Override
    public void onLoadFinished(final Loader<LibraryLoadResult> loader, LibraryLoadResult libraryLoadResult)
    {
        // Routes every finished load through onContentLoaded so the parent's handling and the
        // count step run together.
        onContentLoaded(loader, libraryLoadResult);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState)
    {
        rootView = ViewInflater.inflate(getActivity(),R.layout.fragment_library_split,null,false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Detached before the parent's teardown so the listener no longer refers to this fragment.
        m_OverflowButton.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onContentLoaded(final Loader<LibraryLoadResult> loader, LibraryLoadResult data)
    {
        super.onContentLoaded(loader, data);

        LibraryCursorLoader cursorLoader = (LibraryCursorLoader) loader;
        int thisLoader = cursorLoader.getConfig().getId();
        // Only the load matching pendingLoader triggers a count. Other loader ids end after the
        // parent's handling.
        if(thisLoader == pendingLoader)
        {
            // Example: 40 artist rows give records = 40, passed to the runnable with the loader
            // id.
            int records = data.cursorSource.getCursor().getCount();
            Runnable artistCountRunnable = new ArtistCountRunnable(this, thisLoader, records);
            new Thread(artistCountRunnable).start();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        m_OverflowButton.setOnClickListener(new OverflowClickListener(this));
    }
}
