/*
 * Runs one of nine callback behaviors chosen by discriminator, casting the bound objects and the
 * argument to the types that behavior needs. Cases 2 to 5 receive an open SQLiteConnection and
 * insert or update a bound model through a DAO adapter, and the inserts return the new row ID. The
 * other cases push data into UI or player objects and return Unit.
 */
package app.playlist;

import app.functions.Callback;

import androidx.paging.PagedList;

import app.util6.Pair2;

import kotlin.Unit;
import app.util.AppUtils;

import text.StringUtils;

import app.collections.ArrayUtils;

import app.library.dao.AlbumDaoImpl;

import app.library.dao.ArtistDao;

import app.library.dao.QueueDaoImpl;

import app.library.dao.TrackDao;

import androidx.sqlite.SQLiteConnection;

import data.model.Album;

import data.model.Track;

import data.model.QueueItem;

import data.model.Track2;

import app.cast2.CastPlayer2;

import app.tageditor.TagEditState;

import app.tageditor.TagEditorItem;

import app.tageditor.TagEditorLoader;

import app.tageditor.TagEditView;

import app.tracklist.TrackListPresenter;

import app.tracklist.TrackListState;

import app.widgets.ListItem;

import app.effects.EffectsFragment;

import app.effects.EffectsViewModel;

import app.settings.items.SettingItem;

import kotlin.reflect.KProperty;

import androidx.lifecycle.LifecycleOwner;

import prirelor.gmmp.audioengine.AudioPlayer;

import optional.Preference2;

import java.util.ArrayList;
import java.util.List;

public final class MultiActionFunction implements Callback {
    /**
     * Selects the branch in invoke; values 0 to 7 have their own case, and every other value runs
     * the effect-flag default.
     */
    public final int discriminator;
    /**
     * First bound object and the receiver of each branch: a presenter, DAO, audio player, tag
     * state or fragment, depending on discriminator.
     */
    public final Object captured;
    /**
     * Second bound object, used as the data or helper the receiver needs, such as prefs, a model
     * row or the cast player.
     */
    public final Object extra;

    public MultiActionFunction(int discriminator, Object captured, Object extra) {
        this.discriminator = discriminator;
        this.captured = captured;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object arg) {
        final Object p = this.captured;
        final Object q = this.extra;
        switch (discriminator) {
            case 0: {
                Pair2 pair2 = (Pair2) arg;
                PagedList audioDevice = (PagedList) pair2.first;
                int i = ((Number) pair2.second).intValue();
                final PlaylistDetailsPresenter presenter = (PlaylistDetailsPresenter) p;
                final PlaylistDetailsPrefs prefs = (PlaylistDetailsPrefs) q;
                final QueueView qv = ((PlaylistDetailsPresenter) p).view;
                // Without an attached view nothing happens, not even the state update below.
                if (qv != null) {
                    List list = prefs.getPlaylist().entries;
                    PlaylistDetailsPrefs state = presenter.state;
                    // The state's item list is refreshed from the playlist entries before the
                    // paged list is submitted and the changed index is reported.
                    state.itemList = list;
                    qv.submitItems(audioDevice);
                    qv.onItemChanged(i);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                String text = (String) arg;
                boolean blank = StringUtils.isBlank(text);
                final LifecycleOwner owner = (LifecycleOwner) q;
                final TrackListPresenter presenter = (TrackListPresenter) p;
                // Blank text only acts while filtering is on, so repeated blank input does
                // nothing; it turns filtering off and rebuilds groups, page, data and lifecycle
                // binding.
                if (blank) {
                    TrackListState state2 = presenter.getViewModel();
                    if (state2.isFiltering()) {
                        state2.setFiltering(false);
                        AppUtils.logDebug(presenter, "Resetting metadata lines model");
                        presenter.buildMetadataGroups();
                        presenter.dispatchCurrentPage();
                        presenter.getViewModel().items = null;
                        presenter.reloadData();
                        presenter.bindLifecycle(owner);
                    }
                } else {
                    // Filtering is switched on before the comparison, so it stays on even when no
                    // rebuild follows.
                    presenter.getViewModel().setFiltering(true);
                    // A probe item is built from the text with the false flag and compared against
                    // the first line of the current view mode's section list; the rebuild is
                    // skipped when they are equal.
                    ListItem lo = new ListItem(12);
                    lo.setText(text, false);
                    TrackListState state3 = presenter.getViewModel();
                    List<ListItem> lines = state3.sectionItems.get(state3.getViewModeState().getViewMode().getValue());
                    ListItem li = lines != null ? lines.get(0) : null;
                    if (!lo.equals(li)) {
                        AppUtils.logDebug(presenter, "Updating metadata lines model");
                        ListItem ln = new ListItem(12);
                        ln.setText(text, true);
                        // The section list is replaced with two items for the same text, one for
                        // each flag value.
                        presenter.fillTrackLists(ArrayUtils.listOf(new ListItem[]{lo, ln}));
                        presenter.dispatchCurrentPage();
                        state3.items = null;
                        presenter.reloadData();
                        presenter.bindLifecycle(owner);
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                SQLiteConnection db = (SQLiteConnection) arg;
                Album album = (Album) q;
                // The generated row ID becomes the callback's result, unlike the Unit returned by
                // the UI cases.
                return ((AlbumDaoImpl) p).insertAdapter.insertAndReturnId(db, album);
            }
            case 3: {
                SQLiteConnection db2 = (SQLiteConnection) arg;
                Track[] tArr = (Track[]) q;
                ((ArtistDao) p).updateAdapter.handleMultiple(db2, tArr);
                return Unit.INSTANCE;
            }
            case 4: {
                SQLiteConnection db2 = (SQLiteConnection) arg;
                QueueItem queueItem = (QueueItem) q;
                return ((QueueDaoImpl) p).insertAdapter.insertAndReturnId(db2, queueItem);
            }
            case 5: {
                SQLiteConnection db2 = (SQLiteConnection) arg;
                Track2 track2 = (Track2) q;
                return ((TrackDao) p).insertAdapter.insertAndReturnId(db2, track2);
            }
            case 6: {
                // Unboxing means a null argument throws NullPointerException.
                boolean isEnabled = (boolean) arg;
                final CastPlayer2 castPlayer2 = (CastPlayer2) q;
                // The stored boolean and float preference values are read fresh on each call and
                // sent to the audio player along with the new enabled flag.
                Preference2<Boolean> p2 = (Preference2<Boolean>) castPlayer2.loadState.getValue();
                boolean booleanValue = p2.getValue();
                Preference2<Float> p3 = (Preference2<Float>) castPlayer2.activeState.getValue();
                float floatValue = p3.getValue().floatValue();
                ((AudioPlayer) p).setReplayGainEnabled(isEnabled, booleanValue, floatValue);
                return Unit.INSTANCE;
            }
            case 7: {
                List fields = (List) arg;
                final TagEditState state = (TagEditState) p;
                // Fields are stored in the state first, so they are kept even when no editor view
                // is attached.
                state.fields = fields;
                List<TagEditorItem> fieldList = fields;
                for (TagEditorItem item : fieldList) {
                    // The view is read on each pass; while it is null, values are not pushed and
                    // the loop still runs to the end.
                    TagEditView view = ((TagEditorLoader) q).view;
                    if (view != null) {
                        view.setFieldValue(item.getId(), item.getValue());
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                boolean isEnabled = (boolean) arg;
                final EffectsFragment effectsFragment = (EffectsFragment) p;
                final SettingItem settingItem = (SettingItem) q;
                KProperty<Object>[] propertyRefs = EffectsFragment.properties;
                EffectsViewModel vm = effectsFragment.getViewModel();
                // Without a view model the toggle is dropped.
                if (vm != null) {
                    vm.setEffectFlag(settingItem, isEnabled);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
