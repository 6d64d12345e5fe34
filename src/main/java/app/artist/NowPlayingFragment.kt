/*
 * Hosts the artist or player screen: it binds the collapsing toolbar, app bar, artwork, scrims,
 * tabs, pager, floating button and media buttons, and exposes them to a presenter through getter
 * overrides. setupContent takes the presenter from a fragment-scoped view model, creating it only
 * when none is stored yet, then gives it this fragment as its view and attaches it. Media-button
 * and menu calls are handed to the MediaButtonViewHelpers and MenuHostDefaults helpers, each given
 * this fragment. The query string carries the current menu tag between prepareMenu, getFragmentTag
 * and clearMenu. resetTransitionState rebuilds the media-button list before the superclass runs.
 */
package app.artist

import prirelor.gmmp.R
import app.ui.base.BaseFragment
import app.player2.PlayerFragment
import app.rx.subjects.LatestValueSubject
import app.callback3.SharedElementPair
import app.viewbinding.bindView
import app.viewbinding.lazyView
import app.device.DeviceInfo
import com.afollestad.aesthetic.views.AestheticSubtitleCollapsingToolbarLayout
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import prirelor.gmmp.ui.shared.view.CustomMetadataView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import java.util.ArrayList
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.container.MenuHost
import app.container.MenuLifecycleObserver
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonView
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout

class NowPlayingFragment() : BaseFragment<ArtistLibraryFragment>(), ThemeSettingsView {

  val collapsingToolbar: AestheticSubtitleCollapsingToolbarLayout by bindView(this, R.id.collapsingToolbar)
  @get:JvmName("appBarLayoutView") val appBarLayout: AppBarLayout by bindView(this, R.id.appBarLayout)
  val artistArtView: ImageView by lazyView(this, R.id.artistArtView)
  val imageTopScrim: View by bindView(this, R.id.imageTopScrim)
  val imageBottomScrim: View by bindView(this, R.id.imageBottomScrim)
  val mainStatusBar: View by lazyView(this, R.id.mainStatusBar)
  override val toolbar: Toolbar by lazyView(this, R.id.toolbar)
  /**
   * Despite its name this holds the child fragment manager, read on first access;
   * getHostFragmentManager returns it.
   */
  val pagerAdapter: FragmentManager by lazy {
    childFragmentManager
  }

  override val viewPager: ViewPager by lazyView(this, R.id.viewPager)
  override val tabLayout: TabLayout by lazyView(this, R.id.tabLayout)
  override val floatingActionButton: FloatingActionButton by
      bindView(this, R.id.floatingActionButton)

  val artistMetadataText by bindView<CustomMetadataView>(this, R.id.artistMetadataText)

  val isSelectionEnabled: Boolean
    get() = false

  /**
   * Current menu tag: prepareMenu sets it, getFragmentTag returns it and clearMenu empties it, so
   * it starts and resets as an empty string.
   */
  var query = ""

  /**
   * Empty until resetTransitionState fills it; getButtonList returns this same list, not a copy.
   */
  private val buttons = arrayListOf<AestheticTintedImageButton>()

  /**
   * Returned by getButtons; nothing in this class adds to it.
   */
  private val buttonList = arrayListOf<Float>()
  /**
   * getPlayPauseClickIds returns this subject and getPauseClickIds returns the next one; this
   * class never emits on either.
   */
  private val selectionSubject = LatestValueSubject<Int>()
  private val secondarySelectionSubject = LatestValueSubject<Int>()

  private val mediaButton1: AestheticTintedImageButton by bindView(this, R.id.mediaButton1)
  private val mediaButton2: AestheticTintedImageButton by bindView(this, R.id.mediaButton2)
  private val mediaButton3: AestheticTintedImageButton by bindView(this, R.id.mediaButton3)
  private val mediaButton4: AestheticTintedImageButton by bindView(this, R.id.mediaButton4)
  private val mediaButtonPlay: AestheticTintedImageButton by bindView(this, R.id.mediaButtonPlay)

  override fun setupContent() {

    // Scoped to this fragment, so a fragment recreated after a configuration change gets the same
    // view model and the presenter kept in it.
    val viewModel = ViewModelProvider(this)[ArtistLibraryFragment.Factory::class.java]

    // The presenter is kept in the view model and only created once
    if (viewModel.presenter == null) {
      // Tablet mode picks PlayerFragment, otherwise ArtistLibraryFragment; both get the
      // application context and the fragment arguments, or an empty Bundle when none were set.
      viewModel.presenter = when {
        DeviceInfo.isTabletMode() -> PlayerFragment(requireActivity().applicationContext,
            arguments ?: Bundle())
        else -> ArtistLibraryFragment(requireActivity().applicationContext,
            arguments ?: Bundle())
      }
    }

    (viewModel.presenter as ArtistLibraryFragment).setView(this)
    // Attached only after setView, so the presenter already has this view when attachment happens.
    attachPresenter(viewModel.presenter)
  }

  /**
   * The title becomes the artwork's transition name, and the artwork is registered with the
   * presenter as a shared element under that same name; with no presenter only the name is set.
   */
  override fun setTitle(title: String) {
    val view = artistArtView
    ViewCompat.setTransitionName(view, title)
    presenter?.addSharedElement(SharedElementPair(view, title))
  }

  override fun getPauseDrawable(): Drawable? {
    return null
  }

  override fun clearMenu() {
    query = ""
  }

  override fun getButtonList(): ArrayList<AestheticTintedImageButton> {
    return this.buttons
  }

  override fun getPlayPauseClickIds(): LatestValueSubject<Int> {
    return this.selectionSubject
  }

  override fun getPauseClickIds(): LatestValueSubject<Int> {
    return this.secondarySelectionSubject
  }

  override fun getHeaderView(): View = appBarLayout

  val toolbarView: View
    get() = toolbar

  /**
   * This screen has no separate play/pause button or play drawable, so these getters return null.
   */
  override fun getPlayPauseButton(): AestheticTintedImageButton? = null

  override fun getPlayDrawable(): Drawable? = null

  val isDraggable: Boolean
    get() = false

  override fun getHostContext(): Context = requireContext()

  override fun getAppBarBehavior(): SubtitleCollapsingToolbarLayout = collapsingToolbar

  override fun getAppBarLayout(): AppBarLayout = appBarLayout

  override fun getAlbumArtView(): ImageView = artistArtView

  override fun getMetadataView(): CustomMetadataView = artistMetadataText

  /** The scrims over the artwork, shown with it and hidden with the placeholder. */
  override fun getContentView(): View = imageTopScrim

  /**
   * The bottom scrim is reported as the main view and the top scrim as the content view.
   */
  override fun getMainView(): View = imageBottomScrim

  /**
   * Each media-button call goes to a MediaButtonViewHelpers function with this fragment as the
   * target.
   */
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

  override fun getHostFragmentManager(): FragmentManager = pagerAdapter

  override fun getCurrentFragment(): Fragment? = MenuHost.MenuHostDefaults.findFragment(this)

  override fun getFragmentTag(): String = query

  /**
   * The stored tag stays in place until clearMenu empties it or another prepareMenu call replaces
   * it.
   */
  override fun prepareMenu(tag: String) {
    query = tag
  }

  /**
   * Menu selection, inflation, observer registration and key events are all passed to
   * MenuHostDefaults with this fragment.
   */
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

  /**
   * Clearing first keeps repeated calls from adding duplicates; the order is play, then buttons 1
   * to 4, and the list is filled before the superclass call.
   */
  override fun resetTransitionState() {
    buttons.clear()
    buttons.addAll(arrayListOf(
        mediaButtonPlay,
        mediaButton1,
        mediaButton2,
        mediaButton3,
        mediaButton4))

    super.resetTransitionState()
  }

  override fun getButtons(): ArrayList<Float> {
    return this.buttonList
  }
}
