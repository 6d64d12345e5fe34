/*
 * Forwards a change notification to NowPlayingPresenter: mode 0 calls refreshAllViews, any other
 * mode updateLinkedState.
 */
package app.nowplaying;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class PresenterCallbackA implements Function1 {
    public final int mode;
    public final NowPlayingPresenter presenter;

    public PresenterCallbackA(NowPlayingPresenter nowPlayingPresenter, int i) {
        this.mode = i;
        this.presenter = nowPlayingPresenter;
    }

    @Override
    public final Object invoke(Object object) {
        // Either mode casts the argument to Integer and discards it, so a value of another type
        // throws ClassCastException and null throws NullPointerException.
        int i = this.mode;

        ((Integer) object).getClass();
        NowPlayingPresenter nowPlayingPresenter = this.presenter;
        if (i != 0) {
            nowPlayingPresenter.updateLinkedState();
        } else {
            nowPlayingPresenter.refreshAllViews();
        }
        return Unit.INSTANCE;
    }
}
