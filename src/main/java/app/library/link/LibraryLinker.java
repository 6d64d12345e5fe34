/*
 * Turns scanned tags into library rows and link rows. linkArtists, linkComposers and linkGenres
 * each take an album with its (TrackSource, Track2) pairs and split the tag strings by the scan
 * delimiter. Each then gets or creates one row per distinct name and links the tracks (and, for
 * artists, the album) to those rows. The multi flag picks per-track replacement, which deletes a
 * track's old links before inserting, over plain inserts. Albums and artists without art get a
 * search, and the first hit is stored. processPending decides when cached albums go to
 * ActionCallback inside one database transaction.
 */
package app.library.link;

import albumart.search.AggregateAlbumArtSearch;

import android.content.Context;

import app.artistsearch.FullArtistArtSearch;

import app.folderbrowser.ActionCallback;

import app.query.ArtistRefColumn;
import app.query.ComposerColumn;
import app.query.GenreColumn;

import app.coroutine.MediaUtils;

import app.library.dao.LibraryStore;
import app.library.dao.PlaylistFileDao;
import app.library.dao.PlaylistTrackDao;
import app.library.dao.GenreDao;
import app.library.dao.TrackLinkDao;

import app.media2.FileUtils;

import prirelor.gmmp.data.database.GMDatabase;

import app.helpers.LogTagged;
import app.helpers.TextUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;


import app.media.AlbumArt;
import app.media.ArtistArt;
import java.util.Collections;

import data.model.Album;
import data.model.ComposerEntity;
import data.model.Release;
import data.model.Setting;
import data.model.Track;
import data.model.Track2;

import query.QueryBuilder;
import query.QueryWhereClause;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.EmptyList;

import app.scanner.ScannerJobData;

import app.scanner2.ScanSettings;

import span.Bounds;
import span.ArtistLink;
import span.ComposerLink;
import span.GenreLink;

import app.library.dao.LibraryDao;

import kotlin.text.StringsKt;
import kotlin.Pair;

public final class LibraryLinker implements LogTagged {

    /**
     * Passed to the album and artist art searches in linkAlbum and linkArtists.
     */
    public final Context context;
    /**
     * Source of every DAO used here; each method fetches its DAO on each call instead of holding
     * one.
     */
    public final GMDatabase database;

    public LibraryLinker(Context context, GMDatabase database) {
        this.context = context;
        this.database = database;
    }

    // Pairs every split name with the split sort name at the same position
    public static List splitNames(String artist, String artistSort, ScanSettings settings) {
        // Both strings are split by the same delimiter so positions line up: if the names split
        // into A and B and the sort names only into A1, the pairs are (A, A1) and (B, B).
        ArrayList split_artists = TextUtils2.splitNonEmpty(artist, settings.delimiter);
        ArrayList split_sort = TextUtils2.splitNonEmpty(artistSort, settings.delimiter);
        Iterator iterator = pairNames(split_artists, split_sort).iterator();
        // Zero or one pair comes back as a read-only list; callers here only copy from it with
        // addAll, so they never need to modify it.
        if (!iterator.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object pair = iterator.next();
        if (!iterator.hasNext()) {
            return Collections.singletonList(pair);
        }
        // Two or more pairs are copied into a fresh ArrayList in the same order.
        ArrayList pairs = new ArrayList<>();
        while (true) {
            pairs.add(pair);
            if (!iterator.hasNext()) {
                return pairs;
            }
            pair = iterator.next();
        }
    }

    // Each split name with the split sort name at the same position, or the name itself when there
    // are fewer sort names.
    private static List<Pair<String, String>> pairNames(List<String> names, List<String> sorts) {
        // One pair per name; sort names past the last name are dropped, so three sort names for
        // two names keep only the first two.
        ArrayList<Pair<String, String>> pairs = new ArrayList<>(names.size());
        for (int i = 0; i < names.size(); i++) {
            pairs.add(new Pair<>(names.get(i), i < sorts.size() ? sorts.get(i) : names.get(i)));
        }
        return pairs;
    }

    /**
     * Looks up by exact artist name; sortString and fileDate only shape a newly inserted row, so
     * an existing artist keeps its stored sort name. The new row's id is the insert's return
     * value.
     */
    public final Track getOrCreateArtist(String artistString, String sortString, Date fileDate) {
        LibraryDao artistDao = this.database.getGenreDao();
        Track artist = artistDao.findArtist(MediaUtils.equalsCondition(ArtistRefColumn.ARTIST, artistString));
        if (artist == null) {
            Track insert = new Track(artistString, sortString, null, -1, fileDate);
            insert.id = artistDao.insertArtist(insert);
            return insert;
        }
        return artist;
    }

    /**
     * Inserts one link and leaves the track's other artist links in place, so calls for several
     * artists add up; linkArtistTracks is the replacing form.
     */
    public final void linkArtistTrack(Track artist, Track2 track) {
        TrackLinkDao dao = this.database.getSettingsDao();
        dao.insertArtistTrack(new ArtistLink(artist.id, track.songId));
    }

    /**
     * Track-artist counterpart of linkAlbum, which makes the album-artist link.
     */
    public final void linkArtistAlbum(Track artist, Album album) {
        LibraryStore dao = this.database.getMetadataDao();
        dao.insertArtistAlbum(artist.id, album.id);
    }

    public final void linkArtistTracks(List<Track> artists, Track2 track) {
        TrackLinkDao dao = this.database.getSettingsDao();
        // Deleting by song id before inserting lets the given list stand in for the track's
        // earlier links; an empty list leaves only the deletion.
        dao.deleteTrackLinks(track.songId);
        for (Track artist : artists) {
            dao.insertArtistTrack(new ArtistLink(artist.id, track.songId));
        }
    }

    // Looks up cover art for an album that has none, then links the album artist
    public final void linkAlbum(Track artist, Album album) {
        if (album.albumArt == null) {
            AggregateAlbumArtSearch aggregateAlbumArtSearch = new AggregateAlbumArtSearch(this.context, false);
            String title = artist.title;
            // Keyed by album id; coverUrl is always null here because this branch runs only when
            // albumArt is null.
            app.media.Release search = new app.media.Release(album.id);
            search.coverUrl = album.albumArt;
            search.name = album.name;
            search.subtitle = title;
            search.artistName = title;
            search.releaseDate = album.dateAdded;

            // Only the first hit is kept. When a hit is found, later linkAlbum calls for the same
            // album object skip the search. With no hit albumArt stays null, nothing is written,
            // and the next call searches again.
            AlbumArt first = CollectionsKt.firstOrNull(aggregateAlbumArtSearch.searchAlbum(search));
            album.albumArt = (first != null) ? first.url : null;
            String str2 = album.albumArt;
            if (str2 != null) {
                this.database.getCacheDao().update(new Album[]{album});
            }
        }

        // The album-artist link is inserted whether or not art was found.
        LibraryStore dao = this.database.getMetadataDao();
        dao.insertAlbumArtist(artist.id, album.id);
    }

    public final ComposerEntity getOrCreateComposer(String composer_name, String composer_sort, Date releaseDate) {
        PlaylistTrackDao composers1 = this.database.getStatsDao();
        String string = "composers";
        QueryWhereClause whereClause = MediaUtils.equalsCondition(ComposerColumn.COMPOSER, composer_name);
        // Exact-name match on the composers table under a one-clause AND; sort name and date only
        // shape a newly inserted row.
        ComposerEntity query = (ComposerEntity) composers1.findFirst(QueryBuilder.INSTANCE.buildSimpleQuery(string, MediaUtils.andOf(new QueryWhereClause[]{whereClause}), null));
        if (query == null) {
            ComposerEntity insert = new ComposerEntity(composer_name, composer_sort, releaseDate);
            insert.id = composers1.insertAndReturnId(insert);
            return insert;
        }
        return query;
    }

    public final void linkComposerTracks(List<ComposerEntity> composers, Track2 track) {
        TrackLinkDao dao = this.database.getSettingsDao();
        // Same replace pattern as linkArtistTracks: delete the song's composer links, then one
        // insert per composer in list order.
        dao.deleteComposerTracks(track.songId);

        for (ComposerEntity composer : composers) {
            dao.insertComposerTrack(new ComposerLink(composer.id, track.songId));
        }
    }

    public final Bounds getOrCreateComposerAlbum(ComposerEntity composer, Album album) {
        LibraryStore dao = this.database.getMetadataDao();
        // Returns the stored composer-album pair when present; otherwise inserts one and keeps the
        // insert's return value in offset.
        Bounds query = dao.findComposerAlbum(composer.id, album.id);
        if (query == null) {
            Bounds result = new Bounds(composer.id, album.id);
            result.offset = dao.insertComposerAlbum(result);
            return result;
        }
        return query;
    }

    public final void linkGenreToTrack(Release genre, Track2 track) {
        TrackLinkDao dao = this.database.getSettingsDao();
        // Plain insert used when multi is false; existing genre links stay.
        dao.insertGenreTrack(new GenreLink(genre.id, track.songId));
    }

    public final Release getOrCreateGenre(String genre_name, Date releaseDate) {
        GenreDao genres2 = this.database.getSearchDao();
        String string = "genres";
        QueryWhereClause whereClause = MediaUtils.equalsCondition(GenreColumn.GENRE, genre_name);
        // Same get-or-create pattern as getOrCreateComposer, over the genres table keyed by exact
        // genre name.
        Release genre = (Release) genres2.querySingle(QueryBuilder.INSTANCE.buildSimpleQuery(string, MediaUtils.andOf(new QueryWhereClause[]{whereClause}), null));
        if (genre == null) {
            genre = new Release(genre_name, releaseDate);
            genre.id = genres2.insert(genre);
        }
        return genre;
    }

    public final void linkGenreTracks(List<Release> genres, Track2 track) {
        TrackLinkDao dao = this.database.getSettingsDao();
        // Replace pattern: the song's genre links are deleted first, then one insert per genre.
        dao.deleteGenreTracks(track.songId);
        for (Release genre : genres) {
            dao.insertGenreTrack(new GenreLink(genre.id, track.songId));
        }
    }

    public final void addFolder(File file) {
        // Keyed by absolute path: a second call with the same path finds the row and inserts
        // nothing.
        String folderPath = file.getAbsolutePath();
        Setting setting = new Setting(folderPath, FileUtils.baseName(file));
        PlaylistFileDao playlists2 = this.database.getQueueDao();
        if (playlists2.findByPath(folderPath) == null) {
            playlists2.insert(setting);
        }
    }

    @Override
    public final String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    public final void linkComposers(Album album, ArrayList details, boolean multi, ScanSettings flags) {
        // details holds (TrackSource, Track2) pairs. Tracks with a blank composer tag are dropped
        // here and take part in no later step, so no composer link call is made for them.
        ArrayList composers2 = new ArrayList<>();
        for (Object it : details) {
            if (!StringsKt.isBlank(((TrackSource) ((Pair) it).getFirst()).getComposer())) {
                composers2.add(it);
            }
        }

        ArrayList composers;
        // With no delimiter the whole composer tag is one name, paired with the whole composer
        // sort tag, or with itself when there is no sort tag (as in splitNames).
        if (flags.delimiter.length() == 0) {
            composers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(composers2, 10));
            for (Object it : composers2) {
                TrackSource trackSource = (TrackSource) ((Pair) it).getFirst();
                String sort = trackSource.getComposerSort();
                composers.add(new Pair(trackSource.getComposer(), sort.isEmpty() ? trackSource.getComposer() : sort));
            }
        } else {
            composers = new ArrayList<>();
            for (Object it : composers2) {
                TrackSource trackSource = (TrackSource) ((Pair) it).getFirst();
                // With a delimiter each tag is split and paired by position through splitNames.
                CollectionsKt.addAll(composers, splitNames(trackSource.getComposer(), trackSource.getComposerSort(), flags));
            }
        }

        // Keeps the first pair per composer name. When two tracks give the same name with
        // different sort names, the earlier track's sort name is the one a new row would get.
        HashSet seen = new HashSet<>();
        ArrayList unique = new ArrayList<>();
        for (Object it : composers) {
            if (seen.add((String) ((Pair) it).getFirst())) {
                unique.add(it);
            }
        }

        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(unique, 10));
        // Name-to-row map sized from the unique count via mapCapacity, floored at 16;
        // LinkedHashMap keeps first-seen order.
        LinkedHashMap composers3 = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object element : unique) {
            Pair pair = (Pair) element;
            String composer_name = (String) pair.getFirst();
            composers3.put(composer_name, getOrCreateComposer(composer_name, (String) pair.getSecond(), album.dateAdded));
        }

        String delimiter = flags.delimiter;
        // Lookups below use getValue, which throws on a missing key. The keys come from the same
        // whole tag or the same split that filled the map, so every name is present. multi
        // replaces each track's composer links with those from its own tag.
        if (multi) {
            if (delimiter.length() == 0) {
                for (Object it : composers2) {
                    Pair pair = (Pair) it;
                    TrackSource trackSource = (TrackSource) pair.getFirst();
                    Track2 track = (Track2) pair.getSecond();
                    linkComposerTracks(Collections.singletonList((ComposerEntity) MapsKt.getValue(composers3, trackSource.getComposer())), track);
                }
            } else {
                for (Object it : composers2) {
                    Pair pair = (Pair) it;
                    TrackSource trackSource = (TrackSource) pair.getFirst();
                    Track2 track = (Track2) pair.getSecond();
                    ArrayList chunks = TextUtils2.splitNonEmpty(trackSource.getComposer(), delimiter);
                    ArrayList<ComposerEntity> trackComposers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
                    for (Object chunk : chunks) {
                        trackComposers.add((ComposerEntity) MapsKt.getValue(composers3, (String) chunk));
                    }
                    linkComposerTracks(trackComposers, track);
                }
            }
        } else {
            // Without multi, each composer name is handed with its track to ComposerLinker, built
            // over the name map, this linker and the album.
            ComposerLinker linker = new ComposerLinker(composers3, this, album);
            if (delimiter.length() == 0) {
                for (Object it : composers2) {
                    Pair pair = (Pair) it;
                    TrackSource trackSource = (TrackSource) pair.getFirst();
                    Track2 track = (Track2) pair.getSecond();
                    linker.invoke(trackSource.getComposer(), track);
                }
            } else {
                for (Object it : composers2) {
                    Pair pair = (Pair) it;
                    TrackSource trackSource = (TrackSource) pair.getFirst();
                    Track2 track = (Track2) pair.getSecond();
                    ArrayList chunks = TextUtils2.splitNonEmpty(trackSource.getComposer(), delimiter);
                    for (Object chunk : chunks) {
                        linker.invoke((String) chunk, track);
                    }
                }
            }
        }
    }

    public final void linkGenres(Album album, ArrayList track_list, boolean multi, ScanSettings settings) {
        // Same shape as linkComposers, but tracks are not filtered for blank genre tags, and names
        // are deduplicated without sort names.
        String delimiter = settings.delimiter;
        ArrayList genre_names;
        if (delimiter.length() == 0) {
            genre_names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(track_list, 10));
            for (Object it : track_list) {
                genre_names.add(((TrackSource) ((Pair) it).getFirst()).getGenre());
            }
        } else {
            genre_names = new ArrayList<>();
            for (Object it : track_list) {
                CollectionsKt.addAll(genre_names, TextUtils2.splitNonEmpty(((TrackSource) ((Pair) it).getFirst()).getGenre(), delimiter));
            }
        }

        // distinct keeps first-seen order. The list is empty only when no track gives a name (no
        // tracks, or every split comes out empty); then the genre "Unknown" is still fetched or
        // created.
        List list = CollectionsKt.distinct(genre_names);
        if (list.isEmpty()) {
            list = Collections.singletonList("Unknown");
        }

        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(list, 10));
        LinkedHashMap genres = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object element : list) {
            genres.put(element, getOrCreateGenre((String) element, album.dateAdded));
        }

        // multi replaces each track's genre links through linkGenreTracks. Otherwise
        // linkGenreToTrack adds one link per name and keeps old ones. Under multi, a tag that
        // splits into nothing yields an empty list, which only deletes.
        if (multi) {
            if (delimiter.length() == 0) {
                for (Object it : track_list) {
                    Pair pair = (Pair) it;
                    TrackSource trackSource = (TrackSource) pair.getFirst();
                    Track2 track = (Track2) pair.getSecond();
                    linkGenreTracks(Collections.singletonList((Release) MapsKt.getValue(genres, trackSource.getGenre())), track);
                }
            } else {
                for (Object it : track_list) {
                    Pair pair = (Pair) it;
                    TrackSource trackSource = (TrackSource) pair.getFirst();
                    Track2 track2 = (Track2) pair.getSecond();
                    ArrayList names = TextUtils2.splitNonEmpty(trackSource.getGenre(), delimiter);
                    ArrayList<Release> trackGenres = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(names, 10));
                    for (Object name : names) {
                        trackGenres.add((Release) MapsKt.getValue(genres, (String) name));
                    }
                    linkGenreTracks(trackGenres, track2);
                }
            }
        } else if (delimiter.length() == 0) {
            for (Object it : track_list) {
                Pair pair = (Pair) it;
                TrackSource trackSource = (TrackSource) pair.getFirst();
                Track2 track = (Track2) pair.getSecond();
                linkGenreToTrack((Release) MapsKt.getValue(genres, trackSource.getGenre()), track);
            }
        } else {
            for (Object it : track_list) {
                Pair pair = (Pair) it;
                TrackSource trackSource = (TrackSource) pair.getFirst();
                Track2 track = (Track2) pair.getSecond();
                ArrayList names = TextUtils2.splitNonEmpty(trackSource.getGenre(), delimiter);
                for (Object name : names) {
                    linkGenreToTrack((Release) MapsKt.getValue(genres, (String) name), track);
                }
            }
        }
    }

    public final void linkArtists(Album album, ArrayList track_list, boolean multi, ScanSettings settings) {
        ArrayList artists;
        // Unlike linkComposers there is no blank filter and no sort fallback on this path: each
        // track gives its raw artist and artist sort tags as one pair.
        if (settings.delimiter.length() == 0) {
            artists = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(track_list, 10));
            for (Object it : track_list) {
                TrackSource trackSource = (TrackSource) ((Pair) it).getFirst();
                artists.add(new Pair(trackSource.getArtist(), trackSource.getArtistSort()));
            }
        } else {
            artists = new ArrayList<>();
            for (Object it : track_list) {
                TrackSource trackSource = (TrackSource) ((Pair) it).getFirst();
                CollectionsKt.addAll(artists, splitNames(trackSource.getArtist(), trackSource.getArtistSort(), settings));
            }
        }

        String delimiter = settings.delimiter;
        ArrayList album_artists;
        // Album artists are collected the same way, from the album-artist tags.
        if (delimiter.length() == 0) {
            album_artists = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(track_list, 10));
            for (Object it : track_list) {
                TrackSource trackSource = (TrackSource) ((Pair) it).getFirst();
                album_artists.add(new Pair(trackSource.getAlbumArtist(), trackSource.getAlbumArtistSort()));
            }
        } else {
            album_artists = new ArrayList<>();
            for (Object it : track_list) {
                TrackSource trackSource = (TrackSource) ((Pair) it).getFirst();
                CollectionsKt.addAll(album_artists, splitNames(trackSource.getAlbumArtist(), trackSource.getAlbumArtistSort(), settings));
            }
        }

        // Track artists come before album artists in the merged list, so a name in both keeps the
        // track artist's sort name: artist (X, X1) and album artist (X, X2) keep X1.
        List unique = CollectionsKt.flatten((Iterable) CollectionsKt.listOf(new List[]{artists, album_artists}));
        HashSet seen = new HashSet<>();
        ArrayList unique_artists = new ArrayList<>();
        for (Object element : unique) {
            if (seen.add((String) ((Pair) element).getFirst())) {
                unique_artists.add(element);
            }
        }

        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(unique_artists, 10));
        LinkedHashMap artists2 = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object element : unique_artists) {
            Pair pair = (Pair) element;
            String artist_name = (String) pair.getFirst();
            // One get-or-create per unique name; a name used in both roles shares one Track row.
            artists2.put(artist_name, getOrCreateArtist(artist_name, (String) pair.getSecond(), album.dateAdded));
        }

        ArrayList artist_names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(artists, 10));
        for (Object element : artists) {
            artist_names.add((String) ((Pair) element).getFirst());
        }
        // Each distinct track-artist name gets one artist-album link.
        Iterator iterator = CollectionsKt.distinct(artist_names).iterator();
        while (iterator.hasNext()) {
            linkArtistAlbum((Track) MapsKt.getValue(artists2, (String) iterator.next()), album);
        }

        ArrayList album_artist_names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(album_artists, 10));
        for (Object element : album_artists) {
            album_artist_names.add((String) ((Pair) element).getFirst());
        }
        // Each distinct album-artist name goes through linkAlbum, which may run an album-art
        // search.
        Iterator iterator1 = CollectionsKt.distinct(album_artist_names).iterator();
        while (iterator1.hasNext()) {
            linkAlbum((Track) MapsKt.getValue(artists2, (String) iterator1.next()), album);
        }

        // Without multi, links are inserted and old ones kept; with multi, linkArtistTracks
        // replaces each track's links. getValue never misses because every key comes from the same
        // split that filled the map.
        if (!multi) {
            if (delimiter.length() == 0) {
                for (Object it : track_list) {
                    Pair pair = (Pair) it;
                    TrackSource trackSource = (TrackSource) pair.getFirst();
                    Track2 track = (Track2) pair.getSecond();
                    linkArtistTrack((Track) MapsKt.getValue(artists2, trackSource.getArtist()), track);
                }
            } else {
                for (Object it : track_list) {
                    Pair pair = (Pair) it;
                    TrackSource trackSource = (TrackSource) pair.getFirst();
                    Track2 track = (Track2) pair.getSecond();
                    ArrayList names = TextUtils2.splitNonEmpty(trackSource.getArtist(), delimiter);
                    for (Object name : names) {
                        linkArtistTrack((Track) MapsKt.getValue(artists2, (String) name), track);
                    }
                }
            }
        } else {
            if (delimiter.length() == 0) {
                for (Object it : track_list) {
                    Pair pair = (Pair) it;
                    TrackSource trackSource = (TrackSource) pair.getFirst();
                    Track2 track = (Track2) pair.getSecond();
                    linkArtistTracks(Collections.singletonList((Track) MapsKt.getValue(artists2, trackSource.getArtist())), track);
                }
            } else {
                for (Object it : track_list) {
                    Pair pair = (Pair) it;
                    TrackSource trackSource = (TrackSource) pair.getFirst();
                    Track2 track = (Track2) pair.getSecond();
                    ArrayList names = TextUtils2.splitNonEmpty(trackSource.getArtist(), delimiter);
                    ArrayList<Track> trackArtists = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(names, 10));
                    for (Object name : names) {
                        trackArtists.add((Track) MapsKt.getValue(artists2, (String) name));
                    }
                    linkArtistTracks(trackArtists, track);
                }
            }
        }

        // Look up artwork for artists that have none yet
        LibraryDao artists3 = this.database.getGenreDao();
        // Covers every artist named on this album, old or new. path holds the art URL and is
        // written back only on a hit, so an artist without a hit is searched again on the next
        // call.
        for (Track artist3 : (Collection<Track>) artists2.values()) {
            if (artist3.path == null) {
                FullArtistArtSearch fullArtistArtSearch = new FullArtistArtSearch(context, false);
                ArtistArt artResult = CollectionsKt.firstOrNull(fullArtistArtSearch.searchArtist(artist3.toLibraryItem()));
                artist3.path = (artResult != null) ? artResult.url : null;
                if (artist3.path != null) {
                    artists3.updateArtists(CollectionsKt.listOf(artist3));
                }
            }
        }
    }

    // Writes the cached albums in one transaction once the batch limit is passed or a flush is requested
    public final void processPending(ScanSettings settings, ScannerJobData data, boolean isFlush) {
        // More than 10 cached albums trigger the write on the first ingest, more than 100
        // afterwards: with firstIngest set, a call that finds 11 albums cached writes them.
        int limit = data.firstIngest ? 10 : 100;
        HashMap<Album, List<TrackSource>> pendingBatches = data.ingestCache;
        if (isFlush || pendingBatches.size() > limit) {
            // Cleared before the write, so the larger limit applies from then on even if the
            // transaction fails.
            data.firstIngest = false;
            // The callback gets the scan data, this linker and the settings, and runs against the
            // database inside runInTransaction.
            ActionCallback callback = new ActionCallback(data, this, settings, 3);
            this.database.runInTransaction(() -> { callback.invoke(this.database); });

            // Clearing happens only after runInTransaction returns, so the callback sees the full
            // caches; if it throws, both caches are kept for the next call.
            pendingBatches.clear();
            data.cacheAlbumInfo.clear();
        }
    }
}
