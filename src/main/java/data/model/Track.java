package data.model;

import app.media.Episode;

import java.util.Date;

public final class Track {

    public long durationMillis;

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
     * Builds an Episode from duration, title and date added, with the path stored as its
     * description. Artist and track number are not carried over.
     */
    public final Episode toLibraryItem() {
        Episode episode = new Episode(this.durationMillis);
        episode.description = this.path;
        episode.setName(this.title);
        episode.setDate(this.dateAdded);
        return episode;
    }
}
