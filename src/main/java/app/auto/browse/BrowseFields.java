/*
 * Shared, fixed lists of query fields that the Auto browse tree uses when it loads artists, album
 * artists, albums, composers, genres, playlist names, track details and years. Each list is built
 * once, when the class is first loaded, so the aliased album-artist field is resolved at that
 * moment. Composite lists reuse the simple ones, and fieldNames gathers the string names of the
 * browse filter keys.
 */
package app.auto.browse;

import app.media.AppUtils;
import app.query.AlbumArtistAliases;
import app.query.AlbumColumn;
import app.query.ArtistColumn;
import app.query.ArtistSearchColumn;
import app.query.ComposerColumn;
import app.query.GenreColumn;
import app.query.NamedField;
import app.query.PlaylistFileColumn;
import app.query.TrackColumn;
import app.query.VariousArtistsField;

import app.collections.ArrayUtils;
import app.collections.ListUtils;

import java.util.List;

public final class BrowseFields
{
    public static final List<ArtistSearchColumn> artistFields = ArrayUtils.asList(
            ArtistSearchColumn.ARTIST,
            ArtistSearchColumn.ART);

    /**
     * The album-artist list reads the aliased field instead of a fixed column, so a change to the
     * alias selects a different column here.
     */
    public static final List<NamedField> albumArtistFields = ArrayUtils.asList(
            AlbumArtistAliases.getAliasedAlbumArtistField(),
            ArtistColumn.ART);

    public static final List<NamedField> albumFields = ArrayUtils.asList(
            AlbumArtistAliases.getAliasedAlbumArtistField(),
            AlbumColumn.ALBUM,
            AlbumColumn.ART,
            AlbumColumn.ID);

    /**
     * The sort order puts the album first and uses a VariousArtistsField in place of the aliased
     * album-artist field that albumFields uses.
     */
    public static final List<NamedField> albumSortFields = ArrayUtils.asList(
            AlbumColumn.ALBUM,
            new VariousArtistsField(),
            AlbumColumn.ART,
            AlbumColumn.ID);

    public static final List<ComposerColumn> composerFields = AppUtils.wrapInList(
            ComposerColumn.COMPOSER);

    public static final List<GenreColumn> genreFields = AppUtils.wrapInList(
            GenreColumn.GENRE);

    public static final List<PlaylistFileColumn> displayNameFields = AppUtils.wrapInList(
            PlaylistFileColumn.DISPLAY_NAME);

    public static final List<NamedField> detailFields = ArrayUtils.asList(
            TrackColumn.NAME,
            ArtistSearchColumn.ARTIST,
            AlbumColumn.ALBUM,
            AlbumColumn.ART,
            AlbumColumn.ID);

    public static final List<NamedField> yearFields = AppUtils.wrapInList(TrackColumn.YEAR);

    /**
     * Joins detailFields, then albumFields, then albumArtistFields, and adds LAST_PLAYED at the
     * end, so one query returns all three sets of columns plus the play time. The result is
     * wrapped as unmodifiable.
     */
    public static final List<NamedField> lastPlayedSortFields
            = ListUtils.unmodifiable(
            ListUtils.append(
                    ListUtils.concat(detailFields, ListUtils.concat(albumFields, albumArtistFields)),
                    TrackColumn.LAST_PLAYED));

    /**
     * Holds the field names plus the literal key "offset", so that a paging offset is treated as a
     * known key next to the column filters.
     */
    public static final List<String> fieldNames
            = ArrayUtils.asList(ArtistSearchColumn.ARTIST.getFname(), AlbumArtistAliases.getAliasedAlbumArtistField().getFname(),
            AlbumColumn.ALBUM.getFname(), ComposerColumn.COMPOSER.getFname(), GenreColumn.GENRE.getFname(),
            TrackColumn.NAME.getFname(), "offset");
}
