/*
 * Runs as a BaseAdViewModel action whose perform() pushes the held NowPlayingPresenter state into
 * the SeekBarHost through applyState.
 */
package app.dispatch4;

import app.nowplaying.NowPlayingPresenter;
import app.viewmodel.BaseAdViewModel;

public final class SeekBarBinder extends BaseAdViewModel {
    public final SeekBarHost host;
    public final NowPlayingPresenter state;

    public SeekBarBinder(SeekBarHost host, NowPlayingPresenter state) {
        this.host = host;
        this.state = state;
    }

    @Override
    public final void perform() {
        this.host.applyState(this.state);
    }
}
