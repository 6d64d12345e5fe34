/*
 * A menu action that quick-scans the folder holding the current track. The sticky current-track
 * event supplies the track. Its path is resolved on the single-thread scheduler, and
 * MediaHelpers.startQuickScan is then called with the application context and the parent
 * directory.
 */
package app.action;

import app.media2.MediaHelpers;
import core.AppContext;
import kotlin.Unit;
import java.io.File;
import app.event.CurrentTrackEvent;
import app.helpers.ObservableUtils;
import app.media.Track2;
import app.menu2.SelectionSource;
import app.text.CueUtils;

import prirelor.gmmp.R;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;

public final class ScanAction implements MediaAction, SelectionSource {
    @Override
    public final void execute() {
        CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
        Track2 track;
        if (currentTrackEvent != null) {
            track = currentTrackEvent.currentTrack;
        } else {
            track = null;
        }
        // With no sticky event or no current track, nothing is scanned.
        if (track == null) {
            return;
        }
        ObservableUtils.subscribeSink(Single.just(track).subscribeOn(Schedulers.single()), (Object scanned) -> {
            // The track's folder is scanned again; a cue sheet's track names its file after the
            // "/CUE|" marker, which is stripped first.
            String path = ((Track2) scanned).filePath;
            // When hasCuePrefix matches, the first five characters are dropped:
            // "/CUE|/music/a.cue" becomes "/music/a.cue", whose parent is "/music". A null path or
            // a path with no parent gives a null folder, and then no scan starts.
            String folder = path != null ? new File(CueUtils.hasCuePrefix(path, "/CUE|") ? path.substring(5) : path).getParent() : null;
            if (folder != null) {
                MediaHelpers.startQuickScan(AppContext.context, folder);
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public final int getSelectedIndex() {
        return R.string.rescan_item;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
