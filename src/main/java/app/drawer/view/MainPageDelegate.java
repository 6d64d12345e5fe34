/*
 * Drawer view holder for the main screen. It owns the MainNavigationModel built from the presenter
 * and returns it both as host state and as drawer model, opens every selected entry through the
 * superclass except the now-playing page, and, once the presenter is ready, places a
 * NowPlayingFragment into the now_playing_drawer container.
 */
package app.drawer.view;

import app.callbacks2.MainView;
import com.zhuinden.simplestack.Backstack;
import app.menu.MenuActionEvent;
import app.menu.ScrollableView;
import app.ui.base.PresenterModel;
import app.nav.screens.NavigationEntry;
import app.nav.screens.NowPlayingPage;
import app.nowplaying.NowPlayingFragment;

import prirelor.gmmp.R;
import prirelor.gmmp.ui.main.MainPresenter;

import android.view.View;

import androidx.fragment.app.FragmentManager;

public final class MainPageDelegate extends DrawerViewHolder {

	public final MainNavigationModel navigationMenu;

	public MainPageDelegate(View view, MainPresenter presenter) {
		super(view, presenter);
		this.navigationMenu = new MainNavigationModel(presenter);
	}

	@Override
	public final PresenterModel getHostState() {
		return this.navigationMenu;
	}

	@Override
	public final boolean shouldHandle(final MenuActionEvent menuEntry) {
		final Object target = menuEntry.value;
		// Handled when the target's isBackHidden is false, or whenever the target is a
		// NowPlayingFragment.
		return !((ScrollableView) target).isBackHidden() || target instanceof NowPlayingFragment;
	}

	@Override // app.drawer.view.DrawerViewHolder
	public final void openEntry(NavigationEntry entry, Backstack backstack) {
		// Choosing the now-playing entry opens nothing through the backstack.
		if (!(entry instanceof NowPlayingPage)) {
			super.openEntry(entry, backstack);
		}
	}

	@Override
	public final void onPresenterReady() {
		super.onPresenterReady();

		final MainView view = this.presenter.view;
		// Without a presenter view there is no fragment manager, and the fragment is not added.
		FragmentManager fm = view != null ? view.getSupportFragmentManager() : null;

		if (fm != null) {
			androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.now_playing_drawer, new NowPlayingFragment(), null);
			transaction.commit();
		}
	}

	@Override // app.drawer.view.DrawerViewHolder
	public final DrawerModel getModel() {
		return this.navigationMenu;
	}

}
