/*
 * Declares bookmark preferences, each a typed preference object with a key and default plus a
 * delegated property that reads it, and two key holders for podcast and audiobook paths.
 */
package app.bookmark.settings

import preferences.BooleanPreference
import preferences.IntPreference
import preferences.KeyHolder

class BookmarkSettings {
    val bookmarkSettings_bookmarkM4b = BooleanPreference("bookmarkSettings_bookmarkM4b", true)
    val bookmarkM4b by bookmarkSettings_bookmarkM4b

    val bookmarkSettings_autoLongTrack = BooleanPreference("bookmarkSettings_autoLongTrack", false)
    val autoLongTrack by bookmarkSettings_autoLongTrack

    val bookmarkSettings_autoLongTrackLength = IntPreference("bookmarkSettings_autoLongTrackLength", 20)
    val autoLongTrackLength by bookmarkSettings_autoLongTrackLength

    val bookmarkSettings_bookmarkPodcasts = BooleanPreference("bookmarkSettings_bookmarkPodcasts", false)
    val bookmarkPodcasts by bookmarkSettings_bookmarkPodcasts

    val bookmarkSettings_bookmarkAudiobooks = BooleanPreference("bookmarkSettings_bookmarkAudiobooks", false)
    val bookmarkAudiobooks by bookmarkSettings_bookmarkAudiobooks

    /**
     * Repeats the defaults of only three of the five preferences; a changed default must be edited
     * both here and in its declaration.
     */
    val defaultValues by lazy {
        mapOf(
                "bookmarkSettings_autoLongTrack" to false,
                "bookmarkSettings_autoLongTrackLength" to 20,
                "bookmarkSettings_bookmarkM4b" to true
        )
    }

    val podcasts = KeyHolder("podcast_paths")
    /**
     * Same KeyHolder instance as podcasts, exposed as a plain field for Java callers;
     * audiobookPaths below does the same for audiobooks.
     */
    @JvmField val podcastPaths = podcasts

    val audiobooks = KeyHolder("audiobook_paths")
    @JvmField val audiobookPaths = audiobooks
}
