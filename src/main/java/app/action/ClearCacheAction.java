/*
 * Menu action that starts syncing when run, labelled by whether a sticky FileFilter2 reports
 * pending work.
 */
package app.action;

import app.bookmark.settings.FileFilter2;
import app.events.EventSubscriber;
import app.menu2.SelectionSource;
import app.playback.PlaybackEffectsKt;

import org.greenrobot.eventbus.EventBus;
import prirelor.gmmp.R;

public final class ClearCacheAction implements MediaAction, SelectionSource, EventSubscriber {
    @Override
    public final void execute() {
        PlaybackEffectsKt.startSyncing();
    }

    @Override
    public final int getSelectedIndex() {
        FileFilter2 fileFilter2State = EventBus.getDefault().getStickyEvent(FileFilter2.class);
        // With no sticky FileFilter2, or one that is not pending, the plain cache_clear label is
        // used.
        if (fileFilter2State != null && fileFilter2State.pending) {
            return R.string.cache_clear_pending;
        }
        return R.string.cache_clear;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
