/*
 * Posts a QueueActionEvent built from the stored action, payload and file list to the default
 * EventBus.
 */
package app.actions;

import app.event.QueueActionEvent;
import app.media3.MediaActions;

import java.util.List;
import org.greenrobot.eventbus.EventBus;

public final class EventPostRunnable implements Runnable {
    public final Object payload;
    public final List files;
    /**
     * The same action code is both carried in the event and passed to returnToNowPlaying.
     */
    public final int action;

    public EventPostRunnable(int action, Object payload, List files) {
        this.action = action;
        this.files = files;
        this.payload = payload;
    }

    @Override
    public final void run() {
        QueueActionEvent event;
        EventBus eventBus = EventBus.getDefault();
        int action = this.action;
        event = new QueueActionEvent(action, this.payload, this.files);
        eventBus.post(event);
        // Called only after the post, for the same action value.
        MediaActions.returnToNowPlaying(action);
    }
}
