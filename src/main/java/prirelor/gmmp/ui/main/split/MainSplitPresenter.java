/*
 * Sets up the main screen's split layout: it supplies the layout resource, builds the navigation
 * menu, and puts a NowPlayingFragment in a dedicated slot. When now-playing is shown, the parent's
 * handling runs first. Then, if an activity is attached, the new fragment and the slot id go to an
 * object built on that activity's support fragment manager. ShowFragmentEvents pass to the parent
 * only when they would not show a second now-playing view.
 */
package prirelor.gmmp.ui.main.split;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import prirelor.gmmp.R;
import prirelor.gmmp.ui.main.MainPresenter;

import app.common.core.framework.mvp.presenter.event.ShowFragmentEvent;
import app.common.core.player.NowPlayingFragment;
import app.common.core.ui.BaseActivity;
import app.common.core.ui.navigation.BookmarksNavigationAction;
import app.common.core.ui.navigation.EffectsNavigationAction;
import app.common.core.ui.navigation.ExitNavigationAction;
import app.common.core.ui.navigation.FolderNavigationAction;
import app.common.core.ui.navigation.LibraryNavigationAction;
import app.common.core.ui.navigation.NavigationItem;
import app.common.core.ui.navigation.PlaylistsNavigationAction;
import app.common.core.ui.navigation.QueueNavigationAction;
import app.common.core.ui.navigation.SmartNavigationAction;

import s0.t.f;

public final class MainSplitPresenter extends MainPresenter {
    /**
     * The layout getLayoutId returns, so the screen is laid out with the split variant.
     */
    public final int layoutId = R.layout.act_main_split;

    public MainSplitPresenter(Context context) {
        super(context);
        // Menu entries keep the listed order, queue first and exit last. Settings takes its action
        // from getSettingsAction rather than a fixed action class. This line needs super(context)
        // to have created navigationMenu.
        this.navigationMenu.items = f.r(new NavigationItem(this.getString(R.string.queue), R.drawable.ic_gm_queue, new QueueNavigationAction()), new NavigationItem(this.getString(R.string.library), R.drawable.ic_gm_library, new LibraryNavigationAction()), new NavigationItem(this.getString(R.string.folder), R.drawable.ic_gm_folder, new FolderNavigationAction()), new NavigationItem(this.getString(R.string.playlists), R.drawable.ic_gm_playlist, new PlaylistsNavigationAction()), new NavigationItem(this.getString(R.string.smart), R.drawable.ic_gm_smart, new SmartNavigationAction()), new NavigationItem(this.getString(R.string.bookmarks), R.drawable.ic_gm_bookmark, new BookmarksNavigationAction()), new NavigationItem(this.getString(R.string.effects), R.drawable.ic_gm_equalizer, new EffectsNavigationAction()), new NavigationItem(this.getString(R.string.settings), R.drawable.ic_gm_settings, this.getSettingsAction()), new NavigationItem(this.getString(R.string.exit), R.drawable.ic_gm_exit, new ExitNavigationAction()));
    }

    @Override
    public int getLayoutId() {
        return this.layoutId;
    }

    @Override
    public void showNowPlaying() {
        FragmentManager fragmentManager;
        super.showNowPlaying();
        BaseActivity activity = this.activity;
        // With no attached activity there is no fragment manager, so only the parent's work runs
        // and the slot stays unchanged.
        if (activity == null) {
            fragmentManager = null;
        } else {
            fragmentManager = activity.getSupportFragmentManager();
        }
        if (fragmentManager != null) {
            m0.n.b.a transaction = new m0.n.b.a(fragmentManager);
            transaction.g(R.id.nowPlayingFragmentSlot, new NowPlayingFragment());
            transaction.c();
        }
    }

    /**
     * Traced cases: a plain non-now-playing fragment passes, and a NowPlayingFragment passes. A
     * now-playing fragment of any other class is dropped.
     */
    @Override
    public void onPlaybackEvent(ShowFragmentEvent event) {
        // Now-playing fragments other than the one in the split slot are not shown
        if (!event.fragment.isNowPlayingFragment() || (event.fragment instanceof NowPlayingFragment)) {
            super.onPlaybackEvent(event);
        }
    }
}
