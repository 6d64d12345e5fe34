package app.fastscroll;

import com.simplecityapps.recyclerview_fastscroll.interfaces.OnFastScrollStateChangeListener;

import events.FastScrollEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * Tells the screen's toolbar and mini player when the user starts and stops dragging a list's
 * fast-scroll thumb (FastScrollEvent true, then false).
 */
public final class FastScrollStateListener implements OnFastScrollStateChangeListener {
    @Override
    public void onFastScrollStart() {
        EventBus.getDefault().post(new FastScrollEvent(true));
    }

    @Override
    public void onFastScrollStop() {
        EventBus.getDefault().post(new FastScrollEvent(false));
    }
}
