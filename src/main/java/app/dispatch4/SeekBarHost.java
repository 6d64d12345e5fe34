/*
 * Contract for a view owning a seek bar: a dragging flag, presenter state through applyState, and
 * a change-event callback.
 */
package app.dispatch4;

import android.widget.SeekBar;

import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent;
import app.nowplaying.NowPlayingPresenter;
import app.ui.base.BaseView;

public interface SeekBarHost extends BaseView {
    boolean isDragging();

    void applyState(NowPlayingPresenter nowPlayingPresenter);

    SeekBar getSeekBar2();

    void setCallback(SeekBarChangeEvent changeEvent);

    void setDragging(boolean dragging);
}
