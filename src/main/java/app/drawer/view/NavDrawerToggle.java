/*
 * Action bar drawer toggle tied to a DrawerViewHolder, so that an action queued on its DrawerModel
 * runs only after the drawer has closed.
 */
package app.drawer.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import prirelor.gmmp.R;
import prirelor.gmmp.ui.shared.view.LockableDrawerLayout;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public final class NavDrawerToggle extends androidx.appcompat.app.ActionBarDrawerToggle {

	public final DrawerViewHolder host;

	public NavDrawerToggle(final Activity activity, DrawerViewHolder host, final LockableDrawerLayout drawerLayout, final Toolbar toolbar) {
		super(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.host = host;
	}

	// Runs the action queued on the model, if any, and then clears it.
	@Override
	public final void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);

		DrawerModel drawerModel = this.host.getModel();
		Function0<Unit> pendingAction = drawerModel.getPendingAction();

		if (pendingAction != null) {
			pendingAction.invoke();
		}

        // Clearing after the call keeps the action from running again on the next close; it is
        // also cleared when none was set.
        drawerModel.setPendingAction(null);
	}

}
