/*
 * Converts one input into a value or side effect, chosen by the type given at construction. Most
 * cases pull a field or path from a file or track, with several text keys passed through
 * TextHelper.lowerCaseChecked. Other cases wrap the snackbar colour preference in an observable,
 * send the sticky current track to the widget again, and load cue data for a list of tracks with
 * one shared cue map.
 */
package app.functions;

import app.cache.TrackMap;

import collections.CollectionUtils;

import app.event.CurrentTrackEvent;

import app.files.FileEntry;
import app.files.LocalFile;
import app.files.SourceFileEntry;

import app.media2.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.media.Release;
import app.media.Track;
import app.media.Track2;

import optional.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import rx.MappedObservable;
import rx.TransformedObservable;

import app.tags.AudioTag;
import app.tags.AudioTagCache;

import text.TextHelper;

import app.widget.WidgetUpdater;

public final class ValueMapperFunction implements Function1 {
    public final int type;

    public ValueMapperFunction(int i) {
        this.type = i;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                io.reactivex.rxjava3.core.Observable snackbarColor = ((PreferenceStore) obj).getInteger(0, "snackbar_bg_color").asObservable();
                // Reads the snackbar background colour preference, defaulting to 0 when unset, and
                // transforms each emitted value through SnackbarColorMapper.
                return new TransformedObservable<>(snackbarColor, SnackbarColorMapper.INSTANCE);
            case 1:
                // The Integer argument is not read; any emission just sends the current track to
                // the widget again.
                Integer maybePostUpdate = (Integer) obj;
                CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
                Track2 nowPlaying = null;
                if (currentTrackEvent != null) {
                    nowPlaying = currentTrackEvent.currentTrack;
                }
                if (nowPlaying != null) {
                    // Reuses the sticky current track with the flag set to false; with no sticky
                    // event or no track, the widget is left alone.
                    WidgetUpdater.INSTANCE.onEvent(new CurrentTrackEvent(nowPlaying, false));
                }
                return Unit.INSTANCE;
            case 2:
                return String.valueOf(obj);
            case 3:
                FileEntry file6 = (FileEntry) obj;
                SourceFileEntry sourceEntry = null;
                // Only source entries carry an audio tag, so plain entries and tags without an
                // artist both give an empty key.
                if (file6 instanceof SourceFileEntry) {
                    sourceEntry = (SourceFileEntry) file6;
                }
                if (sourceEntry != null) {
                    AudioTag source = sourceEntry.source;
                    if (source != null) {
                        String artist = source.getArtist();
                        if (artist != null) {
                            return TextHelper.lowerCaseChecked("getDefault(...)", artist, "toLowerCase(...)");
                        }
                    }
                }
                return "";
            case 4:
                FileEntry file = (FileEntry) obj;
                return file.getPath();
            case 5:
                Track2 track = (Track2) obj;
                return Integer.valueOf(track.trackNo);
            case 6:
                Track2 track2 = (Track2) obj;
                return track2.bitrate;
            case 7:
                LocalFile parentName = (LocalFile) obj;
                return TextHelper.lowerCaseChecked("getDefault(...)", FileUtils.getFileName(parentName.file), "toLowerCase(...)");
            case 8:
                LocalFile fileName = (LocalFile) obj;
                TrackMap<String, Pair<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                return TextHelper.lowerCaseChecked("getDefault(...)", AudioTagCache.getTag(fileName.getPath()).getTrackName(), "toLowerCase(...)");
            case 9:
                FileEntry fileName2 = (FileEntry) obj;
                return TextHelper.lowerCaseChecked("getDefault(...)", FileUtils.getFileName(fileName2.file), "toLowerCase(...)");
            case 10:
                Release release = (Release) obj;
                return release.name;
            case 11:
                List tracks = (List) obj;
                // One cue map is shared by every loadCues call, so cue data loaded for one track
                // stays in the map for the later ones.
                HashMap allCuesMap = new HashMap();
                // The list is presized from the track count, with CollectionUtils.sizeOrDefault
                // supplying a size when the input gives none.
                ArrayList withCues = new ArrayList(CollectionUtils.sizeOrDefault(tracks));
                for (Track track3 : (Iterable<Track>) tracks) {
                    withCues.add(track3.loadCues(allCuesMap));
                }
                return withCues;
            default:
                // Any type above 11 reaches this branch, which checks whether the character is a
                // letter or digit.
                return Character.isLetterOrDigit(((Character) obj).charValue());
        }
    }
}
