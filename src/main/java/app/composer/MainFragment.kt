/*
 * Binds a panel screen's toolbar, tabs, pager, app bar and up to six optional media buttons, and
 * offers them to a presenter through PanelView. setupContent takes the presenter kept in a view
 * model, or creates one whose type depends on DeviceInfo.isAlternateMode(), then links it to this
 * view. The media-button callbacks pass this fragment to MediaButtonView.MediaButtonViewHelpers
 * along with the definition or state. The lists and subjects those helpers can reach come from the
 * getters here. resetTransitionState must refill buttonList before the superclass reset runs.
 */
package app.composer

import prirelor.gmmp.R
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.device.DeviceInfo
import app.menu3.OptionsMenuFragment
import app.media.Folder as MediaItem
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonView
import app.rx.subjects.LatestValueSubject
import app.ui.base.BaseFragment
import app.viewbinding.bindOptionalView
import app.viewbinding.bindView
import com.afollestad.aesthetic.views.AestheticSubtitleCollapsingToolbarLayout
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

class MainFragment : BaseFragment<ComposerDetailsFragment>(),
  PanelView {
  private val collapsingToolbar: AestheticSubtitleCollapsingToolbarLayout? by bindOptionalView(
          R.id.collapsingToolbarLayout)
  val appBarLayout: AppBarLayout? by bindOptionalView(R.id.fragment_panel_appbar)
  override val toolbar: Toolbar by bindView(R.id.toolbar)
  /**
   * Resolved on first read, so it must not be touched before the fragment is attached, when
   * childFragmentManager throws.
   */
  val FragmentLazy: FragmentManager by lazy { childFragmentManager }
  override val viewPager: ViewPager by bindView(R.id.viewpager)
  override val tabLayout: TabLayout by bindView(R.id.tabs)
  override val floatingActionButton: FloatingActionButton? by bindOptionalView(R.id.ab_fab)
  /**
   * Only clearFilter changes this, setting it back to empty.
   */
  var filterText = ""
  val mainStatusBar: View by bindView(R.id.main_status_bar)
  /**
   * Refilled by resetTransitionState from the bound media buttons, so it is empty until that runs.
   */
  private val buttonList = ArrayList<AestheticTintedImageButton>()
  private val buttons = ArrayList<Float>()
  /**
   * getPlayPauseClickIds returns this subject and getPauseClickIds returns pauseClickPayloads.
   */
  private val pauseClickIds = LatestValueSubject<Int>()
  private val pauseClickPayloads = LatestValueSubject<Int>()
  /**
   * Optional bindings: a slot whose id is absent from the layout is null and is left out of
   * buttonList.
   */
  private val mediaButton1: AestheticTintedImageButton? by bindOptionalView(R.id.buttonOne)
  private val mediaButton2: AestheticTintedImageButton? by bindOptionalView(R.id.buttonTwo)
  private val mediaButton3: AestheticTintedImageButton? by bindOptionalView(R.id.buttonThree)
  private val mediaButton4: AestheticTintedImageButton? by bindOptionalView(R.id.buttonFour)
  private val mediaButton5: AestheticTintedImageButton? by bindOptionalView(R.id.buttonFive)
  private val mediaButton6: AestheticTintedImageButton? by bindOptionalView(R.id.buttonSix)

  override fun getPlayPauseButton(): AestheticTintedImageButton? =
    null

  val toolbarBackground: Drawable?
    get() = null

  val fabIcon: Drawable?
    get() = null

  fun supportsFilter(): Boolean = false

  fun isDialog(): Boolean = false

  fun clearFilter() {
    filterText = ""
  }

  override fun setupContent() {
    val viewModel = ViewModelProvider(this)[ComposerDetailsFragment.Factory::class.java]
    // The presenter is kept in the view model and only created on first use
    var presenter = viewModel.presenter
    if (presenter == null) {
      // In alternate mode OptionsMenuFragment is created instead. A missing arguments bundle
      // becomes an empty one, so creation never gets null.
      presenter = if (DeviceInfo.isAlternateMode()) OptionsMenuFragment(requireActivity().applicationContext,
              arguments ?: Bundle())
      else ComposerDetailsFragment(requireActivity().applicationContext, arguments ?: Bundle())
      viewModel.presenter = presenter
    }
    // Called on every setup, not only at creation, because a view model can outlive a recreated
    // fragment and the kept presenter needs the new view.
    presenter.setView(this)
    // Cannot be null here, since the branch above stores a presenter when none existed.
    attachPresenter(viewModel.presenter!!)
  }

  override fun setPanelExpanded(item: MediaItem, expanded: Boolean) {
    // The title goes on the collapsing layout when the layout has one. Otherwise it goes on the
    // plain toolbar.
    if (collapsingToolbar != null) {
      collapsingToolbar?.title = item.name
    } else {
      toolbar.title = item.name
    }
    // Passing false changes the state without animation. With no app bar this does nothing.
    appBarLayout?.setExpanded(expanded, false)
  }

  override fun getButtonList(): ArrayList<AestheticTintedImageButton> = buttonList

  override fun getButtons(): ArrayList<Float> = buttons

  override fun getPlayPauseClickIds(): LatestValueSubject<Int> = pauseClickIds

  override fun getPauseClickIds(): LatestValueSubject<Int> = pauseClickPayloads

  // This screen has no play/pause button, so there are no play and pause icons to swap.
  override fun getPlayDrawable(): Drawable? = null

  override fun getPauseDrawable(): Drawable? = null

  override fun setDefinition(mediaButtonDefinition: MediaButtonDefinition) {
    MediaButtonView.MediaButtonViewHelpers.bindButton(this, mediaButtonDefinition)
  }

  override fun setButtonDefinition(slot: Int, definition: MediaButtonDefinition) {
    MediaButtonView.MediaButtonViewHelpers.applyDefinition(this, slot, definition)
  }

  override fun setPlayState(playState: Int) {
    MediaButtonView.MediaButtonViewHelpers.updatePlayPauseIcon(this, playState)
  }

  // No play/pause animation runs on this screen.
  override fun invalidate() {}

  override fun resetTransitionState() {
    // Cleared first so repeated resets do not add duplicates.
    buttonList.clear()
    // Slot order is kept. For example, if only buttons one and three are bound, the list holds two
    // entries, with button three at index 1.
    listOfNotNull(
      mediaButton1,
      mediaButton2,
      mediaButton3,
      mediaButton4,
      mediaButton5,
      mediaButton6
    ).forEach { buttonList.add(it) }
    super.resetTransitionState()
  }
}
