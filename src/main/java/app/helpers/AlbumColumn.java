/*
 * Produces per-entry sort keys from a shared track map keyed by file path, with the int mode
 * choosing the key: mode 0 the album as text, mode 1 a disc value, and any other mode the track
 * number. An unmapped path gives "" or 0, except in mode 1, which reads AudioTagCache instead.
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

public final class AlbumColumn implements Callback {
    /**
     * Held by reference, so entries added to the map later are seen by subsequent lookups.
     */
    public final LinkedHashMap tracksById;
    public final int mode;

    public AlbumColumn(LinkedHashMap map, int i) {
        this.mode = i;
        this.tracksById = map;
    }

    @Override
    public final Object invoke(Object obj) {
        int mediaType;
        Map map = tracksById;
        switch (this.mode) {
            case 0:
                Track2 track = (Track2) map.get(((LocalFile) obj).getPath());
                // A missing track or a null album both give "", so such entries share one key.
                String str = track != null ? track.album : null;
                return str == null ? "" : Strings.lowercase("getDefault(...)", str, "toLowerCase(...)");
            case 1:
                LocalFile fileEntry = (FileEntry) obj;
                // A found track supplies its mediaType field; only a path absent from the map
                // reaches the tag cache's disc number.
                Track2 track2 = (Track2) map.get(fileEntry.getPath());
                if (track2 != null) {
                    mediaType = track2.mediaType;
                } else {
                    TrackMap<String, Pair2<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                    mediaType = AudioTagCache.getTag(fileEntry.getPath()).getDiscNumber();
                }
                return Integer.valueOf(mediaType);
            default:
                Track2 track3 = (Track2) map.get(((LocalFile) obj).getPath());
                return Integer.valueOf(track3 != null ? track3.trackNo : 0);
        }
    }
}
