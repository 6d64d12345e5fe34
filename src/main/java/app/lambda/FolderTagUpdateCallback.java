/*
 * Carries one of seven behaviours, picked by kind, and each one combines the value passed to
 * invoke with two objects captured at construction. Kind 0 reapplies edited tags to the library
 * cache for a set of track ids. Kind 1 refreshes lyric detail rows and the view when a Triple
 * arrives. Kinds 2 to 5 hand the result on to a playlist query, a dialog callback, a list view or
 * a queue insert, and any other kind sets silence removal on an audio player. Each branch casts
 * first, second and the result to the types it expects, so a callback built with mismatched
 * objects throws ClassCastException when invoked.
 */
package app.lambda;

import android.content.Context;

import app.actions.FileDeleteActions;
import app.functions.Callback;
import kotlin.jvm.functions.Function2;
import app.collections.ArrayUtils;
import kotlin.collections.ArraysKt;
import app.collections.ListUtils;
import app.coroutine.MediaUtils;
import app.cast2.CastPlayer2;
import androidx.sqlite.SQLiteConnection;
import app.delegate.ItemDelegate;
import app.event.ShowSmartRuleDialogEvent;
import androidx.paging.PagedList;
import app.helpers.MediaQueries;
import app.info.view.ThemeMode;
import app.library.dao.QueueDaoImpl;
import app.list.SectionView;
import app.media.Artist;
import app.media.LyricLine;
import app.query.TrackColumn;
import app.filter.MediaFilter;
import app.ui.base.BaseView;
import app.ui.preferences.LyricDetailsState;
import app.ui.preferences.LyricDetailsViewModel;
import app.ui.preferences.QueueEditor;
import app.ui.presenter.BaseDataSource;
import app.ui.presenter.ListPresenter;
import app.ui.presenter.ListView;
import app.util6.Triple;
import kotlin.Unit;
import app.widgets.ListItem;

import data.model.Album;

import com.afollestad.materialdialogs.MaterialDialog;

import prirelor.gmmp.audioengine.AudioPlayer;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.ui.shared.view.SmartRuleView;
import prirelor.gmmp.work.tag.TagFolderDbUpdateWorker;

import optional.Preference2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FolderTagUpdateCallback implements Callback {
    /**
     * Captured values whose meaning and type depend on kind; see each case in invoke.
     */
    public final Object first;
    public final Object second;
    public final int kind;

    /**
     * The kind must match the objects passed, since invoke casts them straight to the types its
     * case expects.
     */
    public FolderTagUpdateCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Every branch returns Unit.INSTANCE, and the expected type of the result argument is also
     * fixed by kind.
     */
    @Override
    public final Object invoke(Object result) {
        switch (this.kind) {
            case 0: {
                GMDatabase gmDatabase = (GMDatabase) result;
                long[] ids = (long[]) first;
                // One lookup runs per id, duplicates included, so ids {5, 5, 7} fetch three
                // tracks, and distinct then keeps one copy of any track returned twice.
                ArrayList tracks = new ArrayList<>(ids.length);
                TagFolderDbUpdateWorker worker = (TagFolderDbUpdateWorker) second;
                for (long id : ids) {
                    tracks.add(worker.getTrackById(id));
                }
                ArrayList distinctTracks = new ArrayList<>(ListUtils.distinct(tracks));
                // Albums are found by an IN condition on track id over all the ids, whatever the
                // track lookups returned.
                List<Album> albums = worker.database.getCacheDao().findAlbums(MediaUtils.inCondition(TrackColumn.ID, ArraysKt.toList(ids)));
                // Genres, artists and track fields are updated in that order, and only when at
                // least one track came back; the artist step also receives the albums.
                if (!distinctTracks.isEmpty()) {
                    worker.updateGenres(distinctTracks);
                    worker.updateArtists(distinctTracks, albums);
                    worker.updateTrackFields(distinctTracks);
                }
                if (!albums.isEmpty()) {
                    worker.updateAlbumArtists(albums);
                    // Album rows are rewritten only when the edited tags include album or year,
                    // while album artists are updated for any non-empty album list.
                    if (worker.hasAnyInputKey(ArrayUtils.asList("album", "year"))) {
                        worker.updateAlbums(albums);
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // The Triple holds the theme mode, the new lyric lines and whether the shown track
                // is the current one.
                Triple triple = (Triple) result;
                ThemeMode themeMode = (ThemeMode) triple.first;
                List items = (List) triple.second;
                boolean booleanValue = ((Boolean) triple.third).booleanValue();
                LyricDetailsState currentTrack = (LyricDetailsState) first;
                // The flag is written on the captured state, which need not be the view model's
                // own state used below.
                currentTrack.isCurrentTrack = booleanValue;
                LyricDetailsViewModel viewModel = (LyricDetailsViewModel) second;
                // A null view is skipped, so the state and lyric rows below are still updated when
                // no view is attached.
                SectionView<LyricLine> sectionView = (SectionView) viewModel.view;
                if (sectionView != null) {
                    sectionView.reload();
                }
                SectionView sectionView2 = (SectionView) viewModel.view;
                LyricDetailsState viewState = viewModel.state;
                if (sectionView2 != null) {
                    // The view receives the placeholder rows combined with the new lines.
                    sectionView2.setItems(ListUtils.combine(viewState.placeholderRows, items));
                }
                ItemDelegate delegate = viewModel.getDelegate();
                if (delegate != null) {
                    delegate.update(viewState.currentItem);
                }
                BaseView view = viewModel.view;
                QueueEditor queueEditor;
                // Only a view that is also a QueueEditor has the metadata template coloured with
                // the theme and its index map, then removed through removeTrack.
                if (view instanceof QueueEditor) {
                    queueEditor = (QueueEditor) view;
                } else {
                    queueEditor = null;
                }
                if (queueEditor != null) {
                    Map<Integer, Integer> indexMap = queueEditor.getIndexMap();
                    ListItem listItem = currentTrack.metadataTemplate;
                    listItem.applyColors(themeMode, indexMap);
                    queueEditor.removeTrack(listItem);
                }
                // lyricRows is rebuilt from scratch with each line's time in milliseconds, in list
                // order, so lines at 0 ms and 1500 ms give [0, 1500].
                viewState.lyricRows.clear();
                for (LyricLine line : (List<LyricLine>) items) {
                    viewState.lyricRows.add(Integer.valueOf(line.getTimeMs()));
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Context context = (Context) result;
                // The result context serves both the playlist query for the captured artist and
                // filter and the subscription to the returned tracks.
                FileDeleteActions.subscribeToTracks(context, MediaQueries.queryPlaylistsDefault((Artist) first, context, (MediaFilter) second, 28));
                return Unit.INSTANCE;
            }
            case 3: {
                MaterialDialog materialDialog = (MaterialDialog) result;
                // The dialog is not read; the event's positive callback receives the rule built in
                // the captured SmartRuleView and the event's rule number.
                ShowSmartRuleDialogEvent event = (ShowSmartRuleDialogEvent) first;
                ((Function2) event.getPositiveCallback()).invoke(((SmartRuleView) second).getRule(), event.getRuleNumber());
                return Unit.INSTANCE;
            }
            case 4: {
                PagedList device = (PagedList) result;
                ListPresenter presenter = (ListPresenter) first;
                ListView listView = (ListView) presenter.view;
                // With no view attached, the paged list is dropped and the view model keeps its
                // previous data. Otherwise the data is stored first, then shown, then the source's
                // filter state is applied.
                if (listView != null) {
                    presenter.getViewModel().data = device;
                    listView.setCursorData(device);
                    listView.setFilterState(((BaseDataSource) second).filter);
                }
                return Unit.INSTANCE;
            }
            case 5: {
                // Inserts the captured queue rows through the DAO's insert adapter on the
                // connection passed as result.
                SQLiteConnection database = (SQLiteConnection) result;
                ((QueueDaoImpl) first).insertAdapter.insert(database, (ArrayList) second);
                return Unit.INSTANCE;
            }
            default: {
                Integer value = (Integer) result;
                // The enabled flag comes from the Preference2 held in the captured player's
                // bufferState, read at invocation time.
                boolean enabled = (Boolean) ((Preference2) ((CastPlayer2) second).bufferState.getValue()).getValue();
                // The narrowing cast keeps the low 16 bits, so 1000 stays 1000 but 70000 becomes
                // 4464.
                short threshold = (short) value.intValue();
                ((AudioPlayer) first).setSilenceRemovalEnabled(enabled, threshold);
                return Unit.INSTANCE;
            }
        }
    }
}
