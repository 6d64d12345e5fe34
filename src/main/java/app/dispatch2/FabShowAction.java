package app.dispatch2;

import app.viewmodel.BaseAdViewModel;

import app.functions.ActionCallback;

import app.nowplaying.FabLongPressedCallback;

import kotlin.Unit;
/**
 * Deferred FAB animation that the host runs when execute() is called.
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

	@Override
	public final void execute() {
		FabLongPressedCallback event = this.event;
		fabHost.animateFabWith(callback, event);
	}
}
