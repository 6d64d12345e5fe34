/*
 * Keeps a ViewPager's current page, focus tag and offscreen page limit in step with a shared
 * ViewPagerState. On resume, refreshPages builds pages and tabs, schedules timed ticks that raise
 * the offscreen limit one step at a time on the main thread, then focuses the current page.
 * Selecting a page stores its position, focuses it and posts events on the default EventBus.
 * Pausing cancels pending raises and restores the base limit.
 */
package prirelor.gmmp.ui.shared.behavior.lifecycle.viewpager

import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import com.afollestad.aesthetic.views.AestheticViewPager
import com.google.android.material.tabs.TabLayout
import events.CurrentPageEvent
import events.PageChangedEvent
import focusevents.FocusChangedEvent
import app.nowplaying.NowPlayingFragment
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import a9.ArtistHelpers
import java.util.Objects
import java.util.concurrent.TimeUnit
import prirelor.gmmp.util.Logger
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import io.reactivex.rxjava3.internal.operators.observable.ObservableIntervalRange
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap
import pager.ViewPagerState
import pager.ViewPagerView
import org.greenrobot.eventbus.EventBus

/**
 * Handles any state management around ViewPager nav and allows for customizable behavior on page
 * select
 */
open class ViewPagerBehavior(
    val view: ViewPagerView,
    protected val state: ViewPagerState
) : LifecycleBehavior(), ViewPager.OnPageChangeListener {

    /**
     * Holds the staged offscreen-limit subscription so that refreshPages and onPause can cancel
     * it.
     */
    private val disposables = CompositeDisposable()

    fun focusPage(position: Int) {
        val page = state.pagerInfo().pages.getOrNull(position)
        // Item id part of the tag the pager adapter gives the page's fragment
        val id: Number = if (page != null) {
            // The key hash is ANDed with the class hash shifted left 8 bits; when position is
            // outside the page list, the raw position serves as the id.
            page.key.hashCode().toLong() and (page.fragmentClass.hashCode().toLong() shl 8)
        } else {
            position
        }
        state.focus().tag = "android:switcher:${state.pagerInfo().viewPagerId}:${id}"

        ArtistHelpers.log(this, "Page focused $position ${state.pagerInfo().viewPagerId}")

        (view.viewPager() as? AestheticViewPager)?.setPagingEnabled(
                page?.fragmentClass != NowPlayingFragment::class
        )
        EventBus.getDefault().post(FocusChangedEvent())

        // The event is sticky so later subscribers still receive the current page; nothing is
        // posted for an out-of-range position.
        page?.let { tab ->
            EventBus.getDefault().postSticky(CurrentPageEvent(tab))
        }
    }

    fun refreshPages(force: Boolean) {
        val pages = state.pagerInfo()
        view.setupPages(pages.pages, this, state.currentPage())
        view.tabLayout().setTabMode(pages.tabMode)
        view.tabLayout().tabGravity = TabLayout.GRAVITY_FILL
        ArtistHelpers.log(this, "tab mode set ${view.tabLayout().tabMode}")
        view.viewPager().setOffscreenPageLimit(pages.offscreenPageLimit)

        // Clears previous updates, then raises the offscreen page limit step by step
        // to spread out page loading
        disposables.clear()

        // Example: base limit 1 with 5 pages gives start 2 and count 4, so the ticks are 2, 3, 4
        // and 5.
        val start = pages.offscreenPageLimit + 1L
        // The coercion keeps count at zero or above.
        val count = (state.pagerInfo().pages.size - pages.offscreenPageLimit).toLong().coerceAtLeast(0L)
        val unit = TimeUnit.MILLISECONDS
        val scheduler = Schedulers.computation()
        // A base limit larger than the page count gives count 0, so no staged raise is scheduled.
        if (count < 0L) {
            throw IllegalArgumentException("count >= 0 required but it was $count")
        }
        val ticks: Observable<Long> = if (count == 0L) {
            Objects.requireNonNull(unit, "unit is null")
            Objects.requireNonNull(scheduler, "scheduler is null")
            Observable.empty<Long>().delay(825L, unit, scheduler)
        } else {
            val end = count - 1L + start
            if (start > 0L && end < 0L) {
                throw IllegalArgumentException("Overflow! start + count is bigger than Long.MAX_VALUE")
            }
            Objects.requireNonNull(unit, "unit is null")
            Objects.requireNonNull(scheduler, "scheduler is null")
            // Emits start through end, the first after 825 ms and the rest 250 ms apart, on the
            // computation scheduler.
            ObservableIntervalRange(start, end, Math.max(0L, 825L), Math.max(0L, 250L), unit, scheduler)
        }

        // Ticks are mapped to Int and delivered on the main thread, because setting the limit
        // touches the view.
        val page = ObservableMap(ticks.subscribeOn(Schedulers.io()), PageIndexMapper).observeOn(AndroidSchedulers.mainThread())
        // Only onNext is handled; errors go to RxJava's missing-error handler.
        val observer = LambdaObserver(OffscreenLimitConsumer(view), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        page.subscribe(observer)
        disposables.add(observer)

        // Must run before focusPage, which builds the focus tag from this id.
        pages.viewPagerId = view.viewPager().id // Save runtime ID
        focusPage(state.currentPage())
        if (force) {
            EventBus.getDefault().post(PageChangedEvent())
        }
    }

    final override fun onPageScrolled(position: Int, positionOffset: Float,
                                positionOffsetPixels: Int) {
        // no-op
    }

    final override fun onPageScrollStateChanged(state: Int) {
        // no-op
    }

    /**
     * The position is saved and the runtime pager id refreshed before focusing, so the tag uses
     * current values.
     */
    override fun onPageSelected(position: Int) {
        state.setCurrentPage(position)
        state.pagerInfo().viewPagerId = view.viewPager().id

        focusPage(position)
        EventBus.getDefault().post(PageChangedEvent())
    }

    /**
     * Stops any raises that are still pending so they cannot run while paused, and drops the limit
     * back to its base value.
     */
    final override fun onPause(lifecycleOwner: LifecycleOwner) {
        disposables.clear()
        view.viewPager().setOffscreenPageLimit(state.pagerInfo().offscreenPageLimit)
    }

    final override fun onLifecycleResume() {
        refreshPages(false)
    }

    object PageIndexMapper : io.reactivex.rxjava3.functions.Function<Any, Int> {
        override fun apply(value: Any): Int {
            // Tick values are Longs and are narrowed to Int here.
            return (value as Number).toLong().toInt()
        }
    }

    class OffscreenLimitConsumer(private val view: ViewPagerView) : Consumer<Any> {
        override fun accept(value: Any) {
            val limit = (value as Number).toInt()
            // A failure is logged rather than thrown, so one bad tick does not reach the
            // observer's error path.
            try {
                view.viewPager().setOffscreenPageLimit(limit)
            } catch (e: Throwable) {
                Logger.error("safeRun", e.message, e)
            }
        }
    }
}
