/*
 * Turns a spoken search request into a type plus field-specific search terms. The raw query is
 * lower-cased, has a fixed phrase removed and is trimmed. The type is then chosen in order: an
 * empty query gives "any", present extras supply the focus type, and otherwise a wildcard item
 * type is used.
 */
package app.event;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

import app.support.KeyUtils;

/**
 * Holds the parsed data of a voice search.
 */
public final class VoiceSearchQuery {

    public final String type;

    public String album;
    public String artist;
    public String title ;
    public String genre;

    public String query;

    public static final class VoiceSearchException extends RuntimeException {
        public VoiceSearchException(String msg) { super(msg); }
    }

    /**
     * Takes the string in voice-query and bundle in extras and restructures it into voicesearch object
     */
    public VoiceSearchQuery(
            String _query,
            Bundle _extras
    ) {
        // All fields start empty, so they stay non-null on the empty-query and no-extras paths.
        // The extras branch can later overwrite them with null.
        artist = "";
        album = "";
        title = "";
        genre = "";
        query = "";
        // Locale.US keeps the case folding independent of the device locale. A null query becomes
        // empty, so an empty query is matched as well.
        _query = _query != null ? _query.toLowerCase(Locale.US).replace("on demo audio app", "") : "";
        query = _query.trim();

        // an empty voice query matches any media
        if (TextUtils.isEmpty(query)) {
            // A query that is empty after trimming gets type "any", and any extras are ignored.
            type = "any";
        } else if (_extras != null) {
            // check if there are any extras coming in
            title = _extras.getString("android.intent.extra.title");
            artist = _extras.getString("android.intent.extra.artist");
            album = _extras.getString("android.intent.extra.album");
            // Bundle.getString gives null for a missing key, so type is null when no focus extra
            // is sent.
            type = _extras.getString("android.intent.extra.focus");
            genre = _extras.getString("android.intent.extra.genre");
            // For a genre focus with no genre extra, the whole query is used as the genre; for
            // example, query "rock" gives genre "rock".
            if (TextUtils.equals(type, "vnd.android.cursor.item/genre")) {
                if (TextUtils.isEmpty(genre)) {
                    genre = query;
                }

            }
        } else {
            // A non-empty query with null extras falls back to the wildcard item type.
            type = "vnd.android.cursor.item/*";
        }
    }

    @Override
    public String toString() {
        return KeyUtils.appendAndGet(new StringBuilder("Voice search [type: ").append(type).append(" artist: ").append(artist).append(" album: ").append(album).append(" trackname: ").append(title).append(" genre: ").append(genre).append(" query: "), query, "]");
    }
}
