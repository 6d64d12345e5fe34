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
import prirelor.gmmp.ui.shared.view.CrossfadeImageView
import prirelor.gmmp.ui.shared.view.CustomMetadataView

/**
 * Mini player view over the queue presenter. Its presenter is kept in a view model, so it outlives
 * the fragment's views.
 */
open class MiniPlayerFragment : BaseQueueFragment<PlayerScreen>(), QueueContract {

  private val miniPlayerButton1 by bindView<AestheticTintedImageButton>(2131296971)
  private val miniPlayerButton3 by bindView<AestheticTintedImageButton>(2131296972)
  override val toolbar by bindView<Toolbar>(2131296714)
  override val gestureView by bindView<View>(2131296973)
  val miniPlayerMetadataView by bindView<CustomMetadataView>(2131296974)
  override val miniPlayerAlbumArt by bindView<CrossfadeImageView>(2131296970)
  override val miniPlayerProgressBar by bindView<ProgressBar>(2131296976)
  override val mediaButtonPlayPause by bindView<AestheticTintedImageButton>(2131296975)

  override val pauseToPlayDrawable: Drawable by bindDrawable(2131231003)
  override val playToPauseDrawable: Drawable by bindDrawable(2131231009)

  override fun getPlayPauseClickIds() = playPauseClicks
  override val metadataClickIds = LatestValueSubject<Int>()

  override val miniPlayerButtons = ArrayList<AestheticTintedImageButton>()
  override val options = ArrayList<AestheticTintedImageButton>()

  private val appBarLayout by bindView<AppBarLayout>(2131296701)
  override val mainStatusBar by bindView<View>(2131296712)

  override lateinit var viewScope: ViewScope

  override fun getRootView(): View = miniPlayerAlbumArt

  override fun isSwipeEnabled(): Boolean = true

  /**
   * A presenter is built only when the view model holds none. It gets the application context
   * rather than the activity.
   */
  override fun setupContent() {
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

    presenter.attachView(this)
    // viewModel.presenter is the instance just attached, whether it was reused or newly built.
    bindPresenter(viewModel.presenter)
  }

  override fun setMetadataLines(index: Int, lines: Array<CharSequence>) {
    miniPlayerMetadataView.setRowText(index, lines)
  }

  override fun setupViews() {
    // setupButtons runs first so that miniPlayerButtons is filled before the base setup runs.
    setupButtons()
    super.setupViews()
    toolbar.setTitle(2131887052)
  }

  override fun updateQueueInfo(info: QueueInfo) {
    val elapsed = formatDuration(info.elapsedTime)
    val total = formatDuration(info.totalTime)
    // Two spaces separate the parts, e.g. position 3 of 12 gives "3 / 12  " followed by the
    // formatted elapsed and total times.
    toolbar.subtitle = "${info.position} / ${info.count}  $elapsed / $total"
  }

  /**
   * Left empty. Elapsed time appears in the toolbar subtitle and the progress bar.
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
    // The progress is in whole seconds, so the bar's max must be in seconds too. For example,
    // 90500 ms becomes 90.
    val progress = positionMs / 1000
    // Animated progress updates are only available from API 24
    if (isSdkAtLeast(24)) {
      bar.setProgress(progress, animate)
      return
    }
    // Below API 24 the value is set without animation and animate is ignored.
    bar.progress = progress
  }

  override val buttonBarVisible: Boolean get() = false

  override val snackbarView: View get() = toolbar

  /**
   * Left empty. The total duration appears in the toolbar subtitle instead.
   */
  override fun setDurationText(text: SpannableStringBuilder) {}

  /**
   * The list is cleared first so repeated calls do not add the same buttons twice.
   */
  open fun setupButtons() {
    miniPlayerButtons.apply {
      clear()
      add(miniPlayerButton1)
      add(miniPlayerButton3)
    }
    // When presenter is still null, no shared element is registered.
    presenter?.registerSharedElement(SharedElementTransition(gestureView, "playerTransition"))
  }
}
