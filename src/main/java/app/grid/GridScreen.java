/*
 * Defines a screen that hosts a RecyclerView grid, plus static helpers that set up its layout
 * manager, attach list or paged adapters, and route the adapters' click, long-click and check
 * subjects to presenter-side consumers. Each subscription is scoped with AutoDispose to an event
 * relay, by default the screen's destroy trigger, and completeStreams can also end it from the
 * adapter side. The span count is kept on the screen and on the GridLayoutManager. While the span
 * state is enabled, the manager uses a SectionSpanSizeLookup, and updateSpanState and
 * recalculateSpans replace the span state's SpanLayout and hand it to a SectionedGridAdapter.
 */
package app.grid;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager;

import app.ui.base.BasePresenter;
import app.ui.base.ListSelectableAdapter;
import app.ui.base.RecyclerSelectableAdapter;

import app.player3.PostponedTransition;

import app.grid2.AdRecyclerInfo;
import app.grid2.SectionedGridAdapter;
import app.grid2.SectionSpanSizeLookup;
import app.grid2.SpanLayout;

import app.helpers.LogTagged;
import app.helpers.ObservableUtils;
import app.helpers.TaskHelpers;

import app.rx.subjects.LatestValueSubject;
import app.rx.subjects.MulticastSubject;

import app.views.ButtonHolder;
import app.views.PositionCheckable;

import app.media.controls.ServiceAction;
import app.actions.PresenterAction;
import app.handlers.PresenterHandler;
import app.events.PresenterListener;

import app.ui.base.BaseView;
import app.fastscroll.FastScrollStateListener;

import androidx.core.view.OneShotPreDrawListener;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Pair;

import kotlin.collections.MapsKt;
import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import autodispose2.ObservableSubscribeProxy;

public interface GridScreen extends BaseView, PostponedTransition, LogTagged, RecyclerHost {

    /**
     * The helpers test this adapter's type to choose list-style handling (ListSelectableAdapter),
     * paged handling (RecyclerSelectableAdapter) or sectioned span handling
     * (SectionedGridAdapter).
     */
    RecyclerView.Adapter<?> getAdapter();

    /**
     * Holds the enabled flag, frequency, start offset rows and current SpanLayout that the span
     * helpers read and replace.
     */
    AdRecyclerInfo getSpanState();

    /**
     * The helpers call this with the layout manager's count after binding an adapter, and with the
     * new count at the start of changeSpanCount.
     */
    void setSpanCount(int spanCount);

    void setSelectionState(AdRecyclerInfo spanState);

    /** The relay whose completion ends the list's click subscriptions: the screen's destroy trigger. */
    default MulticastSubject getEventRelay() {
        return ((app.lifecycle.DestroyObservableOwner) this).getDestroyTrigger();
    }

    void clearLayoutState();

    void applySpanCount(int spanCount, Context context);

    void storeSpanCount(int spanCount);

    void setFastScrollEnabled(boolean enabled);

    /**
     * Can be null; the bind and span helpers check for that before use.
     */
    GridLayoutManager getLayoutManager();

    /**
     * GridRefresher.resetLayout passes null here to drop the manager.
     */
    void setSafeLayoutManager(SafeGridLayoutManager manager);

    void bindPagedAdapter(BasePresenter<?> presenter, RecyclerSelectableAdapter<?> adapter, MulticastSubject eventRelay);

    void setListAdapter(BasePresenter presenter, ListSelectableAdapter adapter);

    /**
     * Goes through changeSpanCount, so both the stored count and the live layout manager follow
     * the new value.
     */
    default void setPageSpanCount(int spanCount) {
        GridScreenHelper.changeSpanCount(this, spanCount);
    }

    /**
     * Static steps that work against any GridScreen only through its interface methods.
     */
    public static final class GridScreenHelper {
        public static void applyThumbEnabled(GridScreen screen, boolean enabled) {
            // Only an com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView recycler view takes the thumb setting; any other view ignores the
            // call.
            if (screen.getRecyclerView() instanceof com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView) {
                ((com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView) screen.getRecyclerView()).setThumbEnabled(enabled);
            }
        }

        /**
         * The screen receives the adapter before the RecyclerView does. If no layout manager is
         * set yet, the stored span count is left unchanged.
         */
        public static void bindAdapter(GridScreen screen, BasePresenter<?> basePresenter, ListSelectableAdapter<?, ?> listAdapter) {
            screen.setListAdapter(basePresenter, listAdapter);
            GridLayoutManager manager = screen.getLayoutManager();
            if (manager != null) {
                screen.setSpanCount(manager.getSpanCount());
            }
            screen.getRecyclerView().setAdapter(listAdapter);
        }

        public static void bindPagedAdapterWithSwap(GridScreen screen, BasePresenter<?> basePresenter,
                                                    RecyclerSelectableAdapter<?> selectableAdapter,
                                                    boolean swap, MulticastSubject multicastSubject) {

            screen.bindPagedAdapter(basePresenter, selectableAdapter, multicastSubject);
            GridLayoutManager manager = screen.getLayoutManager();
            if (manager != null) {
                screen.setSpanCount(manager.getSpanCount());
            }
            RecyclerView recyclerView = screen.getRecyclerView();

            // With swap, swapAdapter with false keeps the current views for reuse instead of
            // removing and recycling them all, which suits adapters sharing view types. Otherwise
            // setAdapter replaces the adapter outright.
            if (swap) {
                recyclerView.swapAdapter(selectableAdapter, false);
                return;
            }
            recyclerView.setAdapter(selectableAdapter);
        }

        public static void setupRecyclerView(GridScreen screen, Context context, int spanCount) {
            // Every call builds a new manager from the given span count, so any earlier manager
            // and its span size lookup are replaced.
            SafeGridLayoutManager manager = new SafeGridLayoutManager(spanCount);
            // (one more layout-manager call of the shrunk library stood here; it cannot be identified)
            // Stored on the screen before setLayoutManager below, which reads it back through
            // getLayoutManager.
            screen.setSafeLayoutManager(manager);
            screen.storeSpanCount(spanCount);
            // A fixed size lets RecyclerView skip measuring itself again when adapter contents
            // change.
            screen.getRecyclerView().setHasFixedSize(true);
            screen.getRecyclerView().setLayoutManager(screen.getLayoutManager());
            // An adapter the screen already holds is attached now that the manager is in place;
            // with none, attaching is left to the bind helpers.
            if (screen.getAdapter() != null) {
                screen.getRecyclerView().setAdapter(screen.getAdapter());
            }
            RecyclerView recyclerView = screen.getRecyclerView();
            // Resume the postponed enter transition once the list is about to draw
            OneShotPreDrawListener.add(recyclerView, new Runnable() {
                @Override
                public final void run() {
                    // OneShotPreDrawListener removes itself after the first pre-draw, so the
                    // transition is started once per setup.
                    screen.startPostponedEnterTransition();
                }
            });
            // Only an com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView view takes the fast scroll state listener.
            if (screen.getRecyclerView() instanceof com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView) {
                ((com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView) screen.getRecyclerView()).setStateChangeListener(new FastScrollStateListener());
            }
        }

        public static void subscribeStreams(GridScreen screen, BasePresenter<?> basePresenter, ListSelectableAdapter<?, ?> listAdapter, MulticastSubject eventRelay) {
            // A null relay falls back to the screen's destroy trigger.
            if (eventRelay == null) {
                eventRelay = screen.getEventRelay();
            }

            // With no presenter or no adapter, nothing is set or subscribed, not even the relay.
            if (basePresenter != null && listAdapter != null) {
                listAdapter.eventRelay = eventRelay;
                boolean bindingEnabled = listAdapter.bindingEnabled;
                if (bindingEnabled) {
                    // Fresh subjects replace any left from an earlier call. With binding disabled
                    // both are set to null, so no click or long-click consumer is attached below.
                    listAdapter.mClickSubject = new LatestValueSubject<>();
                    listAdapter.longClickSubject = new LatestValueSubject<>();
                } else {
                    listAdapter.mClickSubject = null;
                    listAdapter.longClickSubject = null;
                }
                // The check subject exists only while the adapter is in multi-select mode.
                listAdapter.checkSubject = listAdapter.multiSelect ? new LatestValueSubject<>() : null;

                LatestValueSubject<PositionCheckable> clickSubject = listAdapter.mClickSubject;
                if (clickSubject != null) {
                    // Each subject gets its own AutoDispose scope over the same relay, so all
                    // three subscriptions end together when the relay signals.
                    AutoDisposeConverter scope = AutoDispose.autoDisposable(eventRelay);
                    // Clicks reach FlowCallbackAdapter in mode 0, which passes each clicked
                    // PositionCheckable to the presenter's dispatchContextAction.
                    TaskHelpers.emitPair(ObservableUtils.toConsumer(new FlowCallbackAdapter(basePresenter)),
                            ObservableUtils.defaultConsumer(), (ObservableSubscribeProxy) clickSubject.to(scope));
                }
                LatestValueSubject<PositionCheckable> longClickSubject = listAdapter.longClickSubject;
                if (longClickSubject != null) {
                    AutoDisposeConverter scope = AutoDispose.autoDisposable(eventRelay);
                    // Long clicks go to a PresenterHandler built with the same presenter.
                    TaskHelpers.emitPair(ObservableUtils.toConsumer(new PresenterHandler(basePresenter, 1)),
                            ObservableUtils.defaultConsumer(), (ObservableSubscribeProxy) longClickSubject.to(scope));
                }
                LatestValueSubject<ButtonHolder> checkSubject = listAdapter.checkSubject;
                if (checkSubject != null) {
                    AutoDisposeConverter scope = AutoDispose.autoDisposable(eventRelay);
                    // Check events carry a ButtonHolder rather than a PositionCheckable.
                    TaskHelpers.emitPair(ObservableUtils.toConsumer(new ServiceAction(basePresenter, 1)),
                            ObservableUtils.defaultConsumer(), (ObservableSubscribeProxy) checkSubject.to(scope));
                }
            }
        }

        /**
         * Paged counterpart of subscribeStreams: the adapter's subjects are not created here, only
         * subscribed when the adapter already holds them, and the relay is handed over through
         * setEventRelay.
         */
        public static void subscribePagedStreams(GridScreen screen, BasePresenter<?> basePresenter, RecyclerSelectableAdapter<?> selectableAdapter, MulticastSubject multicastSubject) {
            if (multicastSubject == null) {
                multicastSubject = screen.getEventRelay();
            }

            if (basePresenter != null && selectableAdapter != null) {
                selectableAdapter.setEventRelay(multicastSubject);

                LatestValueSubject<PositionCheckable> subject = selectableAdapter.mClickSubject;
                if (subject != null) {
                    AutoDisposeConverter scope = AutoDispose.autoDisposable(multicastSubject);
                    // Paged clicks go to a PresenterAction instead of FlowCallbackAdapter.
                    TaskHelpers.emitPair(ObservableUtils.toConsumer(new PresenterAction(basePresenter, 2)),
                            ObservableUtils.defaultConsumer(),
                            (ObservableSubscribeProxy) subject.to(scope));
                }

                subject = selectableAdapter.longClickSubject;
                if (subject != null) {
                    AutoDisposeConverter scope = AutoDispose.autoDisposable(multicastSubject);
                    TaskHelpers.emitPair(ObservableUtils.toConsumer(new PresenterHandler(basePresenter, 1)),
                            ObservableUtils.defaultConsumer(),
                            (ObservableSubscribeProxy) subject.to(scope));
                }

                LatestValueSubject<ButtonHolder> buttonHolderSubject = selectableAdapter.checkSubject;

                if (buttonHolderSubject != null) {
                    AutoDisposeConverter scope = AutoDispose.autoDisposable(multicastSubject);
                    // Paged check events go to a PresenterListener, unlike the ServiceAction used
                    // for list adapters.
                    TaskHelpers.emitPair(ObservableUtils.toConsumer(new PresenterListener(basePresenter, 1)),
                            ObservableUtils.defaultConsumer(),
                            (ObservableSubscribeProxy) buttonHolderSubject.to(scope));
                }
            }
        }

        public static void completeStreams(GridScreen screen) {
            RecyclerView.Adapter adapter = screen.getAdapter();
            // The cast happens only when the type matches and leaves null otherwise, so any other
            // adapter falls through to the paged check.
            ListSelectableAdapter listSelectableAdapter = (ListSelectableAdapter) ((adapter instanceof ListSelectableAdapter) ? adapter : null);

            if (listSelectableAdapter != null) {
                LatestValueSubject subject = listSelectableAdapter.mClickSubject;
                if (subject != null) {
                    // Completing a subject ends its subscribers from the source side, independent
                    // of the relay scope.
                    subject.onComplete();
                }

                subject = listSelectableAdapter.longClickSubject;
                if (subject != null) {
                    subject.onComplete();
                }
                subject = listSelectableAdapter.checkSubject;
                if (subject != null) {
                    subject.onComplete();
                    return;
                }
                // A list adapter never reaches the paged check, even when it has no check subject.
                return;
            }
            adapter = screen.getAdapter();

            RecyclerSelectableAdapter selectableAdapter = (RecyclerSelectableAdapter) ((adapter instanceof RecyclerSelectableAdapter) ? adapter : null);
            if (selectableAdapter != null) {
                // A paged adapter completes its own subjects through completeObservers; an adapter
                // of neither type is left alone.
                selectableAdapter.completeObservers();
            }
        }

        public static void updateSpanState(GridScreen screen, int count) {
            RecyclerView.Adapter adapter = screen.getAdapter();
            // Only a SectionedGridAdapter takes a span layout; for any other adapter the span
            // state is not touched.
            SectionedGridAdapter sectionedAdapter = (SectionedGridAdapter) ((adapter instanceof SectionedGridAdapter) ? adapter : null);
            if (sectionedAdapter != null) {
                // The copy is built from the current layout with the new count. It is then stored
                // in the span state and given to the adapter, so both hold the same instance.
                SpanLayout spanLayout = SpanLayout.copy(screen.getSpanState().getAdHelper(), null, count, 3);
                AdRecyclerInfo spanState = screen.getSpanState();
                spanState.setAdHelper(spanLayout);
                sectionedAdapter.setSpanLayout(spanLayout);
                // The adapter's sectioning follows the span state's enabled flag.
                sectionedAdapter.setSectioned(screen.getSpanState().getEnabled());
            }
        }

        public static void changeSpanCount(GridScreen screen, int spanCount) {
            // The screen's count is updated even when no layout manager exists yet.
            screen.setSpanCount(spanCount);
            GridLayoutManager gridLayoutManager = screen.getLayoutManager();

            if (gridLayoutManager != null) {
                gridLayoutManager.setSpanCount(spanCount);
                // The prefetch count, used when this list is nested in another RecyclerView,
                // covers three rows; for example, 4 spans give 12 items.
                gridLayoutManager.setInitialPrefetchItemCount(spanCount * 3);
                boolean enabled = screen.getSpanState().getEnabled();

                GridLayoutManager.SpanSizeLookup currentLookup = gridLayoutManager.getSpanSizeLookup();

                // When sectioned, the lookup is rebuilt for the new span count. An installed
                // section lookup's columns and header spans are reused; otherwise the span state's
                // frequency and start offset rows are used.
                if (enabled) {
                    SectionSpanSizeLookup spanSizeLookup = (currentLookup instanceof SectionSpanSizeLookup)
                            ? (SectionSpanSizeLookup) currentLookup : null;
                    SectionSpanSizeLookup newLookup;
                    if (spanSizeLookup != null) {
                        SpanLayout layout = spanSizeLookup.layout;
                        int columns = layout.columns;
                        Map<Integer, Integer> headerSpans = layout.headerSpans;
                        newLookup = new SectionSpanSizeLookup(columns, headerSpans, spanCount);
                    } else {
                        newLookup = new SectionSpanSizeLookup(screen.getSpanState().getFrequency(),
                                screen.getSpanState().getStartOffsetRows(), spanCount);
                    }
                    gridLayoutManager.setSpanSizeLookup(newLookup);
                    return;
                }
                // With sectioning off, a section lookup left from before gives way to the default
                // one-span-per-item lookup; any other custom lookup stays.
                if (currentLookup instanceof SectionSpanSizeLookup) {
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.DefaultSpanSizeLookup());
                }
            }
        }

        /**
         * Rebuilds each start-offset entry, keyed by columns with a row count, against the
         * position spanCount. Take entry 2→5 (early span 10) with header rows 3 (span 6).
         * spanCount 8 is past 6 but within 10, so with columns 2 and 8 below 50 the entry becomes
         * 2→0. With key 1, value 100 and spanCount 60, it becomes (60 − 1) / 1 = 59.
         */
        public static void recalculateSpans(GridScreen screen, int spanCount) {
            SpanLayout spanLayout = screen.getSpanState().getAdHelper();
            Map<Integer, Integer> startOffsetRows = screen.getSpanState().getStartOffsetRows();
            int size = startOffsetRows.size();
            ArrayList spanCountChanged = new ArrayList<>(size);
            boolean changed = false;
            for (Map.Entry<Integer, Integer> entry : startOffsetRows.entrySet()) {
                int columns = ((Number) entry.getKey()).intValue();
                int rows = ((Number) entry.getValue()).intValue();
                int earlyColumnSpan = rows * columns;

                // A columns value missing from the current layout's header spans counts as zero
                // rows, which makes columnSpan zero.
                Integer headerRows = spanLayout.headerSpans.get(Integer.valueOf(columns));
                int currentRows;
                if (headerRows != null) {
                    currentRows = headerRows;
                } else {
                    currentRows = 0;
                }
                int columnSpan = currentRows * columns;
                Pair pair;
                if (1 <= spanCount && spanCount <= columnSpan || spanCount <= earlyColumnSpan) {
                    // The position falls inside this section, so its row count is recomputed
                    if (columns != 1 && spanCount < 50) {
                        pair = new Pair<>(Integer.valueOf(columns), Integer.valueOf(0));
                    } else {
                        pair = new Pair<>(Integer.valueOf(columns), Integer.valueOf((spanCount - 1) / columns));
                    }
                    changed = true;
                } else if (earlyColumnSpan == columnSpan) {
                    pair = new Pair<>(Integer.valueOf(columns), Integer.valueOf(currentRows));
                } else {
                    // Outside the section with differing spans, the entry reverts to its
                    // start-offset rows; for example, 2→5 against header rows 3 at spanCount 20
                    // gives 2→5.
                    pair = new Pair<>(Integer.valueOf(columns), Integer.valueOf(rows));
                    changed = true;
                }
                spanCountChanged.add(pair);
            }

            // Keys come from a map, so each stays unique; only its row value may differ.
            Map map = MapsKt.toMap(spanCountChanged);
            SpanLayout newLayout;
            // A new layout is made only when some entry was marked changed; otherwise nothing on
            // the screen, adapter or manager is touched.
            if (changed) {
                newLayout = SpanLayout.copy(spanLayout, map, 0, 5);
            } else {
                newLayout = null;
            }
            if (newLayout != null) {
                AdRecyclerInfo spanState = screen.getSpanState();
                spanState.setAdHelper(newLayout);

                RecyclerView.Adapter adapter = screen.getAdapter();
                SectionedGridAdapter sectionedAdapter = (SectionedGridAdapter) ((adapter instanceof SectionedGridAdapter) ? adapter : null);
                if (sectionedAdapter != null) {
                    sectionedAdapter.setSpanLayout(newLayout);
                }

                GridLayoutManager manager = screen.getLayoutManager();
                if (manager != null) {
                    if (screen.getSpanState().getEnabled()) {
                        int frequency = screen.getSpanState().getFrequency();
                        int currentSpanCount = manager.getSpanCount();
                        Map<Integer, Integer> headerSpans = newLayout.headerSpans;
                        // The new lookup keeps the manager's current span count and takes the
                        // header spans from the new layout.
                        manager.setSpanSizeLookup(new SectionSpanSizeLookup(frequency, headerSpans, currentSpanCount));
                        return;
                    }
                    // As in changeSpanCount, only a section lookup is swapped back to the default.
                    if (manager.getSpanSizeLookup() instanceof SectionSpanSizeLookup) {
                        manager.setSpanSizeLookup(new GridLayoutManager.DefaultSpanSizeLookup());
                    }
                }
            }
        }
    }
}
