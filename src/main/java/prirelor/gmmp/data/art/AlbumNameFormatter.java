package prirelor.gmmp.data.art;

import android.content.Context;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.AlbumArtFinder;
import prirelor.gmmp.data.model.MediaTrack;

/**
 * Album names for art searches, and the art lookups made with them.
 */
public class AlbumNameFormatter {
    private AlbumNameFormatter() {
    }

    /**
     * The album name cleaned for a search ("Don't Stop (Deluxe) - EP" gives "dont stop").
     */
    public static String format(String album) {
        return album != null ? AlbumArtFinder.cleanSearchString(album) : "";
    }

    /**
     * The track's album name: from the library, or from the file's tags.
     */
    public static String format(Context context, MediaTrack track) {
        if (track.isLoaded() && track.getAlbum() != null && track.getAlbum().length() > 0) {
            return track.getAlbum();
        }
        return new Tag(track.toString()).getAlbum();
    }

    /**
     * The album's art already at hand (cache, then the album's own folders), or null; with
     * autoDownload it is searched online too, and with ingest it is stored as the album's art.
     */
    public static String format(Context context, long albumId, String artist, String album,
                                boolean autoDownload, boolean ingest) {
        return AlbumArtFinder.findAlbumArt(context, albumId, artist, album, autoDownload, ingest);
    }

    public static String fetchAlbumArt(Context context, long albumId, String artist, String album,
                                       boolean autoDownload, boolean ingest) {
        return format(context, albumId, artist, album, autoDownload, ingest);
    }
}
