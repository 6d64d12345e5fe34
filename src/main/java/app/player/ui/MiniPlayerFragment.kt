/*
 * Queue mini player view that binds its widgets by id through delegates, gets or creates a player
 * presenter kept in a ViewModel, and attaches itself to that presenter. The presenter then drives
 * the view through the overridden contract methods, which push metadata, the queue position
 * subtitle and playback progress into the bound widgets. Elapsed and duration text calls are
 * ignored, and the toolbar is the transition and snackbar anchor.
 */
package app.player.ui

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.info.view.TrackMetadata
import compat.isSdkAtLeast
import app.player.legacy.LegacyPlayerScreen
import app.rx.subjects.LatestValueSubject
import autodispose2.ScopeProvider as ViewScope
import app.callback3.SharedElementPair as SharedElementTransition
import app.ui.queue.BaseQueueFragment
import app.util.bindDrawable
import app.util.AppUtils.formatDuration
import app.util.AppUtils
import app.viewbinding.bindView
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.google.android.material.appbar.AppBarLayout
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.CrossfadeImageView
import prirelor.gmmp.ui.shared.view.CustomMetadataView

open class MiniPlayerFragment : BaseQueueFragment<PlayerScreen>(), QueueContract {

  private val miniPlayerButton1 by bindView<AestheticTintedImageButton>(R.id.miniPlayerButton1)
  private val miniPlayerButton3 by bindView<AestheticTintedImageButton>(R.id.miniPlayerButton3)
  override val toolbar by bindView<Toolbar>(R.id.toolbar)
  override val gestureView by bindView<View>(R.id.miniPlayerGestureView)
  val miniPlayerMetadataView by bindView<CustomMetadataView>(R.id.miniPlayerMetadataView)
  override val miniPlayerAlbumArt by bindView<CrossfadeImageView>(R.id.miniPlayerAlbumArt)
  override val miniPlayerProgressBar by bindView<ProgressBar>(R.id.miniPlayerProgressBar)
  override val mediaButtonPlayPause by bindView<AestheticTintedImageButton>(R.id.media_button_play_pause)

  override val pauseToPlayDrawable: Drawable by bindDrawable(R.drawable.ic_pause_to_play)
  override val playToPauseDrawable: Drawable by bindDrawable(R.drawable.ic_play_to_pause)

  override fun getPlayPauseClickIds() = playPauseClicks
  override val metadataClickIds = LatestValueSubject<Int>()

  override val miniPlayerButtons = ArrayList<AestheticTintedImageButton>()
  override val options = ArrayList<AestheticTintedImageButton>()

  private val appBarLayout by bindView<AppBarLayout>(R.id.appBarLayout)
  override val mainStatusBar by bindView<View>(R.id.mainStatusBar)

  /**
   * Must be assigned before its first read, because reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  override lateinit var viewScope: ViewScope

  override fun getRootView(): View = miniPlayerAlbumArt

  override fun isSwipeEnabled(): Boolean = true

  override fun setupContent() {
    // The ViewModel outlives configuration changes, so a stored presenter is reused and a new one
    // is built only when none exists. AppUtils.isLegacy picks LegacyPlayerScreen or PlayerScreen,
    // and both get the application context, not the activity.
    val viewModel = ViewModelProvider(this).get(PlayerScreen.PlayerViewModelFactory::class.java)
    var presenter = viewModel.presenter
    if (presenter == null) {
      presenter = if (AppUtils.isLegacy()) {
        LegacyPlayerScreen(requireActivity().applicationContext)
      } else {
        PlayerScreen(requireActivity().applicationContext)
      }
      viewModel.presenter = presenter
    }

    // Attaches this view first, then binds the same presenter read back from the ViewModel.
    presenter.attachView(this)
    bindPresenter(viewModel.presenter)
  }

  override fun setMetadataLines(index: Int, lines: Array<CharSequence>) {
    miniPlayerMetadataView.setRowText(index, lines)
  }

  override fun setupViews() {
    // Fills miniPlayerButtons before the base setup runs, then replaces the toolbar title.
    setupButtons()
    super.setupViews()
    toolbar.setTitle(R.string.queue)
  }

  override fun updateQueueInfo(info: QueueInfo) {
    val elapsed = formatDuration(info.elapsedTime)
    val total = formatDuration(info.totalTime)
    // For example, position 3 of 10 gives "3 / 10  " followed by the two formatted durations
    // joined by " / ", with a double space before them.
    toolbar.subtitle = "${info.position} / ${info.count}  $elapsed / $total"
  }

  /**
   * Discarded, because this view shows no separate elapsed-time text.
   */
  override fun setElapsedText(text: SpannableStringBuilder) {}

  override fun setMetadata(metadata: TrackMetadata) {
    miniPlayerMetadataView.setMetadata(metadata)
  }

  override fun hideGestureView() {
    gestureView.visibility = View.GONE
  }

  override val textColor: Map<Int, Int> get() = miniPlayerMetadataView.textColors

  override val transitionView: View get() = toolbar

  override fun setPosition(positionMs: Int, animate: Boolean) {
    val bar = miniPlayerProgressBar
    // Integer division truncates to whole seconds, so 65432 ms sets progress 65.
    val progress = positionMs / 1000
    // Animated progress updates are only available from API 24
    if (isSdkAtLeast(24)) {
      bar.setProgress(progress, animate)
      return
    }
    bar.progress = progress
  }

  override val buttonBarVisible: Boolean get() = false

  override val snackbarView: View get() = toolbar

  override fun setDurationText(text: SpannableStringBuilder) {}

  /**
   * Clearing first keeps the list at exactly these two buttons if setup runs again. The
   * gestureView shared element, named playerTransition, is not registered when no presenter is
   * bound.
   */
  open fun setupButtons() {
    miniPlayerButtons.apply {
      clear()
      add(miniPlayerButton1)
      add(miniPlayerButton3)
    }
    presenter?.registerSharedElement(SharedElementTransition(gestureView, "playerTransition"))
  }
}
