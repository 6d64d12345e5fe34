/*
 * Turns a VoiceSearchQuery into a list of tracks from the app database. onCreate fetches the DAOs,
 * and onStart subscribes a pipeline to voiceQuerySubject and then registers for events. onEvent
 * feeds each incoming query into that subject, and onStop unregisters. The pipeline picks a search
 * from the query's MIME type, falls back through an ordered chain of deferred search tasks when
 * that finds nothing, logs any miss, and passes the list to the consumer built from ActionHandler.
 * Each search runs a strict query, may retry with a wildcard condition, and blocks for the first
 * emission.
 */
package app.ui.actions;

import android.content.Context;
import android.text.TextUtils;

import app.events.EventSubscriber;

import app.query.AlbumColumn;
import app.query.ArtistSearchColumn;
import app.query.GenreColumn;
import app.query.TrackColumn;

import app.coroutine.MediaUtils;

import app.library.dao.AlbumDao;
import app.library.dao.GenreDao;
import app.library.dao.LibraryDao;
import app.library.dao.TrackRepository;

import app.event.GenericEvent;
import app.event.VoiceSearchQuery;

import prirelor.gmmp.data.database.GMDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

import app.playback.LifecycleHost;

import app.query.SortOrders;

import app.util3.DebugLog;

import app.media.AppUtils;
import app.media.Artist;
import app.media.Episode;
import app.media.Release;
import app.media.Track2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import query.QueryBuilder;
import query.QueryParams;
import query.QueryWhereGroup;

import app.helpers.ObservableUtils;

import app.media2.AppHelpers;

import text.StringUtils;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import autodispose2.AutoDisposeConverter;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import autodispose2.AutoDispose;
import autodispose2.FlowableSubscribeProxy;
import io.reactivex.rxjava3.processors.PublishProcessor;

public final class VoiceSearchController extends LifecycleHost implements EventSubscriber {
    /**
     * The four DAOs are set in onCreate and read by every search, so a search before onCreate
     * throws NullPointerException.
     */
    public TrackRepository songDao;
    public LibraryDao artistDao;
    public GenreDao genreDao;
    public AlbumDao albumDao;
    /**
     * A PublishProcessor keeps no backlog, so a query emitted while nothing is subscribed is lost.
     */
    public final PublishProcessor<VoiceSearchQuery> voiceQuerySubject = PublishProcessor.create();

    /**
     * Matches artists with likeCondition on the name; when none match and fuzzy is set, it repeats
     * with wildcardLikeCondition. Only the first artist found is used: its id filters the track
     * query, and the tracks come back as a shuffled copy. No artist gives an empty list, which
     * still passes through shuffledCopy.
     */
    public final List<Track2> searchArtists(String name, boolean fuzzy) {
        List results;
        List emptyList = EmptyList.INSTANCE;
        LibraryDao libraryDao = this.artistDao;
        QueryWhereGroup where = MediaUtils.andOf(MediaUtils.likeCondition(ArtistSearchColumn.ARTIST, name));
        // blockingFirst holds the calling thread until the first emission; the pipeline in onStart
        // calls it on Schedulers.io().
        List temp = (List) libraryDao.observeAlbumArtists(QueryBuilder.artistsQuery(new QueryParams(emptyList, where, null, null, 1, null, 0, 108), null)).blockingFirst();
        boolean isEmpty = temp.isEmpty();
        if (isEmpty && fuzzy) {
            LibraryDao retryDao = this.artistDao;
            QueryWhereGroup retryWhere = MediaUtils.andOf(MediaUtils.wildcardLikeCondition(ArtistSearchColumn.ARTIST, name));
            temp = (List) retryDao.observeAlbumArtists(QueryBuilder.artistsQuery(new QueryParams(emptyList, retryWhere, null, null, 1, null, 0, 108), null)).blockingFirst();
        }
        if (temp.isEmpty()) {
            results = emptyList;
        } else {
            // The artist id goes in the fifth argument of observeTracksFiltered; searchGenres uses
            // the sixth and searchAlbums the fourth.
            results = (List) TrackRepository.observeTracksFiltered(this.songDao, emptyList, null, null, ((Episode) temp.get(0)).id, null, null, null, 118).blockingFirst();
        }
        return AppUtils.shuffledCopy(results);
    }

    /**
     * Same strict-then-wildcard steps as searchArtists, but over genres: the first genre's id
     * filters the tracks, which are returned shuffled.
     */
    public final List<Track2> searchGenres(String name, boolean fuzzy) {
        List results;
        List emptyList = EmptyList.INSTANCE;
        GenreDao genreDao = this.genreDao;
        QueryWhereGroup where = MediaUtils.andOf(MediaUtils.likeCondition(GenreColumn.GENRE, name));
        List temp = (List) genreDao.observeGenres(QueryBuilder.genresQuery(new QueryParams(emptyList, where, null, null, 1, null, 0, 108))).blockingFirst();
        boolean isEmpty = temp.isEmpty();
        if (isEmpty && fuzzy) {
            GenreDao retryDao = this.genreDao;
            QueryWhereGroup retryWhere = MediaUtils.andOf(MediaUtils.wildcardLikeCondition(GenreColumn.GENRE, name));
            temp = (List) retryDao.observeGenres(QueryBuilder.genresQuery(new QueryParams(emptyList, retryWhere, null, null, 1, null, 0, 108))).blockingFirst();
        }
        if (temp.isEmpty()) {
            results = emptyList;
        } else {
            results = (List) TrackRepository.observeTracksFiltered(this.songDao, emptyList, null, null, null, ((Artist) temp.get(0)).id, null, null, 110).blockingFirst();
        }
        return AppUtils.shuffledCopy(results);
    }

    /**
     * Builds a name condition, adding an artist condition only when artist is non-null and
     * non-empty, so an empty string counts as no artist. Matching tracks are returned directly and
     * not shuffled. On an empty first result with fuzzy set, the retry turns the name into a
     * wildcard when there is no artist. With an artist, only the artist becomes a wildcard and the
     * name stays strict. The retry result is returned even if empty.
     */
    public final List<Track2> searchSongs(String name, String artist, boolean fuzzy) {
        QueryWhereGroup where;
        if (artist == null || artist.length() == 0) {
            TrackColumn nameColumn = TrackColumn.NAME;
            where = MediaUtils.andOf(MediaUtils.likeCondition(nameColumn, name));
        } else {
            ArtistSearchColumn artistColumn = ArtistSearchColumn.ARTIST;
            TrackColumn nameColumn = TrackColumn.NAME;
            where = MediaUtils.andOf(MediaUtils.likeCondition(artistColumn, artist), MediaUtils.likeCondition(nameColumn, name));
        }
        List emptyList = EmptyList.INSTANCE;
        List tracks = (List) this.songDao.observeTracks(new QueryParams(emptyList, where, null, null, 1, null, 0, 108)).blockingFirst();
        if (tracks.isEmpty() && fuzzy) {
            if (artist == null || artist.length() == 0) {
                TrackColumn nameColumn = TrackColumn.NAME;
                where = MediaUtils.andOf(MediaUtils.wildcardLikeCondition(nameColumn, name));
            } else {
                ArtistSearchColumn artistColumn = ArtistSearchColumn.ARTIST;
                TrackColumn nameColumn = TrackColumn.NAME;
                where = MediaUtils.andOf(MediaUtils.wildcardLikeCondition(artistColumn, artist), MediaUtils.likeCondition(nameColumn, name));
            }
            return (List) this.songDao.observeTracks(new QueryParams(emptyList, where, null, null, 1, null, 0, 108)).blockingFirst();
        }
        return tracks;
    }

    /**
     * Uses the same condition shape as searchSongs, but the retry turns both artist and album into
     * wildcards. The first album's id selects its tracks, ordered by SortOrders.create(4, 6,
     * false) rather than shuffled. No album found gives an empty list.
     */
    public final List<Track2> searchAlbums(String name, String artist, boolean fuzzy) {
        QueryWhereGroup where;
        if (artist == null || artist.length() == 0) {
            AlbumColumn albumColumn = AlbumColumn.ALBUM;
            where = MediaUtils.andOf(MediaUtils.likeCondition(albumColumn, name));
        } else {
            ArtistSearchColumn artistColumn = ArtistSearchColumn.ARTIST;
            AlbumColumn albumColumn = AlbumColumn.ALBUM;
            where = MediaUtils.andOf(MediaUtils.likeCondition(artistColumn, artist), MediaUtils.likeCondition(albumColumn, name));
        }
        List emptyList = EmptyList.INSTANCE;
        List temp = (List) this.albumDao.observeQuery(QueryBuilder.albumsQuery(new QueryParams(emptyList, where, null, null, 1, null, 0, 108))).blockingFirst();
        if (temp.isEmpty() && fuzzy) {
            if (artist == null || artist.length() == 0) {
                AlbumColumn albumColumn = AlbumColumn.ALBUM;
                where = MediaUtils.andOf(MediaUtils.wildcardLikeCondition(albumColumn, name));
            } else {
                ArtistSearchColumn artistColumn = ArtistSearchColumn.ARTIST;
                AlbumColumn albumColumn = AlbumColumn.ALBUM;
                where = MediaUtils.andOf(MediaUtils.wildcardLikeCondition(artistColumn, artist), MediaUtils.wildcardLikeCondition(albumColumn, name));
            }
            temp = (List) this.albumDao.observeQuery(QueryBuilder.albumsQuery(new QueryParams(emptyList, where, null, null, 1, null, 0, 108))).blockingFirst();
        }
        if (temp.isEmpty()) {
            return emptyList;
        }
        return (List) TrackRepository.observeTracksFiltered(this.songDao, emptyList, null, ((Release) temp.get(0)).id, null, null, null, SortOrders.create(4, 6, false), 58).blockingFirst();
    }

    @Override // app.playback.LifecycleHost
    public final void onCreate(Context context) {
        // Builds the shared database on first use and keeps it for later calls.
        GMDatabase database = GMDatabase.getInstance(context);
        // All four DAOs come from one database instance, and must be set before onStart lets
        // queries through.
        this.songDao = database.getLyricsDao();
        this.artistDao = database.getGenreDao();
        this.genreDao = database.getSearchDao();
        this.albumDao = database.getCacheDao();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEvent(VoiceSearchQuery voiceSearchQuery) {
        this.voiceQuerySubject.onNext(voiceSearchQuery);
    }

    @Override // app.playback.LifecycleHost
    public final void onStart(Context context) {
        Scheduler scheduler = Schedulers.io();
        // observeOn(io) moves each map call, with its blocking queries, off the thread that calls
        // onNext.
        Flowable mapped = this.voiceQuerySubject.subscribeOn(scheduler).observeOn(scheduler).map(new Function() {
            @Override
            public final Object apply(Object obj) {
                VoiceSearchQuery query = (VoiceSearchQuery) obj;
                VoiceSearchController controller = VoiceSearchController.this;
                List results = EmptyList.INSTANCE;
                Object found = results;
                String album = query.album;
                String title = query.title;
                String genre = query.genre;
                String artist = query.artist;
                String type = query.type;
                // A null type skips the switch and leaves results empty, so it goes on to the
                // fallback chain.
                if (type != null) {
                    switch (type) {
                        // For "any", the code posts action 500 and returns the empty list at once,
                        // skipping both the fallback chain and the miss log.
                        case "any":
                            GenericEvent.postAction(500);
                            return found;
                        case "vnd.android.cursor.item/album":
                            results = controller.searchAlbums(album, artist, true);
                            found = results;
                            break;
                        case "vnd.android.cursor.item/audio":
                            results = controller.searchSongs(title, artist, true);
                            found = results;
                            break;
                        case "vnd.android.cursor.item/genre":
                            results = controller.searchGenres(genre, true);
                            found = results;
                            break;
                        case "vnd.android.cursor.item/artist":
                            results = controller.searchArtists(artist, true);
                            found = results;
                            break;
                        // An unknown type leaves results empty, which sends it to the fallback
                        // chain.
                        default:
                            break;
                    }
                }
                if (TextUtils.equals(type, "vnd.android.cursor.item/*") || results.isEmpty()) {
                    // try the searches from most to least specific until one finds tracks
                    ArrayList tasks;
                    // The structured fields pick the lead tasks. With both artist and title, the
                    // chain first tries an album by title and artist, then songs by title and
                    // artist. Otherwise album, then artist, then genre decides a single lead task,
                    // each with retry. A query with none of these starts at the common list.
                    if (artist != null && title != null) {
                        tasks = CollectionsKt.arrayListOf(new Function0[]{new AlbumByNameTask(controller, query), new SongQueryTask(0, controller, query)});
                    } else if (album != null) {
                        tasks = CollectionsKt.arrayListOf(new Function0[]{new GenreQueryTask(0, controller, query)});
                    } else if (artist != null) {
                        tasks = CollectionsKt.arrayListOf(new Function0[]{new QueueUpdateTask(0, controller, query)});
                    } else if (genre != null) {
                        tasks = CollectionsKt.arrayListOf(new Function0[]{new AlbumIdTask(0, controller, query)});
                    } else {
                        tasks = new ArrayList<>();
                    }
                    tasks.addAll(CollectionsKt.listOf(new Function0[]{new ArtistNameTask(controller, query), new ArtistSearchTask(controller, query), new AlbumSearchTask(controller, query), new GenreSearchTask(controller, query), new SongSearchTask(0, controller, query), new PlaylistTask(0, controller, query), new QueueTask(0, controller, query), new PragmaQueryTask(0, controller, query)}));

                    Iterator it = tasks.iterator();
                    while (it.hasNext()) {
                        // Each result replaces found, so when every task is empty, found ends as
                        // the last empty list.
                        found = ((Function0) it.next()).invoke();
                        if (!((Collection) found).isEmpty()) {
                            break;
                        }
                    }
                }
                List list = (List) found;
                if (list.isEmpty()) {
                    String message;
                    // String.valueOf turns a null type into "null", which takes the default
                    // message.
                    switch (String.valueOf(type)) {
                        case "vnd.android.cursor.item/album":
                            message = StringUtils.concat("No album matched '", artist, " - ", album, "'");
                            break;
                        case "vnd.android.cursor.item/audio":
                            message = StringUtils.concat("No song matched '", artist, " - ", title, "'");
                            break;
                        case "vnd.android.cursor.item/genre":
                            message = "No genres matched '" + genre + "'";
                            break;
                        case "vnd.android.cursor.item/*":
                            message = "No matches for unstructured query '" + query.query + "'";
                            break;
                        case "vnd.android.cursor.item/artist":
                            message = "No artists matched '" + artist + "'";
                            break;
                        default:
                            StringBuilder builder = new StringBuilder("Unrecognized voice search: ").append(type).append(" ").append(artist).append(" ");
                            StringsKt.append(builder, album, " ", title, " ");
                            builder.append(genre);
                            message = builder.toString();
                            break;
                    }
                    DebugLog.logError("VoiceSearchEvent", message);
                    // Every empty result logs both an error line and an exception record that
                    // carries the query text; the empty list is still emitted.
                    DebugLog.logException("VoiceSearchEvent", new VoiceSearchQuery.VoiceSearchException(query.toString()));
                }
                return list;
            }
        });
        // AutoDispose ties the subscription to this host's lifecycle scope, so the scope disposes
        // it and onStop does not.
        AutoDisposeConverter scope = AutoDispose.autoDisposable(this);
        Consumer onResult = ObservableUtils.toConsumer(new ActionHandler(this, 0));
        Consumer onError = ObservableUtils.defaultConsumer();
        FlowableSubscribeProxy source = (FlowableSubscribeProxy) mapped.to(scope);
        Action onComplete = Functions.EMPTY_ACTION;
        // RequestMax asks for unlimited items up front, so the processor never runs short of
        // demand when it emits.
        source.subscribe(new LambdaSubscriber<>(onResult, onError, onComplete, FlowableInternalHelper.RequestMax.INSTANCE));
        // Registration comes after subscribing because the processor drops any query sent before
        // it has a subscriber.
        EventSubscriber.EventSubscriberRegistry.register(this);
    }

    @Override // app.playback.LifecycleHost
    public final void onStop(Context context) {
        // Only stops event delivery; the subscription made in onStart is left to its AutoDispose
        // scope.
        EventSubscriber.EventSubscriberRegistry.unregister(this);
    }

    public final void onDataChanged(Object ex) {
        throw null;
    }
}
