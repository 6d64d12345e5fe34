/*
 * Turns a file entry into a sort key from a path-keyed track map: mode 0 yields the track name as
 * text, any other mode the disc value.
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

public final class DiscColumn implements Callback {
    public final LinkedHashMap tracksById;
    public final int mode;

    public DiscColumn(LinkedHashMap map, int i) {
        this.mode = i;
        this.tracksById = map;
    }

    @Override
    public final Object invoke(Object obj) {
        String name;
        int mediaType;
        Map map = tracksById;
        switch (this.mode) {
            case 0:
                Track2 track = (Track2) map.get(((LocalFile) obj).getPath());
                // A missing track or a null name both give "", so these entries sort together
                // rather than throwing.
                return (track == null || (name = track.name) == null) ? "" : Strings.lowercase("getDefault(...)", name, "toLowerCase(...)");
            default:
                LocalFile fileEntry = (FileEntry) obj;
                Track2 track2 = (Track2) map.get(fileEntry.getPath());
                // Only a path absent from the map falls back to AudioTagCache; a found track's
                // mediaType field is used even when it is zero.
                if (track2 != null) {
                    mediaType = track2.mediaType;
                } else {
                    TrackMap<String, Pair2<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                    mediaType = AudioTagCache.getTag(fileEntry.getPath()).getDiscNumber();
                }
                return Integer.valueOf(mediaType);
        }
    }
}
