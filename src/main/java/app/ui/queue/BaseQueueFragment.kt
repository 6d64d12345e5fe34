package app.ui.queue

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.PlayerCallback
import app.container.MenuHost.MenuHostDefaults
import app.container.MenuLifecycleObserver
import app.event.IntPair as MoveQueueItemEvent
import app.gesture.GestureEventListener
import app.gesture.GestureHost.GestureHostUtil
import app.gestures.GestureState
import app.grid.GridScreen
import app.grid2.AdRecyclerInfo
import app.grid2.GridConstants
import app.info.view.TrackMetadata
import app.media.Track
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonView.MediaButtonViewHelpers
import app.player.ui.QueueAdapter
import app.player.ui.QueueContract
import app.player.ui.QueueDetails
import app.player.ui.QueueInfo
import app.player3.ArtworkView.ArtworkHelper
import app.player3.PlaybackListener
import app.player3.PlaylistController
import app.playinginfo.PlayingInfoArtStyle
import app.rx.subjects.LatestValueSubject
import app.rx.subjects.MulticastSubject
import app.ui.base.BaseFragment
import app.ui.base.BasePresenter
import app.ui.base.ListSelectableAdapter
import app.ui.base.RecyclerSelectableAdapter
import app.ui.base.SelectionHost
import app.viewbinding.bindView
import app.widgets.ListItem
import app.widgets.WidgetTextFormats
import art.Artwork
import autodispose2.ScopeProvider
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import org.greenrobot.eventbus.EventBus
import reorder.ReorderableListFragment
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.CrossfadeImageView
import prirelor.gmmp.ui.shared.view.CustomMetadataView
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager

/**
 * Fragment side of the queue presenter: the queue screen (QueueContract). It shows the queued
 * tracks in a list (the pages the presenter hands over) under the mini player bar (art, progress,
 * play/pause, metadata, buttons) whose views the subclass binds, and the queue info. A row is dragged
 * by its handle (the view modes with one) to a new place, which moves its entry in the service's queue.
 */
abstract class BaseQueueFragment<P : BaseQueuePresenter<*>> : BaseFragment<P>(), BaseQueueView, QueueContract,
    ReorderableListFragment {

    abstract override val toolbar: Toolbar
    abstract val gestureView: View
    abstract val miniPlayerAlbumArt: CrossfadeImageView
    abstract val miniPlayerProgressBar: ProgressBar
    abstract val mediaButtonPlayPause: AestheticTintedImageButton
    abstract val pauseToPlayDrawable: Drawable
    abstract val playToPauseDrawable: Drawable

    /** Clicks on play/pause (the media buttons' getPlayPauseClickIds) and on the metadata, by view id. */
    val playPauseClicks = LatestValueSubject<Int>()
    abstract val metadataClickIds: LatestValueSubject<Int>

    abstract val miniPlayerButtons: MutableList<AestheticTintedImageButton>
    abstract val options: MutableList<AestheticTintedImageButton>
    abstract val mainStatusBar: View

    /** Scope of the current views: streams bound to it end when the views are destroyed. */
    abstract var viewScope: ScopeProvider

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

    /** The queue rows. */
    override val recyclerView: RecyclerView by bindView(R.id.recyclerView)
    /**
     * The queue's own adapter (as the playlist details screen builds its QueueAdapter): the queue's
     * view mode and the presenter's row lines (a row, the current row), else the default lines.
     */
    val rowsAdapter: QueueAdapter by lazy {
        val state = presenter?.state
        QueueAdapter(requireContext(),
            state?.linesByKey?.get(state.keyState.currentValueState().value)
                ?: listOf(WidgetTextFormats.getNowPlayingTextFormat(8, false), WidgetTextFormats.getNowPlayingTextFormat(8, true)),
            state?.viewModeState?.viewMode()?.value ?: 1)
    }
    private var layoutManager: SafeGridLayoutManager? = null
    private var spanState: AdRecyclerInfo = GridConstants.defaultLayout.copy()

    /** The row formats the screen was given (insertItems / replaceItems). */
    val rowFormats = ArrayList<ListItem>()

    private lateinit var gestureState: GestureState

    /**
     * Drags the row whose handle is pressed (the adapter's pendingCallbacks, PlayerCallback kind 3): each
     * step shows the row in its new place; the drop moves the entry (1-based positions) in the queue.
     */
    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun isLongPressDragEnabled(): Boolean = false

        override fun onMove(list: RecyclerView, row: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            rowsAdapter.swapItems(row.bindingAdapterPosition, target.bindingAdapterPosition)
            return true
        }

        override fun onSwiped(row: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(list: RecyclerView, row: RecyclerView.ViewHolder) {
            super.clearView(list, row)
            val move = rowsAdapter.selectionRange ?: return
            EventBus.getDefault().post(MoveQueueItemEvent(move.first + 1, move.second + 1))
        }
    })

    override fun getTouchHelper(): ItemTouchHelper = touchHelper

    /** Gesture actions are built with the fragment's context. */
    override fun getHostContext(): Context = requireContext()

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

    /** Runs once the views exist: binds the view scope, the play/pause and metadata clicks and the rows. */
    open fun setupViews() {
        viewScope = AndroidLifecycleScopeProvider.from(viewLifecycleOwner)
        mediaButtonPlayPause.setOnClickListener { getPlayPauseClickIds().onNext(it.id) }
        gestureView.setOnClickListener { metadataClickIds.onNext(it.id) }
        // The rows' taps, long taps and menu buttons go to the presenter's handlers.
        setListAdapter(presenter, rowsAdapter)
        GridScreen.GridScreenHelper.setupRecyclerView(this, requireContext(), 1)
        touchHelper.attachToRecyclerView(recyclerView)
        rowsAdapter.pendingCallbacks.autoDispose(viewScope).subscribe { PlayerCallback(this)(it) }
        setupMiniPlayerViews()
        updateSelection()
    }

    /** Extra mini player views of a subclass; none here. */
    open fun setupMiniPlayerViews() {}

    /**
     * Shows the presenter's queue position, size and times, and marks the current row. New row
     * lines or a new view mode of the presenter go to the adapter (its next view types draw them).
     */
    override fun updateSelection() {
        // Without its views (before they are made, after they are gone) the screen shows nothing: setupViews
        // shows the selection once they exist.
        if (view == null) return
        val state = presenter?.state ?: return
        val lines = state.linesByKey[state.keyState.currentValueState().value]
        val mode = state.viewModeState.viewMode().value
        if (lines != null && (lines != rowsAdapter.getItems() || mode != rowsAdapter.viewMode)) PlaylistController.PlaylistHelper.updateList(rowsAdapter, mode, lines)
        val details = state.queueDetails ?: return
        // The queue's position is 1-based, the adapter's rows 0-based.
        rowsAdapter.select(details.currentPosition - 1)
        showDialog(details)
    }

    // Queue list (LibraryView, GridScreen, SelectionHost)

    override fun showDialog(details: QueueDetails) {
        updateQueueInfo(QueueInfo(details.currentPosition, details.trackCount, details.currentDuration, details.totalDuration))
    }

    override fun setSortOrder(sortOrder: PagedList<Track>) {
        rowsAdapter.submitList(sortOrder)
        hideProgress()
    }

    override fun scrollToPosition(position: Int) {
        if (position >= 0) recyclerView.scrollToPosition(position)
    }

    override fun showLoading() {
        recyclerView.visibility = View.INVISIBLE
    }

    override fun hideProgress() {
        recyclerView.visibility = View.VISIBLE
    }

    /** With no queued track the list is hidden. */
    override fun showEmpty() {
        if (rowsAdapter.itemCount == 0) recyclerView.visibility = View.INVISIBLE
    }

    override fun insertItems(position: Int, items: List<ListItem>) {
        rowFormats.addAll(position.coerceIn(0, rowFormats.size), items)
        rowsAdapter.notifyDataSetChanged()
    }

    override fun replaceItems(position: Int, count: Int, items: List<ListItem>) {
        val start = position.coerceIn(0, rowFormats.size)
        val end = (start + count).coerceAtMost(rowFormats.size)
        rowFormats.subList(start, end).clear()
        rowFormats.addAll(start, items)
        rowsAdapter.notifyDataSetChanged()
    }

    /** Reloads the screen's content. */
    override fun refresh() = refreshContent()

    /** Draws the rows again. */
    override fun redrawRows() {
        rowsAdapter.notifyDataSetChanged()
    }

    override fun getAdapter(): RecyclerView.Adapter<*> = rowsAdapter

    override fun getSelectionListener(): PlaybackListener = rowsAdapter

    override fun toggleSelection(i: Int) = SelectionHost.SelectionHelper.toggleSelection(this, i)

    override fun clearSelection() = SelectionHost.SelectionHelper.clearSelection(this)

    override fun getSpanState(): AdRecyclerInfo = spanState

    override fun setSelectionState(spanState: AdRecyclerInfo) {
        this.spanState = spanState
    }

    override fun setSafeLayoutManager(manager: SafeGridLayoutManager) {
        layoutManager = manager
    }

    override fun getLayoutManager(): GridLayoutManager? = layoutManager

    override fun setSpanCount(spanCount: Int) = GridScreen.GridScreenHelper.recalculateSpans(this, spanCount)

    override fun clearLayoutState() = GridScreen.GridScreenHelper.completeStreams(this)

    override fun applySpanCount(spanCount: Int, context: Context) =
        GridScreen.GridScreenHelper.setupRecyclerView(this, context, spanCount)

    override fun storeSpanCount(spanCount: Int) = GridScreen.GridScreenHelper.updateSpanState(this, spanCount)

    override fun setFastScrollEnabled(enabled: Boolean) = GridScreen.GridScreenHelper.applyThumbEnabled(this, enabled)

    override fun bindPagedAdapter(presenter: BasePresenter<*>?, adapter: RecyclerSelectableAdapter<*>?, eventRelay: MulticastSubject?) =
        GridScreen.GridScreenHelper.subscribePagedStreams(this, presenter, adapter, eventRelay)

    override fun setListAdapter(presenter: BasePresenter<*>?, adapter: ListSelectableAdapter<*, *>?) =
        GridScreen.GridScreenHelper.subscribeStreams(this, presenter, adapter, null)

    // Mini player bar (ArtworkView: PlayingInfoView, MediaButtonView, GestureHost)

    override fun getProgressBar(): ProgressBar = miniPlayerProgressBar

    override fun getArtView(): CrossfadeImageView = miniPlayerAlbumArt

    override fun getSpanMap(): Map<Int, Int> = textColor

    override fun setArtStyle(artwork: Artwork?, playingInfoArtStyle: PlayingInfoArtStyle) =
        ArtworkHelper.loadArtwork(this, artwork, playingInfoArtStyle)

    override fun setDuration(seconds: Int) = ArtworkHelper.updateProgressMax(this, seconds)

    override fun setElapsedTime(text: SpannableStringBuilder) = setElapsedText(text)

    override fun setRemainingTime(text: SpannableStringBuilder) = setDurationText(text)

    @Suppress("UNCHECKED_CAST")
    override fun setOptions(selected: Int, options: Array<out CharSequence>) =
        setMetadataLines(selected, options as Array<CharSequence>)

    /** The queue info line (updateQueueInfo) already names the position in the queue. */
    override fun setPlaylistInfo(info: String?) {}

    /** The metadata view of the bar takes the line layout. */
    override fun setTheme(listItem: ListItem) {
        view?.findViewById<CustomMetadataView>(R.id.miniPlayerMetadataView)?.populateViews(listItem)
    }

    override fun setDefinition(mediaButtonDefinition: MediaButtonDefinition) =
        MediaButtonViewHelpers.bindButton(this, mediaButtonDefinition)

    override fun setButtonDefinition(slot: Int, definition: MediaButtonDefinition) =
        MediaButtonViewHelpers.applyDefinition(this, slot, definition)

    override fun setPlayState(playState: Int) = MediaButtonViewHelpers.updatePlayPauseIcon(this, playState)

    override fun invalidate() = MediaButtonViewHelpers.clearButtons(this)

    override fun getButtons(): ArrayList<Float> = ArrayList()

    override fun getPlayDrawable(): Drawable = pauseToPlayDrawable

    override fun getPauseDrawable(): Drawable = playToPauseDrawable

    override fun getPlayPauseButton(): AestheticTintedImageButton = mediaButtonPlayPause

    override fun getButtonList(): ArrayList<AestheticTintedImageButton> =
        miniPlayerButtons as? ArrayList<AestheticTintedImageButton> ?: ArrayList(miniPlayerButtons)

    /** Long clicks on the media buttons, by view id. */
    private val buttonLongClicks = LatestValueSubject<Int>()

    override fun getPauseClickIds(): LatestValueSubject<Int> = buttonLongClicks

    override fun configureGestures(context: Context, listener: GestureEventListener, eventSet: Set<String>) =
        ArtworkHelper.attachContext(this, context, listener, eventSet)

    override fun getState(): GestureState = gestureState

    override fun setState(state: GestureState) {
        gestureState = state
    }

    override fun clearGestures() = GestureHostUtil.removeTouchListener(this)

    // Menus of the screens shown inside (container MenuHost)

    override fun getHostFragmentManager(): FragmentManager = childFragmentManager

    override fun getCurrentFragment(): Fragment? = MenuHostDefaults.findFragment(this)

    override fun getFragmentTag(): String = "Container"

    override fun prepareMenu(tag: String) {}

    override fun clearMenu() {
        toolbar.menu.clear()
    }

    override fun onMenuItemSelected(tag: String, item: MenuItem): Boolean =
        MenuHostDefaults.dispatchMenuItem(this, tag, item)

    override fun onCreateMenu(tag: String, menuInflater: MenuInflater, menu: Menu) =
        MenuHostDefaults.inflateMenu(this, tag, menuInflater, menu)

    override fun registerObserver(menuLifecycleObserver: MenuLifecycleObserver) =
        MenuHostDefaults.registerLifecycleObservers(this, menuLifecycleObserver)

    override fun onKeyEvent(keyCode: Int, keyEvent: KeyEvent): Boolean =
        MenuHostDefaults.dispatchKeyEvent(this, keyCode, keyEvent)
}
