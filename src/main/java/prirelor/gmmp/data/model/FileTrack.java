package prirelor.gmmp.data.model;

import android.net.Uri;

import prirelor.gmmp.audioengine.Tag;

/**
 * A track played straight from a file; its tags are read from the file when needed.
 */
public class FileTrack extends MediaTrack {
    public FileTrack(long id, Uri uri) {
        super(id, uri);
    }

    public Tag getTag() {
        return new Tag(toString());
    }

    @Override
    public String getTitle() {
        load();
        return title;
    }

    @Override
    public String getArtist() {
        load();
        return artist;
    }

    @Override
    public int getDuration() {
        load();
        return duration;
    }
}
