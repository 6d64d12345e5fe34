/*
 * Hosts the navigation drawer: it fills the NavigationView menu from DrawerModel, keeps the
 * checked row and swipe lock in step with navigation, and drives the toolbar's drawer toggle. A
 * tap stores the navigation in model.pendingAction and closes the drawer; the toggle or
 * closeListener then runs it. onPresenterReady must run before setupToolbar or subscribeObservers
 * show the indicator, because they use drawerDrawable with !!. As a PlayingInfoView it shows
 * artwork and metadata in the header, and the progress and time calls are no-ops.
 */
package app.drawer.view

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LifecycleOwner
import app.actions.ResourceUtils
import art.Artwork as ArtworkModel
import app.event.DrawerEvent
import app.events.EventSubscriber.EventSubscriberRegistry
import app.helpers.ViewHelper
import app.helpers.LiveDataFlows
import app.info.view.ActionSupplier
import app.menu.ScrollableView
import app.nav.screens.ExitScreen
import app.nav.screens.NavigationEntry
import app.nav.screens.NowPlayingPage
import com.zhuinden.simplestack.Backstack
import com.zhuinden.simplestack.StateChange as NavigationRequest
import app.playinginfo.PlayingInfoArtStyle
import app.playinginfo.PlayingInfoView
import app.state.ValueChangedEvent
import app.palette.model.ThemeManager.ThemeManagerFactory
import app.nav.host.BaseMainHost
import app.ui.base.PresenterModel
import app.viewbinding.bindView
import app.widgets.ListItem
import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import com.bumptech.glide.request.RequestOptions
import prirelor.gmmp.ui.main.MainPresenter
import prirelor.gmmp.ui.shared.view.CrossfadeImageView
import prirelor.gmmp.ui.shared.view.CustomMetadataView
import prirelor.gmmp.ui.shared.view.LockableDrawerLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import prirelor.gmmp.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class DrawerViewHolder
constructor(
    view: View,
    presenter: MainPresenter
) : BaseMainHost(view, presenter),
    PlayingInfoView,
    NavigationView.OnNavigationItemSelectedListener {
    final override fun reattachesFragments(): Boolean {
        return false
    }

    final override fun onNavigated(request: NavigationRequest) {
        // The cast fails if the new top key is not a NavigationEntry.
        val currentView = request.topNewKey<Any>() as NavigationEntry

        val swipeEnabled = currentView !is NowPlayingPage
        // Rows are matched by class, not by instance. A QueueScreenPage key gives index 1, and an
        // unlisted screen gives -1, which unchecks every row. NowPlayingPage matches row 0 first,
        // before the exit row that shares its class.
        val index = model.items.indexOfFirst {
            it.key.javaClass == currentView.javaClass
        }
        setCheckedPosition(index)
        drawerLayout.setSwipeEnabled(swipeEnabled)
    }

    // Null until setupToolbar runs, and reset to null in onDestroy. While it is null,
    // closeListener runs the pending action.
    private var drawerToggle: NavDrawerToggle? = null

    /**
     * Runs a row's pendingAction when the drawer closes while no toggle does (the screen shown has
     * no toolbar, as the tabbed library).
     */
    private val closeListener = object : DrawerLayout.SimpleDrawerListener() {
        override fun onDrawerClosed(drawerView: View) {
            if (drawerToggle == null) {
                model.pendingAction?.invoke()
                model.pendingAction = null
            }
        }
    }
    private var drawerDrawable: DrawerArrowDrawable? = null
    // One model per holder; subclasses can override model, and most code here reads through model.
    private val drawerModel = DrawerModel(presenter)

    var backgroundImage: CrossfadeImageView? = null
    var metadataView: CustomMetadataView? = null

    final override fun setPlaylistInfo(title: String?) {
        // No op
    }

    override fun getHostState(): PresenterModel {
        return model
    }

    final override val layoutId: Int get() {
        return model.headerLayoutId
    }

    final override fun getRootView(): View {
        // Falls back to the navigation view when no background image has been attached.
        return backgroundImage ?: navigationView
    }

    override fun onPresenterReady() {
        drawerDrawable =
            DrawerArrowDrawable(itemView.context)

        val themeColor =
            ThemeManagerFactory.getInstance(itemView.context).colorTheme
        // The arrow is drawn in the primary text colour of the theme, like the toolbar icons.
        val drawerArrowColor = themeColor.textPrimary
        drawerDrawable?.apply {
            val drawerPaint = paint
            // The colour is assigned and the drawable redrawn only when it differs.
            if (drawerArrowColor != drawerPaint.color) {
                drawerPaint.color = drawerArrowColor
                invalidateSelf()
            }
        }

        if (ResourceUtils.isAtLeastSdk(36)) {
            ViewHelper.setupWindowInsets(drawerLayout)
        }

        val items = model.items
        val menu = navigationView.menu
        // The menu is rebuilt from scratch, and each row's item id is its index in model.items,
        // which onNavigationItemSelected relies on.
        menu.clear()
        items.forEachIndexed { index, item ->
            menu
                .add(
                    Menu.NONE,
                    index,
                    Menu.NONE,
                    item.title
                )
                .run {
                    setIcon(item.iconResId)
                    isCheckable = true
                }
        }

        navigationView.setNavigationItemSelectedListener(this)
        // Removing before adding keeps a single registration when this method runs more than once.
        drawerLayout.removeDrawerListener(closeListener)
        drawerLayout.addDrawerListener(closeListener)

        // Checks the library row, index 2 in the model, until onNavigated reports the real screen.
        setCheckedPosition(2)
    }

    final override fun setupToolbar(
        activity: Activity,
        toolbarHost: ScrollableView,
        actionSupplier: ActionSupplier
    ) {
        model.isEnabled = toolbarHost.isBackHidden
        // The previous toggle is detached so that only one toggle listens to the drawer.
        drawerToggle?.also {
            drawerLayout
                .removeDrawerListener(
                    it
                )
        }
        val toggle =
            NavDrawerToggle(
                activity,
                this,
                drawerLayout,
                toolbarHost.toolbar
            ).also {
                it.isDrawerIndicatorEnabled = toolbarHost.isBackHidden
                if (it.isDrawerIndicatorEnabled) {
                    // Needs the drawable created in onPresenterReady.
                    it.setDrawerArrowDrawable(drawerDrawable!!)
                } else {
                    // With the indicator off, the toolbar's navigation click goes to a
                    // ConditionalClickListener built from the toolbar host and the action
                    // supplier.
                    it.syncState()
                    toolbarHost.toolbar.setNavigationOnClickListener(
                        ConditionalClickListener(
                            toolbarHost,
                            actionSupplier
                        )
                    )
                }
            }
        drawerToggle = toggle

        drawerLayout.addDrawerListener(
            toggle
        )
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Without a toggle, no option item is consumed.
        return drawerToggle?.onOptionsItemSelected(item) ?: false
    }

    override fun openEntry(item: NavigationEntry, callback: Backstack?) {
        // ExitScreen keys are not passed to the presenter.
        if (item !is ExitScreen) {
            presenter.navigate(item)
        }
    }

    final override fun handleKeyEvent(
        key: Int,
        event: KeyEvent,
        callback: Backstack?
    ): Boolean {
        // Whatever the key, the event is consumed only when an open drawer was closed.
        return closeDrawerIfOpen()
    }

    fun closeDrawerIfOpen(): Boolean {
        return if (
            drawerLayout.isDrawerOpen(Gravity.LEFT) ||
            drawerLayout.isDrawerOpen(Gravity.RIGHT)
        ) {
            drawerLayout.closeDrawers()
            true
        } else {
            false
        }
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        drawerToggle?.onConfigurationChanged(newConfig)
    }

    final override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // The item id is the row index; an unknown id gives false. The exit row is recognised by
        // its icon, and every known row returns true.
        return model.items.getOrNull(menuItem.itemId)?.let {
            if (it.iconResId == R.drawable.ic_menu_exit) {
                presenter.shutdownApp()
            } else {
                setCheckedPosition(menuItem.itemId)

                // Navigation is stored in pendingAction rather than run now, and the drawer is
                // closed after the check mark moves: the toggle or closeListener runs it then.
                model.pendingAction = { openEntry(it.key, null) }
                closeDrawerIfOpen()
            }

            true
        } ?: false
    }

    final override fun onPostCreate(savedInstanceState: Bundle?) {
        drawerToggle?.syncState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DrawerEvent) {
        // Opens the left drawer with animation, on the main thread.
        drawerLayout.openDrawer(Gravity.LEFT, true)
    }

    final override fun onDestroy(owner: LifecycleOwner) {
        EventSubscriberRegistry.unregister(this)
        drawerToggle = null

        backgroundImage = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ValueChangedEvent) {
        // The event value is cast to Boolean, and true hides the indicator. While model.isEnabled
        // is false, the event is ignored.
        if (model.isEnabled) {
            drawerToggle?.isDrawerIndicatorEnabled =
                !(event.value as Boolean)
        }
    }

    final override fun subscribeObservers(owner: LifecycleOwner) {
        // The toggle is updated only when its indicator state differs from model.isEnabled.
        val enabled = model.isEnabled
        drawerToggle?.also {
            if (enabled != it.isDrawerIndicatorEnabled) {
                it.isDrawerIndicatorEnabled = enabled
                if (it.isDrawerIndicatorEnabled) {
                    it.setDrawerArrowDrawable(drawerDrawable!!)
                } else {
                    it.syncState()
                }
            }
        }

        // Each value from drawerMetadataModel is parsed into a fresh ListItem for the header's
        // metadata view.
        LiveDataFlows.observe(model.drawerMetadataModel, owner)
            .subscribe { metadataView?.setMetadataModel(ListItem().apply { parse(it as String?, false) }) }
    }

    fun setCheckedPosition(position: Int) {
        // -1, from an unmatched screen, unchecks every row. Otherwise the row is checked both
        // through the view and on the menu item, which is skipped if no item has that id.
        if (position != -1) {
            navigationView.setCheckedItem(
                position
            )
            navigationView
                .menu
                .findItem(
                    position
                )
                ?.isChecked = true
        } else {
            val menu = navigationView.menu
            for (i in 0 until menu.size()) {
                menu.getItem(i).isChecked = false
            }
        }
    }

    final override fun getSpanMap(): Map<Int, Int>
        {
            return metadataView?.textColors ?: emptyMap()
        }

    // The drawer header shows no playback progress, so these updates do nothing.
    final override fun setDuration(duration: Int) {
    }

    final override fun setElapsedTime(n: SpannableStringBuilder?) {
    }

    final override fun setRemainingTime(n: SpannableStringBuilder?) {
    }

    final override fun setPosition(progress: Int, fromUser: Boolean) {
    }

    final override fun setArtStyle(
        artwork: ArtworkModel?,
        playingInfoArtStyle: PlayingInfoArtStyle
    ) {
        backgroundImage?.apply {
            // Glide with DiskCacheStrategy.RESOURCE caches the decoded result on disk. A null
            // artwork clears the images instead.
            if (artwork != null) {
                loadInto(
                    Glide
                        .with(this)
                        .load(artwork)
                        .apply(
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        )
                )
            } else {
                clearImages()
            }
        }
    }

    final override fun setOptions(
        index: Int,
        optionList: Array<out CharSequence>
    ) {
        metadataView?.apply {
            setRowText(
                index,
                optionList
            )
        }
    }

    final override fun setTheme(items: ListItem) {
        metadataView?.populateViews(
            items
        )
    }

    final override fun setSingleInstance(showPro: Boolean) {
        model.apply {
            useAlternateIcon = showPro
            // first throws if no row has the nav-style icon. Replacing the key changes what the
            // next tap on that row opens, without rebuilding the menu.
            items.first {
                it.iconResId == R.drawable.ic_menu_nav_style_tinted
            }.apply {
                key = if (showPro) {
                    DrawerModel.selectedNavStyle
                } else {
                    DrawerModel.defaultNavStyle
                }
            }
        }
    }

    final override fun current(): NavigationEntry {
        // Returns the same page that the last setSingleInstance put into the nav-style row.
        val page = if (model.useAlternateIcon) {
            DrawerModel.selectedNavStyle
        } else {
            DrawerModel.defaultNavStyle
        }
        return page
    }

    // Looked up by id from the bound view on first access.
    val navigationView: NavigationView by bindView(
        R.id.navigation_view
    )

    val drawerLayout: LockableDrawerLayout by bindView(
        R.id.drawer_layout
    )

    open val model: DrawerModel
        get() = drawerModel
}
