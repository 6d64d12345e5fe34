/*
 * Abstract base for a list's data source. It holds the paged and plain item lists with their
 * streams, plus the filter and grouping state the query is built from. Conditions stored in
 * filterMap are combined by buildFilter into one AND group. buildSorts flattens the fields of
 * every ListItem in groups into one list. Several interface getters return null or a constant,
 * while getState and getCurrentGridState forward to getMenuFilters and getGridState.
 */
package app.ui.presenter;

import app.callback3.IntProvider;
import androidx.paging.PagedList;
import app.grid.StateProvider;
import app.query.NamedField;
import app.ui.filter.FilterStateProvider;
import app.ui.filter.FilterStateStore;
import app.widgets.ListItem;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import app.grid.GridState;
import app.collections.ListUtils;

import headers.HeaderSource;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import com.frybits.rx.preferences.rx3.Rx3Preference;

import presenters.Presenter;

import query.EmptyProjection;
import query.Projection;
import query.QueryWhereGroup;

import io.reactivex.rxjava3.core.Observable;
import sections.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDataSource<T> implements HeaderSource, Presenter, StateProvider, FilterStateProvider, IntProvider, app.preferences.ViewModeStateHolder {
    public PagedList<T> data;
    public List<? extends T> items;
    public Observable<List<T>> itemsFlow;
    public Observable<PagedList<T>> dataFlow;
    public Integer pendingPosition;
    public boolean dirty;
    public final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Starts as a SectionIndexer over an empty map, so it has no sections until it is replaced.
     */
    public SectionIndexer filter = new SectionIndexer(MapsKt.emptyMap());
    /**
     * buildSorts reads only the values, and HashMap has no defined iteration order, so the order
     * of groups in its result is not fixed.
     */
    public final HashMap<Integer, List<ListItem>> groups = new HashMap<>();
    public final int columnCount;
    public List<? extends NamedField> sorts;
    public final FilterStateStore defaultSort;
    public final LinkedHashMap filterMap;

    /**
     * Fixes columnCount to 1, which getPriority returns, and starts with no sorts, the NO_FILTER
     * store and an empty filter map.
     */
    public BaseDataSource() {
        this.columnCount = 1;
        this.sorts = EmptyList.INSTANCE;
        this.defaultSort = FilterStateStore.NO_FILTER;
        this.filterMap = new LinkedHashMap<>();
    }

    @Override
    public Integer getDefaultValue() {
        return null;
    }

    @Override
    public final Integer getFirstValue() {
        return null;
    }

    @Override
    public final int getPriority() {
        return this.columnCount;
    }

    @Override
    public FilterStateStore getState() {
        return getMenuFilters();
    }

    @Override
    public final LinkedHashMap getFilterMap() {
        return this.filterMap;
    }

    /** The setting the rows are named from: the list's metadata model unless a state says otherwise. */
    public Rx3Preference<String> getNameSource() {
        return getCurrentMetadataModel();
    }

    /**
     * With no entries it returns an EmptyProjection. Otherwise the map's values, in insertion
     * order, become one QueryWhereGroup joined by "AND", so two stored conditions give "first AND
     * second".
     */
    public final Projection buildFilter() {
        LinkedHashMap map = this.filterMap;
        if (map.isEmpty()) {
            return new EmptyProjection();
        }
        return new QueryWhereGroup(ListUtils.toList(map.values()), "AND");
    }

    /**
     * Fields keep their order within each item, and items keep their list order within each group;
     * an empty map yields an empty list.
     */
    public List<NamedField> buildSorts() {
        HashMap<Integer, List<ListItem>> groups = this.groups;
        ArrayList arrayList = new ArrayList<>();
        for (Map.Entry<Integer, List<ListItem>> entry : groups.entrySet()) {
            Iterable value = entry.getValue();
            ArrayList groupFields = new ArrayList<>();
            for (ListItem listItem : (Iterable<ListItem>) value) {
                CollectionsKt.addAll(groupFields, listItem.getFields());
            }
            CollectionsKt.addAll(arrayList, groupFields);
        }
        return ListUtils.toReadOnlyList(arrayList);
    }

    @Override
    public final Integer getSecondValue() {
        return null;
    }

    @Override
    public GridState getCurrentGridState() {
        return getGridState();
    }
}
