package prirelor.gmmp.data.model;

import android.net.Uri;

import prirelor.gmmp.audioengine.Tag;

/**
 * A track of the library, with the fields the library holds for it.
 */
public class LibraryTrack extends MediaTrack {
    public LibraryTrack(long id, Uri uri, String title, String artist, String album, String genre,
                        int trackNo, int year, int duration) {
        super(id, uri);
        this.title = title != null ? title : "";
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.genre = genre != null ? genre : "";
        this.trackNo = trackNo;
        this.year = year;
        this.duration = duration;
        this.loaded = true;
    }

    public String getTrackName() {
        return title;
    }

    /**
     * The file's own tags (album artist, disc, comment... are not kept in the library).
     */
    public Tag getTag() {
        return new Tag(toString());
    }
}
