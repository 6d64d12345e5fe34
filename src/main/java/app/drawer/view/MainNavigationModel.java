package app.drawer.view;

import app.collections.ArrayUtils;
import core.AppContext;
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

		// The first seven entries follow the numbering of the "uiSettings_startingView"
		// preference, where 1 is the queue and 7 the effects screen.
		items = ArrayUtils.asList(new NavigationEntryParams[]{
				new NavigationEntryParams(AppContext.getString(2131887052), 2131231014, new QueueScreenPage()),
				new NavigationEntryParams(AppContext.getString(2131886549), 2131230991, new LibraryPagerScreen()),
				new NavigationEntryParams(AppContext.getString(2131886465), 2131230978, new FileBrowserScreen()),
				new NavigationEntryParams(AppContext.getString(2131886832), 2131231011, new PlaylistListPage()),
				new NavigationEntryParams(AppContext.getString(2131887165), 2131231033, new SmartListScreen()),
				new NavigationEntryParams(AppContext.getString(2131886210), 2131230963, new BookmarkListScreen()),
				new NavigationEntryParams(AppContext.getString(2131886388), 2131230975, new EffectPagerScreen()),
				new NavigationEntryParams(AppContext.getString(2131887135), 2131231025, DrawerModel.Companion.getDefaultNavStyle()),
				new NavigationEntryParams(AppContext.getString(2131886439), 2131230976, new NowPlayingPage())});
		menuResId = 2131492896;
	}

    /**
     * Picks the first screen from the stored preference, which defaults to "2" (the library).
     */
    @Override // app.drawer.view.DrawerModel
    public final NavigationEntry getStartingItem() {
        final String pref = AppPreferences.getPreferences().getString("uiSettings_startingView", "2");
        Integer intPref = null;
        if (pref != null) {
            intPref = Integer.parseInt(pref);
        }

        // Values outside 1 to 7 fall back to the library. Settings and now playing therefore never
        // open as the starting screen.
        if (intPref != null) {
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

	/**
	 * The entry list is built once in the constructor and reused on every call.
	 */
	@Override // app.drawer.view.DrawerModel
	public final List<NavigationEntryParams> getItems() {
		return this.items;
	}

	@Override // app.drawer.view.DrawerModel
	public final int getHeaderLayoutId() {
		return this.menuResId;
	}

}
