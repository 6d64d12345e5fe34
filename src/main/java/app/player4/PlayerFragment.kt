/*
 * Drives the player screen: a toolbar that may sit inside a collapsing layout, a ViewPager with
 * tabs, an optional FAB, a status bar view and up to six media buttons. setupContent takes a
 * retained holder from ViewModelProvider. When the holder is empty it creates a MenuScreen on
 * tablets or a YearDetailFragment otherwise, then sets this fragment as the presenter's view and
 * attaches it. The fragment exposes its views and a few shared objects (the media button list,
 * pending items and two index subjects) through getters. Most other overrides pass straight to
 * BaseFragment.
 */
package app.player4

import prirelor.gmmp.R
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.functions.ActionCallback
import app.container.MenuLifecycleObserver
import app.device.DeviceInfo
import app.media.PlayerTitle
import app.media.controls.MediaButtonDefinition
import app.menu5.MenuScreen
import app.nowplaying.FabLongPressedCallback
import app.rx.subjects.LatestValueSubject
import app.ui.base.BaseFragment
import app.ui.base.BasePresenter
import app.viewbinding.bindOptionalView
import app.viewbinding.bindView
import com.afollestad.aesthetic.views.AestheticSubtitleCollapsingToolbarLayout
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import ui.pager.TabPagerPresenter
import androidx.viewpager.widget.ViewPager

class PlayerFragment : BaseFragment<YearDetailFragment>(), ScreenState {
    // Toolbar & Collapsing Toolbar
    private val collapsingToolbar: AestheticSubtitleCollapsingToolbarLayout? by bindOptionalView(R.id.collapsing_toolbar_layout)
    override val appBarLayout: AppBarLayout? by bindOptionalView(R.id.app_bar_layout)
    override val toolbar: Toolbar by bindView(R.id.toolbar)

    // Fragment manager & ViewPager
    private val fragmentManagerLazy = lazy { childFragmentManager }
    override val viewPager: ViewPager by bindView(R.id.view_pager)
    override val tabLayout: TabLayout by bindView(R.id.tabLayout)

    // FAB & query state
    override val floatingActionButton: FloatingActionButton? by bindOptionalView(R.id.floatingActionButton)
    private var searchQuery: String = ""

    // Status bar
    override val mainStatusBar: View by bindView(R.id.statusbar)

    // Media buttons
    private val mediaButtonList = ArrayList<AestheticTintedImageButton?>()
    private val mediaButton1: AestheticTintedImageButton? by bindOptionalView(R.id.media_button_1)
    private val mediaButton2: AestheticTintedImageButton? by bindOptionalView(R.id.media_button_2)
    private val mediaButton3: AestheticTintedImageButton? by bindOptionalView(R.id.media_button_3)
    private val mediaButton4: AestheticTintedImageButton? by bindOptionalView(R.id.media_button_4)
    private val mediaButton5: AestheticTintedImageButton? by bindOptionalView(R.id.media_button_5)
    private val mediaButton6: AestheticTintedImageButton? by bindOptionalView(R.id.media_button_6)

    // Subjects
    private val pendingItems = ArrayList<Any>()
    private val primaryIndexSubject = LatestValueSubject<Int>()
    private val secondaryIndexSubject = LatestValueSubject<Int>()

    /**
     * Both flags are fixed at false for this screen.
     */
    override fun isSearchEnabled(): Boolean = false
    override fun isPlaybackEnabled(): Boolean = false

    override fun setupContent() {
        val viewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)
            .get(YearDetailFragment.PlayerViewModelKey::class.java)
        // The presenter type is chosen only when the holder has none, so a kept presenter stays
        // whichever type it was first made as. Missing arguments become an empty Bundle.
        viewModel.presenter = viewModel.presenter ?: run {
            val args = arguments ?: Bundle()
            if (DeviceInfo.isTablet()) MenuScreen(requireActivity().applicationContext, args)
            else YearDetailFragment(requireActivity().applicationContext, args)
        }
        // Runs on every setup, so a recreated fragment replaces the old view on the retained
        // presenter.
        viewModel.presenter?.setView(this)
        attachPresenter(viewModel.presenter)
    }

    override fun resetTransitionState() {
        // Cleared first so that repeated calls don't append duplicates. The list is refilled
        // before super runs, so anything that reads getMediaButtonList during that call sees the
        // current buttons.
        mediaButtonList.clear()
        listOf(mediaButton1, mediaButton2, mediaButton3, mediaButton4, mediaButton5, mediaButton6).forEach { btn ->
            btn?.let { mediaButtonList.add(it) }
        }
        super.resetTransitionState()
    }

    override fun getTopBarView(): View = toolbar
    override fun fragmentManager(): FragmentManager = fragmentManagerLazy.value
    override fun getAdapterHost(): Fragment = super.getAdapterHost()
    /**
     * This screen has no secondary button and no menu or drawable icon, so callers get null for
     * each.
     */
    override fun getSecondaryButton(): AestheticTintedImageButton? = null

    override fun getMediaButtonList(): ArrayList<AestheticTintedImageButton?> = mediaButtonList

    override fun getPendingItems(): ArrayList<Any> = pendingItems
    override fun getPrimaryIndexSubject(): LatestValueSubject<Int> = primaryIndexSubject
    override fun getSecondaryIndexSubject(): LatestValueSubject<Int> = secondaryIndexSubject

    override fun updateTitle(titleHolder: PlayerTitle, show: Boolean) {
        // The let block returns Unit when the collapsing layout exists, so the plain toolbar gets
        // the title only when that layout is absent.
        collapsingToolbar?.let { it.title = titleHolder.title } ?: toolbar.setTitle(titleHolder.title)
        // Expands when show is true and collapses otherwise, without animation. Does nothing if
        // the layout has no app bar.
        appBarLayout?.setExpanded(show, false)
    }

    override fun setOverlayVisible(visible: Boolean) = super.setOverlayVisible(visible)
    override fun setCurrentPage(position: Int) = super.setCurrentPage(position)
    override fun setMenuCallback(callback: ActionCallback<*>, longPressCallback: FabLongPressedCallback) = super.setMenuCallback(callback, longPressCallback)
    override fun getMenuIcon(): Drawable? = null
    override fun getDrawableIcon(): Drawable? = null

    override fun handleMenuItemSelected(tag: String, item: MenuItem): Boolean = super.handleMenuItemSelected(tag, item)
    override fun inflateMenu(tag: String, inflater: MenuInflater, menu: Menu) = super.inflateMenu(tag, inflater, menu)

    override fun onResumeEffects() = super.onResumeEffects()

    override fun logEvent(event: Any) = super.logEvent(event)

    override fun setSearchQuery(query: String) { searchQuery = query }
    override fun getSearchQuery(): String = searchQuery
    /**
     * Clearing is the same as setting an empty query.
     */
    override fun clearSearchQuery() = setSearchQuery("")

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = super.onKeyDown(keyCode, event)

    override fun attachEffectListener(observer: MenuLifecycleObserver) {
        super.attachEffectListener(observer)
    }

    override fun updateItems(items: List<Any>, presenter: TabPagerPresenter, index: Int) {
        super.updateItems(items, presenter, index)
    }

    override fun handleSelectionChange(presenter: BasePresenter<*>?, selected: Boolean, notify: Boolean) {
        super.handleSelectionChange(presenter, selected, notify)
    }

    override fun onEffectChanged(definition: MediaButtonDefinition) {
        super.onEffectChanged(definition)
    }

    override fun updateEffectAt(index: Int, definition: MediaButtonDefinition) {
        super.updateEffectAt(index, definition)
    }

    override fun onTabSelected(index: Int) {
        super.onTabSelected(index)
    }
}
