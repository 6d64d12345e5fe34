package app.album.details

import album.AlbumDetails
import app.drawer.DrawerFragment
import app.grid2.AdRecyclerInfo
import app.grid2.GridConstants
import app.media.Track
import app.media.controls.MediaButtonDefinition
import app.nowplaying.NowPlayingAdapter
import app.rx.subjects.LatestValueSubject
import app.selection.SelectableAdapter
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
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

import prirelor.gmmp.ui.shared.view.CustomMetadataView
import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager

/**
 * Views bound with bindOptionalView are nullable and are only reached through safe calls, so a
 * layout without them still renders.
 */
open class AlbumDetailsFragment :
    BaseFragment<AlbumDetailsFragment2>(), MediaListView {
    private val albumArtView: ImageView by bindView(R.id.albumArtImageView)
    private val appBarLayout: AppBarLayout? by bindOptionalView(R.id.albumDetailsAppBar)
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
    private val recyclerView: RecyclerView by bindView(R.id.recyclerView)

    private val floatingActionButton: FloatingActionButton? by bindOptionalView(R.id.floating_action_button)

    override val coverImageView: ImageView
        get() = albumArtView
    override val topMetadataView: CustomMetadataView?
        get() = albumMetadataText
    override val bottomMetadataView: CustomMetadataView?
        get() = albumTotalTracksText

    override val buttonList = ArrayList<AestheticTintedImageButton?>()
    override val buttons = ArrayList<MediaButtonDefinition>()


    override val playPauseClickIds = LatestValueSubject<Int>()

    override val pauseClickIds = LatestValueSubject<Int>()

    override val pauseDrawable: Drawable?
        get() = null

    override val playDrawable: Drawable?
        get() = null

    override val playPauseButton: AestheticTintedImageButton?
        get() = null

    override val viewContext: Context
        get() = requireContext()

    override val toolbarView: View
        get() = titleToolbar

    override val fab: FloatingActionButton?
        get() = floatingActionButton

    override val rootView: View?
        get() = imageTopScrim

    override var spanState: AdRecyclerInfo = AdRecyclerInfo.create(GridConstants.DEFAULT, null, 15)
    private var layoutManager: SafeGridLayoutManager? = null

    override val contentView: View?
        get() = imageBottomScrim

    override val isReorderable: Boolean
        get() = false

    override val appBarLayoutView: View?
        get() = appBar

    override val appBar: AppBarLayout?
        get() = appBarLayout

    override val appBarController: SubtitleCollapsingToolbarLayout?
        get() = collapsingToolbar

    override val titleToolbar: Toolbar
        get() = toolbar

    override val statusBarView: View
        get() = mainStatusBar

    override val listView: RecyclerView
        get() = recyclerView

    private var adapter: MediaListAdapter? = null

    override val selectableAdapter: SelectableAdapter?
        get() = adapter

    override fun isSearchEnabled(): Boolean = false

    /**
     * Dropping the adapter makes the next setItems build a new one and set up the RecyclerView
     * again.
     */
    override fun resetView() {
        adapter = null
    }


    /**
     * The presenter is kept in a ViewModel so it outlives configuration changes. It is created
     * only when the ViewModel has none, and missing arguments become an empty Bundle.
     */
    override fun setupContent() {
        val viewModel = ViewModelLazy(
            AlbumDetailsFragment2.Factory::class,
            { viewModelStore },
            { defaultViewModelProviderFactory },
            { defaultViewModelCreationExtras }
        ).value
        var presenter = viewModel.presenter
        if (presenter == null) {
            presenter = if (DeviceInfo.isAutomotive()) {
                DrawerFragment(requireActivity().applicationContext, arguments ?: Bundle())
            } else {
                AlbumDetailsFragment2(requireActivity().applicationContext, arguments ?: Bundle())
            }
            viewModel.presenter = presenter
        }
        (presenter as AlbumDetailsFragment2).setView(this)
        attachPresenter(viewModel.presenter)
    }

    /**
     * Cleared first so repeated calls do not append the buttons again. The play button always sits
     * at index 0, followed by buttons 1 to 4.
     */
    override fun resetTransitionState() {
        buttonList.clear()
        buttonList.addAll(listOf(mediaButtonPlay, mediaButton1, mediaButton2, mediaButton3, mediaButton4))
        super.resetTransitionState()
    }

    override fun showNowPlaying(details: AlbumDetails, showHeader: Boolean) {
        val tracks: List<Track> = details.trackList

        // The header adds a row only when there is at least one track. For example, 12 tracks with
        // a header give 13 items, and an empty list gives 0.
        val itemCount = when {
            showHeader && tracks.isNotEmpty() -> 1 + tracks.size
            else -> tracks.size
        }

        recalculateSpans(itemCount)

        // Before the first setItems there is no adapter, so only the spans are recalculated.
        adapter?.run {
            if (headerFirst) {
                val previous = header
                header = details
                // Row 0 is rebound only when the album, its duration or its track count differs
                // from the previous header. Otherwise it is left as is.
                if (details.album != previous?.album) {
                    notifyItemChanged(0)
                } else if (details.duration != previous!!.duration || details.totalTracks != previous.totalTracks) {
                    notifyItemChanged(0)
                }
            }

            // Only the tracks go through the differ. The header is held separately on the adapter.
            differ.submitList(tracks)
        }
    }

    fun nowPlayingAdapter(): NowPlayingAdapter? = adapter

    /**
     * Does nothing while no adapter exists.
     */
    override fun updateNowPlaying(position: Int) {
        (nowPlayingAdapter() as MediaListAdapter?)?.updateNowPlaying(position)
    }

    override fun clearNowPlaying() {
        (nowPlayingAdapter() as MediaListAdapter?)?.clearNowPlaying()
    }

    /**
     * The first call creates the adapter and attaches it. Later calls reuse the existing adapter
     * through updateAdapter.
     */
    override fun setItems(viewType: Int, items: List<ListItem>, showHeader: Boolean) {
        val current = adapter
        if (current == null) {
            val newAdapter = MediaListAdapter(viewType, requireContext(), items, showHeader)
            // This has to happen before the adapter is attached. RecyclerView throws if stable IDs
            // are changed once the adapter has observers.
            newAdapter.setHasStableIds(true)
            adapter = newAdapter
            setupRecyclerView(presenter, newAdapter, false, null)
            return
        }
        updateAdapter(presenter, current, null)
    }

    override fun updateItems(viewType: Int, items: List<ListItem>) {
        adapter?.refreshItems(viewType, items)
    }

    /**
     * The transition name is set before dispatching, so whoever receives the SharedElementPair
     * gets a view that already carries it.
     */
    override fun setCoverTransitionName(name: String) {
        val view = coverImageView
        ViewCompat.setTransitionName(view, name)
        presenter?.dispatchEvent(SharedElementPair(view, name))
    }

    override fun onSpanCountChanged(spanCount: Int) {
        throw NullPointerException()
    }


    override var gridLayoutManager: SafeGridLayoutManager?
        get() = layoutManager
        set(value) {
            layoutManager = value
        }

    override val recyclerAdapter: RecyclerView.Adapter<*>?
        get() = adapter
}
