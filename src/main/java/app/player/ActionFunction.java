/*
 * Runs one of several small callbacks chosen by the kind number given at construction, using the
 * captured payload and extra objects plus the value passed to invoke. The branches do several
 * jobs: reload list screens after a metadata query changes, bind fragment observers to a
 * lifecycle, run Room DAO writes and a raw playlist query on a SQLite connection, push grouped
 * bookmark data to its view, and publish a queue to a media session. Each branch casts its
 * arguments to the types it expects, so a kind paired with the wrong objects fails with
 * ClassCastException. Most branches return Unit.INSTANCE, while the insert and query branches
 * return their result.
 */
package app.player;

import app.support.ErrorLogger;

import app.folderbrowser.FolderFragment;

import app.functions.Callback;

import prirelor.gmmp.R;
import text.StringUtils;

import androidx.room.RoomRawQuery;

import app.filter.MediaFilter;

import android.content.Context;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.util6.Triple;
import kotlin.Unit;
import app.library.dao.FenteBexDaoImpl;
import app.library.dao.ComposerDao;
import app.library.dao.QueueDaoImpl;

import app.collections.ListUtils;

import app.gallery.BookmarkListState;
import app.gallery.BookmarkPresenter;

import app.ui.presenter.BaseDataSource;
import app.ui.presenter.ListView;

import app.list.BaseEventPresenter;

import app.album.details.AlbumDetailsFragment2;

import app.playlist.PlaylistDetailsPresenter;
import app.playlist.PlaylistDetailsPrefs;

import app.util.AppUtils;

import app.util2.DataUtils;

import prirelor.gmmp.util.Logger;

import app.actions.FileDeleteActions;

import app.helpers.MediaQueries;

import app.media.Folder;
import app.media.Playlist;

import data.model.ComposerEntity;

import app.callbacks.EqualizerCallback;

import app.ui.base.PresenterActivity;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import app.selection.PathLoader;

import sections.SectionIndexer;

import mediasession.MediaSessionCallback;

import app.widgets.ListItem;

public final class ActionFunction implements Callback {
	/**
	 * Picks the branch in invoke; any value outside 0..11 falls to the media-session queue branch.
	 */
	public final int kind;
	public final Object payload;
	public final Object extra;

	public ActionFunction(int kind, Object payload, Object extra) {
		this.kind = kind;
		this.payload = payload;
		this.extra = extra;
	}

	@Override
	public final Object invoke(Object value) {
		switch (kind) {
			// Case 0: value is the query string, payload the year list view model, and extra the
			// lifecycle owner to rebind after a reload.
			case 0: {
				String query = (String) value;
				boolean blank = StringUtils.isBlank(query);
				LifecycleOwner lifecycleOwner2 = (LifecycleOwner) extra;
				YearListViewModel viewModel = (YearListViewModel) payload;
				// A non-blank query marks a load as pending. It reloads only when the ListItem(0)
				// built from the query differs, by ListItem.equals, from the first item shown for
				// the current page, so repeating the same query leaves the list alone. Cached
				// items are dropped before reloadData.
				if (!blank) {
					viewModel.getViewModel().setPendingLoad(true);
					ListItem updatedItem = new ListItem(0);
					updatedItem.setValue(query, false);
					YearListState state = viewModel.getViewModel();
					List<ListItem> _lines = state.sectionItems.get(state.getViewModeState().currentPage().getValue());
					if (!updatedItem.equals(_lines != null ? ListUtils.getOrNull(0, _lines) : null)) {
						AppUtils.logDebug(viewModel, "Updating metadata lines model");
						List<ListItem> wrappedList = app.media.AppUtils.wrapInList(updatedItem);
						viewModel.applyMetadataToAll(wrappedList);
						viewModel.dispatchCurrentPage();
						state.items = null;
						viewModel.reloadData();
						viewModel.bindLifecycle(lifecycleOwner2);
					}
				} else {
					// A blank query restores the default selection only if an earlier non-blank
					// query set pendingLoad. The flag is cleared first, so a second blank query
					// does nothing.
					YearListState state = viewModel.getViewModel();
					if (state.getPendingLoad()) {
						state.setPendingLoad(false);
						AppUtils.logDebug(viewModel, "Resetting metadata lines model");
						viewModel.applyMetadataSelection();
						viewModel.dispatchCurrentPage();
						YearListState dataModel = viewModel.getViewModel();
						dataModel.items = null;
						viewModel.reloadData();
						viewModel.bindLifecycle(lifecycleOwner2);
					}
				}
				return Unit.INSTANCE;
			}
			case 1: {
				((FolderFragment) payload).bindFolderObservers((LifecycleOwner) extra);
				return Unit.INSTANCE;
			}
			case 2: {
				AlbumDetailsFragment2 fragment = (AlbumDetailsFragment2) payload;
				fragment.loadTracks(true);
				fragment.subscribeToTracks((LifecycleOwner) extra);
				return Unit.INSTANCE;
			}
			case 3: {
				Context context4 = (Context) value;
				Folder folder = (Folder) payload;
				MediaFilter database = (MediaFilter) extra;
				// Runs the MediaQueries genre query for the folder and filter, and hands its
				// result to FileDeleteActions with the context given as value.
				FileDeleteActions.subscribeToTracks(context4, MediaQueries.queryGenresDefault(folder, context4, database, 28));
				return Unit.INSTANCE;
			}
			case 4: {
				// The captured function gets the activity's application context, not the activity
				// itself.
				Context context = ((PresenterActivity) extra).getApplicationContext();
				((kotlin.jvm.functions.Function1) payload).invoke(context);
				return Unit.INSTANCE;
			}
			case 5: {
				String query2 = (String) value;
				boolean blank2 = StringUtils.isBlank(query2);
				PlaylistDetailsPresenter presenter = (PlaylistDetailsPresenter) payload;
				// Same flow as case 0 for playlist details, with isSelecting as the pending flag.
				// On a change the query is stored both as a plain ListItem(8) and as a header item
				// (setValue with true) before the reload.
				if (!blank2) {
					PlaylistDetailsPrefs prefs = presenter.state;
					prefs.isSelecting = true;
					ListItem updatedItem2 = new ListItem(8);
					updatedItem2.setValue(query2, false);
					PlaylistDetailsPrefs prefs2 = presenter.state;
					List<ListItem> list = prefs2.listenersByType.get(prefs2.getViewModePref().currentPage().getValue());
					boolean isEqual = updatedItem2.equals(list != null ? ListUtils.getOrNull(0, list) : null);
					if (!isEqual) {
						AppUtils.logDebug(presenter, "Updating metadata lines model");
						ListItem headerItem = new ListItem(8);
						headerItem.setValue(query2, true);
						presenter.setColumnPair(updatedItem2, headerItem);
						presenter.dispatchSelectedList();
						presenter.reloadData();
					}
				} else {
					PlaylistDetailsPrefs prefs3 = presenter.state;
					if (prefs3.isSelecting) {
						prefs3.isSelecting = false;
						AppUtils.logDebug(presenter, "Resetting metadata lines model");
						presenter.loadDefaultColumns();
						presenter.dispatchSelectedList();
						presenter.reloadData();
					}
				}
				// Unlike case 0, the presenter is resubscribed on every call, whether or not
				// anything reloaded.
				presenter.subscribeUntilPause((LifecycleOwner) extra);
				return Unit.INSTANCE;
			}
			case 6: {
				LifecycleOwner lifecycleOwner = (LifecycleOwner) extra;
				BaseEventPresenter presenter2 = (BaseEventPresenter) payload;
				presenter2.getViewModel().items = null;
				presenter2.reloadData();
				presenter2.bindLifecycle(lifecycleOwner);
				return Unit.INSTANCE;
			}
			case 7: {
				SQLiteConnection db2 = (SQLiteConnection) value;
				FenteBexDaoImpl dao = (FenteBexDaoImpl) payload;
				List list = (List) extra;
				// The whole list goes to the DAO's delete adapter in one call on the given
				// connection.
				dao.__deleteAdapterOfMarker.handleMultiple(db2, list);
				return Unit.INSTANCE;
			}
			case 8: {
				SQLiteConnection db = (SQLiteConnection) value;
				ComposerDao composerDao = (ComposerDao) payload;
				ComposerEntity composerEntity = (ComposerEntity) extra;
				return composerDao.__insertAdapterOfComposerEntity.insertAndReturnId(db, composerEntity);
			}
			case 9: {
				SQLiteConnection db3 = (SQLiteConnection) value;
				RoomRawQuery spec = (RoomRawQuery) extra;
				// payload is the SQL text and extra supplies the argument binder, which runs on
				// the statement before the first step.
				SQLiteStatement statement2 = db3.prepare((String) payload);
				ArrayList resultList;
				try {
					((kotlin.jvm.functions.Function1) spec.getBindingFunction()).invoke(statement2);
					// A missing column gives index -1. A missing id column yields playlists with
					// id 0, and a missing name or uri column leaves that field unset. The uri
					// column is stored in description.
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
					// Runs even when binding or stepping throws, so the statement is closed and
					// the exception still propagates.
					statement2.close();
				}
				return resultList;
			}
			case 10: {
				SQLiteConnection db4 = (SQLiteConnection) value;
				QueueDaoImpl dao2 = (QueueDaoImpl) payload;
				ArrayList items = (ArrayList) extra;
				dao2.updateAdapter.handleMultiple(db4, items);
				return Unit.INSTANCE;
			}
			case 11: {
				Triple triple = (Triple) value;
				List itemList = (List) triple.first;
				SectionIndexer filterState = (SectionIndexer) triple.second;
				int groupIndex = ((Number) triple.third).intValue();
				// value is a triple of items, section indexer and group index. The state takes the
				// items and indexer even when no view is attached. A present view gets the new
				// indexer and a change notice for that group index.
				BaseDataSource listState = (BookmarkListState) payload;
				listState.items = itemList;
				listState.filter = filterState;
				Object view = ((BookmarkPresenter) extra).view;
				ListView listView = (ListView) view;
				if (listView != null) {
					listView.setFilterState(filterState);
					((PathLoader) listView).onItemChanged(groupIndex);
				}
				return Unit.INSTANCE;
			}
			default: {
				// Default branch: value is the queue list, payload the session callback, and extra
				// a context for the queue title.
				List itemsList = (List) value;
				MediaSessionCallback callback = (MediaSessionCallback) payload;
				MediaSessionCompat session = callback.getSession();
				HashSet uniqueIds = new HashSet();

				// Every item is checked before any session call. A null item logs an error and
				// returns null, leaving the session's queue as it was. A repeated queue id is only
				// logged and processing goes on, so ids 4, 7, 4 still reach the session.
				for (Object item : itemsList) {
					MediaSessionCompat.QueueItem queueItem = (MediaSessionCompat.QueueItem) item;
					if (queueItem != null) {
						long itemId = queueItem.getQueueId();
						if (uniqueIds.contains(itemId)) {
							Logger.log(itemId, "Found duplicate queue id: ");
							// created for the log only, never thrown
							RuntimeException exception = new IllegalArgumentException("id of each queue item should be unique");
						}
						uniqueIds.add(itemId);
					} else {
						ErrorLogger.logError("queue shouldn't have null items");
						return null;
					}
				}
				MediaSessionCompat internal = session;
				internal.setQueue(itemsList);
				// The platform session gets its own list too. An item with no platform counterpart
				// gets one built from its description and queue id.
				ArrayList<MediaSession.QueueItem> platformQueue = new ArrayList<>(itemsList.size());
				for (Object item : itemsList) {
					MediaSessionCompat.QueueItem queueItem = (MediaSessionCompat.QueueItem) item;
					MediaSession.QueueItem platformItem = (MediaSession.QueueItem) queueItem.getQueueItem();

					if (platformItem == null) {
						platformItem = new MediaSession.QueueItem((android.media.MediaDescription) queueItem.getDescription().getMediaDescription(), queueItem.getQueueId());
						queueItem = MediaSessionCompat.QueueItem.fromQueueItem(platformItem);
					}
					platformQueue.add(platformItem);
				}
				((MediaSession) internal.getMediaSession()).setQueue(platformQueue);
				MediaSessionCompat session2 = callback.getSession();
				Context context2 = (Context) extra;
				String description = context2.getString(R.string.queue);
				session2.setQueueTitle(description);
				return Unit.INSTANCE;
			}
		}
	}
}
