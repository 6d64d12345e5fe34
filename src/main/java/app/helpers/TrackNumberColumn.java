/*
 * Maps a file entry to a sort key: mode 0 the track number, mode 1 the artist as text, any other
 * mode the rating. Only mode 1 consults AudioTagCache; the numeric modes return 0 for a path
 * missing from the shared track map.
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

public final class TrackNumberColumn implements Callback {
    public final LinkedHashMap tracksById;
    public final int mode;

    public TrackNumberColumn(LinkedHashMap map, int i) {
        this.mode = i;
        this.tracksById = map;
    }

    @Override
    public final Object invoke(Object obj) {
        Map map = tracksById;
        switch (this.mode) {
            case 0:
                // Casts to LocalFile; mode 1 instead requires a FileEntry.
                Track2 track = (Track2) map.get(((LocalFile) obj).getPath());
                return Integer.valueOf(track != null ? track.trackNo : 0);
            case 1:
                LocalFile fileEntry = (FileEntry) obj;
                Track2 track2 = (Track2) map.get(fileEntry.getPath());
                String str = track2 != null ? track2.artist : null;
                // Both an unmapped path and a null artist reach the cache lookup.
                if (str != null) {
                    return Strings.lowercase("getDefault(...)", str, "toLowerCase(...)");
                }
                TrackMap<String, Pair2<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                return Strings.lowercase("getDefault(...)", AudioTagCache.getTag(fileEntry.getPath()).getArtist(), "toLowerCase(...)");
            default:
                Track2 track3 = (Track2) map.get(((LocalFile) obj).getPath());
                // For example, mode 2 on an unmapped path yields 0, not the tagged rating.
                return Integer.valueOf(track3 != null ? track3.rating : 0);
        }
    }
}
