/*
 * A fragment that shows the album detail header (collapsing toolbar, art image, scrims, tabs, view
 * pager, FAB and a row of media buttons) and hands those views to a presenter through the
 * AlbumDetailsView getters. setupContent fetches or creates the presenter held in a ViewModel,
 * gives it this view and attaches it. resetTransitionState rebuilds the media button list in a
 * fixed order before the base class runs. Button definitions and play state are passed, together
 * with this fragment, to the MediaButtonView helpers.
 */
package app.albumdetail

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.callback3.SharedElementPair
import app.device.DeviceInfo
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonView
import app.rx.subjects.LatestValueSubject
import app.screens.ScreenController
import app.ui.base.BaseFragment
import app.viewbinding.bindOptionalView
import app.viewbinding.bindView
import com.afollestad.aesthetic.views.AestheticSubtitleCollapsingToolbarLayout
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.CustomMetadataView
import java.util.ArrayList
import kotlin.reflect.KProperty

class NowPlayingFragment: BaseFragment<AlbumDetailFragment>(), AlbumDetailsView {
  private val collapsingToolbar: SubtitleCollapsingToolbarLayout by bindView<AestheticSubtitleCollapsingToolbarLayout>(R.id.nowPlayingCollapsingToolbar)
  /**
   * JvmName renames the generated getter, which would otherwise be getAppBarLayout() and clash on
   * the JVM with the explicit getAppBarLayout() override below.
   */
  @get:JvmName("appBarLayoutView") private val appBarLayout by bindView<AppBarLayout>(R.id.nowPlayingAppBarLayout)
  /**
   * Optional binding, so this can be null when the layout lacks the view; setArtTransitionName
   * still dereferences it with !!.
   */
  private val artView by bindOptionalView<ImageView>(R.id.nowPlayingImageView)
  private val imageTopScrim by bindView<View>(R.id.nowPlayingImageTopScrim)
  private val imageBottomScrim by bindView<View>(R.id.nowPlayingImageBottomScrim)
  val mainStatusBar by bindOptionalView<View>(R.id.mainStatusBar)
  override val toolbar by bindView<Toolbar>(R.id.normalToolbar)
  /**
   * Reads childFragmentManager on first access and caches it; that first access throws if the
   * fragment is not yet attached.
   */
  val childFragment: FragmentManager by lazy { childFragmentManager }

  override val viewPager by bindView<ViewPager>(R.id.nowPlayingViewPager)
  override val tabLayout by bindView<TabLayout>(R.id.nowPlayingTabLayout)
  override val floatingActionButton by bindView<FloatingActionButton>(R.id.fab)
  private val albumArtistMetadataText by bindView<CustomMetadataView>(R.id.nowPlayingAlbumArtistTextView)
  /**
   * Starts empty; in this class only clearSubtitle resets it.
   */
  var subtitle = ""

  private val buttonList = ArrayList<AestheticTintedImageButton>()
  private val selectedItems = ArrayList<Float>()
  private val pauseClickIds = LatestValueSubject<Int>()
  private val playPauseClickIds = LatestValueSubject<Int>()
  override fun getButtonList(): ArrayList<AestheticTintedImageButton> = buttonList
  override fun getButtons(): ArrayList<Float> = selectedItems
  override fun getPauseClickIds(): LatestValueSubject<Int> = pauseClickIds
  override fun getPlayPauseClickIds(): LatestValueSubject<Int> = playPauseClickIds

  /**
   * Returns null here, as getPlayDrawable and getPauseDrawable do, so any caller must handle a
   * missing value.
   */
  override fun getPlayPauseButton(): AestheticTintedImageButton? = null

  private val mediaButton1 by bindView<AestheticTintedImageButton>(R.id.mediaButton1)
  private val mediaButton2 by bindView<AestheticTintedImageButton>(R.id.mediaButton2)
  private val mediaButton3 by bindView<AestheticTintedImageButton>(R.id.mediaButton3)
  private val mediaButton4 by bindView<AestheticTintedImageButton>(R.id.mediaButton4)

  private val mediaButtonPlay by bindView<AestheticTintedImageButton>(R.id.mediaButtonPlay)

  fun clearSubtitle() {
    subtitle = ""
  }
  override fun getAppBarView(): SubtitleCollapsingToolbarLayout = collapsingToolbar
  override fun getAppBarLayout(): AppBarLayout = appBarLayout
  val toolbarView: View?
    get() = toolbar

  override fun getHostContext(): Context = requireContext()

  override fun getPlayDrawable(): Drawable? = null

  override fun getPauseDrawable(): Drawable? = null

  fun isTransparent() = false

  fun isCollapsible() = false

  /**
   * Throws a NullPointerException when artView was not bound; if presenter is null the tag is
   * still set but nothing is dispatched.
   */
  fun setArtTransitionName(transitionName: String) {
    val view = artView!!
    ViewCompat.setTransitionName(view, transitionName)
    presenter?.dispatchEvent(SharedElementPair(view, transitionName))
  }

  override fun setupContent() {
    // ViewModelProvider(this) scopes the model to this fragment, so a presenter created once is
    // reused when the view is rebuilt instead of being created again.
    val vm = ViewModelProvider(this).get(AlbumDetailFragment.Creator::class.java)
    // The presenter is kept in the view model; tablets get their own presenter variant
    if(vm.presenter == null) {
      // The presenter is created only on the first pass; tablets get a ScreenController and other
      // devices an AlbumDetailFragment, both built from the application context and the arguments,
      // or an empty Bundle when there are none.
      vm.presenter = if(DeviceInfo.isTablet()) {
        ScreenController(requireActivity().applicationContext, arguments ?: Bundle())
      } else {
        AlbumDetailFragment(requireActivity().applicationContext, arguments ?: Bundle())
      }
    }
    (vm.presenter as AlbumDetailFragment).setView(this)
    // Runs after setView so the presenter already holds this view when it is attached.
    attachPresenter(vm.presenter!!)
  }

  override fun resetTransitionState() {
    // Clearing first keeps repeated calls from adding the buttons twice; afterwards index 0 is the
    // play button and indexes 1 to 4 are mediaButton1 to mediaButton4.
    buttonList.clear()
    arrayOf(mediaButtonPlay, mediaButton1, mediaButton2, mediaButton3, mediaButton4).forEach {
      buttonList.add(it)
    }
    // The base class runs only after the list is rebuilt, so it sees the current five buttons.
    super.resetTransitionState()
  }

  // The header views, title, tab strip and media button roles of the view contract.
  override fun getAlbumArtView(): ImageView? = artView
  /**
   * The top scrim is reported as the navigation view and the bottom scrim as the content view.
   */
  override fun getNavigationView(): View = imageTopScrim
  override fun getContentView(): View = imageBottomScrim
  override fun getMetadataView(): CustomMetadataView = albumArtistMetadataText
  override fun setTitle(str: String) { toolbar.title = str }
  override fun tabStrip(): View? = tabLayout
  override fun setDefinition(mediaButtonDefinition: MediaButtonDefinition) = MediaButtonView.MediaButtonViewHelpers.bindButton(this, mediaButtonDefinition)
  override fun setButtonDefinition(slot: Int, definition: MediaButtonDefinition) = MediaButtonView.MediaButtonViewHelpers.applyDefinition(this, slot, definition)
  override fun setPlayState(playState: Int) = MediaButtonView.MediaButtonViewHelpers.updatePlayPauseIcon(this, playState)
  /**
   * Intentionally empty, so invalidate requests have no effect on this view.
   */
  override fun invalidate() {}

  /**
   * viewProperties holds 16 references in declaration order; a new bound view is missing from the
   * array until it is added here.
   */
  companion object {
    /** The view-bound properties of this fragment. */
    @JvmField
    val viewProperties: Array<KProperty<*>> = arrayOf(
      NowPlayingFragment::collapsingToolbar, NowPlayingFragment::appBarLayout, NowPlayingFragment::artView,
      NowPlayingFragment::imageTopScrim, NowPlayingFragment::imageBottomScrim, NowPlayingFragment::mainStatusBar,
      NowPlayingFragment::toolbar, NowPlayingFragment::viewPager, NowPlayingFragment::tabLayout,
      NowPlayingFragment::floatingActionButton, NowPlayingFragment::albumArtistMetadataText,
      NowPlayingFragment::mediaButton1, NowPlayingFragment::mediaButton2, NowPlayingFragment::mediaButton3,
      NowPlayingFragment::mediaButton4, NowPlayingFragment::mediaButtonPlay
    )
  }
}
