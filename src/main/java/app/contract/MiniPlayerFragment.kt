/*
 * Hosts the mini player as an abstract fragment whose subclasses only supply the child fragment
 * for the metadata area. setupContent takes its presenter from a view-model factory. It builds a
 * large-screen or a plain presenter on first use, reuses it afterwards and hands it this fragment
 * as its view. resetTransitionState adds the child fragment once, rebuilds the button list and
 * registers the shared element. The presenter then drives the bound views through the MediaHost
 * overrides such as updateProgress and setMetadataModel.
 */
package app.contract

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import app.callback3.SharedElementPair
import settings.UiSettings.isLargeScreen
import app.gestures.GestureState
import app.widgets.ListItem as MetadataModel
import compat.isSdkAtLeast
import app.resources.itemInfo
import app.rx.subjects.LatestValueSubject
import app.ui.base.BaseFragment
import app.ui.fragment.FragmentManagerSupplier
import app.viewbinding.bind
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.CrossfadeImageView
import prirelor.gmmp.ui.shared.view.CustomMetadataView
import miniplayerlarge.LargeScreenMiniPlayerPresenter
import java.util.ArrayList

abstract class MiniPlayerFragment : BaseFragment<MiniPlayerPresenter>(), MediaHost {
  private val miniPlayerButton1: AestheticTintedImageButton by bind(R.id.miniPlayerButton1)
  private val miniPlayerButton3: AestheticTintedImageButton by bind(R.id.miniPlayerButton3)
  override val gestureView: View by bind(R.id.metadata2)
  /**
   * Resolved on first access; updateArguments looks up the fragment tagged menuTag in it.
   */
  override val containerFragmentManager: FragmentManager by lazy(FragmentManagerSupplier(this, 2))

  val miniPlayerMetadataView: CustomMetadataView by bind(R.id.miniPlayerMetadataView2)
  override val miniPlayerAlbumArt: CrossfadeImageView by bind(R.id.miniPlayerAlbumArt)
  override val miniPlayerProgressBar: ProgressBar by bind(R.id.miniPlayerProgressBar)
  override val mediaButtonPlayPause: AestheticTintedImageButton by bind(R.id.mediaButtonPlayPause)

  override val pauseToPlayDrawable: Drawable by itemInfo(R.drawable.ic_pause_to_play_vector)
  override val playToPauseDrawable: Drawable by itemInfo(R.drawable.ic_play_to_pause_vector)

  /**
   * Tag of the fragment that updateArguments forwards to; clearMenuTag puts back this initial
   * value.
   */
  override var menuTag: String = ""
  override val primarySubject = LatestValueSubject<Int>()
  override val secondarySubject = LatestValueSubject<Int>()
  /**
   * Refilled by resetTransitionState with exactly the two mini player buttons.
   */
  override val buttons = ArrayList<AestheticTintedImageButton>()
  override val menuItems = ArrayList<MenuItem>()

  override val activityContext: Context
    get() = requireActivity()
  override lateinit var state: GestureState

  override val rootView: View
    get() = miniPlayerAlbumArt

  override val textColors: Map<Int, Int>
    get() = miniPlayerMetadataView.textColors

  override fun setupContent() {
    with(
      ViewModelProvider(
        viewModelStore,
        defaultViewModelProviderFactory,
        defaultViewModelCreationExtras
      )
    ) {
      // The factory lives in this fragment's ViewModelStore, so the presenter it holds outlives a
      // configuration change of the fragment.
      val model = get(MiniPlayerPresenter.Factory::class.java)
      var current = model.presenter
      // Only the first setup chooses the presenter type; a recreated fragment reuses the stored
      // presenter even if isLargeScreen now answers differently.
      if (current == null) {
        current =
          if (isLargeScreen()) LargeScreenMiniPlayerPresenter(requireActivity().applicationContext)
          else MiniPlayerPresenter(requireActivity().applicationContext)
        model.presenter = current
      }
      // The stored presenter receives the current fragment instance as its view on every setup.
      current.setView(this@MiniPlayerFragment)
      attachPresenter(model.presenter)
    }
  }

  override fun setOptions(
    index: Int,
    text: Array<CharSequence>
  ) {
    miniPlayerMetadataView.setRowText(index, text)
  }

  override fun resetTransitionState() {
    // A recreated fragment already has its child restored, so adding only when the list is empty
    // keeps a single child. The tag matches the fragmentTag that MiniPlayerModel gives its view
    // state.
    if (childFragmentManager.fragments.isEmpty()) {
      childFragmentManager.commit {
        add(
          R.id.metadataContent,
          createChildFragment().apply { arguments = this@MiniPlayerFragment.arguments },
          "Container"
        )
      }
    }
    // Cleared first so that repeated calls do not add the buttons twice.
    buttons.clear()
    buttons.add(miniPlayerButton1)
    buttons.add(miniPlayerButton3)
    presenter?.addSharedElement(SharedElementPair(gestureView, "playerTransition"))
    super.resetTransitionState()
  }

  override fun setMetadataModel(model: MetadataModel) {
    miniPlayerMetadataView.setMetadataModel(model)
  }

  override fun setMetadataText(text: SpannableStringBuilder) {}

  override fun setSecondaryMetadataText(text: SpannableStringBuilder) {}

  override fun hideGestureView() {
    gestureView.visibility = View.GONE
  }

  override fun clearMenuTag() {
    menuTag = ""
  }

  override fun updateProgress(position: Int, animate: Boolean) {
    val bar = miniPlayerProgressBar
    // progress bar works in seconds
    val progress = position / 1000
    // Integer division truncates: 65,432 ms becomes 65. The animated setProgress overload exists
    // only from API 24; older devices set the value directly and ignore animate.
    if (isSdkAtLeast(24)) {
      bar.setProgress(progress, animate)
      return
    }
    bar.progress = progress
  }

  /**
   * Forwards the bundle to the fragment tagged menuTag only when it is a BaseFragment; otherwise
   * only the super call runs.
   */
  final override fun updateArguments(arguments: Bundle) {
    super.updateArguments(arguments)
    (containerFragmentManager.findFragmentByTag(menuTag) as? BaseFragment<*>)
      ?.updateArguments(arguments)
  }

  /**
   * Called only from resetTransitionState, and only when no child fragment exists yet.
   */
  abstract fun createChildFragment(): BaseFragment<*>
}
