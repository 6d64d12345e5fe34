package app.helpers;

import app.files.LocalFile;
import app.media.Track2;
import app.smartplaylist.SmartPlaylist;
import app.tags.AudioTag;
import app.tags.AudioTagCache;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * The sort keys of ItemSorter's lists. A list item is a file (LocalFile, its library track found
 * by path in a metadata map, or its tag in the tag cache), a library track (Track2) or a smart
 * playlist. Names compare in lower case; a file that the library does not know gives null, which
 * sorts first.
 */
final class SortKeys {
    static final int ALBUM = 0;
    static final int ARTIST = 1;
    static final int TITLE = 2;
    static final int TRACK_NO = 3;
    static final int RATING = 4;
    static final int DISC_NO = 5;
    static final int PATH = 6;
    static final int FILE_NAME = 7;
    static final int EXTENSION = 8;
    static final int SIZE = 9;
    static final int LAST_MODIFIED = 10;

    private SortKeys() {
    }

    private static String lower(String text) {
        return text == null ? null : text.toLowerCase(Locale.getDefault());
    }

    /** A key of the library track of the file item, from the metadata map (by path). */
    static Object ofMetadata(Map metadata, Object item, int key) {
        Track2 track = (Track2) metadata.get(((LocalFile) item).getPath());
        if (track == null) {
            return null;
        }
        return ofTrack(track, key);
    }

    /** A key of a library track. */
    static Object ofTrack(Object item, int key) {
        Track2 track = (Track2) item;
        switch (key) {
            case ALBUM:
                return lower(track.album);
            case ARTIST:
                return lower(track.artist);
            case TITLE:
                return lower(track.name);
            case TRACK_NO:
                return track.trackNo;
            case RATING:
                return track.rating;
            default:
                return lower(track.filePath);
        }
    }

    /** A key of a file item: its tag's fields (tag cache) or the file's own. */
    static Object ofFile(Object item, int key) {
        LocalFile entry = (LocalFile) item;
        File file = entry.file;
        switch (key) {
            case ALBUM:
                return lower(tag(entry).getAlbum());
            case ARTIST:
                return lower(tag(entry).getArtist());
            case TITLE:
                return lower(tag(entry).getTrackName());
            case TRACK_NO:
                return tag(entry).getTrackNo();
            case RATING:
                return tag(entry).getRating();
            case DISC_NO:
                return tag(entry).getDiscNumber();
            case FILE_NAME:
                return lower(file.getName());
            case EXTENSION: {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                return dot < 0 ? "" : lower(name.substring(dot + 1));
            }
            case SIZE:
                return file.length();
            case LAST_MODIFIED:
                return file.lastModified();
            default:
                return lower(entry.getPath());
        }
    }

    /** The last change of a smart playlist's file (0 without one). */
    static Object smartPlaylistModified(Object item) {
        File file = ((SmartPlaylist) item).file;
        return file == null ? 0L : file.lastModified();
    }

    private static AudioTag tag(LocalFile entry) {
        return AudioTagCache.getTag(entry.getPath());
    }
}
