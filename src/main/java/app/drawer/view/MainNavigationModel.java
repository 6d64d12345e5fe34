/*
 * Supplies the main navigation drawer's content: a fixed list of nine entries, each pairing a
 * localized label, an icon and the screen to open, plus the drawer_navigation layout returned as
 * the header layout id. getStartingItem reads the saved starting-view preference and maps it to a
 * new screen instance, falling back to the library pager.
 */
package app.drawer.view;

import app.collections.ArrayUtils;
import core.AppContext;
import prirelor.gmmp.R;
import settings.AppPreferences;
import app.nav.screens.BookmarkListScreen;
import app.nav.screens.EffectPagerScreen;
import app.nav.screens.FileBrowserScreen;
import app.nav.screens.LibraryPagerScreen;
import app.nav.screens.NavigationEntry;
import app.nav.screens.NavigationEntryParams;
import app.nav.screens.NowPlayingPage;
import app.nav.screens.PlaylistListPage;
import app.nav.screens.QueueScreenPage;
import app.nav.screens.SmartListScreen;

import prirelor.gmmp.ui.main.MainPresenter;

import java.util.List;

public final class MainNavigationModel extends DrawerModel {

	public final List<NavigationEntryParams> items;
	public final int menuResId;

	public MainNavigationModel(final MainPresenter presenter) {
		super(presenter);

		// The list is built once in the constructor, with labels read through AppContext at that
		// moment, and is never rebuilt afterwards. The settings entry uses the default nav style
		// from DrawerModel's companion rather than a screen created here.
		items = ArrayUtils.asList(new NavigationEntryParams[]{
				new NavigationEntryParams(AppContext.getString(R.string.queue), R.drawable.ic_queue, new QueueScreenPage()),
				new NavigationEntryParams(AppContext.getString(R.string.library), R.drawable.ic_library, new LibraryPagerScreen()),
				new NavigationEntryParams(AppContext.getString(R.string.folder), R.drawable.ic_folder, new FileBrowserScreen()),
				new NavigationEntryParams(AppContext.getString(R.string.playlists), R.drawable.ic_playlists, new PlaylistListPage()),
				new NavigationEntryParams(AppContext.getString(R.string.smart_playlists), R.drawable.ic_smart_playlists, new SmartListScreen()),
				new NavigationEntryParams(AppContext.getString(R.string.bookmarks), R.drawable.ic_bookmarks, new BookmarkListScreen()),
				new NavigationEntryParams(AppContext.getString(R.string.effects), R.drawable.ic_effects, new EffectPagerScreen()),
				new NavigationEntryParams(AppContext.getString(R.string.settings), R.drawable.ic_nav_settings, DrawerModel.Companion.getDefaultNavStyle()),
				new NavigationEntryParams(AppContext.getString(R.string.full_player), R.drawable.ic_now_playing, new NowPlayingPage())});
		menuResId = R.layout.drawer_navigation;
	}

    @Override // app.drawer.view.DrawerModel
    public final NavigationEntry getStartingItem() {
        // The preference is stored as a string, and its default of "2" maps to the library pager.
        final String pref = AppPreferences.getPreferences().getString("uiSettings_startingView", "2");
        Integer intPref = null;
        if (pref != null) {
            intPref = Integer.parseInt(pref);
        }

        if (intPref != null) {
            // Values 1 to 7 follow the order of the first seven drawer entries, from queue to
            // effects; any other number, including 8 and 9, opens the library pager. For example,
            // the stored value "3" parses to 3 and yields FileBrowserScreen.
            switch (intPref) {
                case 1:
                    return new QueueScreenPage();
                case 2:
                    return new LibraryPagerScreen();
                case 3:
                    return new FileBrowserScreen();
                case 4:
                    return new PlaylistListPage();
                case 5:
                    return new SmartListScreen();
                case 6:
                    return new BookmarkListScreen();
                case 7:
                    return new EffectPagerScreen();
                default:
                    return new LibraryPagerScreen();
            }
        } else {
            return new LibraryPagerScreen();
        }
    }

	@Override // app.drawer.view.DrawerModel
	public final List<NavigationEntryParams> getItems() {
		return this.items;
	}

	@Override // app.drawer.view.DrawerModel
	public final int getHeaderLayoutId() {
		return this.menuResId;
	}

}
