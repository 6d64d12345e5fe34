/*
 * Forwards a change notification to NowPlayingPresenter: other modes require a non-null Float and
 * update the linked state; mode 0 requires a non-null Integer and passes it to updateGestures
 * under the key swipe_left_1.
 */
package app.nowplaying;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class PresenterCallbackE implements Function1 {
    public final int mode;
    public final NowPlayingPresenter presenter;

    public PresenterCallbackE(NowPlayingPresenter nowPlayingPresenter, int i) {
        this.mode = i;
        this.presenter = nowPlayingPresenter;
    }

    @Override
    public final Object invoke(Object object) {
        if (this.mode != 0) {
            ((Float) object).getClass();
            this.presenter.updateLinkedState();
        } else {
            Integer value = (Integer) object;
            value.getClass();
            this.presenter.updateGestures(value, "swipe_left_1");
        }
        return Unit.INSTANCE;
    }
}
