/*
 * Maps a file entry to a text sort key: mode 0 the track name, any other mode the album. Each
 * looks up the entry's path in the shared track map. When the track is missing or its field is
 * null, it reads the same field from AudioTagCache instead, so both sources feed one key.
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

public final class AlbumNameColumn implements Callback {
    public final LinkedHashMap tracksById;
    public final int mode;

    public AlbumNameColumn(LinkedHashMap map, int i) {
        this.mode = i;
        this.tracksById = map;
    }

    @Override
    public final Object invoke(Object obj) {
        Map map = tracksById;
        switch (this.mode) {
            case 0:
                // The cast to FileEntry means an argument that is not a FileEntry throws
                // ClassCastException here.
                LocalFile fileEntry = (FileEntry) obj;
                Track2 track = (Track2) map.get(fileEntry.getPath());
                String str = track != null ? track.name : null;
                if (str != null) {
                    return Strings.lowercase("getDefault(...)", str, "toLowerCase(...)");
                }
                TrackMap<String, Pair2<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                return Strings.lowercase("getDefault(...)", AudioTagCache.getTag(fileEntry.getPath()).getTrackName(), "toLowerCase(...)");
            // Every mode other than 0, for example 1 or 7, lands here and keys on the album.
            default:
                LocalFile fileEntry2 = (FileEntry) obj;
                Track2 track2 = (Track2) map.get(fileEntry2.getPath());
                String str2 = track2 != null ? track2.album : null;
                if (str2 != null) {
                    return Strings.lowercase("getDefault(...)", str2, "toLowerCase(...)");
                }
                TrackMap<String, Pair2<AudioTag, Long>> trackMap2 = AudioTagCache.CACHE;
                return Strings.lowercase("getDefault(...)", AudioTagCache.getTag(fileEntry2.getPath()).getAlbum(), "toLowerCase(...)");
        }
    }
}
