/*
 * Shows an album's header and track list, acting as the MediaListView that a presenter drives.
 * setupContent takes the presenter from a ViewModel, creating one on first use, so it outlives
 * view recreation, then gives it this fragment. The presenter calls updateList, which builds the
 * MediaListAdapter once and rebinds it afterwards, and showNowPlaying, which refreshes the header
 * and submits tracks. Grid, selection and media-button duties go to GridScreen, SelectionHost and
 * MediaButtonView helpers with this fragment as the receiver. resetView drops the adapter, so the
 * next updateList builds a new one.
 */
package app.album.details

import album.AlbumDetails
import app.drawer.DrawerFragment
import app.grid2.AdRecyclerInfo
import app.grid2.GridConstants
import app.media.Track2
import app.media.controls.MediaButtonDefinition
import app.rx.subjects.LatestValueSubject
import app.selection.SelectableAdapter
import app.grid.GridScreen
import app.media.controls.MediaButtonView
import app.player3.PlaybackListener
import app.rx.subjects.MulticastSubject
import app.ui.base.BasePresenter
import app.ui.base.ListSelectableAdapter
import app.ui.base.RecyclerSelectableAdapter
import app.ui.base.SelectionHost
import app.ui.base.BaseFragment
import app.viewbinding.bindOptionalView
import app.viewbinding.bindView
import app.device.DeviceInfo
import prirelor.gmmp.R
import app.widgets.ListItem
import app.callback3.SharedElementPair

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

import prirelor.gmmp.ui.shared.view.CustomMetadataView
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager

open class AlbumDetailsFragment :
    BaseFragment<AlbumDetailsFragment2>(), MediaListView {
    /**
     * Only the artwork, toolbar, status bar and list are required; the other views are optional,
     * so a layout may leave them out.
     */
    private val albumArtView: ImageView by bindView(R.id.albumArtImageView)
    private val albumDetailsAppBar: AppBarLayout? by bindOptionalView(R.id.albumDetailsAppBar)
    private val collapsingToolbar: SubtitleCollapsingToolbarLayout? by bindOptionalView(R.id.albumDetailsAppBarController)
    private val imageTopScrim: View? by bindOptionalView(R.id.coverTop)
    private val imageBottomScrim: View? by bindOptionalView(R.id.coverBottom)
    private val albumMetadataText: CustomMetadataView? by bindOptionalView(R.id.albumMetadataText)
    private val albumTotalTracksText: CustomMetadataView? by bindOptionalView(R.id.albumTotalTracksText)
    private val mediaButton1: AestheticTintedImageButton? by bindOptionalView(R.id.mediaButton1)
    private val mediaButton2: AestheticTintedImageButton? by bindOptionalView(R.id.mediaButton2)
    private val mediaButton3: AestheticTintedImageButton? by bindOptionalView(R.id.mediaButton3)
    private val mediaButton4: AestheticTintedImageButton? by bindOptionalView(R.id.mediaButton4)
    private val mediaButtonPlay: AestheticTintedImageButton? by bindOptionalView(R.id.mediaButtonPlay)
    override val toolbar: Toolbar by bindView(R.id.toolbarTitle)
    private val mainStatusBar: View by bindView(R.id.mainStatusBar)
    override val recyclerView: RecyclerView by bindView(R.id.recyclerView)

    override val floatingActionButton: FloatingActionButton? by bindOptionalView(R.id.floating_action_button)

    override fun getCoverImageView(): ImageView = albumArtView
    override fun getTopMetadataView(): CustomMetadataView? = albumMetadataText
    override fun getBottomMetadataView(): CustomMetadataView? = albumTotalTracksText

    /**
     * buttonList is rebuilt in resetTransitionState; buttons is only exposed through getButtons
     * and never written here.
     */
    private val buttonList = ArrayList<AestheticTintedImageButton>()
    private val buttons = ArrayList<Float>()
    override fun getButtonList(): ArrayList<AestheticTintedImageButton> = buttonList
    override fun getButtons(): ArrayList<Float> = buttons


    /**
     * Latest-value subjects that carry clicked item ids to whoever subscribes through the getters.
     */
    private val playPauseClickIds = LatestValueSubject<Int>()
    override fun getPlayPauseClickIds(): LatestValueSubject<Int> = playPauseClickIds

    private val pauseClickIds = LatestValueSubject<Int>()
    override fun getPauseClickIds(): LatestValueSubject<Int> = pauseClickIds

    /**
     * No play/pause drawables or button are supplied, so helpers that ask for them receive null.
     */
    override fun getPauseDrawable(): Drawable? = null

    override fun getPlayDrawable(): Drawable? = null

    override fun getPlayPauseButton(): AestheticTintedImageButton? = null

    override fun getHostContext(): Context = requireContext()

    val toolbarView: View
        get() = titleToolbar

    override fun getFab(): FloatingActionButton? = floatingActionButton

    override fun getRootView(): View? = imageTopScrim

    /**
     * Starts as a copy of GridConstants.defaultLayout and is replaced as a whole by
     * setSelectionState.
     */
    private var spanState: AdRecyclerInfo = GridConstants.defaultLayout.copy()
    override fun getSpanState(): AdRecyclerInfo = spanState
    override fun setSelectionState(spanState: AdRecyclerInfo) {
        this.spanState = spanState
    }
    private var layoutManager: SafeGridLayoutManager? = null

    override fun getContentView(): View? = imageBottomScrim

    val isReorderable: Boolean
        get() = false

    val appBarLayoutView: View?
        get() = appBar

    val appBar: AppBarLayout?
        get() = albumDetailsAppBar
    override fun getAppBarLayout(): AppBarLayout? = appBar

    override fun getAppBarController(): SubtitleCollapsingToolbarLayout? = collapsingToolbar

    val titleToolbar: Toolbar
        get() = toolbar

    val statusBarView: View
        get() = mainStatusBar

    val listView: RecyclerView
        get() = recyclerView

    /**
     * Null until the first updateList and again after resetView; every adapter use below does
     * nothing while it is null.
     */
    private var adapter: MediaListAdapter? = null

    val selectableAdapter: SelectableAdapter?
        get() = adapter

    override fun isSearchEnabled(): Boolean = false

    override fun resetView() {
        adapter = null
    }


    override fun setupContent() {
        // The presenter is stored on the ViewModel, so a recreated fragment reuses it instead of
        // building a new one.
        val viewModel = ViewModelLazy(
            AlbumDetailsFragment2.Factory::class,
            { viewModelStore },
            { defaultViewModelProviderFactory },
            { defaultViewModelCreationExtras }
        ).value
        var presenter = viewModel.presenter
        if (presenter == null) {
            // Automotive devices get a DrawerFragment presenter, others an AlbumDetailsFragment2;
            // both receive the application context and the arguments, or an empty Bundle.
            presenter = if (DeviceInfo.isAutomotive()) {
                DrawerFragment(requireActivity().applicationContext, arguments ?: Bundle())
            } else {
                AlbumDetailsFragment2(requireActivity().applicationContext, arguments ?: Bundle())
            }
            viewModel.presenter = presenter
        }
        // setView runs before attachPresenter, so the presenter already has this view when it is
        // attached.
        presenter.setView(this)
        attachPresenter(viewModel.presenter)
    }

    override fun resetTransitionState() {
        // Clearing first keeps repeated calls from adding duplicates; listOfNotNull drops buttons
        // missing from the layout, keeping play first, then slots 1 to 4. The list is filled
        // before the superclass step runs.
        buttonList.clear()
        buttonList.addAll(listOfNotNull(mediaButtonPlay, mediaButton1, mediaButton2, mediaButton3, mediaButton4))
        super.resetTransitionState()
    }

    override fun showNowPlaying(details: AlbumDetails, showHeader: Boolean) {
        val tracks: List<Track2> = details.trackList

        // The header adds one item only when there are tracks: 12 tracks with a header give 13,
        // and 0 tracks give 0 whatever showHeader is.
        val itemCount = when {
            showHeader && tracks.isNotEmpty() -> 1 + tracks.size
            else -> tracks.size
        }

        setSpanCount(itemCount)

        adapter?.run {
            // Position 0 is redrawn when the album changes or when the same album's duration or
            // total track count changes; otherwise the header object is swapped silently.
            if (headerFirst) {
                val previous = header
                header = details
                if (details.album != previous?.album) {
                    notifyItemChanged(0)
                } else if (details.duration != previous!!.duration || details.totalTracks != previous.totalTracks) {
                    notifyItemChanged(0)
                }
            }

            // The tracks go through the adapter's list differ every time, even when the header is
            // unchanged.
            differ.submitList(tracks)
        }
    }

    fun nowPlayingAdapter(): SelectableAdapter? = adapter

    /**
     * Casts back to MediaListAdapter to reach select and clearSelection; with no adapter both
     * calls are skipped.
     */
    override fun onItemChanged(position: Int) {
        (nowPlayingAdapter() as MediaListAdapter?)?.select(position)
    }

    override fun onClose() {
        (nowPlayingAdapter() as MediaListAdapter?)?.clearSelection()
    }

    /**
     * On the first call a stable-id adapter is built and bound with swap; later calls ignore
     * viewType, items and showHeader and only rebind the existing adapter.
     */
    override fun updateList(viewType: Int, items: List<ListItem>, showHeader: Boolean) {
        val current = adapter
        if (current == null) {
            val newAdapter = MediaListAdapter(viewType, requireContext(), items, showHeader)
            newAdapter.setHasStableIds(true)
            adapter = newAdapter
            GridScreen.GridScreenHelper.bindPagedAdapterWithSwap(this, presenter, newAdapter, false, null)
            return
        }
        bindPagedAdapter(presenter, current, null)
    }

    override fun updateItems(viewType: Int, items: List<ListItem>) {
        adapter?.refreshItems(viewType, items)
    }

    /**
     * The transition name is set on the cover before the pair is sent; with no presenter only the
     * name is set.
     */
    fun setCoverTransitionName(name: String) {
        val view = getCoverImageView()
        ViewCompat.setTransitionName(view, name)
        presenter?.dispatchEvent(SharedElementPair(view, name))
    }

    fun onSpanCountChanged(spanCount: Int) {
        throw NullPointerException()
    }


    /**
     * Backs getLayoutManager and setSafeLayoutManager below.
     */
    var gridLayoutManager: SafeGridLayoutManager?
        get() = layoutManager
        set(value) {
            layoutManager = value
        }

    override fun getAdapter(): RecyclerView.Adapter<*>? = adapter

    // The title, selection, grid screen and media button roles of the view contract.
    override fun setTitle(title: String) { toolbar.title = title }
    /**
     * The adapter doubles as the selection listener, so this is null while no adapter exists.
     */
    override fun getSelectionListener(): PlaybackListener? = adapter
    override fun toggleSelection(i: Int) = SelectionHost.SelectionHelper.toggleSelection(this, i)
    override fun clearSelection() = SelectionHost.SelectionHelper.clearSelection(this)
    override fun getLayoutManager(): GridLayoutManager? = gridLayoutManager
    override fun setSafeLayoutManager(manager: SafeGridLayoutManager) { gridLayoutManager = manager }
    /**
     * The remaining overrides pass this fragment to the shared grid and media-button helpers.
     */
    override fun setSpanCount(spanCount: Int) = GridScreen.GridScreenHelper.recalculateSpans(this, spanCount)
    override fun clearLayoutState() = GridScreen.GridScreenHelper.completeStreams(this)
    override fun applySpanCount(spanCount: Int, context: Context) = GridScreen.GridScreenHelper.setupRecyclerView(this, context, spanCount)
    override fun storeSpanCount(spanCount: Int) = GridScreen.GridScreenHelper.updateSpanState(this, spanCount)
    override fun setFastScrollEnabled(enabled: Boolean) = GridScreen.GridScreenHelper.applyThumbEnabled(this, enabled)
    override fun bindPagedAdapter(presenter: BasePresenter<*>?, adapter: RecyclerSelectableAdapter<*>?, eventRelay: MulticastSubject?) =
        GridScreen.GridScreenHelper.subscribePagedStreams(this, presenter, adapter, eventRelay)
    override fun setListAdapter(presenter: BasePresenter<*>?, adapter: ListSelectableAdapter<*, *>?) =
        GridScreen.GridScreenHelper.subscribeStreams(this, presenter, adapter, null)
    override fun setDefinition(mediaButtonDefinition: MediaButtonDefinition) = MediaButtonView.MediaButtonViewHelpers.bindButton(this, mediaButtonDefinition)
    override fun setButtonDefinition(slot: Int, definition: MediaButtonDefinition) = MediaButtonView.MediaButtonViewHelpers.applyDefinition(this, slot, definition)
    override fun setPlayState(playState: Int) = MediaButtonView.MediaButtonViewHelpers.updatePlayPauseIcon(this, playState)
    override fun invalidate() {}
}
