/*
 * Collects the media behind a mixed selection and, depending on the menu item, queues it, adds it
 * to a playlist or offers it for deletion. Each branch builds one Flowable per selected object,
 * chosen by an instanceof chain over releases, episodes, podcasts, folders, artists, playables,
 * local files and playlists. The branches differ in what they do with the list. The positional
 * branch hands it to FileEventRunnable on the single scheduler. Add-to-playlist merges the sources
 * and collects their results. Delete wraps the unsubscribed sources in a UiActionDispatcher behind
 * a confirmation dialog.
 */
package app.menu4;

import prirelor.gmmp.R;


import app.actions.AlbumFileCollector;
import app.actions.AlbumPathMapper;
import app.actions.FileEventRunnable;
import app.actions.FileListMapper;
import app.actions.FileTrackMapper;
import app.actions.MediaMapper;
import app.actions.PathFileCollector;
import app.actions.PathStringMapper;
import app.actions.PlaybackHelper;
import app.actions.TrackFileCollector;
import app.albums2.EmptyQuery;
import app.event.AlertDialogEvent;
import app.files.LocalFile;
import app.functions.UiActionDispatcher;
import app.helpers.MediaQueries;
import app.helpers.ObservableUtils;
import app.media.AppUtils;
import app.media.Artist;
import app.media.Episode;
import app.media.Folder;
import app.media.Playable;
import app.media.Playlist;
import app.media.Podcast;
import app.media.Release;
import app.prefs.PrefsReader;
import settings.AppPreferences;
import app.ui.base.SelectionHost;
import query.StatsMapper;

import android.content.Context;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.EmptyList;
import org.greenrobot.eventbus.EventBus;
import kotlin.collections.CollectionsKt;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Flowable;

public final class MediaContextMenu extends SelectionActionMode<Object> {
    public MediaContextMenu(int menuResId, Context context, SelectionHost selectionHost) {
        super(menuResId, context, selectionHost);
    }

    @Override
    public final boolean handleAction(MenuItem menuItem, ArrayList<Object> selectedItems) {
        Flowable observableForItem;
        int itemPosition = getPositionForMenuItem(menuItem);
        // Shared fallback source value: any object matching no known type yields Flowable.just of
        // this empty list, so every selected item still contributes exactly one source.
        EmptyList files = EmptyList.INSTANCE;
        Context context = this.context;
        // A positional entry is any menu item for which getPositionForMenuItem returns something
        // other than -1. The same position is then passed to FileEventRunnable with the sources.
        if (itemPosition != -1) {
            ArrayList observables = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedItems, 10));
            Iterator<Object> iterator = selectedItems.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                // The instanceof tests run in order, so an object matching more than one type
                // takes the first matching branch.
                if (item instanceof Release) {
                    // Releases read their sort settings from the "albumDetailsState" keys, with
                    // sort mode defaulting to 4 and ascending order. These preferences are read
                    // again for every item in the loop.
                    int sortMode = AppPreferences.getPrefs().getInt("albumDetailsState_sortMode", 4);
                    observableForItem = MediaQueries.queryTracksDefault(sortMode, 16, (Release) item, new EmptyQuery(), context, AppPreferences.getPrefs().getBoolean("albumDetailsState_isDescending", false));
                } else if (item instanceof Episode) {
                    // Episodes, podcasts and folders share the "filteredAlbumListState" keys,
                    // where sort mode and modifier default to 0. Each goes to its own MediaQueries
                    // method.
                    Number sortMode = PrefsReader.getNumber(0, "filteredAlbumListState_sortMode");
                    Boolean isDescending = AppPreferences.getPrefs().getBoolean("filteredAlbumListState_isDescending", false);
                    Number sortModifier = PrefsReader.getNumber(0, "filteredAlbumListState_sortModifier");
                    int sortModeValue = sortMode.intValue();
                    observableForItem = MediaQueries.queryArtists((Episode) item, context, new EmptyQuery(), sortModeValue, isDescending, sortModifier.intValue());
                } else if (item instanceof Podcast) {
                    Number sortMode = PrefsReader.getNumber(0, "filteredAlbumListState_sortMode");
                    Boolean isDescending = AppPreferences.getPrefs().getBoolean("filteredAlbumListState_isDescending", false);
                    Number sortModifier = PrefsReader.getNumber(0, "filteredAlbumListState_sortModifier");
                    int sortModeValue = sortMode.intValue();
                    observableForItem = MediaQueries.queryAlbums((Podcast) item, context, new EmptyQuery(), sortModeValue, isDescending, sortModifier.intValue());
                } else if (item instanceof Folder) {
                    Number sortMode = PrefsReader.getNumber(0, "filteredAlbumListState_sortMode");
                    Boolean isDescending = AppPreferences.getPrefs().getBoolean("filteredAlbumListState_isDescending", false);
                    Number sortModifier = PrefsReader.getNumber(0, "filteredAlbumListState_sortModifier");
                    int sortModeValue = sortMode.intValue();
                    observableForItem = MediaQueries.queryGenres((Folder) item, context, new EmptyQuery(), sortModeValue, isDescending, sortModifier.intValue());
                } else if (item instanceof Artist) {
                    // Artists use the "filteredTrackListState" keys instead. Sort mode defaults to
                    // 3 and the modifier to 0.
                    Number sortMode = PrefsReader.getNumber(3, "filteredTrackListState_sortMode");
                    Boolean isDescending = AppPreferences.getPrefs().getBoolean("filteredTrackListState_isDescending", false);
                    Number sortModifier = PrefsReader.getNumber(0, "filteredTrackListState_sortModifier");
                    int sortModeValue = sortMode.intValue();
                    observableForItem = MediaQueries.queryPlaylists((Artist) item, context, new EmptyQuery(), sortModeValue, isDescending, sortModifier.intValue());
                } else if (item instanceof Playable) {
                    // A Playable needs no query. It is emitted at once as a one-element list.
                    observableForItem = Flowable.just(AppUtils.wrapInList(item));
                } else if (item instanceof LocalFile) {
                    // A LocalFile is emitted as is and converted by FileTrackMapper.FILE_MODE. A
                    // Playlist instead contributes its description string, which is converted by
                    // MediaMapper.FILE_MODE.
                    observableForItem = Flowable.just(item).map(FileTrackMapper.FILE_MODE);
                } else if (item instanceof Playlist) {
                    observableForItem = Flowable.just(((Playlist) item).description).map(MediaMapper.FILE_MODE);
                } else {
                    observableForItem = Flowable.just(files);
                }
                observables.add(observableForItem);
            }
            // The sources are not subscribed here. The list is handed over whole to
            // FileEventRunnable, which runs on RxJava's single-thread scheduler.
            Schedulers.single().scheduleDirect(new FileEventRunnable(itemPosition, observables));
            return true;
        }
        // This branch builds the same per-type sources as the positional branch with the same
        // preference keys and defaults. The difference is that local files and playlists are
        // converted by PlaybackHelper's mappers rather than FileTrackMapper and MediaMapper.
        if (menuItem.getItemId() == R.id.menu_playlist_addtoplaylist) {
            ArrayList observables2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedItems, 10));
            Iterator<Object> it = selectedItems.iterator();
            while (it.hasNext()) {
                Object item2 = it.next();
                if (item2 instanceof Release) {
                    int sortMode = AppPreferences.getPrefs().getInt("albumDetailsState_sortMode", 4);
                    observableForItem = MediaQueries.queryTracksDefault(sortMode, 16, (Release) item2, new EmptyQuery(), context, AppPreferences.getPrefs().getBoolean("albumDetailsState_isDescending", false));
                } else if (item2 instanceof Episode) {
                    Number sortMode = PrefsReader.getNumber(0, "filteredAlbumListState_sortMode");
                    Boolean isDescending = AppPreferences.getPrefs().getBoolean("filteredAlbumListState_isDescending", false);
                    Number sortModifier = PrefsReader.getNumber(0, "filteredAlbumListState_sortModifier");
                    int sortModeValue = sortMode.intValue();
                    observableForItem = MediaQueries.queryArtists((Episode) item2, context, new EmptyQuery(), sortModeValue, isDescending, sortModifier.intValue());
                } else if (item2 instanceof Podcast) {
                    Number sortMode = PrefsReader.getNumber(0, "filteredAlbumListState_sortMode");
                    Boolean isDescending = AppPreferences.getPrefs().getBoolean("filteredAlbumListState_isDescending", false);
                    Number sortModifier = PrefsReader.getNumber(0, "filteredAlbumListState_sortModifier");
                    int sortModeValue = sortMode.intValue();
                    observableForItem = MediaQueries.queryAlbums((Podcast) item2, context, new EmptyQuery(), sortModeValue, isDescending, sortModifier.intValue());
                } else if (item2 instanceof Folder) {
                    Number sortMode = PrefsReader.getNumber(0, "filteredAlbumListState_sortMode");
                    Boolean isDescending = AppPreferences.getPrefs().getBoolean("filteredAlbumListState_isDescending", false);
                    Number sortModifier = PrefsReader.getNumber(0, "filteredAlbumListState_sortModifier");
                    int sortModeValue = sortMode.intValue();
                    observableForItem = MediaQueries.queryGenres((Folder) item2, context, new EmptyQuery(), sortModeValue, isDescending, sortModifier.intValue());
                } else if (item2 instanceof Artist) {
                    Number sortMode = PrefsReader.getNumber(3, "filteredTrackListState_sortMode");
                    Boolean isDescending = AppPreferences.getPrefs().getBoolean("filteredTrackListState_isDescending", false);
                    Number sortModifier = PrefsReader.getNumber(0, "filteredTrackListState_sortModifier");
                    int sortModeValue = sortMode.intValue();
                    observableForItem = MediaQueries.queryPlaylists((Artist) item2, context, new EmptyQuery(), sortModeValue, isDescending, sortModifier.intValue());
                } else if (item2 instanceof Playable) {
                    observableForItem = Flowable.just(AppUtils.wrapInList(item2));
                } else if (item2 instanceof LocalFile) {
                    observableForItem = Flowable.just(item2).map(PlaybackHelper.LocalFileMapper.INSTANCE);
                } else if (item2 instanceof Playlist) {
                    observableForItem = Flowable.just(((Playlist) item2).description).map(PlaybackHelper.PlaylistPathMapper.INSTANCE);
                } else {
                    observableForItem = Flowable.just(files);
                }
                observables2.add(observableForItem);
            }
            // One sink per source, so its capacity equals the number of selected items.
            ArrayList sinks = new ArrayList(CollectionsKt.collectionSizeOrDefault(observables2, 10));
            Iterator<Object> it2 = observables2.iterator();
            while (it2.hasNext()) {
                Flowable source = (Flowable) it2.next();
                // Each source is cut to its first item with take(1) before all of them are merged.
                sinks.add(source.take(1));
            }
            // merge subscribes to every sink at once and interleaves their items as they arrive.
            // The collected list is therefore not necessarily in selection order. Because of
            // take(1), each sink completes after its first item, which lets the merged stream
            // complete.
            Flowable merged = Flowable.merge(sinks);
            Scheduler scheduler = Schedulers.single();
            // The merged stream is mapped with AlbumPathMapper.INSTANCE and gathered into a fresh
            // ArrayList by TrackFileCollector.INSTANCE. Both subscribeOn and observeOn get Schedulers.single().
            ObservableUtils.subscribeSink(merged.subscribeOn(scheduler).map(AlbumPathMapper.INSTANCE).collectInto(new ArrayList(), TrackFileCollector.INSTANCE).observeOn(scheduler), new StatsMapper(10));
            // Returns before any query result arrives, since the work runs on the single
            // scheduler.
            return true;
        }
        // Unlike the other branches, delete ignores the saved sort preferences. Each query gets
        // fixed arguments (sort 0, ascending, 28 or the Default variant with 28), and its result
        // goes through a type-specific mapper.
        if (menuItem.getItemId() == R.id.menu_delete) {
            ArrayList observables3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedItems, 10));
            Iterator<Object> it3 = selectedItems.iterator();
            while (it3.hasNext()) {
                Object item3 = it3.next();
                if (item3 instanceof Release) {
                    observableForItem = MediaQueries.queryTracksDefault(0, 28, (Release) item3, new EmptyQuery(), context, false).map(AlbumPathMapper.INSTANCE_ALT);
                } else if (item3 instanceof Episode) {
                    observableForItem = MediaQueries.queryArtistsDefault((Episode) item3, context, new EmptyQuery(), 28).map(TrackFileCollector.INSTANCE_ALT);
                } else if (item3 instanceof Podcast) {
                    observableForItem = MediaQueries.queryAlbumsDefault((Podcast) item3, context, new EmptyQuery(), 28).map(FileListMapper.ALBUM_MODE);
                } else if (item3 instanceof Folder) {
                    observableForItem = MediaQueries.queryGenresDefault((Folder) item3, context, new EmptyQuery(), 28).map(AlbumFileCollector.INSTANCE_ALT);
                } else if (item3 instanceof Artist) {
                    observableForItem = MediaQueries.queryPlaylistsDefault((Artist) item3, context, new EmptyQuery(), 28).map(PathFileCollector.INSTANCE);
                } else if (item3 instanceof Playable) {
                    // For a Playable only the path string is emitted, which
                    // FileTrackMapper.TRACK_MODE then converts. A LocalFile is emitted whole and
                    // converted by MediaMapper.TRACK_MODE.
                    observableForItem = Flowable.just(((Playable) item3).getPath()).map(FileTrackMapper.TRACK_MODE);
                } else if (item3 instanceof LocalFile) {
                    observableForItem = Flowable.just(item3).map(MediaMapper.TRACK_MODE);
                } else if (item3 instanceof Playlist) {
                    observableForItem = Flowable.just(((Playlist) item3).description).map(PathStringMapper.INSTANCE);
                } else {
                    observableForItem = Flowable.just(files);
                }
                observables3.add(observableForItem);
            }
            // The sources are handed unsubscribed to UiActionDispatcher as the dialog's confirming
            // action. Nothing in this method subscribes to them.
            UiActionDispatcher callbackDispatcher = new UiActionDispatcher(observables3, 8);
            // The message always uses the generic file word, whatever the selection size. The
            // track and local-file menus instead list item names for five or fewer items.
            String message = String.format(context.getString(R.string.trash_confirm), context.getString(R.string.trash_word_file));
            EventBus.getDefault().post(new AlertDialogEvent(
                context.getString(R.string.trash_title),
                message,
                context.getString(R.string.trash_title),
                callbackDispatcher,
                context.getString(R.string.cancel),
                null, 96));
            return true;
        }
        // Menu ids outside the three branches are reported as unhandled.
        return false;
    }
}
