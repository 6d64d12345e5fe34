/*
 * Maps a file entry to a sort key: mode 0 the album as text, any other mode the track number. Both
 * look up the entry's path in the shared track map first. They read AudioTagCache only when that
 * lookup cannot supply the value.
 */
package app.helpers;

import app.cache.TrackMap;
import app.functions.Callback;
import app.files.FileEntry;
import app.files.LocalFile;
import app.media.Track2;
import app.text.Strings;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import app.util6.Pair2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TrackAlbumColumn implements Callback {
    /**
     * Keyed by file path, as each lookup passes getPath().
     */
    public final LinkedHashMap tracksById;
    public final int mode;

    public TrackAlbumColumn(LinkedHashMap map, int i) {
        this.mode = i;
        this.tracksById = map;
    }

    @Override
    public final Object invoke(Object obj) {
        int trackNo;
        Map map = tracksById;
        switch (this.mode) {
            case 0:
                LocalFile fileEntry = (FileEntry) obj;
                Track2 track = (Track2) map.get(fileEntry.getPath());
                String str = track != null ? track.album : null;
                // A found track with a null album still falls back to the cache.
                if (str != null) {
                    return Strings.lowercase("getDefault(...)", str, "toLowerCase(...)");
                }
                TrackMap<String, Pair2<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                return Strings.lowercase("getDefault(...)", AudioTagCache.getTag(fileEntry.getPath()).getAlbum(), "toLowerCase(...)");
            default:
                LocalFile fileEntry2 = (FileEntry) obj;
                Track2 track2 = (Track2) map.get(fileEntry2.getPath());
                // Here only a missing track falls back; a found track's trackNo is returned even
                // when zero.
                if (track2 != null) {
                    trackNo = track2.trackNo;
                } else {
                    TrackMap<String, Pair2<AudioTag, Long>> trackMap2 = AudioTagCache.CACHE;
                    trackNo = AudioTagCache.getTag(fileEntry2.getPath()).getTrackNo();
                }
                return Integer.valueOf(trackNo);
        }
    }
}
