package app.ui.queue

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import app.info.view.TrackMetadata
import app.player.ui.QueueInfo
import app.rx.subjects.LatestValueSubject
import app.ui.base.BaseFragment
import autodispose2.ScopeProvider
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import prirelor.gmmp.ui.shared.view.CrossfadeImageView

/**
 * Fragment side of the queue presenter: the views of the mini player (art, progress, play/pause,
 * metadata, buttons) that the queue screens fill in, and the queue info it shows.
 */
abstract class BaseQueueFragment<P : BaseQueuePresenter<*>> : BaseFragment<P>(), BaseQueueView {

    abstract val toolbar: Toolbar
    abstract val gestureView: View
    abstract val miniPlayerAlbumArt: CrossfadeImageView
    abstract val miniPlayerProgressBar: ProgressBar
    abstract val mediaButtonPlayPause: AestheticTintedImageButton
    abstract val pauseToPlayDrawable: Drawable
    abstract val playToPauseDrawable: Drawable

    /** Clicks on play/pause and on the metadata, by view id. */
    abstract val playPauseClickIds: LatestValueSubject<Int>
    abstract val metadataClickIds: LatestValueSubject<Int>

    abstract val miniPlayerButtons: MutableList<AestheticTintedImageButton>
    abstract val options: MutableList<AestheticTintedImageButton>
    abstract val mainStatusBar: View

    /** Scope of the current views: streams bound to it end when the views are destroyed. */
    abstract var viewScope: ScopeProvider

    abstract val rootView: View
    abstract val textColor: Map<Int, Int>
    abstract val transitionView: View
    abstract val buttonBarVisible: Boolean
    abstract val snackbarView: View

    abstract fun isSwipeEnabled(): Boolean
    abstract fun setMetadataLines(index: Int, lines: Array<CharSequence>)
    abstract fun updateQueueInfo(info: QueueInfo)
    abstract fun setElapsedText(text: SpannableStringBuilder)
    abstract fun setDurationText(text: SpannableStringBuilder)
    abstract fun setMetadata(metadata: TrackMetadata)
    abstract fun hideGestureView()
    abstract fun setPosition(positionMs: Int, animate: Boolean)

    /** Attaches [presenter] to this fragment when there is one. */
    fun bindPresenter(presenter: P?) {
        if (presenter != null) {
            attachPresenter(presenter)
            presenter.onLifecycleAttached(this)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        setupViews()
    }

    /** Runs once the views exist: binds the view scope, the play/pause and metadata clicks. */
    open fun setupViews() {
        viewScope = AndroidLifecycleScopeProvider.from(viewLifecycleOwner)
        mediaButtonPlayPause.setOnClickListener { playPauseClickIds.onNext(it.id) }
        gestureView.setOnClickListener { metadataClickIds.onNext(it.id) }
        setupMiniPlayerViews()
        updateSelection()
    }

    /** Extra mini player views of a subclass; none here. */
    open fun setupMiniPlayerViews() {}

    /** Shows the presenter's queue position, size and times. */
    override fun updateSelection() {
        val details = presenter?.state?.queueDetails ?: return
        updateQueueInfo(
            QueueInfo(details.currentPosition, details.trackCount, details.currentDuration, details.totalDuration)
        )
    }
}
