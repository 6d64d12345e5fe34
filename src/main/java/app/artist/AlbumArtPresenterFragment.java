package app.artist;

import android.content.Context;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import prirelor.gmmp.ui.shared.view.CustomMetadataView;

/**
 * The album header screen an album art presenter fills: the artwork, the collapsing app bar, the
 * toolbar and metadata line, the tabs and the play button.
 */
public interface AlbumArtPresenterFragment {
    ImageView getAlbumArtView();

    SubtitleCollapsingToolbarLayout getAppBarBehavior();

    AppBarLayout getAppBarLayout();

    View getContentView();

    View getHeaderView();

    View getMainView();

    /** The size of the screen, for the artwork request. */
    Size getScreenSize();

    com.google.android.material.tabs.TabLayout getTabLayout();

    Toolbar getToolbar();

    CustomMetadataView getMetadataView();

    FloatingActionButton getFab();

    void setTitle(String title);

    Context requireContext();

    void startPostponedEnterTransition();
}
