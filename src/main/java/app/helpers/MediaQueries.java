/*
 * Turns library items into track queries and walks folders into lists of playable files. Each
 * query method builds a QueryParams that selects only the track URI column, filters on one id or
 * condition and sorts by a SortOrders list. It then passes that to the shared GMDatabase's DAO and
 * returns the Flowable it gives back. buildRequest lets a MergeableNode filter shape the query
 * instead. The folder walkers list a directory through MediaTypeFilter, sort by file name and
 * recurse into subdirectories, and listTracks also splits cue sheets into one entry per track. The
 * $default and Default forms fill in sort settings from a flag mask.
 */
package app.helpers;

import android.content.Context;

import app.albums2.MergeableNode;
import app.compat.MiscUtilsKt;
import app.coroutine.MediaUtils;
import app.cue.CueTrack;
import app.cue.CueSegment;
import app.cue.CueSheet;
import app.files.FileEntry;
import app.files.FileTrackEntry;
import app.files.LocalFile;
import app.files.SourceFileEntry;
import app.media.AppUtils;
import app.media.Artist;
import app.media.Episode;
import app.media.Folder;
import app.media.Playable;
import app.media.Podcast;
import app.media.QueryableItem;
import app.media.Release;
import app.media.Track2;
import app.query.AlbumColumn;
import app.query.ArtistColumn;
import app.query.ArtistSearchColumn;
import app.query.ComposerColumn;
import app.query.GenreColumn;
import app.query.NamedField;
import app.query.TrackColumn;
import app.smartplaylist.SmartPlaylist;
import app.tags.AudioTag;
import app.util.MediaTypeFilter;
import prirelor.gmmp.data.database.GMDatabase;
import query.Projection;
import query.QueryParams;
import app.query.SortOrders;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import io.reactivex.rxjava3.core.Flowable;
import app.filter.MediaFilter;

public final class MediaQueries
{
    /**
     * A MergeableNode filter delegates to its root's buildQuery with the same columns, condition
     * and order. Any other filter plays no part, and a plain QueryParams is built from the three
     * arguments.
     */
    public static QueryParams buildRequest(MediaFilter source, ArrayList arrayList, Projection projection, List list) {
        return source instanceof MergeableNode
            ? ((MergeableNode) source).getRoot().buildQuery(arrayList, projection, list, null)
            : new QueryParams(arrayList, projection, list, null, 0, null, 0, 112);
    }
    /**
     * This is the only key built from a Playable, and the only one that passes false to
     * normalizeSeparators; the three AudioTag keys below pass true.
     */
    public static final String artistSortKey(Playable playable) {
        return TextUtils2.normalizeSeparators(playable.getArtist(), false);
    }

    public static final String artistSortKeyNoCase(AudioTag audioTag) {
        return TextUtils2.normalizeSeparators(audioTag.getArtist(), true);
    }

    public static final String composerSortKey(AudioTag audioTag) {
        return TextUtils2.normalizeSeparators(audioTag.getComposer(), true);
    }

    public static final String genreSortKey(AudioTag audioTag) {
        return TextUtils2.normalizeSeparators(audioTag.getGenre(), true);
    }

    /**
     * A FileEntry is returned as a one-item list without touching the disk. Any other LocalFile is
     * listed as a directory.
     */
    public static final List<FileEntry> listAudioFiles(LocalFile localFile) {
        if (localFile instanceof FileEntry) {
            return AppUtils.wrapInList((FileEntry) localFile);
        }
        File[] files = localFile.file.listFiles(new MediaTypeFilter(true, false, true, false));
        // listFiles returns null when the path is not a directory or cannot be read, which yields
        // an empty list.
        if (files == null) {
            return EmptyList.INSTANCE;
        }
        // Sorting by name keeps the output order stable. For example, a/, b.mp3 and c.mp3 give a's
        // contents first, then b.mp3 and c.mp3.
        Iterable sorted = ArraysKt.sortedWith(files, new Comparator() {
            @Override
            public final int compare(Object o1, Object o2) {
                return MiscUtilsKt.compareNullable(((File) o1).getName(), ((File) o2).getName());
            }
        });
        ArrayList arrayList = new ArrayList();
        Iterator it = sorted.iterator();
        while (true) {
            if (!it.hasNext()) {
                return arrayList;
            }
            File file = (File) it.next();
            // Subdirectories recurse depth-first, so their files appear inline at the directory's
            // sorted position. Plain files are wrapped as FileEntry.
            CollectionsKt.addAll(arrayList, (Iterable) (file.isDirectory() ? listAudioFiles(new LocalFile(file, null)) : AppUtils.wrapInList(new FileEntry(file, null))));
        }
    }

    public static final ArrayList listTracks(LocalFile localFile) {
        Iterable listTracks;
        // Holds the files referenced by cue sheets found in this call. It is built fresh for each
        // call, so it filters only this call's own results.
        HashSet cueSheetFiles = new HashSet();
        // A FileEntry of kind 5 is listed like a directory instead of being returned as itself.
        if (localFile instanceof FileEntry && ((FileEntry) localFile).getKind() != 5) {
            listTracks = AppUtils.wrapInList(localFile);
        } else {
            File[] files = localFile.file.listFiles(new MediaTypeFilter(true, false, true, true));
            if (files == null) {
                listTracks = EmptyList.INSTANCE;
            } else {
                // SortComparator(0) orders by file name, and subdirectories recurse the same way
                // as in listAudioFiles.
                Iterable sorted = ArraysKt.sortedWith(files, new SortComparator(0));
                ArrayList found = new ArrayList();
                for (Object obj : sorted) {
                    File file = (File) obj;
                    CollectionsKt.addAll(found, (Iterable) (file.isDirectory() ? listTracks(new LocalFile(file, null)) : AppUtils.wrapInList(new FileEntry(file, null))));
                }
                listTracks = found;
            }
        }
        ArrayList songFiles = new ArrayList();
        for (Object entry : listTracks) {
            FileEntry fileEntry = (FileEntry) entry;
            List entries;
            // A kind 2 entry is parsed as a cue sheet and replaced by one FileTrackEntry per
            // track, each pointing at the cue sheet's own file. Other entries pass through as
            // themselves.
            if (fileEntry.getKind() == 2) {
                CueSheet reader = new CueSheet(fileEntry);
                reader.parse();
                // Audio files referenced by the cue sheet are dropped from the result below
                if (!(fileEntry instanceof SourceFileEntry)) {
                    Iterator<CueSegment> iterator = reader.getAlbum().getCueSegments().iterator();
                    while (iterator.hasNext()) {
                        cueSheetFiles.add(iterator.next().getFile());
                    }
                }
                ArrayList tracks = reader.getAlbum().getAllTracks();
                // Presized to the track count; collectionSizeOrDefault falls back to 10 only for
                // non-collections.
                ArrayList trackEntries = new ArrayList(CollectionsKt.collectionSizeOrDefault(tracks, 10));
                entries = trackEntries;
                int size = tracks.size();
                int index = 0;
                while (index < size) {
                    CueTrack segment = (CueTrack) tracks.get(index);
                    index++;
                    trackEntries.add(new FileTrackEntry(fileEntry.file, segment));
                }
            } else {
                entries = AppUtils.wrapInList(fileEntry);
            }
            CollectionsKt.addAll(songFiles, entries);
        }
        ArrayList arrayList = new ArrayList();
        for (Object candidate : songFiles) {
            // File equality compares paths, so an entry is dropped when its path matches a segment
            // file. For example, album.cue naming album.flac yields album.cue's track entries and
            // drops album.flac.
            if (!cueSheetFiles.contains(((FileEntry) candidate).file)) {
                arrayList.add(candidate);
            }
        }
        return arrayList;
    }

    /**
     * Filters by AlbumColumn.ID equal to the release id and passes 0 as the secondary sort mode.
     * The other query methods take the secondary mode as a parameter.
     */
    public static final Flowable queryTracks(Release release, Context context, MediaFilter source, int sortMode, boolean descending) {
        ArrayList fields = CollectionsKt.arrayListOf(new NamedField[]{TrackColumn.URI});
        List sortOrder = SortOrders.create(sortMode, 0, descending);
        QueryParams request = buildRequest(source, fields, MediaUtils.equalsCondition(AlbumColumn.ID, release.id), sortOrder);
        // The first call builds the database with both migrations and stores it in
        // GMDatabase.instance; later calls reuse it.
        GMDatabase db = GMDatabase.getInstance(context);
        return db.getLyricsDao().observeTracks(request);
    }
    /**
     * Same shape as queryTracks, but filters by ArtistColumn.ID against the podcast's id.
     */
    public static final Flowable<List<Track2>> queryAlbums(Podcast podcast, Context context, MediaFilter source, int sortMode, boolean descending, int secondaryMode) {
        ArrayList fields = CollectionsKt.arrayListOf(new NamedField[]{TrackColumn.URI});
        List sortOrder = SortOrders.create(sortMode, secondaryMode, descending);
        QueryParams request = buildRequest(source, fields, MediaUtils.equalsCondition(ArtistColumn.ID, podcast.id), sortOrder);
        GMDatabase db = GMDatabase.getInstance(context);
        return db.getLyricsDao().observeTracks(request);
    }

    /**
     * Filters by ArtistSearchColumn.ID against the episode's id.
     */
    public static final Flowable<List<Track2>> queryArtists(Episode episode, Context context, MediaFilter source, int sortMode, boolean descending, int secondaryMode) {
        ArrayList fields = CollectionsKt.arrayListOf(new NamedField[]{TrackColumn.URI});
        List sortOrder = SortOrders.create(sortMode, secondaryMode, descending);
        QueryParams request = buildRequest(source, fields, MediaUtils.equalsCondition(ArtistSearchColumn.ID, episode.id), sortOrder);
        GMDatabase db = GMDatabase.getInstance(context);
        return db.getLyricsDao().observeTracks(request);
    }
    /**
     * Filters by ComposerColumn.ID against the folder's id.
     */
    public static final Flowable<List<Track2>> queryGenres(Folder folder, Context context, MediaFilter source, int sortMode, boolean descending, int secondaryMode) {
        ArrayList fields = CollectionsKt.arrayListOf(new NamedField[]{TrackColumn.URI});
        List sortOrder = SortOrders.create(sortMode, secondaryMode, descending);
        QueryParams request = buildRequest(source, fields, MediaUtils.equalsCondition(ComposerColumn.ID, folder.id), sortOrder);
        GMDatabase db = GMDatabase.getInstance(context);
        return db.getLyricsDao().observeTracks(request);
    }

    /**
     * Filters by GenreColumn.ID against the artist's id.
     */
    public static final Flowable<List<Track2>> queryPlaylists(Artist artist, Context context, MediaFilter source, int sortMode, boolean descending, int secondaryMode) {
        ArrayList fields = CollectionsKt.arrayListOf(new NamedField[]{TrackColumn.URI});
        List sortOrder = SortOrders.create(sortMode, secondaryMode, descending);
        QueryParams request = buildRequest(source, fields, MediaUtils.equalsCondition(GenreColumn.ID, artist.id), sortOrder);
        GMDatabase db = GMDatabase.getInstance(context);
        return db.getLyricsDao().observeTracks(request);
    }

    /**
     * The item supplies its own condition instead of an id match.
     */
    public static final Flowable<List<Track2>> queryItems(QueryableItem item, Context context, MediaFilter source, int sortMode, boolean descending, int secondaryMode) {
        ArrayList fields = CollectionsKt.arrayListOf(new NamedField[]{TrackColumn.URI});
        List sortOrder = SortOrders.create(sortMode, secondaryMode, descending);
        QueryParams request = buildRequest(source, fields, item.getCondition(), sortOrder);
        GMDatabase db = GMDatabase.getInstance(context);
        return db.getLyricsDao().observeTracks(request);
    }

    /**
     * The smart playlist builds the whole query itself, so no filter, columns or sort are applied
     * here.
     */
    public static final Flowable<List<Track2>> queryByRequest(SmartPlaylist smartPlaylist, Context context) {
        GMDatabase db = GMDatabase.getInstance(context);
        return db.getLyricsDao().observeTracks(smartPlaylist.buildQuery());
    }

    /**
     * Bit 4 of flags forces sort mode 9 and bit 8 forces descending to false; other bits are
     * ignored. Flags 12 gives mode 9 with descending false, and flags 0 passes both arguments
     * through unchanged.
     */
    public static Flowable queryTracks$default(int sortMode, int flags, Release release, MediaFilter source, Context context, boolean descending) {
        return queryTracks(release, context, source, (flags & 4) != 0 ? 9 : sortMode, (flags & 8) != 0 ? false : descending);
    }
    /**
     * Takes no sort arguments. Bit 4 chooses mode 9, otherwise 5, always with descending false and
     * secondary mode 0; the three methods below use the same rule.
     */
    public static Flowable queryAlbums$default(Podcast podcast, Context context, MediaFilter source, int flags) {
        return queryAlbums(podcast, context, source, (flags & 4) != 0 ? 9 : 5, false, 0);
    }
    public static Flowable queryArtists$default(Episode episode, Context context, MediaFilter source, int flags) {
        return queryArtists(episode, context, source, (flags & 4) != 0 ? 9 : 5, false, 0);
    }
    public static Flowable queryGenres$default(Folder folder, Context context, MediaFilter source, int flags) {
        return queryGenres(folder, context, source, (flags & 4) != 0 ? 9 : 5, false, 0);
    }
    public static Flowable queryPlaylists$default(Artist artist, Context context, MediaFilter source, int flags) {
        return queryPlaylists(artist, context, source, (flags & 4) != 0 ? 9 : 5, false, 0);
    }
    // The callers name the default-argument forms above without the '$'.
    public static Flowable queryTracksDefault(int sortMode, int flags, Release release, MediaFilter source, Context context, boolean descending) {
        return queryTracks$default(sortMode, flags, release, source, context, descending);
    }
    public static Flowable queryAlbumsDefault(Podcast podcast, Context context, MediaFilter source, int flags) {
        return queryAlbums$default(podcast, context, source, flags);
    }
    public static Flowable queryArtistsDefault(Episode episode, Context context, MediaFilter source, int flags) {
        return queryArtists$default(episode, context, source, flags);
    }
    public static Flowable queryGenresDefault(Folder folder, Context context, MediaFilter source, int flags) {
        return queryGenres$default(folder, context, source, flags);
    }
    public static Flowable queryPlaylistsDefault(Artist artist, Context context, MediaFilter source, int flags) {
        return queryPlaylists$default(artist, context, source, flags);
    }
}
