/*
 * Holds one scanned track's tag values as immutable, package-private fields until the scanner
 * writes its batch.
 */
package prirelor.gmmp.data.scanner;

/**
 * A scanned track waiting to be written to the scanner's database with the next batch.
 */
class PendingTrack {
    final String title;
    final String artist;
    final String albumArtist;
    final long albumId;
    final String genre;
    final int trackNo;
    /**
     * Unlike the other numbers, the disc is a boxed Integer, so it can be null where no disc
     * number is known.
     */
    final Integer disc;
    final int year;
    final long length;
    final String filename;
    final int rating;

    PendingTrack(String title, String artist, String albumArtist, long albumId, String genre, int trackNo,
                 Integer disc, int year, long length, String filename, int rating) {
        this.title = title;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.albumId = albumId;
        this.genre = genre;
        this.trackNo = trackNo;
        this.disc = disc;
        this.year = year;
        this.length = length;
        this.filename = filename;
        this.rating = rating;
    }
}
