/*
 * Hosts the mini player as an abstract fragment: it binds its views lazily from the layout, keeps
 * its presenter in a ViewModel so the presenter outlives recreation of the fragment, places a
 * subclass-built child fragment into main_container, and answers the getters that shared helpers
 * such as MediaButtonViewHelpers, ArtworkHelper, MenuHostDefaults and GestureHostUtil call back
 * into. Control mostly flows out to those helpers with this fragment as the argument, and comes
 * back in through the getters below. resetTransitionState skips its shared element when no
 * presenter is set yet, so setupContent, which attaches one, matters for the transition.
 */
package app.miniplayer

import app.actions.ResourceUtils
import app.callback3.SharedElementPair
import app.container.MenuHost.MenuHostDefaults
import app.container.MenuLifecycleObserver
import app.events.EventSubscriber.EventSubscriberRegistry
import app.gesture.GestureEventListener
import app.gesture.GestureHost.GestureHostUtil
import app.gestures.GestureState
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonView.MediaButtonViewHelpers
import app.rx.subjects.LatestValueSubject
import art.Artwork
import app.menu.ScrollableView
import app.widgets.ListItem
import app.playinginfo.PlayingInfoArtStyle
import app.player3.ArtworkView.ArtworkHelper
import app.ui.base.BaseFragment
import app.ui.base.BasePresenter
import app.device.DeviceInfo
import app.util.createFirstCache
import app.viewbinding.ViewBindings
import cast.ui.CastControlFragment
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.CrossfadeImageView
import prirelor.gmmp.ui.shared.view.CustomMetadataView
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.google.android.material.appbar.AppBarLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

abstract class BaseMiniPlayerFragment : MiniPlayerViewBase<MiniPlayerController>() {
    /**
     * The two side buttons are bound from mediaButton3 and mediaButton4, and resetTransitionState
     * puts them into tintedButtons in that order.
     */
    private val miniPlayerButton1: AestheticTintedImageButton by ViewBindings.bindView(this, R.id.mediaButton3)
    private val miniPlayerButton3: AestheticTintedImageButton by ViewBindings.bindView(this, R.id.mediaButton4)
    override val toolbar: Toolbar by ViewBindings.bindView(this, R.id.toolbar)
    override val gestureView: View by ViewBindings.bindView(this, R.id.miniPlayerContainer)
    val miniPlayerMetadataView: CustomMetadataView by ViewBindings.bindView(this, R.id.miniPlayerMetadata)
    private val miniPlayerAlbumArt: CrossfadeImageView by ViewBindings.bindView(this, R.id.miniPlayerArtwork)
    private val miniPlayerProgressBar: ProgressBar by ViewBindings.bindView(this, R.id.miniPlayerProgress)
    private val mediaButtonPlayPause: AestheticTintedImageButton by ViewBindings.bindView(this, R.id.mediaButtonPlayPause)
    /**
     * getPlayDrawable hands out the pause-to-play drawable and getPauseDrawable the play-to-pause
     * one.
     */
    private val pauseToPlayDrawable: Drawable by createFirstCache(R.drawable.ic_pause_to_play)
    private val playToPauseDrawable: Drawable by createFirstCache(R.drawable.ic_play_to_pause)
    private val appBarLayout: AppBarLayout by ViewBindings.bindView(this, R.id.appBarLayout)
    override val mainStatusBar: View by ViewBindings.bindView(this, R.id.main_status_bar)

    /**
     * Written by setState and read by getState; as with any lateinit property, reading it before
     * the first setState throws UninitializedPropertyAccessException.
     */
    override lateinit var controller: GestureState
    private val lazyFragmentManager = lazy { childFragmentManager }
    /**
     * setTitle only stores the title here and never touches the toolbar; getTitle reads it back.
     */
    private var titleValue = ""
    /**
     * Handed out by getPlayPauseClickIds, and the subject below by getPauseClickIds; nothing in
     * this class emits on either, so values come only from whoever holds them.
     */
    private val primaryTintEvents = LatestValueSubject<Int>()
    private val secondaryTintEvents = LatestValueSubject<Int>()

    /**
     * This one list is returned by both getTintedButtons and getButtonList, so a change made
     * through one getter shows in the other; it is refilled on each resetTransitionState.
     * pendingTintedButtons is only handed out here, never filled.
     */
    private val tintedButtons = ArrayList<AestheticTintedImageButton>()
    private val pendingTintedButtons = ArrayList<AestheticTintedImageButton>()

    override fun setDefinition(definition: MediaButtonDefinition) {
        MediaButtonViewHelpers.bindButton(this, definition)
    }

    override fun onMenuItemSelected(
        p0: String,
        p1: MenuItem
    ): Boolean {
        return MenuHostDefaults.dispatchMenuItem(
            this,
            p0,
            p1
        )
    }

    override fun getPlayPauseClickIds(): LatestValueSubject<Int> {
        return primaryTintEvents
    }

    override fun getPendingTintedButtons(): ArrayList<AestheticTintedImageButton> {
        return pendingTintedButtons
    }

    override fun onCreateMenu(
        p0: String,
        p1: MenuInflater,
        p2: Menu
    ) {
        MenuHostDefaults.inflateMenu(
            this,
            p0,
            p1,
            p2
        )
    }

    override fun getAlbumArtView(): View {
        return miniPlayerAlbumArt
    }

    override fun invalidate() {
        MediaButtonViewHelpers.clearButtons(this)
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun isBrowsable(): Boolean {
        return true
    }

    override fun onKeyEvent(
        p0: Int,
        p1: KeyEvent
    ): Boolean {
        return MenuHostDefaults.dispatchKeyEvent(
            this,
            p0,
            p1
        )
    }

    /**
     * The ViewModelStore keeps the factory across recreation of this fragment, so a presenter is
     * built only while the factory holds none, and later calls reuse the stored one.
     */
    override fun setupContent() {
        val viewModel = ViewModelProvider(
            this.viewModelStore,
            this.defaultViewModelProviderFactory,
            this.defaultViewModelCreationExtras
        ).get(MiniPlayerController.MiniPlayerControllerFactory::class.java)

        if (viewModel.presenter == null) {
            // Tablets get a CastControlFragment and other devices a MiniPlayerController, both
            // built from the application context.
            val playerController = if (DeviceInfo.isTablet()) {
                CastControlFragment(requireActivity().applicationContext)
            } else {
                MiniPlayerController(requireActivity().applicationContext)
            }
            viewModel.presenter = playerController
        }

        (viewModel.presenter as MiniPlayerController).setView(this)
        attachPresenter(viewModel.presenter)
    }

    /**
     * Row p0 of the metadata view gets the texts in p1; setOptions routes here too.
     */
    override fun showMessage(
        p0: Int,
        p1: Array<out CharSequence>
    ) {
        miniPlayerMetadataView.setRowText(
            p0,
            p1
        )
    }
    override fun setRemainingTime(p0: SpannableStringBuilder) {

    }
    override fun setArtStyle(
        p0: Artwork?,
        p1: PlayingInfoArtStyle
    ) {
        ArtworkHelper.loadArtwork(
            this,
            p0,
            p1
        )
    }

    /**
     * Adds the child fragment only when the child manager holds none, since after recreation it
     * already holds the restored one and a second add would stack a copy. The tag "Container"
     * matches getFragmentTag, and the child gets this fragment's arguments.
     */
    override fun resetTransitionState() {
        if (childFragmentManager.fragments.size == 0) {
            val newFragment = createMiniPlayerFragment()
            newFragment.arguments = this.arguments

            childFragmentManager.beginTransaction()
                .add(R.id.main_container, newFragment, "Container")
                .commit()
        }

        // Cleared first so that repeated calls keep exactly the two side buttons instead of
        // appending duplicates.
        tintedButtons.clear()
        tintedButtons.add(miniPlayerButton1)
        tintedButtons.add(miniPlayerButton3)

        // With no presenter yet, the "playerTransition" shared element on gestureView is not
        // registered at all.
        presenter?.let {
            it.addSharedElement(SharedElementPair(gestureView, "playerTransition"))
        }

        super.resetTransitionState()
    }

    /**
     * Supplies the content for main_container; resetTransitionState calls it only when the child
     * manager holds no fragments.
     */
    abstract fun createMiniPlayerFragment(): BaseFragment<*>

    override fun configureGestures(
        p0: Context,
        p1: GestureEventListener,
        p2: Set<String>
    ) {
        ArtworkHelper.attachContext(
            this,
            p0,
            p1,
            p2
        )
    }

    override fun getCurrentFragment(): Fragment {
        return MenuHostDefaults.findFragment(
            this
        )
    }

    override fun setTitle(value: String) {
        this.titleValue = value
    }

    override fun getHostContext(): Context {
        return requireActivity()
    }

    override fun setTransitionName(title: String?) {
        ArtworkHelper.setTransitionName(
            this,
            title
        )
    }

    override fun registerObserver(p0: MenuLifecycleObserver) {
        MenuHostDefaults.registerLifecycleObservers(
            this,
            p0
        )
    }

    override fun populateMetadata(artistData: ListItem) {
        miniPlayerMetadataView.populateViews(artistData)
    }

    /**
     * A null definition is ignored, so slot p0 keeps whatever it showed before.
     */
    override fun applyButtonDefinition(p0: Int, p1: MediaButtonDefinition?) {
        if (p1 == null) return
        MediaButtonViewHelpers.applyDefinition(
            this,
            p0,
            p1
        )
    }

    override fun collapseAppBar() {
        // The second argument makes the collapse animated.
        appBarLayout.setExpanded(false, true)
    }

    /** The child fragment manager, read on first use (it throws before the fragment is attached). */
    override fun getLazyFragmentManager(): FragmentManager {
        return lazyFragmentManager.value
    }

    override fun attachMenuHost(
        p0: BasePresenter<*>,
        p1: Boolean,
        p2: Boolean
    ) {
        super.attachMenuHost(
            p0,
            p1,
            p2
        )
    }

    override fun getSpanMap(): Map<Int, Int> {
        return miniPlayerMetadataView.textColors
    }

    override fun getTitle(): String {
        return titleValue
    }

    override fun clearTitle() {
        setTitle("")
    }

    override fun getActionBarView(): View {
        return toolbar
    }

    override fun setPlayState(playState: Int) {
        MediaButtonViewHelpers.updatePlayPauseIcon(this, playState)
    }

    override fun setDuration(duration: Int) {
        ArtworkHelper.updateProgressMax(this, duration)
    }

    /**
     * Progress is divided by 1000 with truncation: 65432 becomes 65, and anything below 1000
     * becomes 0. The animated overload of ProgressBar.setProgress exists only from API 24, so
     * older devices get the value without animation and animate is ignored. setPosition passes
     * through here as well, with the same division.
     */
    override fun setProgressValue(progress: Int, animate: Boolean) {
        val bar = getProgressBar()
        val value = progress / 1000
        if (ResourceUtils.isAtLeastSdk(24)) {
            bar.setProgress(value, animate)
        } else {
            bar.setProgress(value)
        }
    }
    override fun setElapsedTime(spannableStringBuilder: SpannableStringBuilder) {

        // Mini-player doesn't show elapsed time.
    }

    override fun getToolbarView(): View {
        return toolbar
    }


    override fun getPauseClickIds(): LatestValueSubject<Int> {
        return secondaryTintEvents
    }

    override fun getTintedButtons(): ArrayList<AestheticTintedImageButton> {
        return tintedButtons
    }

    override fun clearGestures() {
        GestureHostUtil.removeTouchListener(this)
    }

    override fun hideGestureView() {
        // GONE also takes the view out of layout, unlike INVISIBLE.
        gestureView.visibility = View.GONE
    }
    override fun registerEventSubscriber(p0: Any) {
        EventSubscriberRegistry.register(p0)
    }

    // ArtworkView / PlayingInfoView / MediaButtonView / GestureHost / MenuHost, over the members
    // above.
    override fun getRootView(): View = miniPlayerAlbumArt
    override fun getProgressBar(): ProgressBar = miniPlayerProgressBar
    override fun getArtView(): CrossfadeImageView = miniPlayerAlbumArt
    override fun getButtons(): ArrayList<Float> = ArrayList()
    override fun getPlayDrawable(): Drawable = pauseToPlayDrawable
    override fun getPauseDrawable(): Drawable = playToPauseDrawable
    override fun getPlayPauseButton(): AestheticTintedImageButton = mediaButtonPlayPause
    override fun getButtonList(): ArrayList<AestheticTintedImageButton> = tintedButtons
    override fun setOptions(selected: Int, options: Array<out CharSequence>) = showMessage(selected, options)
    override fun setTheme(listItem: ListItem) = populateMetadata(listItem)
    override fun setPlaylistInfo(info: String?) {}
    override fun setPosition(position: Int, scheduled: Boolean) = setProgressValue(position, scheduled)
    override fun getState(): GestureState = controller
    override fun setState(state: GestureState) {
        controller = state
    }
    /**
     * Same lazily read child fragment manager as getLazyFragmentManager.
     */
    override fun getHostFragmentManager(): FragmentManager = getLazyFragmentManager()
    /**
     * Must match the tag resetTransitionState uses when it adds the child fragment, and the
     * fragmentTag set in MiniPlayerSettings' container state.
     */
    override fun getFragmentTag(): String = "Container"
    override fun prepareMenu(tag: String) {}
    override fun clearMenu() {
        // Removes every item from the toolbar menu.
        toolbar.menu.clear()
    }
}
