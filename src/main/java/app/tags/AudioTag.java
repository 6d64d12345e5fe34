package app.tags;

import java.util.Date;

/**
 * Metadata of one audio file. Getters read it, setters change it and save writes it.
 */
public interface AudioTag {
    /* GETTERS */

    String getTrackName();

    String getAlbum();

    String getArtist();

    String getGenre();

    String getAlbumArtist();

    String getComment();

    String getComposer();

    String getLyrics();

    /**
     * should return a date representing the last modified timestamp
     * (not to be confused with the modified date in meta data)
     *
     * @return - Date representing the time the file was last modified
     */
    Date getLastModifiedDate();

    /**
     * should return a string
     * representing the album name suitable for sorting
     *
     * @return -the sortable album name
     */
    String getAlbumSort();

    String getAlbumArtistSort();

    /**
     * should return a string
     * representing the artist suitable for sorting
     *
     * @return -the sortable artist name
     */
    String getArtistSort();

    String getComposerSort();

    String getFilename();

    int getTrackNo();

    int getYear();

    /**
     * return the length of the track
     *
     * @return -the length
     */
    int getLength();

    int getBitrate();

    int getSampleRate();

    int getChannelCount();


    /**
     * should return the rating
     *
     * @return -the rating
     */
    int getRating();


    boolean hasAlbumArt();


    /**
     * This is boxed, unlike the other numeric getters. The empty implementation returns 0, never
     * null.
     */
    Integer getDiscNumber();

    String getCuesheet();


    /* SETTERS */

    /**
     * should return whether the tag is valid
     *
     * @return -true if the tag is valid
     */
    boolean isValid();

    void setAlbumArt(byte[] img);

    void setTrackName(String name);

    void setAlbum(String name);

    void setAlbumSort(String sortName);

    void setArtist(String name);

    void setArtistSort(String sortName);

    void setTrackNo(int trackNumber);

    void setYear(int year);

    void setGenre(String genre);

    void setComment(String comment);

    void setRating(int rating);

    void setLyrics(String lyrics);

    void setComposer(String composer);

    void setComposerSort(String composerSort);

    void setAlbumArtist(String albumArtist);

    void setAlbumArtistSort(String albumArtistSort);

    void setDiscNumber(int discNumber);

    /**
     * The empty implementation always returns false, so callers must not assume the write
     * happened.
     */
    boolean save();

    void close();

    /**
     * The empty implementation does nothing here.
     */
    void load();

    /**
     * Together with isValid, this decides whether AudioTagCache keeps the tag.
     */
    boolean hasValidData();
}
