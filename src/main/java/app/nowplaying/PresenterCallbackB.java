/*
 * Forwards a change notification to NowPlayingPresenter: mode 0 expects a String and refreshes all
 * views, any other mode expects a non-null Integer and updates the linked state.
 */
package app.nowplaying;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class PresenterCallbackB implements Function1 {
    public final int mode;
    public final NowPlayingPresenter presenter;

    public PresenterCallbackB(NowPlayingPresenter nowPlayingPresenter, int i) {
        this.mode = i;
        this.presenter = nowPlayingPresenter;
    }

    @Override
    public final Object invoke(Object object) {
        if (this.mode != 0) {
            ((Integer) object).getClass();
            this.presenter.updateLinkedState();
        } else {
            // The String is only cast, so null passes here.
            String key = (String) object;
            this.presenter.refreshAllViews();
        }
        return Unit.INSTANCE;
    }
}
