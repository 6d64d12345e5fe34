package app.dispatch4;

import android.widget.SeekBar;

import app.events.ChangeEvent;
import app.nowplaying.NowPlayingPresenter;
import app.ui.base.BaseView;

/**
 * View exposing a seek bar, its dragging flag, a change callback and presenter state.
 */
public interface SeekBarHost extends BaseView {
    boolean isDragging();

    void applyState(NowPlayingPresenter nowPlayingPresenter);

    SeekBar getSeekBar2();

    void setCallback(ChangeEvent changeEvent);

    void setDragging(boolean dragging);
}
