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

class NowPlayingFragment: BaseFragment<AlbumDetailFragment>(), MainView {
  override val collapsingToolbar: SubtitleCollapsingToolbarLayout by bindView<AestheticSubtitleCollapsingToolbarLayout>(R.id.nowPlayingCollapsingToolbar)
  override val appBarLayout by bindView<AppBarLayout>(R.id.nowPlayingAppBarLayout)
  override val artView by bindOptionalView<ImageView>(R.id.nowPlayingImageView)
  override val imageTopScrim by bindView<View>(R.id.nowPlayingImageTopScrim)
  override val imageBottomScrim by bindView<View>(R.id.nowPlayingImageBottomScrim)
  override val mainStatusBar by bindOptionalView<View>(R.id.mainStatusBar)
  override val toolbar by bindOptionalView<Toolbar>(R.id.normalToolbar)
  /**
   * lazy: the child fragment is added on first access only, not during construction.
   */
  override val childFragment: FragmentManager by lazy { MainViewHelper.addChildFragment(this,0) }

  override val viewPager by bindOptionalView<ViewPager>(R.id.nowPlayingViewPager)
  override val tabLayout by bindOptionalView<TabLayout>(R.id.nowPlayingTabLayout)
  override val floatingActionButton by bindView<FloatingActionButton>(R.id.fab)
  override val albumArtistMetadataText by bindView<CustomMetadataView>(R.id.nowPlayingAlbumArtistTextView)
  override var subtitle = ""

  override val buttonList = ArrayList<AestheticTintedImageButton>()
  override val selectedItems = ArrayList<MediaButtonDefinition>()
  override val pauseClickIds = LatestValueSubject<Int>()
  override val playPauseClickIds = LatestValueSubject<Int>()

  override val playPauseButton: AestheticTintedImageButton?
    get() = null

  private val mediaButton1 by bindView<AestheticTintedImageButton>(R.id.mediaButton1)
  private val mediaButton2 by bindView<AestheticTintedImageButton>(R.id.mediaButton2)
  private val mediaButton3 by bindView<AestheticTintedImageButton>(R.id.mediaButton3)
  private val mediaButton4 by bindView<AestheticTintedImageButton>(R.id.mediaButton4)

  private val mediaButtonPlay by bindView<AestheticTintedImageButton>(R.id.mediaButtonPlay)

  override fun clearSubtitle() {
    subtitle = ""
  }
  override val appBarView: View
    get() = appBarLayout
  override val toolbarView: View?
    get() = toolbar

  /**
   * Throws if the fragment is not attached.
   */
  override val viewContext: Context get() = requireContext()

  override val backgroundDrawable: Drawable?
    get() = null

  override val overlayDrawable: Drawable?
    get() = null

  override fun isTransparent() = false

  override fun isCollapsible() = false

  override fun setArtTransitionName(transitionName: String) {
    // artView is bound as optional, but this call requires it; it throws if the layout has no
    // nowPlayingImageView.
    val view = artView!!
    ViewCompat.setTransitionName(view, transitionName)
    // The transition name is set on the view before the pair is dispatched, so the presenter
    // receives a view that already carries that name.
    presenter?.dispatchEvent(SharedElementPair(view, transitionName))
  }

  override fun setupContent() {
    val vm = ViewModelProvider(this).get(AlbumDetailFragment.Creator::class.java)
    // The presenter is kept in the view model; tablets get their own presenter variant
    if(vm.presenter == null) {
      vm.presenter = if(DeviceInfo.isTablet()) {
        // The application context is used because the presenter outlives this activity. Missing
        // arguments fall back to an empty Bundle.
        ScreenController(requireActivity().applicationContext, arguments ?: Bundle())
      } else {
        AlbumDetailFragment(requireActivity().applicationContext, arguments ?: Bundle())
      }
    }
    (vm.presenter as AlbumDetailFragment).setView(this)
    attachPresenter(vm.presenter!!)
  }

  override fun resetTransitionState() {
    buttonList.clear()
    // The list is cleared first so repeated resets never accumulate duplicates. The play button
    // always comes first, followed by buttons 1 to 4.
    arrayOf(mediaButtonPlay, mediaButton1, mediaButton2, mediaButton3, mediaButton4).forEach {
      buttonList.add(it)
    }
    // buttonList is already refilled when the base reset runs.
    super.resetTransitionState()
  }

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
