/*
 * Maps a file entry to a sort key: mode 0 the artist as text, mode 1 the track number, any other
 * mode the track number from the map alone. Modes 0 and 1 fall back to AudioTagCache when the
 * shared path-keyed map cannot supply the value.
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

public final class TrackNoColumn implements Callback {
    public final LinkedHashMap tracksById;
    public final int mode;

    public TrackNoColumn(LinkedHashMap map, int i) {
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
                String str = track != null ? track.artist : null;
                // A null artist on a found track also triggers the cache lookup.
                if (str != null) {
                    return Strings.lowercase("getDefault(...)", str, "toLowerCase(...)");
                }
                TrackMap<String, Pair2<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                return Strings.lowercase("getDefault(...)", AudioTagCache.getTag(fileEntry.getPath()).getArtist(), "toLowerCase(...)");
            case 1:
                LocalFile fileEntry2 = (FileEntry) obj;
                Track2 track2 = (Track2) map.get(fileEntry2.getPath());
                // Only an unmapped path reads the tag; a mapped track's trackNo is taken as is.
                if (track2 != null) {
                    trackNo = track2.trackNo;
                } else {
                    TrackMap<String, Pair2<AudioTag, Long>> trackMap2 = AudioTagCache.CACHE;
                    trackNo = AudioTagCache.getTag(fileEntry2.getPath()).getTrackNo();
                }
                return Integer.valueOf(trackNo);
            default:
                // Unlike mode 1, an unmapped path gives 0 here; for example, mode 2 on a file
                // missing from the map returns 0.
                Track2 track3 = (Track2) map.get(((LocalFile) obj).getPath());
                return Integer.valueOf(track3 != null ? track3.trackNo : 0);
        }
    }
}
