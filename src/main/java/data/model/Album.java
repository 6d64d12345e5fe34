package data.model;

import java.util.Date;

/**
 * A row of the albums table: album, album_sort, album_year, album_art, album_rating,
 * album_date_added and album_id. The id is 0 until the row is inserted.
 */
public final class Album {

    public long id;

    public String name;

    public String sortName;

    public int year;

    /** Path or address of the cover art; null when none was found. */
    public String albumArt;

    public int rating;

    public Date dateAdded;

    public Album(String name, String sortName, int year, String albumArt, int rating, Date dateAdded) {
        this.name = name;
        this.sortName = sortName;
        this.year = year;
        this.albumArt = albumArt;
        this.rating = rating;
        this.dateAdded = dateAdded;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Album)) {
            return false;
        }
        Album album = (Album) other;
        return id == album.id && year == album.year && rating == album.rating
                && java.util.Objects.equals(name, album.name)
                && java.util.Objects.equals(sortName, album.sortName)
                && java.util.Objects.equals(albumArt, album.albumArt)
                && java.util.Objects.equals(dateAdded, album.dateAdded);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, sortName, year);
    }

    @Override
    public String toString() {
        return name;
    }
}
