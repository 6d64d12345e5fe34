/*
 * Screen fragment that binds its toolbar, pager, tabs and optional media buttons, then connects
 * itself to a presenter kept in a ViewModel so the presenter outlives view recreation.
 * setupContent picks a tablet or phone presenter once per ViewModel, gives it this fragment as its
 * view and attaches it. Menu, key and media button calls are forwarded to the MenuHost and
 * MediaButtonView helper defaults, with this fragment as the receiver. The query stored by
 * prepareMenu doubles as the fragment tag.
 */
package app.genredetails

import prirelor.gmmp.R
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.device.DeviceInfo
import app.media.Artist
import app.rx.subjects.LatestValueSubject
import app.tabletgenredetails.TabletGenreDetailsPresenter
import app.ui.base.BaseFragment
import app.genredetails.GenreDetailsFragment as GenreDetailsPresenter
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonView
import app.container.MenuHost
import app.container.MenuLifecycleObserver
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.viewbinding.bindOptional
import app.viewbinding.bindRequired
import com.afollestad.aesthetic.views.AestheticSubtitleCollapsingToolbarLayout
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

class MainFragment : BaseFragment<GenreDetailsPresenter>(),
  GenreDetailsView {

  /**
   * Optional binding: when the layout lacks this view, onPresetChanged writes the title to the
   * plain toolbar instead.
   */
  private val collapsingToolbar by bindOptional<AestheticSubtitleCollapsingToolbarLayout>(R.id.collapsingToolbar)
  private val appBarLayout by bindOptional<AppBarLayout>(R.id.appBarLayout)
  override val toolbar by bindRequired<Toolbar>(R.id.toolbar)
  /**
   * Lazy, so childFragmentManager is read only on first use; getHostFragmentManager hands out this
   * same manager.
   */
  val contentFragmentManager: FragmentManager by lazy { childFragmentManager }

  override fun getHostFragmentManager(): FragmentManager = contentFragmentManager

  override fun getCurrentFragment(): Fragment? = MenuHost.MenuHostDefaults.findFragment(this)

  override val viewPager by bindRequired<ViewPager>(R.id.viewPager)
  override val tabLayout by bindRequired<TabLayout>(R.id.playerTabs)
  override val floatingActionButton by bindOptional<FloatingActionButton>(R.id.fab)
  /**
   * Returns whatever prepareMenu last stored, so the tag is empty until a query is prepared and
   * again after clearMenu.
   */
  override fun getFragmentTag(): String = query
  private var query: String = ""
  val mainStatusBar by bindRequired<View>(R.id.statusBar)
  private val buttonList: ArrayList<AestheticTintedImageButton> = ArrayList()
  private val buttons: ArrayList<Float> = ArrayList()
  /**
   * Created once per fragment instance rather than per view, and handed out by
   * getPlayPauseClickIds and getPauseClickIds.
   */
  private val playPauseClickIds = LatestValueSubject<Int>()
  private val secondaryClickIds = LatestValueSubject<Int>()
  private val mediaButton1 by bindOptional<AestheticTintedImageButton>(R.id.mediaButton1)
  private val mediaButton2 by bindOptional<AestheticTintedImageButton>(R.id.mediaButton2)
  private val mediaButton3 by bindOptional<AestheticTintedImageButton>(R.id.mediaButton3)
  private val mediaButton4 by bindOptional<AestheticTintedImageButton>(R.id.mediaButton4)
  private val mediaButton5 by bindOptional<AestheticTintedImageButton>(R.id.mediaButton5)
  private val mediaButton6 by bindOptional<AestheticTintedImageButton>(R.id.mediaButton6)

  val contentView: View
    get() = toolbar

  override fun setupContent() {

    val host = ViewModelProvider(this)[GenreDetailsPresenter.GenreDetailsHost::class.java]

    // The presenter survives configuration changes inside the view model
    var presenter = host.presenter
    // A presenter is built only when the ViewModel holds none; after a configuration change the
    // stored one is reused and only its view is replaced.
    if (presenter == null) {
      presenter = if (DeviceInfo.isTablet()) {
        // A missing arguments bundle becomes an empty Bundle, so the constructor always receives a
        // non-null one.
        TabletGenreDetailsPresenter(requireActivity().applicationContext, arguments ?: Bundle())
      } else {
        GenreDetailsPresenter(requireActivity().applicationContext, arguments ?: Bundle())
      }
      host.presenter = presenter
    }
    // Runs on every setup, so a reused presenter is pointed at the current fragment rather than an
    // earlier instance.
    presenter.setView(this@MainFragment)

    // host.presenter was assigned above whenever it was null, so this is the same instance as
    // presenter.
    attachPresenter(host.presenter)
  }

  override fun prepareMenu(query: String) {
    this.query = query
  }

  override fun clearMenu() {

    prepareMenu("")
  }

  fun shouldShowMiniPlayer() = false

  /**
   * This screen has no play/pause button or drawables, so the helpers receive null from these
   * three getters.
   */
  override fun getPlayPauseButton(): AestheticTintedImageButton? = null

  override fun getPlayDrawable(): Drawable? = null

  override fun getPauseDrawable(): Drawable? = null

  override fun getButtonList(): ArrayList<AestheticTintedImageButton> = buttonList

  override fun getButtons(): ArrayList<Float> = buttons

  override fun getPlayPauseClickIds(): LatestValueSubject<Int> = playPauseClickIds

  override fun getPauseClickIds(): LatestValueSubject<Int> = secondaryClickIds

  override fun setDefinition(mediaButtonDefinition: MediaButtonDefinition) {
    MediaButtonView.MediaButtonViewHelpers.bindButton(this, mediaButtonDefinition)
  }

  override fun setButtonDefinition(slot: Int, definition: MediaButtonDefinition) {
    MediaButtonView.MediaButtonViewHelpers.applyDefinition(this, slot, definition)
  }

  override fun setPlayState(playState: Int) {
    MediaButtonView.MediaButtonViewHelpers.updatePlayPauseIcon(this, playState)
  }

  // This screen has no play/pause animation.
  override fun invalidate() {}

  override fun onMenuItemSelected(tag: String, item: MenuItem): Boolean =
    MenuHost.MenuHostDefaults.dispatchMenuItem(this, tag, item)

  override fun onCreateMenu(tag: String, menuInflater: MenuInflater, menu: Menu) {
    MenuHost.MenuHostDefaults.inflateMenu(this, tag, menuInflater, menu)
  }

  override fun registerObserver(menuLifecycleObserver: MenuLifecycleObserver) {
    MenuHost.MenuHostDefaults.registerLifecycleObservers(this, menuLifecycleObserver)
  }

  override fun onKeyEvent(keyCode: Int, keyEvent: KeyEvent): Boolean =
    MenuHost.MenuHostDefaults.dispatchKeyEvent(this, keyCode, keyEvent)

  override fun resetTransitionState() {

    buttonList.clear()
    // listOfNotNull drops buttons missing from the current layout; a layout with only mediaButton1
    // and mediaButton3 yields a two-element list in that order. The clear above keeps repeated
    // calls from adding duplicates.
    buttonList += listOfNotNull(mediaButton1, mediaButton2, mediaButton3, mediaButton4, mediaButton5, mediaButton6)

    // The list is rebuilt before the superclass runs, so that call sees the current buttons if it
    // reads getButtonList.
    super.resetTransitionState()
  }

  override fun isSearchEnabled() = false

  override fun onPresetChanged(
    preset: Artist,
    expand: Boolean
  ) {

    if (collapsingToolbar != null) {
      collapsingToolbar?.title = preset.name
    } else {
      toolbar.title = preset.name
    }

    // animate is false, so the app bar jumps straight to expanded or collapsed; without an
    // AppBarLayout the call is skipped.
    appBarLayout?.setExpanded(expand, false)
  }
}
