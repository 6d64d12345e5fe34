/*
 * Click listener that runs the supplied action only while the given ScrollableView reports it is
 * not busy; a click that arrives while it is busy is dropped, not queued.
 */
package app.drawer.view;

import app.info.view.ActionSupplier;
import app.menu.ScrollableView;

import android.view.View;

public final class ConditionalClickListener implements View.OnClickListener {

	public final ScrollableView state;
	public final ActionSupplier onClickAction;

	public ConditionalClickListener(ScrollableView state, ActionSupplier onClickAction) {
		this.state = state;
		this.onClickAction = onClickAction;
	}

	@Override
	public final void onClick(View view) {
		if (!this.state.isBusy()) {
			this.onClickAction.invoke();
		}
	}

}
