/*
 * An immutable snapshot of five library counts, set once in the constructor and read back through
 * getters; nothing here computes or checks them.
 */
package prirelor.gmmp.data.stats;

/**
 * How much the library holds.
 */
public class LibraryStats {
    private final long songCount;
    private final long artistCount;
    private final long albumArtistCount;
    private final long albumCount;
    private final long genreCount;

    /**
     * The arguments go in field order: songs, artists, album artists, albums, genres. Swapping two
     * of these long arguments still compiles but mislabels the counts.
     */
    public LibraryStats(long songCount, long artistCount, long albumArtistCount, long albumCount, long genreCount) {
        this.songCount = songCount;
        this.artistCount = artistCount;
        this.albumArtistCount = albumArtistCount;
        this.albumCount = albumCount;
        this.genreCount = genreCount;
    }

    public long getSongCount() {
        return songCount;
    }

    public long getArtistCount() {
        return artistCount;
    }

    public long getAlbumArtistCount() {
        return albumArtistCount;
    }

    public long getAlbumCount() {
        return albumCount;
    }

    public long getGenreCount() {
        return genreCount;
    }
}
