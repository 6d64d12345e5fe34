/*
 * Produces text sort keys for a file entry from a path-keyed track map. Mode 0, and every mode
 * outside 1 to 3, yields the track name; mode 1 yields the artist. Those modes return "" when the
 * track or field is missing. Modes 2 and 3 also yield the track name but fall back to
 * AudioTagCache instead.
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

public final class TitleColumn implements Callback {
    public final LinkedHashMap tracksById;
    public final int mode;

    public TitleColumn(LinkedHashMap map, int i) {
        this.mode = i;
        this.tracksById = map;
    }

    @Override
    public final Object invoke(Object obj) {
        String name;
        Map map = tracksById;
        switch (this.mode) {
            case 0:
                // Casts to LocalFile, while modes 2 and 3 require a FileEntry.
                Track2 track = (Track2) map.get(((LocalFile) obj).getPath());
                return (track == null || (name = track.name) == null) ? "" : Strings.lowercase("getDefault(...)", name, "toLowerCase(...)");
            case 1:
                Track2 track2 = (Track2) map.get(((LocalFile) obj).getPath());
                String str = track2 != null ? track2.artist : null;
                if (str != null) {
                    return Strings.lowercase("getDefault(...)", str, "toLowerCase(...)");
                }
                // An unmapped path or a null artist gives "", never a cache lookup.
                return "";
            case 2:
                // Modes 2 and 3 are identical: a null or missing name is replaced by the tag
                // cache's track name for the same path.
                LocalFile fileEntry = (FileEntry) obj;
                Track2 track3 = (Track2) map.get(fileEntry.getPath());
                String str2 = track3 != null ? track3.name : null;
                if (str2 != null) {
                    return Strings.lowercase("getDefault(...)", str2, "toLowerCase(...)");
                }
                TrackMap<String, Pair2<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                return Strings.lowercase("getDefault(...)", AudioTagCache.getTag(fileEntry.getPath()).getTrackName(), "toLowerCase(...)");
            case 3:
                LocalFile fileEntry2 = (FileEntry) obj;
                Track2 track4 = (Track2) map.get(fileEntry2.getPath());
                String str3 = track4 != null ? track4.name : null;
                if (str3 != null) {
                    return Strings.lowercase("getDefault(...)", str3, "toLowerCase(...)");
                }
                TrackMap<String, Pair2<AudioTag, Long>> trackMap2 = AudioTagCache.CACHE;
                return Strings.lowercase("getDefault(...)", AudioTagCache.getTag(fileEntry2.getPath()).getTrackName(), "toLowerCase(...)");
            default:
                // Gives the same result as mode 0, so for example mode 4 or -1 returns the mapped
                // name or "".
                Track2 track5 = (Track2) map.get(((LocalFile) obj).getPath());
                return (track5 == null || (name = track5.name) == null) ? "" : Strings.lowercase("getDefault(...)", name, "toLowerCase(...)");
        }
    }
}
