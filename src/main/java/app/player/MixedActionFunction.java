/*
 * Another kind-selected callback: the number given at construction picks one branch of invoke,
 * which works on the captured first and second objects and the value passed in. The branches
 * reload list presenters and rebind them to a lifecycle, forward user equalizer seek-bar moves,
 * cancel a scheduled task and replace a metadata line model. Others queue a media-library scan,
 * run Room inserts, updates and a raw playlist query, insert tracks after the current queue
 * position, and publish a track's metadata to the media session. Casts fix the argument types per
 * branch, and values outside 0..12 fall to the metadata branch.
 */
package app.player;

import app.folderbrowser.FolderFragment;

import app.functions.Callback;

import androidx.room.RoomRawQuery;

import kotlin.Unit;
import app.actions.ResourceUtils;

import app.ui.menu2.MediaItemMenuAction;

import app.scanner2.ScanSettings;

import app.metadata2.MetadataCreatorState;
import app.metadata2.MetadataCreatorModel;

import app.storage.MediaPaths;

import app.auto.browse.LibraryQueries;

import app.helpers.MediaMetadataHelper;

import app.callbacks.EqualizerCallback;

import app.util3.DebugLog;

import app.event.MetadataUpdateEvent;

import app.media.Playable;
import app.media.Playlist;
import app.media.Track2;

import app.queue4.QueueManager;

import data.model.QueueItem;

import app.library.dao.AlbumLinkDaoImpl;
import app.library.dao.ArtistDao;
import app.library.dao.TrackLinkDao2;

import app.ui.presenter.ListPresenter;

import app.list.BaseEventPresenter;

import app.util.AppUtils;

import app.util2.DataUtils;

import settings.AppPreferences;

import optional.Preference2;

import mediasession.MediaSessionCallback;

import span.Span;
import span.ComposerLink;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent;

import app.ui.updates.EqualizerBandChange;

import app.scheduling.Scheduler;
import app.scheduling.Task;

import org.greenrobot.eventbus.EventBus;

import art.AlbumArtModel;

import app.collections.ArrayUtils;
import collections.CollectionUtils;

import app.mediasync.MediaStoreSync;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.lifecycle.LifecycleOwner;

import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.ui.equalizer.view.EqualizerBandListView;
import prirelor.gmmp.ui.equalizer.view.EqualizerBandView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class MixedActionFunction implements Callback {
	public final int kind;
	public final Object first;
	public final Object second;

	public MixedActionFunction(int kind, Object first, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final Object invoke(Object value) {
		switch (kind) {
			case 0: {
			Object data = first;
			LifecycleOwner lifecycleOwner = (LifecycleOwner) second;
			YearListViewModel viewModel = (YearListViewModel) data;
			YearListState state = viewModel.getViewModel();
			state.items = null;
			viewModel.reloadData();
			viewModel.bindLifecycle(lifecycleOwner);
			return Unit.INSTANCE;
			}
			case 1: {
			SeekBarChangeEvent event = (SeekBarChangeEvent) value;
			EqualizerBandListView bandListView = (EqualizerBandListView) first;
			// Only progress changes made by the user count; other seek-bar events are ignored. The
			// band view recomputes its gain from the new progress before the gain is read, so the
			// published change carries the new value.
			boolean isUserProgress = event instanceof SeekBarProgressChangeEvent && ((SeekBarProgressChangeEvent) event).getFromUser();
			if (isUserProgress) {
				EqualizerBandView bandView = (EqualizerBandView) second;
				bandView.updateGainFromProgress();
				int bandIndex = bandView.getBandIndex();
				double gain = bandView.getGain();
				EqualizerBandChange change = new EqualizerBandChange(bandIndex, gain);
				bandListView.onBandChangePublisher.onNext(change);
			}
			return Unit.INSTANCE;
			}
			case 2: {
			Object fragment = first;
			LifecycleOwner lifecycleOwner2 = (LifecycleOwner) second;
			((FolderFragment) fragment).bindFolderObservers(lifecycleOwner2);
			return Unit.INSTANCE;
			}
			// Removes pending runs of the task from the scheduler's handler.
			case 3: {
			((Scheduler) first).handler.removeCallbacks((Task) second);
			return Unit.INSTANCE;
			}
			case 4: {
			MetadataCreatorModel value4 = (MetadataCreatorModel) value;
			Object action = first;
			MetadataCreatorModel targetModel = (MetadataCreatorModel) second;
			// Linear search by id. index stays -1 when no line has targetModel's id; set(-1, ...)
			// then throws an index error that the catch logs. The host callback runs in both
			// cases.
			int index = -1;

			ArrayList list = ((MediaItemMenuAction) action).host.lines;
			int counter = 0;
			int iteratorIndex = 0;
			while (iteratorIndex < list.size()) {
				MetadataCreatorModel model = (MetadataCreatorModel) list.get(counter);
				boolean isMatch = model.id == targetModel.id;
				if (isMatch) {
					index = counter;
					break;
				}
				counter++;
				iteratorIndex++;
			}
			try {
				MetadataCreatorState host = ((MediaItemMenuAction) action).host;
				// The replacement takes a fresh id from nextId, post-incremented: with nextId 7
				// the new model gets id 7 and nextId becomes 8.
				host.lines.set(index, new MetadataCreatorModel(host.nextId++, value4.display, value4.metadataLine));
			} catch (Throwable error) {
				DebugLog.logErrorWithCause("safeRun", error.getMessage(), error);
			}
			((MediaItemMenuAction) action).callback.invoke();
			return Unit.INSTANCE;
			}
			case 5: {
			LifecycleOwner lifecycleOwner3 = (LifecycleOwner) second;
			ListPresenter presenter = (ListPresenter) first;
			presenter.reloadList(lifecycleOwner3);
			return Unit.INSTANCE;
			}
			case 6: {
			LifecycleOwner lifecycleOwner4 = (LifecycleOwner) second;
			BaseEventPresenter presenter2 = (BaseEventPresenter) first;
			presenter2.getViewModel().items = null;
			presenter2.reloadData();
			presenter2.bindLifecycle(lifecycleOwner4);
			return Unit.INSTANCE;
			}
			case 7: {
			String phase = (String) value;
			// An empty phase does nothing. A queue already holding more than one request counts as
			// pending, and nothing is added.
			if (phase.length() > 0) {
				MediaStoreSync sync = (MediaStoreSync) first;
				int queueSize = sync.scanQueue.size();
				if (queueSize > 1) {
					AppUtils.logDebug(sync, "Android Media Library change detected. Scan already pending");
				} else {
					AppUtils.logDebug(sync, "Android Media Library change detected. Queueing Scan");
					// Folders come from the saved scanner_scanFolders set, or from the default
					// music directories when none is stored. Notifications are turned off for this
					// scan.
					ScanSettings settings = new ScanSettings();
					Set<String> scanFolders = settings.scanFolders;
					Set<String> prefSet = AppPreferences.shared().getStringSet("scanner_scanFolders", MediaPaths.musicDirectories());
					if (prefSet != null) {
						scanFolders.addAll(prefSet);
					} else {
						scanFolders.addAll(MediaPaths.musicDirectories());
					}
					settings.showNotifications = false;
					sync.scanQueue.add(settings);
					// Only a request that found the queue empty is submitted: with one request
					// already waiting, the new one is queued but not sent. For phase "clean" the
					// request is sent only when scanner_cleanDBAfterScan is true, which is its
					// default.
					if (queueSize == 0) {
						AppUtils.logDebug(sync, "Submitting scan job");
						if (phase.equals("clean")) {
							String key = "scanner_cleanDBAfterScan";
							boolean shouldClean = AppPreferences.shared().getBoolean(key, true);
							if (shouldClean) {
								Context context = (Context) second;
								settings.sendScanRequest(context, phase);
							}
						} else {
							Context context2 = (Context) second;
							settings.sendScanRequest(context2, phase);
						}
					}
				}
			}
			return Unit.INSTANCE;
			}
			case 8: {
			SQLiteConnection database3 = (SQLiteConnection) value;
			AlbumLinkDaoImpl artistDao2 = (AlbumLinkDaoImpl) first;
			Span artistRef = (Span) second;
			// Returns the insert adapter's id for the new album artist link row.
			return artistDao2.albumArtistInsertAdapter.insertAndReturnId(database3, artistRef);
			}
			case 9: {
			SQLiteConnection database2 = (SQLiteConnection) value;
			ArtistDao artistDao = (ArtistDao) first;
			ArrayList artists = (ArrayList) second;
			artistDao.updateAdapter.handleMultiple(database2, artists);
			return Unit.INSTANCE;
			}
			case 10: {
			SQLiteConnection database = (SQLiteConnection) value;
			RoomRawQuery spec = (RoomRawQuery) second;
			// Same playlist query as in ActionFunction: the binder runs first, missing columns
			// give id 0 or unset fields, and the statement is closed in finally.
			SQLiteStatement statement2 = database.prepare((String) first);
			ArrayList resultList;
			try {
				((kotlin.jvm.functions.Function1) spec.getBindingFunction()).invoke(statement2);
				int idIndex = DataUtils.getColumnIndex(statement2, "playlist_file_id");
				int nameIndex = DataUtils.findColumnIndex(statement2, "playlist_file_display_name");
				int pathIndex = DataUtils.findColumnIndex(statement2, "playlist_file_uri");
				resultList = new ArrayList();
				while (statement2.step()) {
					long playlistId = idIndex == -1 ? 0L : statement2.getLong(idIndex);
					Playlist playlist = new Playlist(playlistId);
					if (nameIndex != -1) {
						playlist.name = statement2.getText(nameIndex);
					}
					if (pathIndex != -1) {
						playlist.description = statement2.getText(pathIndex);
					}
					resultList.add(playlist);
				}
			} finally {
				statement2.close();
			}
			return resultList;
			}
			case 11: {
			SQLiteConnection db = (SQLiteConnection) value;
			TrackLinkDao2 trackArtistDao = (TrackLinkDao2) first;
			ComposerLink spanEntity = (ComposerLink) second;
			return trackArtistDao.composerTrackInsert.insertAndReturnId(db, spanEntity);
			}
			case 12: {
			QueueManager queueManager = (QueueManager) first;
			int position = queueManager.getPosition();
			List mediaItems = (List) second;
			// Entries from position + 1 on are first moved back by the number of new items, and
			// the new items then fill the gap in order. Example: position 3 with two tracks shifts
			// later entries by 2 and inserts the tracks at 4 and 5.
			queueManager.shiftPositions(mediaItems.size(), position + 1);
			ArrayList queueItemList = new ArrayList(CollectionUtils.copyOf(mediaItems));
			int index2 = 0;
			for (Object mediaItem : mediaItems) {
				int nextIndex = index2 + 1;
				if (index2 < 0) {
					ArrayUtils.throwIndexOverflow();
					throw null;
				}
				long trackId = ((Playable) mediaItem).getId();
				// Queue size is raised before each item is created, so each item gets the updated
				// size. Each entity is then inserted through the queue DAO.
				queueManager.setQueueSize(queueManager.getQueueSize() + 1);
				QueueItem entity = queueManager.createItem(index2 + position + 1, queueManager.getQueueSize(), trackId);
				queueItemList.add(Long.valueOf(queueManager.getQueueDao().insert(entity)));
				index2 = nextIndex;
			}
			return Unit.INSTANCE;
			}
			default: {
			// Default branch: value is the track, first the session callback, and second the
			// context used for loading art.
			MediaSessionCallback callback = (MediaSessionCallback) first;
			Context context = (Context) second;
			Track2 track = (Track2) value;
			try {
				MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
				MusicService service2 = callback.service;
				// Position is null with no service, 0 while the service is not running, and
				// otherwise the queue manager's position. The count is null with no service.
				Integer queuePosition = service2 != null ?
						(service2.getServiceState().isRunning() ? service2.getQueueManager().getPosition() : 0) : null;
				MusicService service = callback.service;
				Integer totalQueueCount = service != null ? Integer.valueOf(service.getQueueCount()) : null;
				MediaMetadataHelper.populateMetadata(metadataBuilder, track, queuePosition, totalQueueCount);
				LibraryQueries queries = LibraryQueries.INSTANCE;
				// Subtitle and description link media ids are built from the track's lastChecked
				// and lastUpdated values through the artist and album filters.
				metadataBuilder.putString("androidx.car.app.mediaextensions.KEY_SUBTITLE_LINK_MEDIA_ID", queries.artistFilter(String.valueOf(track.lastChecked), ""));
				metadataBuilder.putString("androidx.car.app.mediaextensions.KEY_DESCRIPTION_LINK_MEDIA_ID", queries.albumFilter(String.valueOf(track.lastUpdated), ""));

				// Art is loaded only when the cover-art preference is on and the track has an
				// album artist.
				if ((Boolean) ((Preference2) callback.settings.showCoverArt.getValue()).getValue() && track.albumArtist != null) {
					AlbumArtModel request = new AlbumArtModel(track.albumArtist, track.filePath, true);
					MediaMetadataHelper.loadAlbumArt(metadataBuilder, context, request);
				}
				MusicService service1 = callback.service;
				callback.updatePlaybackState(service1 != null ? service1.getCurrentPosition() : 0);
				MediaSessionCompat session = callback.getSession();

				// The session is activated if needed before its metadata and playback state are
				// set.
				if (!session.isActive()) {
					callback.getSession().setActive(true);
				}

				MediaSessionCompat session2 = callback.getSession();
				session2.setMetadata(metadataBuilder.build());
				callback.getSession().setPlaybackState(callback.stateBuilder.build());
				// On SDK 30 and above, a MetadataUpdateEvent is also posted on the default
				// EventBus.
				boolean needsDownload = ResourceUtils.isAtLeastSdk(30);
				if (needsDownload) {
					EventBus bus = EventBus.getDefault();
					MetadataUpdateEvent update = new MetadataUpdateEvent();
					bus.post(update);
				}
			} catch (Throwable error) {
				// Any failure in the block is logged, and the branch still returns Unit.INSTANCE.
				DebugLog.logErrorWithCause("safeRun", error.getMessage(), error);
			}
			return Unit.INSTANCE;
			}
		}
	}
}
