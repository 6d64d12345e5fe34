/*
 * Drives a tab pager for a PagerHost, filling the view with the host's entries and announcing
 * selection through the event bus. populatePages sets up the tabs, restores the last page and then
 * widens the pager's off-screen page limit step by step. onPageSelected and selectPage store the
 * position and rebuild the current fragment tag. The ramp subscription sits in disposables, which
 * is cleared on unbind.
 */
package ui.pager

import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import events.PageChangedEvent as PageChangeEvent
import appevents.PageFocusedEvent
import io.reactivex.rxjava3.functions.Consumer as ValueConsumer
import io.reactivex.rxjava3.functions.Function as ValueMapper
import com.afollestad.aesthetic.views.AestheticViewPager
import com.google.android.material.tabs.TabLayout
import io.reactivex.rxjava3.disposables.CompositeDisposable as Lock2
import app.support.ErrorLogger
import org.greenrobot.eventbus.EventBus
import logging.LogUtils
import mainthread.MainSchedulers
import app.nowplaying.NowPlayingFragment as NowPlayingFragmentHolder
import focusevents.FocusChangedEvent as AudioPlayerEvent
import presenters.BasePresenter2
import schedulers.SchedulerPool
import app.helpers.ObservableUtils
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import io.reactivex.rxjava3.internal.functions.Functions
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap as MapStream
import io.reactivex.rxjava3.core.Observable as Stream
import kotlin.math.max

class TabPagerPresenter(private val fragment: DialogView, private val host: PagerHost
) : BasePresenter2(), ViewPager.OnPageChangeListener {

    /**
     * Holds at most one offscreen-limit ramp; populatePages clears it before adding a new one.
     */
    private val disposables = Lock2()

    override fun unbind(owner: LifecycleOwner) {
        disposables.clear()
        // Stopping the ramp drops the pager back to the base limit.
        fragment.viewPager.offscreenPageLimit = host.pagerState.offscreenPageLimit
    }

    override fun bind() {
        populatePages(false)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {
        host.viewPagerLastIndex = position

        // The view id is stored first because selectPage builds the fragment tag from it.
        host.pagerState.viewId = fragment.viewPager.id

        selectPage(position)

        EventBus.getDefault().post(PageChangeEvent())
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    fun selectPage(position: Int) {
        val entry = host.pagerState.viewPagerEntries.getOrNull(position)
        // Item id of the page, as used in the pager's fragment tag
        val entryId = entry?.let {
            // Names shorter than 6 characters are padded with spaces first, so "Genre" hashes as
            // "Genre "; past the last entry, the position itself (for example 5) is used instead.
            val id = it.fragName.padEnd(6, ' ').hashCode().toLong()
            id xor (it.fragClass.hashCode().toLong() shl 8)
        } ?: position

        host.viewState.fragmentTag = "android:switcher:" + host.pagerState.viewId + ":" + entryId

        LogUtils.w(this, "Page focused " + position + " " + host.pagerState.viewId)

        val pager = fragment.viewPager
        if (pager is AestheticViewPager) {
            // Swiping is turned off only on the now-playing page; a position with no entry keeps
            // it on.
            pager.setPagingEnabled(entry?.fragClass != NowPlayingFragmentHolder::class)
        }

        // This event is posted on every selection, even one with no entry, while the sticky focus
        // event below lets late subscribers read the last focused entry.
        EventBus.getDefault().post(AudioPlayerEvent())

        if (entry != null) {
            val event = PageFocusedEvent().apply {
                this.entry = entry
            }

            EventBus.getDefault().postSticky(event)
        }
    }

    fun populatePages(isInit: Boolean) {
        val state = host.pagerState
        val entries = state.viewPagerEntries

        fragment.setEntries(entries, this, host.viewPagerLastIndex)

        fragment.tabLayout.tabMode = state.tabMode
        fragment.tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        LogUtils.w(this, "tab mode set " + fragment.tabLayout.tabMode)

        val pager = fragment.viewPager

        val limit = state.offscreenPageLimit
        pager.offscreenPageLimit = limit

        val disposable = disposables

        disposable.clear()

        // After a delay, raise the offscreen page limit one page at a time up to the number of entries
        val start = limit + 1L
        // With 5 entries and a limit of 1, start is 2 and count is 4, so limits 2, 3, 4 and 5 are
        // set at 825, 1075, 1325 and 1575 ms.
        val count = max(0L, (host.pagerState.viewPagerEntries.size - limit).toLong())
        val scheduler = SchedulerPool.computation
        // Fewer entries than the base limit gives a count of zero, so no steps are made.
        if (count < 0L) {
            throw IllegalArgumentException("count >= 0 required but it was $count")
        }
        val interval: Stream<Long>
        if (count == 0L) {
            interval = Stream.empty<Long>().delay(max(0L, 825L), TimeUnit.MILLISECONDS, scheduler)
        } else {
            val end = count - 1L + start
            if (start > 0L && end < 0L) {
                throw IllegalArgumentException("Overflow! start + count is bigger than Long.MAX_VALUE")
            }
            interval = Stream.intervalRange(start, count, max(0L, 825L), max(0L, 250L), TimeUnit.MILLISECONDS, scheduler)
        }

        val disp = LambdaObserver(OffscreenLimitConsumer(fragment), ObservableUtils.defaultConsumer() as ValueConsumer<Throwable>, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        // Values are narrowed to Int and handed over on the main thread, where the pager's limit
        // is set.
        MapStream(interval.subscribeOn(SchedulerPool.io), ValueMapper<Long, Int> { it.toInt() })
            .observeOn(MainSchedulers.main())
            .subscribe(disp)

        disposable.add(disp)

        state.viewId = fragment.viewPager.id

        // Selection is restored through selectPage, not onPageSelected, so the page-change event
        // is posted only when isInit is true.
        selectPage(host.viewPagerLastIndex)

        if (isInit) {
            EventBus.getDefault().post(PageChangeEvent())
        }
    }

    class OffscreenLimitConsumer(
        private val fragment: DialogView
    ) : ValueConsumer<Int> {
        override fun accept(t: Int) {
            // Failures are logged here instead of reaching the observer, so one bad step does not
            // stop the ramp.
            try {
                fragment.viewPager.offscreenPageLimit = t
            } catch (e: Throwable) {
                ErrorLogger.log("safeRun", e.message, e)
            }
        }
    }
}
