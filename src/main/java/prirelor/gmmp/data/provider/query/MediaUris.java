/*
 * Builds content URIs for groups of tracks. Each one starts from the media store's external audio
 * table or from a genre's members table and adds ids as query parameters under the keys below.
 * Each builder is made fresh with buildUpon, so the base URIs are never altered.
 */
package prirelor.gmmp.data.provider.query;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * URIs naming a set of library tracks, for MediaQuery.getTracks: the device's audio table, or a
 * genre's members, narrowed by query parameters (track_id, album_id, artist_id, albumartist_id).
 */
public class MediaUris {
    /**
     * Keys for the appended ids; whatever reads these URIs has to look them up by the same names.
     */
    public static final String PARAM_TRACK = "track_id";
    public static final String PARAM_ALBUM = "album_id";
    public static final String PARAM_ARTIST = "artist_id";
    public static final String PARAM_ALBUM_ARTIST = "albumartist_id";

    private MediaUris() {
    }

    private static Uri.Builder tracks() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon();
    }

    private static Uri.Builder genre(long genreId) {
        // The "external" volume matches the volume of EXTERNAL_CONTENT_URI, which the plain track
        // URIs use.
        return MediaStore.Audio.Genres.Members.getContentUri("external", genreId).buildUpon();
    }

    public static Uri forAllTracks(Context context) {
        return tracks().build();
    }

    public static Uri forTrack(Context context, long trackId) {
        return tracks().appendQueryParameter(PARAM_TRACK, String.valueOf(trackId)).build();
    }

    public static Uri forAlbum(Context context, long albumId) {
        return tracks().appendQueryParameter(PARAM_ALBUM, String.valueOf(albumId)).build();
    }

    /**
     * Gives the same URI as forAlbum.
     */
    public static Uri getAlbumTracksUri(Context context, long albumId) {
        return forAlbum(context, albumId);
    }

    public static Uri forArtist(Context context, long artistId) {
        return tracks().appendQueryParameter(PARAM_ARTIST, String.valueOf(artistId)).build();
    }

    public static Uri forAlbumArtist(Context context, long albumArtistId) {
        return tracks().appendQueryParameter(PARAM_ALBUM_ARTIST, String.valueOf(albumArtistId)).build();
    }

    /**
     * The album's tracks by one artist.
     */
    public static Uri forArtistAlbum(Context context, long artistId, long albumId) {
        // Both keys go on one URI, so the two filters combine. Example: artist 5 and album 9 give
        // the audio table URI with "?artist_id=5&album_id=9".
        return tracks().appendQueryParameter(PARAM_ARTIST, String.valueOf(artistId))
                .appendQueryParameter(PARAM_ALBUM, String.valueOf(albumId)).build();
    }

    public static Uri forGenre(Context context, long genreId) {
        return genre(genreId).build();
    }

    /**
     * A genre's tracks by one artist.
     */
    public static Uri forGenreArtist(Context context, long genreId, long artistId) {
        // The artist filter rides as a parameter on the genre members URI, not on the audio table.
        return genre(genreId).appendQueryParameter(PARAM_ARTIST, String.valueOf(artistId)).build();
    }

    /**
     * A genre's tracks on albums of one album artist.
     */
    public static Uri forGenreAlbumArtist(Context context, long genreId, long albumArtistId) {
        // Same pattern as forGenreArtist, with the album-artist key instead of the artist key.
        return genre(genreId).appendQueryParameter(PARAM_ALBUM_ARTIST, String.valueOf(albumArtistId)).build();
    }
}
