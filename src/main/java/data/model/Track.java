package data.model;

import app.media.Episode;

import java.util.Date;

public final class Track {

    public long id;

    public String title;

    public String artist;

    public final Date dateAdded;

    public String path;

    public final int trackNumber;

    public Track(String str, String str2, String str3, int i, Date date) {
        this.title = str;
        this.artist = str2;
        this.path = str3;
        this.trackNumber = i;
        this.dateAdded = date;
    }

    /**
     * Builds an Episode from id, title and date added, with the path stored as its
     * description. Artist and track number are not carried over.
     */
    public final Episode toLibraryItem() {
        Episode episode = new Episode(this.id);
        episode.description = this.path;
        episode.name = this.title;
        episode.date = this.dateAdded;
        return episode;
    }
}
