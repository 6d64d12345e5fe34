/*
 * Forwards a change notification to NowPlayingPresenter: mode 0 casts the argument to String,
 * letting null through, and refreshes all views; other modes require a non-null Boolean and update
 * the linked state.
 */
package app.nowplaying;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class PresenterCallbackC implements Function1 {
    public final int mode;
    public final NowPlayingPresenter presenter;

    public PresenterCallbackC(NowPlayingPresenter nowPlayingPresenter, int i) {
        this.mode = i;
        this.presenter = nowPlayingPresenter;
    }

    @Override
    public final Object invoke(Object object) {
        if (this.mode != 0) {
            ((Boolean) object).getClass();
            this.presenter.updateLinkedState();
        } else {
            String key = (String) object;
            this.presenter.refreshAllViews();
        }
        return Unit.INSTANCE;
    }
}
