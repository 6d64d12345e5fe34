package prirelor.gmmp.data.art.cache;

import android.content.Context;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.AlbumArtFinder;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.util.ImageFileFilter;

import java.io.File;

/**
 * The art of an album as stored: a file path, "EMB|" + audio path for art inside an audio file,
 * optionally followed by "|" and the time it was set (so a changed file shows again).
 */
public class ArtFile {
    private final String path;

    /**
     * A stored art value.
     */
    public ArtFile(String stored) {
        String p = stored;
        if (p != null) {
            int bar = p.lastIndexOf('|');
            if (bar > 0 && p.substring(bar + 1).matches("\\d+")) {
                p = p.substring(0, bar);
            }
        }
        this.path = p;
    }

    /**
     * The art shown for a track: cached art for its album, an image in its folder, or its
     * embedded art; none gives a null path.
     */
    public ArtFile(Context context, String albumName, MediaTrack track) {
        this.path = find(context, albumName, track);
    }

    private static String find(Context context, String albumName, MediaTrack track) {
        String artist = track.getArtist();
        String cached = AlbumArtFinder.cacheSearch(context, -1L, artist != null ? artist : "", albumName != null ? albumName : "", false);
        if (cached != null) {
            return cached;
        }
        File parent = new File(track.toString()).getParentFile();
        File[] images = parent != null ? parent.listFiles(new ImageFileFilter()) : null;
        if (images != null && images.length > 0) {
            return images[0].getAbsolutePath();
        }
        if (new Tag(track.toString()).hasAlbumArt()) {
            return AlbumArtFinder.EMBEDDED_PREFIX + track.toString();
        }
        return null;
    }

    /**
     * The file path (the audio file's for embedded art); null when there is no art.
     */
    public String getPath() {
        if (isEmbedded()) {
            return path.substring(AlbumArtFinder.EMBEDDED_PREFIX.length());
        }
        return path;
    }

    /**
     * The stored value, with the embedded marker.
     */
    public String getValue() {
        return path;
    }

    public boolean isEmbedded() {
        return path != null && path.startsWith(AlbumArtFinder.EMBEDDED_PREFIX);
    }

    /**
     * The stored value marked with the given time.
     */
    public String withTimestamp(long time) {
        return path + "|" + time;
    }
}
