package app.folderbrowser;

import androidx.recyclerview.widget.DiffUtil;

import app.files.LocalFile;
import app.grid.GridScreen;
import app.player3.ContextProvider;
import app.search.SearchView2;
import app.selection.PathLoader;
import app.ui.base.ScreenHost;
import app.ui.base.SelectionHost;
import app.widgets.ListItem;
import gridlayout.GridLayoutHost;

import java.util.List;
import kotlin.Pair;

/**
 * View side of the folder track list. It combines the screen, selection, grid, path loading and
 * search roles.
 */
public interface AlbumListView extends ScreenHost, SelectionHost, GridScreen, GridLayoutHost, PathLoader, SearchView2, ContextProvider {
    void bindAdapter();

    Pair<Integer, Integer> getScrollPosition();

    void notifyItemsChanged(int position);

    /** Redraws the first count rows (none for 0), e.g. after the song count changed. */
    void refreshItems(int count);

    /**
     * goBack tells the view the load came from navigating back.
     */
    void onTracksLoaded(boolean goBack, List<LocalFile> tracks, int position, List<ListItem> items);

    void restoreScrollPosition(Pair<Integer, Integer> position);

    /**
     * Takes a precomputed diff, so the comparison work is done before the call.
     */
    void setTracks(List<? extends LocalFile> tracks, DiffUtil.DiffResult result, ListItem item);

    /**
     * Replaces count items starting at start.
     */
    void updateItems(int start, int count, List<ListItem> items);

    void clearAdapter();

    /** The list's grid settings: the fast-scroll thumb follows them. */
    default void setGridState(app.grid.GridState state) {
        setFastScrollEnabled(state.fastScrollEnabled);
    }

    /** What the presenter's gestures show as info text; the folder list has no player strip to show it in. */
    default void setFilterState(app.playinginfo.PlayingInfoState state) {
    }

    /** The buttons the presenter's gestures use; the folder list has no player strip to show them in. */
    default void setMenuState(app.media.controls.MediaButtonState state) {
    }

    /** The list's sort settings (sent again whenever one changes): the rows are redrawn. */
    default void setSortState(app.sort.SortState state) {
        refreshContent();
    }

    /** The list's view mode settings (sent again whenever one changes): the rows are redrawn. */
    default void setViewState(app.preferences.ViewModePreference state) {
        refreshContent();
    }

    /** The row format of the path strip; the strip takes it with its rows (setTracks). */
    default void setListState(gridlayout.QuickNavStateImpl state) {
    }

    /** The presenter reloaded the list after an ad status change: the rows are redrawn. */
    default void onShow() {
        refreshContent();
    }

    /** The presenter started: the list's adapter is bound to it again. */
    default void onPresenterStarted() {
        bindAdapter();
    }
}
