/*
 * A fast-scrolling list that, past a size threshold, stops scrolling the list directly on every
 * scrollbar move. Instead each drag pushes a target position into a subject, and a subscription
 * made on attach debounces those positions and applies the last one on the main thread through the
 * layout manager. While dragging a large list, the reported row index is pinned to the value
 * computed from the drag, so the scrollbar thumb does not jump as the list catches up. The
 * subscription lives from attach to detach, so positions pushed while detached are not applied.
 */
package app.paging;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.core.Flowable;
import app.rx.flowable.FlowableWrapper;

import app.rx.android.AppExecutors;

import io.reactivex.rxjava3.disposables.Disposable;
import app.rx.core.ColorFlow;

import io.reactivex.rxjava3.schedulers.Schedulers;
import app.rx.CallbackLambdaObserver;

import app.rx.subjects.SimpleSubject;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

public class PagedRecyclerView extends FastScrollRecyclerView {

    /**
     * Carries the positions requested by the scrollbar to the debounced subscriber.
     */
    private final SimpleSubject<Integer> scrollPublisher = new SimpleSubject<>();

    /**
     * Negative means nothing has been picked yet, so the superclass computes the row.
     */
    private int lastScrollIndex = -1;
    /**
     * Lists with at most this many items keep the superclass's direct scrolling.
     */
    private int pagedScrollThreshold = 1000;
    private Disposable disposable;

    public PagedRecyclerView(Context context) {
        super(context);
    }

    public PagedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getScrollRowIndex(final RowIndexer rowIndexer) {
        // Large lists keep the row last picked from the scrollbar while dragging
        if (isDragging() && lastScrollIndex >= 0 && getAdapter() != null && getAdapter().getItemCount() > pagedScrollThreshold) {
            return lastScrollIndex;
        }
        return super.getScrollRowIndex(rowIndexer);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a position followed by 50 ms of quiet passes, so a fast drag ends in one scroll
        // rather than many.
        Flowable debounced = scrollPublisher.debounce(50L, TimeUnit.MILLISECONDS);
        ColorFlow onMain = new FlowableWrapper<>(debounced).observeOn(AppExecutors.mainThread());
        Consumer consumer = new Consumer() {
            @Override
            public final void accept(Object obj) {
                try {
                    ((LinearLayoutManager) PagedRecyclerView.this.getLayoutManager()).n1(((Integer) obj).intValue(), 0);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };
        Schedulers.ErrorHandler errorHandler = Schedulers.errorHandler;
        CallbackLambdaObserver observer = new CallbackLambdaObserver<>(consumer, errorHandler);
        onMain.subscribe(observer);
        // Kept so detaching can cancel the subscription.
        disposable = observer;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null when the view was never attached.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public String scrollToPositionAtProgress(float progress) {
        RecyclerView.Adapter viewAdapter = getAdapter();
        int itemCount;
        if (viewAdapter != null) {
            itemCount = viewAdapter.getItemCount();
        } else {
            itemCount = 0;
        }
        // An empty or absent adapter yields no section label and no scroll.
        if (itemCount == 0) return "";
        if (itemCount <= pagedScrollThreshold)
            return super.scrollToPositionAtProgress(progress);

        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        GridLayoutManager gridLayoutManager;
        if (layoutManager instanceof GridLayoutManager) {
            gridLayoutManager = (GridLayoutManager) layoutManager;
        } else {
            gridLayoutManager = null;
        }

        int gridLayoutMangerSpanCount;
        if (gridLayoutManager != null) {
            gridLayoutMangerSpanCount = gridLayoutManager.F;
        } else {
            // Layouts other than a grid count as one item per row.
            gridLayoutMangerSpanCount = 1;
        }

        RecyclerView.Adapter currentAdapter = getAdapter();
        SectionAdapter sectionAdapter;
        if (currentAdapter instanceof SectionAdapter) {
            sectionAdapter = (SectionAdapter) currentAdapter;
        } else {
            sectionAdapter = null;
        }

        // Without a SectionAdapter there is no label to show, so nothing is scrolled.
        if (sectionAdapter == null) {
            return "";
        } else {
            // With 5000 items and progress 0.5 this gives (int) (4999 * 0.5) = 2499.
            final int position = (int) ((itemCount - 1) * progress);
            final String sectionText = sectionAdapter.getSectionName(position);
            // A result of -1 means the name has no section start, and the raw position is used
            // instead.
            final int sectionPosition = sectionAdapter.getSectionPosition(sectionText);

            showScrollbar();

            // Integer division runs first: 5000 items in 3 columns gives 5000 / 3 - 1 = 1665,
            // times 0.5 is 832 after truncation.
            lastScrollIndex = (int) ((itemCount / gridLayoutMangerSpanCount - 1) * progress);
            // The actual scroll happens debounced, once the publisher settles
            scrollPublisher.onNext(sectionPosition != -1 ? sectionPosition : position);
            return sectionText;
        }
    }
}
