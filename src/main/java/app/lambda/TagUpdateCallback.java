/*
 * Dispatches on kind to run one of eight follow-up actions with the value passed to invoke and two
 * captured objects. Kind 0 reapplies genre and album-artist tag edits for a set of track ids, kind
 * 1 reports a playlist save, and kind 2 applies playback tempo. The remaining kinds reload a list,
 * run a DAO adapter on a connection or refresh a grid. Kind 5 is the only one whose return value
 * is not Unit.INSTANCE.
 */
package app.lambda;

import androidx.lifecycle.LifecycleOwner;

import app.actions.ResourceUtils;
import app.functions.Callback;
import kotlin.collections.ArraysKt;
import app.collections.ListUtils;
import app.coroutine.MediaUtils;
import app.cast2.PlayerStateHolder;
import androidx.sqlite.SQLiteConnection;
import app.event.MessageEvent;
import app.event.RefreshEvent;
import org.greenrobot.eventbus.EventBus;
import app.events.EventSubscriber;
import app.galnetix.GridViewModel;
import app.library.dao.AlbumDaoImpl;
import app.library.dao.BookmarkDaoImpl;
import app.library.dao.PlaylistFileDaoImpl;
import app.media.AppUtils;
import app.playlistadd.PlaylistAddToSelectedFiles;
import app.query.TrackColumn;
import app.ui.menu2.PlaylistImportAction;
import app.ui.presenter.ListPresenter;
import kotlin.Unit;
import core.AppContext;

import data.model.Album;
import data.model.Checkpoint;

import dsp.LimiterHolder;
import app.cast2.PlayerStateHolder;

import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.work.tag.TagAlbumArtistDbUpdateWorker;
import prirelor.gmmp.work.tag.TagDbUpdateWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class TagUpdateCallback implements Callback {
    public final Object first;
    public final Object second;
    public final int kind;

    public TagUpdateCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object result) {
        switch (kind) {
            case 0: {
                GMDatabase gmDatabase = (GMDatabase) result;
                // first must be a TagAlbumArtistDbUpdateWorker, and any other TagDbUpdateWorker
                // fails the cast.
                TagDbUpdateWorker worker = (TagAlbumArtistDbUpdateWorker) first;
                // Each part runs only when its tag key is among the worker's input keys, and a job
                // carrying both keys updates genres before album artists.
                boolean updateGenres = worker.hasAnyInputKey(AppUtils.wrapInList("genre"));
                long[] ids = (long[]) second;
                if (updateGenres) {
                    // Tracks are fetched per id, duplicates included, and only a non-empty
                    // distinct list is passed to updateGenres.
                    ArrayList tracks = new ArrayList<>(ids.length);
                    for (long id : ids) {
                        tracks.add(worker.getTrackById(id));
                    }
                    ArrayList distinctTracks = new ArrayList<>(ListUtils.distinct(tracks));
                    if (!distinctTracks.isEmpty()) worker.updateGenres(distinctTracks);
                }
                if (worker.hasAnyInputKey(AppUtils.wrapInList("albumArtist"))) {
                    // Albums are matched by an IN condition on track id over all the ids.
                    List<Album> albums = worker.database.getCacheDao().findAlbums(MediaUtils.inCondition(TrackColumn.ID, ArraysKt.toList(ids)));
                    if (!albums.isEmpty()) worker.updateAlbumArtists(albums);
                }
                return Unit.INSTANCE;
            }
            case 1:
                // A false result posts only an error message built from the tags string, while
                // both success branches also post a RefreshEvent through the subscriber registry.
                if (!((Boolean) result).booleanValue()) {
                    EventBus.getDefault().post(new MessageEvent(String.format(AppContext.getString(R.string.error_x), AppContext.getString(R.string.tags))));
                } else if (((PlaylistImportAction) first).keepExisting) {
                    // When existing entries are kept, the message counts the selected files, so
                    // three selected files report three added.
                    EventBus.getDefault().post(new MessageEvent(ResourceUtils.getFormattedString(R.string.added_x_files, ((PlaylistAddToSelectedFiles) second).selectedFiles.size())));
                    EventSubscriber.EventSubscriberRegistry.post(new RefreshEvent());
                } else {
                    EventBus.getDefault().post(new MessageEvent(ResourceUtils.getString(R.string.playlist_saved)));
                    EventSubscriber.EventSubscriberRegistry.post(new RefreshEvent());
                }
                return Unit.INSTANCE;
            case 2: {
                Float tempo = (Float) result;
                PlayerStateHolder playerState = (PlayerStateHolder) second;
                boolean boolState = playerState.getBoolState().getValue();
                float tempoValue = tempo;
                boolean flowState = playerState.getBoolStateFlow().getValue();
                LimiterHolder limiterHolder = (LimiterHolder) first;
                // The tempo is applied only when both player flags are true; otherwise the speed
                // is set to 1.0, so 1.25 with either flag false gives 1.0.
                double speed = flowState && boolState ? tempoValue : 1.0;
                limiterHolder.audioPlayer.setTempo(speed);
                return Unit.INSTANCE;
            }
            case 3: {
                // Any delivered set triggers a reload of the list for the captured lifecycle
                // owner.
                Set set = (Set) result;
                ((ListPresenter) first).reloadList((LifecycleOwner) second);
                return Unit.INSTANCE;
            }
            case 4: {
                // Updates the captured albums as one batch through the DAO's update adapter.
                SQLiteConnection database = (SQLiteConnection) result;
                ((AlbumDaoImpl) first).updateAdapter.handleMultiple(database, (Album[]) second);
                return Unit.INSTANCE;
            }
            case 5: {
                SQLiteConnection database = (SQLiteConnection) result;
                // The inserted checkpoint's row id becomes the callback's result.
                return ((BookmarkDaoImpl) first).__insertAdapterOfCheckpoint_1.insertAndReturnId(database, (Checkpoint) second);
            }
            case 6: {
                // Deletes the captured playlist file rows as one batch through the DAO's delete
                // adapter.
                SQLiteConnection database = (SQLiteConnection) result;
                ((PlaylistFileDaoImpl) first).deleteAdapter.handleMultiple(database, (ArrayList) second);
                return Unit.INSTANCE;
            }
            // Every kind above 6 refreshes the grid view model for the captured lifecycle owner.
            default:
                ((GridViewModel) first).refresh((LifecycleOwner) second);
                return Unit.INSTANCE;
        }
    }
}
