/*
 * An AudioTag that holds no data: getters return empty strings, zero, false or the current time,
 * while setters, load and close do nothing and save returns false. Because isValid and
 * hasValidData are both false, AudioTagCache.getTag never stores one of these in its cache.
 */
package app.tags;

import java.util.Date;

/**
 * An AudioTag that contains empty data.
 */
public final class EmptyAudioTag implements AudioTag {

    @Override
    public boolean save() {
        // False tells callers nothing was written, since every setter ignores its value.
        return false;
    }

    @Override
    public boolean isValid() {
        // Callers that check validity before reading fields treat this tag as unusable.
        return false;
    }

    /**
     * load reads nothing, so every getter except getLastModifiedDate returns the same value before
     * and after it.
     */
    @Override
    public void load() {
        // do nothing
    }

    @Override
    public boolean hasValidData() {
        return false;
    }

    @Override
    public String getTrackName() {
        return "";
    }

    @Override
    public String getAlbum() {
        return "";
    }

    @Override
    public String getAlbumSort() {
        return "";
    }

    @Override
    public String getArtist() {
        return "";
    }

    @Override
    public String getArtistSort() {
        return "";
    }

    @Override
    public Date getLastModifiedDate() {
        // A new Date is built on each call, so the value is the time of the call, two calls can
        // differ, and it is not tied to any file.
        return new Date();
    }

    @Override
    public int getTrackNo() {
        return 0;
    }

    @Override
    public int getYear() {
        return 0;
    }

    @Override
    public String getGenre() {
        return "";
    }

    @Override
    public String getComment() {
        return "";
    }


    @Override
    public int getLength() {
        return 0;
    }

    @Override
    public int getBitrate() {
        return 0;
    }

    @Override
    public int getChannelCount() {
        return 0;
    }

    @Override
    public int getSampleRate() {
        return 0;
    }

    @Override
    public int getRating() {
        return 0;
    }

    @Override
    public String getFilename() {
        // Empty, so the tag carries no link back to a file.
        return "";
    }

    @Override
    public String getLyrics() {
        return "";
    }

    @Override
    public String getComposer() {
        return "";
    }

    @Override
    public String getComposerSort() {
        return "";
    }

    @Override
    public String getAlbumArtist() {
        return "";
    }

    @Override
    public String getAlbumArtistSort() {
        return "";
    }

    @Override
    public Integer getDiscNumber() {
        // A boxed zero that is never null, so callers unboxing it do not fail.
        return 0;
    }

    @Override
    public String getCuesheet() {
        return "";
    }


    @Override
    public boolean hasAlbumArt() {
        // False matches setAlbumArt discarding its bytes.
        return false;
    }

    @Override
    public void setAlbumArt(byte[] img) {
        // do nothing
    }

    @Override
    public void setTrackName(String name) {
        // do nothing
    }

    @Override
    public void setAlbum(String name) {
        // do nothing
    }

    @Override
    public void setAlbumSort(String sortName) {
        // do nothing
    }

    @Override
    public void setArtist(String name) {
        // do nothing
    }

    @Override
    public void setArtistSort(String sortName) {
        // do nothing
    }

    @Override
    public void setTrackNo(int trackNumber) {
        // do nothing
    }

    @Override
    public void setYear(int year) {
        // do nothing
    }

    @Override
    public void setGenre(String genre) {
        // do nothing
    }

    @Override
    public void setComment(String comment) {
        // do nothing
    }

    @Override
    public void setRating(int rating) {
        // do nothing
    }

    @Override
    public void setLyrics(String lyrics) {
        // do nothing
    }

    @Override
    public void setComposer(String composer) {
        // do nothing
    }

    @Override
    public void setComposerSort(String composerSort) {
        // do nothing
    }

    @Override
    public void setAlbumArtist(String albumArtist) {
        // do nothing
    }

    @Override
    public void setAlbumArtistSort(String albumArtistSort) {
        // do nothing
    }

    @Override
    public void setDiscNumber(int discNumber) {
        // do nothing
    }

    /**
     * Nothing is held, so close can be called any number of times, before or after load.
     */
    @Override
    public void close() {
        // do nothing
    }
}
