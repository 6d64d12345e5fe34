package app.drawer.view;

import app.detail.TransitionStarter;
import prirelor.gmmp.ui.shared.view.LockableDrawerLayout;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public final class NavDrawerToggle extends androidx.appcompat.app.c_2 {

	public final DrawerViewHolder host;

	public NavDrawerToggle(final Activity activity, DrawerViewHolder host, final LockableDrawerLayout drawerLayout, final Toolbar toolbar) {
		super(activity, drawerLayout, toolbar);
        this.host = host;
	}

	// Runs the action queued on the model, if any, and then clears it.
	@Override
	public final void c(View drawerView) {
		// The base behavior runs first, before the queued action.
		super.c(drawerView);

		DrawerModel drawerModel = this.host.getModel();
		TransitionStarter pendingAction = drawerModel.pendingAction;

		if (pendingAction != null) {
			pendingAction.invoke();
		}

        // Cleared even when nothing was queued, so each queued action runs at most once.
        drawerModel.pendingAction = null;
	}

}
