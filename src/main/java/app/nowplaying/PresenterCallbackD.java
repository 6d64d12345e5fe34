/*
 * Forwards a change notification to NowPlayingPresenter: other modes require a non-null Integer
 * and update the linked state, while mode 0 ignores its argument.
 */
package app.nowplaying;

import app.event.RefreshEvent;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import org.greenrobot.eventbus.EventBus;

public final class PresenterCallbackD implements Function1 {
    public final int mode;
    public final NowPlayingPresenter presenter;

    public PresenterCallbackD(NowPlayingPresenter nowPlayingPresenter, int i) {
        this.mode = i;
        this.presenter = nowPlayingPresenter;
    }

    @Override
    public final Object invoke(Object object) {
        if (this.mode != 0) {
            ((Integer) object).getClass();
            this.presenter.updateLinkedState();
        } else {
            // The assigned actions are updated before RefreshEvent goes out on the default bus.
            this.presenter.updateAssignedActions();
            EventBus.getDefault().post(new RefreshEvent());
        }
        return Unit.INSTANCE;
    }
}
