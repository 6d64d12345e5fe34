/*
 * Abstract presenter-side model for a sectioned list. It holds the items, Integer-keyed lists of
 * entries, a section indexer and decoration fields, and exposes an event object and the page
 * state. flatten merges the fields of all entries into one distinct list. hasSameItems then checks
 * whether the decorations already equal that list.
 */
package app.list;

import app.callback3.IntProvider;
import app.grid.StateProvider;
import app.grid2.AdRecyclerInfo;
import app.grid2.GridConstants;
import app.preferences.ViewModeStateHolder;
import app.query.NamedField;
import app.widgets.ListItem;

import sections.SectionIndexer;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

import presenters.Presenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class SectionModel<T> implements ViewModeStateHolder, Presenter, StateProvider, IntProvider {

    public AdRecyclerInfo createDefaultConfig() {
        return GridConstants.defaultLayout.copy(GridConstants.defaultLayout.getEnabled(), GridConstants.defaultLayout.getFrequency(), GridConstants.defaultLayout.getStartOffsetRows(), GridConstants.defaultLayout.getAdHelper());
    }

    public boolean hasSameItems() {
        // Both arrays are compared element by element, so the same fields in a different order
        // give false.
        return Arrays.equals(decorations.toArray(new NamedField[0]), flatten().toArray(new NamedField[0]));
    }

    public List<? extends T> items;
    public final CompositeDisposable lock = new CompositeDisposable();
    public SectionIndexer headers = new SectionIndexer(MapsKt.emptyMap());
    public final HashMap<Integer, List<ListItem>> sectionItems = new HashMap<Integer, List<ListItem>>();
    public final int columns = 1;

    public List<NamedField> flatten() {
        var collection = new ArrayList<NamedField>();
        // Entries are visited in HashMap iteration order, not in key order.
        for (var entry : sectionItems.entrySet()) {
            var section = new ArrayList<NamedField>();
            int columnCount = entry.getValue().size();
            for (int i = 0; i < columnCount; i++) {
                var nestedList = entry.getValue();
                var listItem = nestedList.get(i);
                CollectionsKt.addAll(section, listItem.getFields());
            }
            CollectionsKt.addAll(collection, section);
        }
        // distinct keeps the first occurrence of each field, so entries with fields [a, b] and
        // then [b, c] give [a, b, c].
        return CollectionsKt.distinct(collection);
    }

    @Override
    public int getPriority() {
        // columns is the constant 1, so the priority is 1 unless a subclass overrides getPriority.
        return columns;
    }

    @Override
    public final Integer getFirstValue() {
        // These three getters are final and always return null.
        return null;
    }

    @Override
    public final Integer getSecondValue() {
        return null;
    }

    @Override
    public final Integer getDefaultValue() {
        return null;
    }

    public List<? extends NamedField> decorations = EmptyList.INSTANCE;

    /** The work this model posts to the presenter showing it. */
    public final SectionEvents events = new SectionEvents();

    public SectionEvents eventState() {
        return events;
    }

    /** The page state: the view mode (the page) and the grid size. */
    public app.preferences.ViewModePreference pageState() {
        return getViewModeState();
    }

}
