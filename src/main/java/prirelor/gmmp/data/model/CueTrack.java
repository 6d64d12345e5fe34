package prirelor.gmmp.data.model;

/**
 * One track of a cue sheet as the scanner reads it: its own title, artist, genre, number and year,
 * and its length in seconds.
 */
public class CueTrack {
    private final String title;
    private final String artist;
    private final String genre;
    private final int trackNo;
    private final int year;
    private final int length;

    public CueTrack(String title, String artist, String genre, int trackNo, int year, int length) {
        this.title = title;
        this.artist = artist;
        this.genre = genre;
        this.trackNo = trackNo;
        this.year = year;
        this.length = length;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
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

    public int getLength() {
        return length;
    }
}
