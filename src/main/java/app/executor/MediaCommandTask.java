/*
 * Runs one of several unrelated jobs chosen by an integer type code, with two untyped slots
 * carrying whatever that job needs. Type 0 completes a future from a Callable, 1 calls deleteAll
 * and then insertAll on a FenteBexManager's track DAO, 2 pushes a constraint tracker's state to
 * its listeners, and 3 handles a start intent for MusicService. Any other code treats the payload
 * as a media session callback and the argument as a media id. For media ids, run splits the id
 * into a command and a filter string and parses the filters once. Each command then looks up its
 * key value, reads sort preferences for play variants, and passes the query to MediaActions.
 */
package app.executor;

import android.content.Intent;

import app.auto.browse.LibraryQueries;

import app.fentebex.FenteBexManager;

import kotlin.reflect.KProperty;
import app.collections.ListUtils;

import app.coroutine.MediaUtils;


import org.greenrobot.eventbus.EventBus;

import app.event.AudioDevice;
import app.event.GenericEvent;
import app.event.WidgetCommandIntent;

import app.files.FileEntry;
import app.files.LocalFile;

import app.functions.MiscFunction;

import app.helpers.ItemSorter;
import app.helpers.MediaQueries;

import app.library.dao.FenteBexDao;

import app.media.AppUtils;
import app.media.Artist;
import app.media.Episode;
import app.media.Folder;
import app.media.Podcast;
import app.media.Release;
import app.media.Track2;
import app.media.SingleYearFilter;

import app.media3.MediaActions;

import app.albums2.EmptyQuery;

import settings.AppPreferences;


import androidx.work.impl.constraints.trackers.ConstraintTracker;

import app.query.AlbumColumn;
import app.query.ArtistColumn;
import app.query.ArtistSearchColumn;
import app.query.ComposerColumn;
import app.query.GenreColumn;
import app.query.PlaylistFileColumn;
import app.query.TrackColumn;

import app.service.ServiceStarter;

import app.smartplaylist.SmartPlaylist;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import text.StringUtils;

import app.util6.Pair2;
import kotlin.Unit;
import kotlin.collections.EmptyList;

import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.playback.service.MusicService;

import media.playlist.Playlist;

import mediasession.MediaSessionCallback;
import mediasession.MediaSessionSettings;

import query.QueryParams;
import query.QueryWhereGroup;

import androidx.work.impl.constraints.ConstraintListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All three fields are final and set only in the constructor, so a task's inputs cannot change
 * between construction and run.
 */
public final class MediaCommandTask implements Runnable {
    /**
     * Selects the branch in run: values 0 to 3 have their own cases, and every other value,
     * negatives included, falls through to the media id handler.
     */
    public final int type;

    /**
     * Cast in run according to type: a Callable, a FenteBexManager, a List of ConstraintListener,
     * a nullable Intent, or a MediaSessionCallback. A pairing that does not match type fails with
     * ClassCastException only when run executes.
     */
    public final Object payload;

    /**
     * Second operand, also cast by type: the Completer, the ArrayList to insert, the
     * ConstraintTracker, the MusicService, or the media id String, which may be null.
     */
    public final Object argument;

    /**
     * Stores the values as given without checking them against type, so a wrong combination
     * surfaces only later, inside run.
     */
    public MediaCommandTask(int type, Object payload, Object argument) {
        this.type = type;
        this.payload = payload;
        this.argument = argument;
    }

    /**
     * Every branch ends in a return, so exactly one job runs per call, and an unrecognised media
     * command simply returns without throwing.
     */
    @Override
    public final void run() {
        Object argument = this.argument;
        Object payload = this.payload;
        switch (this.type) {
            case 0:
                Callable callable = (Callable) payload;
                CallbackToFutureAdapter.Completer result = (CallbackToFutureAdapter.Completer) argument;
                try {
                    // The callable's return value, null included, becomes the future's result, and
                    // the completer is settled exactly once on either path.
                    result.set(callable.call());
                    return;
                } catch (Exception e) {
                    result.setException(e);
                    return;
                }
            case 1:
                FenteBexManager fenteBexManager = (FenteBexManager) payload;
                FenteBexDao fenteBexDao = fenteBexManager.trackDao;
                // getClass is called only so that a null DAO throws NullPointerException before
                // anything is deleted.
                fenteBexDao.getClass();
                // Delete runs before insert, so this call never leaves the old rows and the new
                // list together. The trackDao field is read a second time for the insert instead
                // of reusing the first reference.
                fenteBexDao.deleteAll();
                FenteBexDao fenteBexDao2 = fenteBexManager.trackDao;
                fenteBexDao2.getClass();
                fenteBexDao2.insertAll((ArrayList) argument);
                return;
            case 2:
                Iterator listeners = ((List) payload).iterator();
                // getState is called once for each listener inside the loop, so each listener gets
                // the tracker state as it is read at its own turn. An empty listener list does
                // nothing.
                while (listeners.hasNext()) {
                    ((ConstraintListener) listeners.next()).onConstraintChanged(((ConstraintTracker) argument).getState());
                }
                return;
            case 3:
                int mode = MusicService.DEFAULT_MODE;
                Intent intent = (Intent) payload;
                Unit unit = null;
                // Any non-null intent sets unit, which makes the next check return. A matching
                // widget action is therefore posted to the event bus, and every other non-null
                // intent is ignored.
                if (intent != null) {
                    String action = intent.getAction();
                    if (action != null && StringUtils.matches(action, "prirelor.gmmp.ui.widget.command")) {
                        EventBus.getDefault().post(new WidgetCommandIntent(intent));
                    }
                    unit = Unit.INSTANCE;
                }
                // ServiceStarter.handle runs only when the intent is null and
                // AudioDevice.getState() is not 2.
                if (unit != null || AudioDevice.getState() == 2) {
                    return;
                }
                MusicService service = (MusicService) argument;
                ServiceStarter.handle(service, 1);
                return;
            default:
                MediaSessionCallback mediaSessionCallback = (MediaSessionCallback) payload;
                MusicService musicService = mediaSessionCallback.service;
                // Without a live service there is nothing to dispatch to, so the media id is
                // dropped before any event is posted.
                if (musicService == null) {
                    return;
                }
                String mediaId = (String) argument;
                if (mediaId == null) {
                    return;
                }
                LibraryQueries libraryQueries = LibraryQueries.INSTANCE;
                // The first element of the pair is the command. The filter text is the first
                // element of the rest list, or null when that list is empty.
                kotlin.Pair splitFirstAndRest = LibraryQueries.INSTANCE.splitFirstAndRest(mediaId);
                String command = (String) splitFirstAndRest.getFirst();
                String filterText = kotlin.collections.CollectionsKt.firstOrNull((List<String>) splitFirstAndRest.getSecond());
                // Action 202 is posted for every id that reaches this point. This happens before
                // the command is checked, so ids whose command matches nothing still post it.
                GenericEvent.postAction(202);
                // Without filter text, only these four fixed commands do anything. Any other
                // command, browse ones included, returns silently.
                if (filterText == null) {
                    switch (command) {
                        case "gmmp.recent":
                            GenericEvent.postAction(1);
                            return;
                        case "gmmp.command.play.randomalbum":
                            GenericEvent.postAction(50);
                            return;
                        case "gmmp.command.album_shuffle":
                            GenericEvent.postAction(205);
                            return;
                        case "gmmp.command.shuffle":
                            GenericEvent.postAction(500);
                            return;
                        default:
                            return;
                    }
                }
                // The filters are parsed once with an empty second list, and every case below
                // reads its key value from this same list.
                final ArrayList parseFilters = LibraryQueries.INSTANCE.parseFilters(filterText, EmptyList.INSTANCE);
                switch (command) {
                    case "gmmp.library.browse.folders":
                    case "gmmp.command.play.folder":
                        // A missing TrackColumn.URI value aborts the command. The folder's tracks
                        // are listed from disk, sorted with mode 5 and posted with mode 0 and no
                        // start position.
                        String findStringValue = MediaUtils.findStringValue(parseFilters, TrackColumn.URI);
                        if (findStringValue == null) {
                            return;
                        }
                        MediaActions.postItemsAction(ItemSorter.sortMedia(5, null, MediaQueries.listTracks(new LocalFile(new File(findStringValue), null)), false), 0, null);
                        return;
                    case "gmmp.command.play.artist":
                    case "gmmp.library.browse.artists":
                        // Each play or browse branch follows the same shape: find the key value,
                        // read the saved sort mode, direction and modifier, build a filter chain,
                        // then dispatch with first mode 0.
                        Number findLongValue = MediaUtils.findLongValue(parseFilters, ArtistSearchColumn.ID);
                        if (findLongValue == null) {
                            return;
                        }
                        long longValue = findLongValue.longValue();
                        // Artist, album artist and composer share the filteredAlbumListState keys,
                        // with defaults 0, false and 0, so they follow whatever sort the album
                        // list last stored.
                        int sortMode = AppPreferences.getPrefs().getInt("filteredAlbumListState_sortMode", 0);
                        boolean descending = AppPreferences.getPrefs().getBoolean("filteredAlbumListState_isDescending", false);
                        int sortModifier = AppPreferences.getPrefs().getInt("filteredAlbumListState_sortModifier", 0);
                        // The key column is passed to buildFilterChain alongside the parsed
                        // filters, so the chain is built from the filters together with that
                        // column.
                        var buildFilterChain = MediaUtils.buildFilterChain(parseFilters, ArtistSearchColumn.ID);
                        MediaActions.dispatchEpisodeAction(musicService, new Episode(longValue), buildFilterChain, 0, sortMode, descending, sortModifier);
                        return;
                    case "gmmp.command.play.albumartist":
                    case "gmmp.library.browse.albumartists":
                        Number findLongValue2 = MediaUtils.findLongValue(parseFilters, ArtistColumn.ID);
                        if (findLongValue2 == null) {
                            return;
                        }
                        long longValue2 = findLongValue2.longValue();
                        int sortMode2 = AppPreferences.getPrefs().getInt("filteredAlbumListState_sortMode", 0);
                        boolean descending2 = AppPreferences.getPrefs().getBoolean("filteredAlbumListState_isDescending", false);
                        int sortModifier2 = AppPreferences.getPrefs().getInt("filteredAlbumListState_sortModifier", 0);
                        var buildFilterChain2 = MediaUtils.buildFilterChain(parseFilters, ArtistColumn.ID);
                        MediaActions.dispatchTrackAction(musicService, new Podcast(longValue2), buildFilterChain2, 0, sortMode2, descending2, sortModifier2);
                        return;
                    case "gmmp.command.play.album":
                    case "gmmp.library.browse.albums":
                        Number findLongValue3 = MediaUtils.findLongValue(parseFilters, AlbumColumn.ID);
                        if (findLongValue3 == null) {
                            return;
                        }
                        long longValue3 = findLongValue3.longValue();
                        // Albums use their own albumDetailsState keys, with default sort 4 and no
                        // modifier. dispatchQueueAction takes the mode first and the service last,
                        // unlike the other dispatch calls.
                        int sortMode3 = AppPreferences.getPrefs().getInt("albumDetailsState_sortMode", 4);
                        boolean descending3 = AppPreferences.getPrefs().getBoolean("albumDetailsState_isDescending", false);
                        var buildFilterChain3 = MediaUtils.buildFilterChain(parseFilters, AlbumColumn.ID);
                        MediaActions.dispatchQueueAction(0, sortMode3, new Release(longValue3), buildFilterChain3, musicService, descending3);
                        return;
                    case "gmmp.command.play.composer":
                    case "gmmp.library.browse.composers":
                        Number findLongValue4 = MediaUtils.findLongValue(parseFilters, ComposerColumn.ID);
                        if (findLongValue4 == null) {
                            return;
                        }
                        long longValue4 = findLongValue4.longValue();
                        int sortMode4 = AppPreferences.getPrefs().getInt("filteredAlbumListState_sortMode", 0);
                        boolean descending4 = AppPreferences.getPrefs().getBoolean("filteredAlbumListState_isDescending", false);
                        int sortModifier4 = AppPreferences.getPrefs().getInt("filteredAlbumListState_sortModifier", 0);
                        var buildFilterChain4 = MediaUtils.buildFilterChain(parseFilters, ComposerColumn.ID);
                        MediaActions.dispatchPodcastAction(musicService, new Folder(longValue4), buildFilterChain4, 0, sortMode4, descending4, sortModifier4);
                        return;
                    case "gmmp.command.play.year":
                    case "gmmp.library.browse.years":
                        // Years are matched on AlbumColumn.YEAR. The long is narrowed with an int
                        // cast, so the value must fit in 32 bits to stay unchanged.
                        Number findLongValue5 = MediaUtils.findLongValue(parseFilters, AlbumColumn.YEAR);
                        if (findLongValue5 == null) {
                            return;
                        }
                        long longValue5 = findLongValue5.longValue();
                        int sortMode5 = AppPreferences.getPrefs().getInt("filteredTrackListState_sortMode", 3);
                        boolean descending5 = AppPreferences.getPrefs().getBoolean("filteredTrackListState_isDescending", false);
                        int sortModifier5 = AppPreferences.getPrefs().getInt("filteredTrackListState_sortModifier", 0);
                        // Unlike the other categories, no filter chain is built here; an
                        // EmptyQuery is passed, so any other parsed filters have no effect on year
                        // playback.
                        MediaActions.dispatchSongAction(musicService, new SingleYearFilter((int) longValue5), new EmptyQuery(), 0, sortMode5, descending5, sortModifier5);
                        return;
                    case "gmmp.command.play.genre":
                    case "gmmp.library.browse.genres":
                        Number findLongValue6 = MediaUtils.findLongValue(parseFilters, GenreColumn.ID);
                        if (findLongValue6 == null) {
                            return;
                        }
                        long longValue6 = findLongValue6.longValue();
                        // Genre reads the filteredTrackListState keys, default sort 3, like the
                        // year branch, rather than the album-list keys.
                        int sortMode6 = AppPreferences.getPrefs().getInt("filteredTrackListState_sortMode", 3);
                        boolean descending6 = AppPreferences.getPrefs().getBoolean("filteredTrackListState_isDescending", false);
                        int sortModifier6 = AppPreferences.getPrefs().getInt("filteredTrackListState_sortModifier", 0);
                        var buildFilterChain5 = MediaUtils.buildFilterChain(parseFilters, GenreColumn.ID);
                        MediaActions.dispatchAlbumAction(musicService, new Artist(longValue6), buildFilterChain5, 0, sortMode6, descending6, sortModifier6);
                        return;
                    case "gmmp.command.play.track":
                        Number findLongValue7 = MediaUtils.findLongValue(parseFilters, TrackColumn.ID);
                        if (findLongValue7 == null) {
                            return;
                        }
                        long longValue7 = findLongValue7.longValue();
                        // getClass again serves only as a null check on the settings before the
                        // property is read.
                        MediaSessionSettings settings = mediaSessionCallback.settings;
                        settings.getClass();
                        // Index 3 of delegatedProperties is the property object passed to the
                        // playTrackInList delegate. The index must stay aligned with the order in
                        // MediaSessionSettings.
                        KProperty<Object> trackProperty = MediaSessionSettings.delegatedProperties[3];
                        // When playTrackInList is false, only the single requested track is
                        // posted, and the filter query below is never built.
                        if (!settings.playTrackInList.getValue(trackProperty)) {
                            MediaActions.postEventFromList(0, new Track2(longValue7));
                            return;
                        }
                        // Queue the whole filtered track list and start at the requested track
                        ArrayList idFilters = LibraryQueries.INSTANCE.parseFilters(filterText, AppUtils.wrapInList(TrackColumn.ID.getFname()));
                        // The clauses of an AND group are joined with ':' into one string, which
                        // trackList turns into query parameters.
                        QueryParams queryParams = libraryQueries.trackList(ListUtils.joinToString(new QueryWhereGroup(idFilters, "AND").getClauses(), ":", null, null, new MiscFunction(17), 30));
                        GMDatabase database = mediaSessionCallback.database;
                        // blockingFirst blocks this thread until the DAO's first emission, so this
                        // branch must not run on a thread that cannot wait.
                        List<Track2> tracks = database.trackDao().observeTracks(queryParams).blockingFirst();
                        int trackPosition = -1;
                        int trackIndex = 0;
                        // The search is linear and stops at the first match. For example, ids [7,
                        // 12, 9] with a requested id of 12 give trackPosition 1.
                        for (Track2 track : tracks) {
                            if (track.id == longValue7) {
                                trackPosition = trackIndex;
                                break;
                            }
                            trackIndex++;
                        }
                        // If the track is not in the filtered list, it falls back to the same
                        // single-track post used when playTrackInList is off.
                        if (trackPosition < 0) {
                            MediaActions.postEventFromList(0, new Track2(longValue7));
                            return;
                        } else {
                            // Otherwise the whole list is posted with mode 4 and the found index
                            // as the start position.
                            MediaActions.postEvent(4, trackPosition, tracks);
                            return;
                        }
                    case "gmmp.command.play.smart":
                    case "gmmp.library.browse.smart":
                        // The smart playlist is loaded from the file named by
                        // PlaylistFileColumn.URI before dispatch. Play passes 0 here, and the
                        // shuffle variant below passes 5.
                        String findStringValue2 = MediaUtils.findStringValue(parseFilters, PlaylistFileColumn.URI);
                        if (findStringValue2 == null) {
                            return;
                        }
                        SmartPlaylist smartPlaylist = new SmartPlaylist();
                        smartPlaylist.load(new File(findStringValue2));
                        MediaActions.dispatchArtworkAction(musicService, smartPlaylist, 0);
                        return;
                    case "gmmp.command.play.playlist":
                    case "gmmp.library.browse.playlist":
                        String findStringValue3 = MediaUtils.findStringValue(parseFilters, PlaylistFileColumn.URI);
                        if (findStringValue3 == null) {
                            return;
                        }
                        // The playlist file itself is wrapped as a one-element FileEntry list and
                        // posted with mode 0, order 9 and false.
                        MediaActions.postQueueOrder(0, 9, AppUtils.wrapInList(new FileEntry(new File(findStringValue3), null)), false);
                        return;
                    case "gmmp.command.play.file":
                        MediaSessionSettings settings2 = mediaSessionCallback.settings;
                        settings2.getClass();
                        KProperty<Object> fileProperty = MediaSessionSettings.delegatedProperties[4];
                        // Index 4 holds the playFileInFolder property. It decides whether the file
                        // is played alone or inside its playlist or folder.
                        boolean inContext = settings2.playFileInFolder.getValue(fileProperty);
                        String findStringValue4 = MediaUtils.findStringValue(parseFilters, TrackColumn.URI);
                        if (findStringValue4 == null) {
                            return;
                        }
                        // An optional playlist URI can accompany the file's URI. It is used only
                        // when inContext is true.
                        final String uri = MediaUtils.findStringValue(parseFilters, PlaylistFileColumn.URI);
                        // The playlist path is taken only when both a playlist URI exists and
                        // inContext is true. Otherwise the folder is tried, and then the file
                        // alone.
                        if (uri == null || !inContext) {
                            File parentFile = new File(findStringValue4).getParentFile();
                            if (parentFile != null && inContext) {
                                // The parent folder's entries come from LibraryQueries with false.
                                // A file whose path has no parent skips this and is played alone.
                                List list = libraryQueries.getFolderEntries(mediaSessionCallback.database, parentFile, false);
                                int position2 = -1;
                                int folderIndex = 0;
                                for (LocalFile folderEntry : (List<LocalFile>) list) {
                                    // Paths are compared with String.equals, so the entry path
                                    // must match the parsed URI exactly, case and separators
                                    // included.
                                    if (folderEntry.getPath().equals(findStringValue4)) {
                                        position2 = folderIndex;
                                        break;
                                    }
                                    folderIndex++;
                                }
                                // A match posts the whole folder with mode 4 from that index. No
                                // match falls back to playing the file alone.
                                if (position2 >= 0) {
                                    MediaActions.postItemsAction(list, 4, position2);
                                    return;
                                } else {
                                    MediaActions.postQueueOrder(0, 9, AppUtils.wrapInList(new FileEntry(new File(findStringValue4), null)), false);
                                    return;
                                }
                            }
                            MediaActions.postQueueOrder(0, 9, AppUtils.wrapInList(new FileEntry(new File(findStringValue4), null)), false);
                            return;
                        }
                        final Playlist playlist = new Playlist(new FileEntry(new File(uri), null));
                        // loadPlaylist must run before entries is read; the search below walks the
                        // loaded entries.
                        playlist.loadPlaylist();
                        int position = -1;
                        int entryIndex = 0;
                        // First exact path match wins. For example, with entries a, b, c and file
                        // b, position is 1, and playback starts at b with all three queued.
                        for (Object playlistEntry : playlist.entries) {
                            if (((FileEntry) playlistEntry).getPath().equals(findStringValue4)) {
                                position = entryIndex;
                                break;
                            }
                            entryIndex++;
                        }

                        // A file missing from the playlist is played alone, the same fallback the
                        // folder branch uses.
                        if (position < 0) {
                            MediaActions.postQueueOrder(0, 9, AppUtils.wrapInList(new FileEntry(new File(findStringValue4), null)), false);
                        } else {
                            MediaActions.postItemsAction(playlist.entries, 4, position);
                        }

                        return;
                    case "gmmp.command.shuffle.smart":
                        String findStringValue5 = MediaUtils.findStringValue(parseFilters, PlaylistFileColumn.URI);
                        if (findStringValue5 == null) {
                            return;
                        }
                        // Same lookup as the smart play branch, but dispatched with 5 instead of
                        // 0.
                        SmartPlaylist smartPlaylist2 = new SmartPlaylist();
                        smartPlaylist2.load(new File(findStringValue5));
                        MediaActions.dispatchArtworkAction(musicService, smartPlaylist2, 5);
                        return;
                    case "gmmp.command.shuffle.playlist":
                        String findStringValue6 = MediaUtils.findStringValue(parseFilters, PlaylistFileColumn.URI);
                        if (findStringValue6 == null) {
                            return;
                        }
                        // Shuffle posts the playlist file with first argument 5, and otherwise
                        // matches the play branch's 0, 9 and false.
                        MediaActions.postQueueOrder(5, 9, AppUtils.wrapInList(new FileEntry(new File(findStringValue6), null)), false);
                        return;
                    case "gmmp.command.shuffle.folder":
                        String findStringValue7 = MediaUtils.findStringValue(parseFilters, TrackColumn.URI);
                        if (findStringValue7 == null) {
                            return;
                        }
                        // The folder's tracks are posted with mode 5 without the sortMedia step
                        // that the play branch applies.
                        MediaActions.postItemsAction(MediaQueries.listTracks(new LocalFile(new File(findStringValue7), null)), 5, null);
                        return;
                    case "gmmp.command.shuffle.artist":
                        Number findLongValue8 = MediaUtils.findLongValue(parseFilters, ArtistSearchColumn.ID);
                        if (findLongValue8 == null) {
                            return;
                        }
                        long longValue8 = findLongValue8.longValue();
                        var buildFilterChain6 = MediaUtils.buildFilterChain(parseFilters, ArtistSearchColumn.ID);
                        // Shuffle variants ignore the saved preferences. They pass mode 5, a fixed
                        // sort value per category, false for direction and 0 for the modifier.
                        MediaActions.dispatchEpisodeAction(musicService, new Episode(longValue8), buildFilterChain6, 5, 1, false, 0);
                        return;
                    case "gmmp.command.shuffle.albumartist":
                        Number findLongValue9 = MediaUtils.findLongValue(parseFilters, ArtistColumn.ID);
                        if (findLongValue9 == null) {
                            return;
                        }
                        long longValue9 = findLongValue9.longValue();
                        var buildFilterChain7 = MediaUtils.buildFilterChain(parseFilters, ArtistColumn.ID);
                        MediaActions.dispatchTrackAction(musicService, new Podcast(longValue9), buildFilterChain7, 5, 29, false, 0);
                        return;
                    case "gmmp.command.shuffle.album":
                        Number findLongValue10 = MediaUtils.findLongValue(parseFilters, AlbumColumn.ID);
                        if (findLongValue10 == null) {
                            return;
                        }
                        long longValue10 = findLongValue10.longValue();
                        var buildFilterChain8 = MediaUtils.buildFilterChain(parseFilters, AlbumColumn.ID);
                        // For albums the fixed sort value is 0 and the direction false, in
                        // dispatchQueueAction's own argument order.
                        MediaActions.dispatchQueueAction(5, 0, new Release(longValue10), buildFilterChain8, musicService, false);
                        return;
                    case "gmmp.command.shuffle.composer":
                        Number findLongValue11 = MediaUtils.findLongValue(parseFilters, ComposerColumn.ID);
                        if (findLongValue11 == null) {
                            return;
                        }
                        long longValue11 = findLongValue11.longValue();
                        var buildFilterChain9 = MediaUtils.buildFilterChain(parseFilters, ComposerColumn.ID);
                        MediaActions.dispatchPodcastAction(musicService, new Folder(longValue11), buildFilterChain9, 5, 27, false, 0);
                        return;
                    case "gmmp.command.shuffle.year":
                        Number findLongValue12 = MediaUtils.findLongValue(parseFilters, AlbumColumn.YEAR);
                        if (findLongValue12 == null) {
                            return;
                        }
                        long longValue12 = findLongValue12.longValue();
                        // The year shuffle again uses EmptyQuery, so any other parsed filters are
                        // ignored, and the int narrowing is the same as in play.
                        MediaActions.dispatchSongAction(musicService, new SingleYearFilter((int) longValue12), new EmptyQuery(), 5, 0, false, 0);
                        return;
                    case "gmmp.command.shuffle.genre":
                        Number findLongValue13 = MediaUtils.findLongValue(parseFilters, GenreColumn.ID);
                        if (findLongValue13 == null) {
                            return;
                        }
                        long longValue13 = findLongValue13.longValue();
                        var buildFilterChain10 = MediaUtils.buildFilterChain(parseFilters, GenreColumn.ID);
                        MediaActions.dispatchAlbumAction(musicService, new Artist(longValue13), buildFilterChain10, 5, 7, false, 0);
                        return;
                    // Unknown commands with filter text return after action 202 has already been
                    // posted.
                    default:
                        return;
                }
        }
    }
}
