/*
 * A menu action that opens the lyric details screen for a file. The file is the lyrics entry given
 * at construction or, when that is null, a FileEntry built from the current track's file path. Its
 * path goes to a LyricsOpenTask run on the io scheduler, and the task's flag is true only in the
 * null-entry case.
 */
package app.action;

import app.event.CurrentTrackEvent;
import app.events.EventSubscriber;
import app.files.FileEntry;
import app.helpers.LogTagged;
import app.media.Track2;
import app.menu2.SelectionSource;

import prirelor.gmmp.R;

import java.io.File;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class LyricsLoadAction implements MediaAction, SelectionSource, LogTagged, EventSubscriber {
    public final FileEntry lyrics;

    public final int titleRes;

    public LyricsLoadAction(FileEntry fileEntry) {
        this.lyrics = fileEntry;
        this.titleRes = R.string.action_load_lyrics;
    }

    @Override
    public final void execute() {
        FileEntry fileEntry;
        FileEntry fileEntry2 = lyrics;
        // A null lyrics entry means the current track is used; the method returns silently if
        // there is no sticky event, no current track or no file path.
        if (fileEntry2 == null) {
            CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
            Track2 track2 = null;
            if (currentTrackEvent != null) {
                track2 = currentTrackEvent.currentTrack;
            }
            if (track2 != null) {
                String str = track2.filePath;
                if (str != null) {
                    fileEntry = new FileEntry(new File(str), null);
                } else {
                    fileEntry = null;
                }
                if (fileEntry == null) {
                    return;
                }
            } else {
                return;
            }
        } else {
            fileEntry = fileEntry2;
        }
        // The flag tests the field lyrics rather than fileEntry, so it records whether the path
        // came from the current track.
        Schedulers.io().scheduleDirect(new LyricsOpenTask(fileEntry.getPath(), lyrics == null));
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }

    @Override
    public final int getSelectedIndex() {
        return titleRes;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
