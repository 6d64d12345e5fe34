package prirelor.gmmp.data.model;

import android.net.Uri;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.ITrack;

/**
 * A playable track of the queue: an id (-1 for a file that is not in the library), the URI of its
 * file, and the tag fields once they are loaded. toString gives the file path. It is also an
 * ITrack, so the older player engine and screens take it as it is.
 */
public abstract class MediaTrack implements ITrack {
    protected long id;
    protected final Uri uri;

    protected String title = "";
    protected String artist = "";
    protected String album = "";
    protected String genre = "";
    protected int trackNo;
    protected int year;
    /** Length in seconds. */
    protected int duration;
    protected boolean loaded;

    protected MediaTrack(long id, Uri uri) {
        this.id = id;
        this.uri = uri;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getTrackname() {
        return getTitle();
    }

    @Override
    public boolean isPopulated() {
        return isLoaded();
    }

    @Override
    public boolean isSameTrack(ITrack other) {
        if (other instanceof MediaTrack) {
            return isSameTrack((MediaTrack) other);
        }
        return other != null && other.getUri() != null && uri != null && other.getUri().equals(uri);
    }

    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public int getTrackNo() {
        return trackNo;
    }

    public int getYear() {
        return year;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * True once the tag fields hold the track's values.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * True when the track has a title of its own (not only a file name).
     */
    public boolean hasTagInfo() {
        return loaded && title != null && title.length() > 0;
    }

    /**
     * Reads the tag fields from the file, once.
     */
    public void load() {
        if (loaded || uri == null) {
            return;
        }
        Tag tag = new Tag(toString());
        title = tag.getTrackName();
        artist = tag.getArtist();
        album = tag.getAlbum();
        genre = tag.getGenre();
        trackNo = tag.getTrackNo();
        year = tag.getYear();
        duration = tag.getLength();
        loaded = true;
    }

    /**
     * The same file: equal paths.
     */
    public boolean matches(MediaTrack other) {
        return other != null && uri != null && other.uri != null && toString().equals(other.toString());
    }

    /**
     * The same track: the same library id, or for file tracks (id -1) the same file.
     */
    public boolean isSameTrack(MediaTrack other) {
        if (other == null) {
            return false;
        }
        if (id != -1L || other.id != -1L) {
            return id == other.id;
        }
        return matches(other);
    }

    /**
     * The file path for file URIs and plain paths, the URI otherwise.
     */
    @Override
    public String toString() {
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            return path != null ? path : uri.toString();
        }
        return uri.toString();
    }
}
