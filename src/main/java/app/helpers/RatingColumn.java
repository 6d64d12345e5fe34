/*
 * Produces sort keys for a file entry from a path-keyed track map: mode 0 the rating, mode 1 the
 * track number, and any other mode the track name as text.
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

public final class RatingColumn implements Callback {
    /**
     * Keys are file paths, matching the getPath() lookups below.
     */
    public final LinkedHashMap tracksById;
    public final int mode;

    public RatingColumn(LinkedHashMap map, int i) {
        this.mode = i;
        this.tracksById = map;
    }

    @Override
    public final Object invoke(Object obj) {
        int trackNo;
        String name;
        Map map = tracksById;
        switch (this.mode) {
            case 0:
                // Mode 0 gives 0 for an unmapped path instead of consulting the tag cache.
                Track2 track = (Track2) map.get(((LocalFile) obj).getPath());
                return Integer.valueOf(track != null ? track.rating : 0);
            case 1:
                LocalFile fileEntry = (FileEntry) obj;
                Track2 track2 = (Track2) map.get(fileEntry.getPath());
                // Mode 1 alone falls back to AudioTagCache, so an unmapped file still gets its
                // tagged track number.
                if (track2 != null) {
                    trackNo = track2.trackNo;
                } else {
                    TrackMap<String, Pair2<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                    trackNo = AudioTagCache.getTag(fileEntry.getPath()).getTrackNo();
                }
                return Integer.valueOf(trackNo);
            default:
                Track2 track3 = (Track2) map.get(((LocalFile) obj).getPath());
                // A missing track or a null name yields "".
                return (track3 == null || (name = track3.name) == null) ? "" : Strings.lowercase("getDefault(...)", name, "toLowerCase(...)");
        }
    }
}
