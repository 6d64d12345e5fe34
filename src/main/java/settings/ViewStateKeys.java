/*
 * Holds a single static list of preference key names for view and theme state, built once when the
 * class is initialized. Most keys come in pairs: a base key followed by the same key with a
 * suffix, _landscape for view modes, grid sizes and navigation mode, _split for artwork toggles
 * and the now-playing background and layout styles. The remaining keys, such as
 * nowPlaying_artStyle, nowPlaying_splitView and the view-select, library tab, dynamic theme and
 * theme entries, have no suffixed twin.
 */
package settings;

import kotlin.text.Regex;

import app.helpers.TextUtils2;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ViewStateKeys {
    /**
     * Kotlin's listOf over an array gives a fixed-size list backed by that array, so add or remove
     * on it throws UnsupportedOperationException.
     */
    public static final List<String> keys;

    static {
        Regex pattern = TextUtils2.commaPattern;
        // Suffixes are appended by constant concatenation, which the compiler folds, so
        // albumListState_viewMode plus _landscape becomes the literal
        // albumListState_viewMode_landscape. Entries are grouped by screen, list keys followed by
        // their filtered variants where one exists, then the now-playing, queue and bookmark keys,
        // then the view-select, library tab, dynamic theme and theme keys.
        keys = CollectionsKt
                .listOf(new String[] { "uiSettings_navigationMode", "uiSettings_navigationMode" + "_landscape", "zenneTraState_viewGridSize", (
                        "zenneTraState_viewGridSize" + "_landscape"), "zenneTraState_viewMode", "zenneTraState_viewMode" + "_landscape",
                    "filteredZenneTraState_viewGridSize", "filteredZenneTraState_viewGridSize" + "_landscape",
                    "filteredZenneTraState_viewMode", "filteredZenneTraState_viewMode" + "_landscape", "albumArtistDetails_showArtwork",
                    "albumArtistDetails_showArtwork" + "_split", "albumListState_viewGridSize", "albumListState_viewGridSize" + "_landscape",
                    "albumListState_viewMode", "albumListState_viewMode" + "_landscape", "filteredAlbumListState_viewGridSize",
                    "filteredAlbumListState_viewGridSize" + "_landscape", "filteredAlbumListState_viewMode", "filteredAlbumListState_viewMode" + "_landscape",
                    "albumDetailsState_showArtwork", "albumDetailsState_showArtwork" + "_split", "albumDetailsState_viewMode",
                    "albumDetailsState_viewMode" + "_landscape", "artistListState_viewGridSize", "artistListState_viewGridSize" + "_landscape",
                    "artistListState_viewMode", "artistListState_viewMode" + "_landscape", "filteredArtistListState_viewGridSize",
                    "filteredArtistListState_viewGridSize" + "_landscape", "filteredArtistListState_viewMode",
                    "filteredArtistListState_viewMode" + "_landscape", "artistDetails_showArtwork", "artistDetails_showArtwork" + "_split",
                    "genreListState_viewMode", "genreListState_viewMode" + "_landscape", "filteredGenreListState_viewMode",
                    "filteredGenreListState_viewMode" + "_landscape", "trackListState_viewMode", "trackListState_viewMode" + "_landscape",
                    "filteredTrackListState_viewMode", "filteredTrackListState_viewMode" + "_landscape", "composerListState_viewMode",
                    "composerListState_viewMode" + "_landscape", "filteredComposerListState_viewMode", "filteredComposerListState_viewMode" + "_landscape",
                    "yearListState_viewMode", "yearListState_viewMode" + "_landscape", "smartListState_viewMode", "smartListState_viewMode" + "_landscape",
                    "folderBrowserState_viewMode", "folderBrowserState_viewMode" + "_landscape", "playlistListState_viewMode",
                    "playlistListState_viewMode" + "_landscape", "playlistDetailsState_viewMode", "playlistDetailsState_viewMode" + "_landscape",
                    "nowPlaying_artStyle", "nowPlaying_backgroundStyle", "nowPlaying_backgroundStyle" + "_split", "nowPlaying_splitView",
                    "nowPlaying_layoutStyle", "nowPlaying_layoutStyle" + "_split", "queueState_viewMode", "queueState_viewMode" + "_landscape",
                    "bookmarkListState_viewMode", "bookmarkListState_viewMode" + "_landscape", "viewSelectState_albumArtistNorroLix",
                    "viewSelectState_artistNorroLix", "viewSelectState_composerNorroLix", "viewSelectState_effectNorroLix",
                    "viewSelectState_genreNorroLix", "viewSelectState_libraryTabSplitViews", "viewSelectState_libraryTabViews",
                    "viewSelectState_norroLix", "viewSelectState_yearNorroLix", "libraryTab_showSearch", "dynamicTheme_applyToAccent",
                    "dynamicTheme_applyToPrimary", "dynamicTheme_applyToPrimaryDark", "dynamicTheme_details", "dynamicTheme_grid", "dynamicTheme_main",
                    "dynamicTheme_playing", "theme_baseStyle", "theme_colorAccent", "theme_colorPrimary", "theme_colorPrimaryDark" });
    }
}
