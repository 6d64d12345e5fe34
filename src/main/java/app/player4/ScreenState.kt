package app.player4

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.effects2.EffectPagerView
import app.container.MenuHost
import app.container.MenuHost.MenuHostDefaults
import app.container.MenuLifecycleObserver
import app.dispatch2.FabHost
import app.functions.ActionCallback
import app.media.PlayerTitle
import app.media.YearFilter
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonView
import app.media.controls.MediaButtonView.MediaButtonViewHelpers
import app.menu.ScrollableView
import app.nowplaying.FabLongPressedCallback
import app.rx.subjects.LatestValueSubject
import app.ui.base.BaseFragmentEntry
import app.ui.base.BasePresenter
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import io.reactivex.rxjava3.core.CompletableSource
import ui.pager.DialogView
import ui.pager.TabPagerPresenter

/**
 * The year details screen (PlayerFragment) as its presenter sees it: the toolbar with the year as
 * title (ScrollableView), the track and album pages as tabs whose options menu is the current
 * page's, with the search text (EffectPagerView), the floating button (FabHost) and the row of play buttons
 * (MediaButtonView). The screen supplies its views, subjects and the search text; the rest
 * follows from them.
 */
interface ScreenState : ScrollableView, EffectPagerView, FabHost, MediaButtonView {
    fun getTopBarView(): View

    val appBarLayout: View?

    val mainStatusBar: View?

    /** The play/pause button of the button row; null when the screen has none. */
    fun getSecondaryButton(): AestheticTintedImageButton?

    /** The buttons of the row, in the order their definitions are numbered. */
    fun getMediaButtonList(): ArrayList<AestheticTintedImageButton?>

    /** Vertical padding per button size (Float values); empty for no padding. */
    fun getPendingItems(): ArrayList<Any>

    /** Ids of the buttons clicked. */
    fun getPrimaryIndexSubject(): LatestValueSubject<Int>

    /** Ids of the buttons long-pressed. */
    fun getSecondaryIndexSubject(): LatestValueSubject<Int>

    /** Drawable of the play/pause button while playback is paused. */
    fun getMenuIcon(): Drawable?

    /** Drawable of the play/pause button while playing. */
    fun getDrawableIcon(): Drawable?

    /** Shows [titleHolder] as the title; [show] expands the app bar (without animation). */
    fun updateTitle(titleHolder: PlayerTitle, show: Boolean)

    fun isSearchEnabled(): Boolean

    fun isPlaybackEnabled(): Boolean

    /** The year (single year, decade or range) as the title; [expanded] expands the app bar. */
    fun bindYearFilter(filter: YearFilter, expanded: Boolean) {
        updateTitle(PlayerTitle(filter.describe()), expanded)
    }

    /** The tab strip, hidden by the presenter when there is only one page. */
    fun tabsView(): View? = tabLayout

    /** Shows or hides the floating button over the pages. */
    fun setOverlayVisible(visible: Boolean) = setFabVisible(visible)

    fun setCurrentPage(position: Int) {
        viewPager.currentItem = position
    }

    /** Selects the page of tab [index]. */
    fun onTabSelected(index: Int) = setCurrentPage(index)

    /** Taps on the floating button run [callback], long presses [longPressCallback]. */
    fun setMenuCallback(callback: ActionCallback<*>, longPressCallback: FabLongPressedCallback) =
        animateFabWith(callback, longPressCallback)

    fun logEvent(event: Any) {
        Log.d(javaClass.simpleName, event.toString())
    }

    /** Routes the toolbar's menu to [presenter] (see ScrollableView.attachMenuHost). */
    fun handleSelectionChange(presenter: BasePresenter<*>?, selected: Boolean, notify: Boolean) {
        if (presenter != null) {
            attachMenuHost(presenter, selected, notify)
        }
    }

    // The pages and their menu: EffectPagerView

    // The button row

    fun onEffectChanged(definition: MediaButtonDefinition) = MediaButtonViewHelpers.bindButton(this, definition)

    fun updateEffectAt(index: Int, definition: MediaButtonDefinition) =
        MediaButtonViewHelpers.applyDefinition(this, index, definition)

    /** Clears the button row before the definitions are bound again. */
    fun onResumeEffects() = MediaButtonViewHelpers.clearButtons(this)

    override fun setDefinition(mediaButtonDefinition: MediaButtonDefinition) = onEffectChanged(mediaButtonDefinition)

    override fun setButtonDefinition(slot: Int, definition: MediaButtonDefinition) = updateEffectAt(slot, definition)

    override fun invalidate() = onResumeEffects()

    override fun setPlayState(playState: Int) = MediaButtonViewHelpers.updatePlayPauseIcon(this, playState)

    override fun getPlayPauseClickIds(): LatestValueSubject<Int> = getPrimaryIndexSubject()

    override fun getPauseClickIds(): LatestValueSubject<Int> = getSecondaryIndexSubject()

    @Suppress("UNCHECKED_CAST")
    override fun getButtons(): ArrayList<Float> = getPendingItems() as ArrayList<Float>

    @Suppress("UNCHECKED_CAST")
    override fun getButtonList(): ArrayList<AestheticTintedImageButton> =
        getMediaButtonList() as ArrayList<AestheticTintedImageButton>

    override fun getPlayDrawable(): Drawable? = getMenuIcon()

    override fun getPauseDrawable(): Drawable? = getDrawableIcon()

    override fun getPlayPauseButton(): AestheticTintedImageButton? = getSecondaryButton()

    /** Both the FAB host and the button row end their subscriptions with the screen. */
    override fun requestScope(): CompletableSource = super<MediaButtonView>.requestScope()
}
