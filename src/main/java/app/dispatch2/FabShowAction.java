package app.dispatch2;

import app.viewmodel.BaseAdViewModel;

import app.functions.ActionCallback;

import app.nowplaying.FabLongPressedCallback;

import kotlin.Unit;
/**
 * Binds the FAB taps (and long presses, when given) once the presenter's view is attached.
 */
public final class FabShowAction extends BaseAdViewModel {
	public final FabHost fabHost;
	public final ActionCallback<Unit> callback;
	public final FabLongPressedCallback event;

	public FabShowAction(FabHost fabHost, ActionCallback callback, FabLongPressedCallback event) {
		this.fabHost = fabHost;
		this.callback = callback;
		this.event = event;
	}

	// Runs when the presenter's view is attached (BasePresenter.pauseObservers), once per view.
	@Override
	public final void onPause() {
		fabHost.animateFabWith(callback, this.event);
	}
}
