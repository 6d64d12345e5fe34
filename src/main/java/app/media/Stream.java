/*
 * Plays an address as a Playable, using it as both name and path. Album, artist and lyrics come
 * back null, and duration and track number come back 0.
 */
package app.media;

import java.util.Objects;

/**
 * A network stream played by its address: it has no library record (its id is -1) and no tags
 * beyond its address.
 */
public final class Stream implements Playable {
    private final String url;

    public Stream(String url) {
        this.url = url;
    }

    @Override
    public long getId() {
        return -1L;
    }

    @Override
    public String getName() {
        return url;
    }

    @Override
    public String getPath() {
        return url;
    }

    @Override
    public String getAlbum() {
        return null;
    }

    @Override
    public String getArtist() {
        return null;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getTrackNo() {
        return 0;
    }

    @Override
    public String getLyrics() {
        return null;
    }

    /**
     * A track matches only when its filePath equals the address, and a null track never matches.
     */
    @Override
    public boolean matches(Track2 v) {
        return Matcher2.isSameSource(this, v);
    }

    /**
     * Equality and hash use only the address, so two streams of one address count as one.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Stream && Objects.equals(url, ((Stream) o).url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }
}
