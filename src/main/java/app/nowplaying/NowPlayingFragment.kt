/*
 * Runs the now-playing screen. It binds the page's views (four required and six optional media
 * buttons, art, seek bar, time texts, metadata, toolbar and the optional ad views) and hands them
 * to a presenter through the PlaybackView getters and setters. setupContent gets or creates that
 * presenter in a view model and attaches it. The presenter then drives the screen by calling back
 * into these methods with positions, times, icons, padding and ad commands. The busy flag, set
 * through setDragging, stops the seek bar and elapsed text from being updated while it is true.
 * Several calls pass this fragment to helper objects.
 */
package app.nowplaying

import activity.BaseActivity
import alternate.AlternateNowPlayingPresenter
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.util.Size
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import app.ui.base.BaseFragment
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import compat.isSdkAtLeast
import device.isAlternateUi
import settings.AppPreferences
import app.gestures.GestureState
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.CrossfadeImageView
import prirelor.gmmp.ui.shared.view.CustomMetadataView
import helpers.createFirstCache
import helpers.createSecondCache
import screen.applyScreenSetting
import screen.toScreenSetting
import preferences.PlayerPreferences
import app.rx.subjects.LatestValueSubject
import app.widgets.ListItem as ColorTheme
import app.viewbinding.bindOptionalView
import app.viewbinding.bindView
import android.graphics.drawable.Animatable
import app.ads.view.AdView2
import app.events.ChangeEvent
import app.events.EventSource
import app.gesture.GestureEventListener
import app.gesture.GestureHost
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonView
import app.player3.MediaView2
import app.playinginfo.PlayingInfoArtStyle
import art.Artwork
import io.reactivex.rxjava3.core.CompletableSource
import app.mediabutton.layoutMode

open class NowPlayingFragment : BaseFragment<NowPlayingPresenter>(), PlaybackView {

    /**
     * Buttons one to four use bindView and are required. Buttons five to ten use bindOptionalView,
     * so each may be null in layouts that lack it.
     */
    private val mediaButton1 by bindView<AestheticTintedImageButton>(R.id.nowplaying_media_button_1)
    private val mediaButton2 by bindView<AestheticTintedImageButton>(R.id.nowplaying_media_button_2)
    private val mediaButton3 by bindView<AestheticTintedImageButton>(R.id.nowplaying_media_button_3)
    private val mediaButton4 by bindView<AestheticTintedImageButton>(R.id.nowplaying_media_button_4)
    private val mediaButton5 by bindOptionalView<AestheticTintedImageButton>(R.id.nowplaying_media_button_5)
    private val mediaButton6 by bindOptionalView<AestheticTintedImageButton>(R.id.nowplaying_media_button_6)
    private val mediaButton7 by bindOptionalView<AestheticTintedImageButton>(R.id.nowplaying_media_button_7)
    private val mediaButton8 by bindOptionalView<AestheticTintedImageButton>(R.id.nowplaying_media_button_8)
    private val mediaButton9 by bindOptionalView<AestheticTintedImageButton>(R.id.nowplaying_media_button_9)
    private val mediaButton10 by bindOptionalView<AestheticTintedImageButton>(R.id.nowplaying_media_button_10)
    private val albumArtView by bindView<CrossfadeImageView>(R.id.nowplaying_album_art_view)
    private val currentTimeText by bindView<TextView>(R.id.nowplaying_current_time_text)
    private val metadataView by bindView<CustomMetadataView>(R.id.nowplaying_metadata_view)
    private val totalTimeText by bindView<TextView>(R.id.nowplaying_total_time_text)
    private val seekBar by bindView<SeekBar>(R.id.nowplaying_seek_bar)
    override val toolbar by bindView<Toolbar>(R.id.nowplaying_toolbar)
    private val imageTopScrim by bindOptionalView<View>(R.id.image_top_scrim)
    private val artBackground by bindOptionalView<CrossfadeImageView>(R.id.nowplaying_album_art_bg)
    /**
     * Empty until resetTransitionState fills it from the media buttons that exist. getButtonList
     * returns this same list, not a copy.
     */
    private val buttonList = ArrayList<AestheticTintedImageButton>()
    private val mediaButtonPlayPause by bindView<AestheticTintedImageButton>(R.id.nowplaying_media_button_play_pause)
    private val pauseToPlayDrawable: Drawable by createFirstCache(R.drawable.avd_pause_to_play)
    private val playToPauseDrawable: Drawable by createFirstCache(R.drawable.avd_play_to_pause)
    /**
     * Handed out by getPlayPauseClickIds. progressStateChanges below is handed out by
     * getPauseClickIds.
     */
    private val buttonStateChanges: LatestValueSubject<Int> = LatestValueSubject<Int>()
    private val progressStateChanges: LatestValueSubject<Int> = LatestValueSubject<Int>()
    private val transitionRoot by bindView<View>(R.id.nowplaying_root)
    /**
     * Filled by resetTransitionState in a fixed order: small, medium, large, extra. An index into
     * it therefore picks a button size.
     */
    private val buttonPaddings = ArrayList<Float>()
    private val smallButtonPadding: Float by createSecondCache(R.dimen.small_button_padding)
    private val mediumButtonPadding: Float by createSecondCache(R.dimen.medium_button_padding)
    private val largeButtonPadding: Float by createSecondCache(R.dimen.large_button_padding)
    private val extraButtonPadding: Float by createSecondCache(R.dimen.extra_button_padding)
    private val gestureView by bindView<View>(R.id.nowplaying_gesture_rect_view)
    override val floatingActionButton by bindOptionalView<FloatingActionButton>(R.id.nowplaying_fab)
    /**
     * Starts true. onCreate sets it to false only when the "showBack" argument is true.
     */
    private var isRootScreenFlag: Boolean = true
    private val bannerAdContainer by bindOptionalView<FrameLayout>(R.id.nowplaying_ad_container)
    private val bannerAdFallback by bindOptionalView<View>(R.id.nowplaying_ad_placeholder)
    private val bannerAdFallbackMetadataView by bindOptionalView<CustomMetadataView>(R.id.nowplaying_ad_placeholder_metadata)
    private val bannerAdFallbackButton by bindOptionalView<Button>(R.id.nowplaying_ad_placeholder_button)

    /**
     * Null until setState is called. getState uses !!, so reading it before then throws a
     * NullPointerException.
     */
    private var gestureState: GestureState? = null
    private var adView: AdView? = null
    /**
     * The dragging flag behind isDragging and setDragging. setPosition and setElapsedTime skip
     * their updates while it is true.
     */
    private var busy: Boolean = false

    val isRootScreen: Boolean
        get() = isRootScreenFlag

    override fun getPlayDrawable(): Drawable =
        playToPauseDrawable

    override fun getPauseDrawable(): Drawable =
        pauseToPlayDrawable

    val isAnimating: Boolean
        get() = false

    override fun getAdContainer(): FrameLayout? =
        bannerAdContainer

    override fun getMetadataView4(): CustomMetadataView =
        metadataView

    override fun getFallbackMetadataView(): CustomMetadataView? =
        bannerAdFallbackMetadataView

    /**
     * Reaches the metadata view through the metadataView4 property, which getMetadataView4 backs.
     */
    override fun getSpanMap(): Map<Int, Int> =
        metadataView4.textColors

    override fun getSeekBar2(): SeekBar =
        seekBar

    override fun getFab(): FloatingActionButton? =
        floatingActionButton

    override fun isDragging(): Boolean =
        busy
    override fun setDragging(value: Boolean) {
            busy = value
        }

    override fun getBannerAd(): AdView? =
        adView

    override fun getBackgroundView(): CrossfadeImageView? =
        artBackground

    val topScrim: View?
        get() = imageTopScrim

    override fun getTitleView(): TextView =
        currentTimeText

    val header: View
        get() = toolbar

    val titleBarView: View
        get() = toolbar

    override fun getCloseButton(): Button? =
        bannerAdFallbackButton

    override fun getHostContext(): Context =
        requireActivity()

    override fun getState(): GestureState =
        gestureState!!
    override fun setState(value: GestureState) {
            gestureState = value
        }

    /** None before the view exists (the presenter refreshes its buttons from onCreate on). */
    override fun getPlayPauseButton(): AestheticTintedImageButton? =
        if (view != null) mediaButtonPlayPause else null

    override fun getPlayPauseClickIds(): LatestValueSubject<Int> =
        buttonStateChanges

    override fun getPauseClickIds(): LatestValueSubject<Int> =
        progressStateChanges

    override fun getCoverView(): CrossfadeImageView =
        albumArtView

    override fun getPlaceholderView(): View? =
        bannerAdFallback

    override fun getContainerView(): View =
        gestureView

    /**
     * coverView resolves through getCoverView to the album art view, so the root view reported
     * here is the art, not the page root.
     */
    override fun getRootView(): View =
        coverView

    override fun setBannerAd(ad: AdView?) {
        adView = ad
    }

    /**
     * Takes a view id rather than a position. It returns null before the page's views exist, for
     * ids outside the ten media buttons and for optional buttons 5 to 10 that the current layout
     * lacks, so callers return early on null.
     */
    fun getView(index: Int): AestheticTintedImageButton? {
        view ?: return null
        // Matches against resource ids. For example, passing R.id.nowplaying_media_button_3
        // returns mediaButton3, while passing the number 3 falls through to null.
        return when (index) {
            R.id.nowplaying_media_button_1 -> mediaButton1
            R.id.nowplaying_media_button_2 -> mediaButton2
            R.id.nowplaying_media_button_3 -> mediaButton3
            R.id.nowplaying_media_button_4 -> mediaButton4
            R.id.nowplaying_media_button_5 -> mediaButton5
            R.id.nowplaying_media_button_6 -> mediaButton6
            R.id.nowplaying_media_button_7 -> mediaButton7
            R.id.nowplaying_media_button_8 -> mediaButton8
            R.id.nowplaying_media_button_9 -> mediaButton9
            R.id.nowplaying_media_button_10 -> mediaButton10
            else -> null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No arguments gives null, which becomes false, so the screen is a root screen. With
        // showBack set to true, isRootScreen reports false.
        isRootScreenFlag = !(arguments?.getBoolean("showBack") ?: false)
    }

    override fun setupContent() {
        // The view model keeps the presenter across configuration changes
        val viewModel = ViewModelProvider(this).get(NowPlayingPresenter.Factory::class.java)
        // A presenter is built only when the view model holds none. A recreated fragment therefore
        // reuses the existing presenter. Both branches give it the application context, so the
        // presenter, which outlives this fragment in the view model, holds no reference to the
        // activity.
        if (viewModel.presenter == null) {
            viewModel.presenter = if (isAlternateUi()) {
                AlternateNowPlayingPresenter(requireActivity().applicationContext)
            } else {
                NowPlayingPresenter(requireActivity().applicationContext)
            }
        }
        (viewModel.presenter as NowPlayingPresenter).attach(this)
        attachPresenter(viewModel.presenter)
    }

    override fun getLayoutRes(): Int {
        // The property is copied to a local so the null check smart-casts it.
        val presenter = presenter
        if (presenter != null) {
            return presenter.layoutResId
        }
        // Without a presenter, the default layout of the setting: 3 for installs of 553 or later
        return (if (AppPreferences.getInstallVersion() >= 553) NowPlayingLayout.LAYOUT_3.layoutId else NowPlayingLayout.LAYOUT_2.layoutId).toInt()
    }

    override fun showAds(fixedWidth: Boolean, size: Size, landscape: Boolean) {
        // The container and its placeholder are always shown together. Either view may be absent
        // from the layout, hence the ?. calls.
        adContainer?.visibility = View.VISIBLE
        placeholderView?.visibility = View.VISIBLE
    }

    override fun hideAds() {
        adContainer?.visibility = View.GONE
        placeholderView?.visibility = View.GONE
    }

    override fun setItemEnabled(i: Int, state: Boolean) {
        val button = getView(i) ?: return
        // true shows the play arrow and false shows the replay icon. Either way the tint state is
        // set to 1.
        button.setImageResource(if (state) R.drawable.ic_play_arrow_white_24dp else R.drawable.ic_replay_white_24dp)
        button.tintedState = 1
    }

    override fun updateProgress(i: Int, state: Int) {
        val button = getView(i) ?: return
        // State 0 gets tint 0, and states 1 to 3 keep tint 1. Any other state returns early and
        // leaves the button unchanged; for example, state 4 changes nothing.
        var tint = 1
        when (state) {
            0 -> tint = 0
            1 -> {}
            2 -> {}
            3 -> {}
            else -> return
        }
        // States 2 and 3 get the auto DJ and album shuffle icons; states 0 and 1 both show shuffle.
        val drawable = when (state) {
            2 -> R.drawable.ic_auto_dj
            3 -> R.drawable.ic_shuffle_albums
            else -> R.drawable.ic_shuffle
        }
        button.setImageResource(drawable)
        button.tintedState = tint
    }

    override fun setTheme(theme: ColorTheme) {
        metadataView4.populateViews(theme)
    }

    override fun hideLoading() {
        // Clearing both transitions means later fragment transactions on this fragment run without
        // its enter and exit animations.
        exitTransition = null
        enterTransition = null
    }

    override fun refreshList() {
        // Only the bottom padding is zeroed. Left, top and right keep their current values.
        coverView.setPadding(
            coverView.paddingLeft,
            coverView.paddingTop,
            coverView.paddingRight,
            0
        )
    }

    fun setArtTransitionName(name: String) {
        ViewCompat.setTransitionName(coverView, name)
    }

    override fun setOptions(i: Int, options: Array<CharSequence>) {
        metadataView4.setRowText(i, options)
    }

    override fun setPosition(i: Int, z: Boolean) {
        // While a drag is in progress the position update is dropped. Otherwise i is divided by
        // 1000 with integer truncation, so 83500 becomes 83.
        if (!isDragging) {
            // The two-argument setProgress, which takes an animate flag, exists only from API 24.
            // Older versions use the single-argument form and lose z.
            if (isSdkAtLeast(24)) {
                seekBar2.setProgress(i / 1000, z)
            } else {
                seekBar2.setProgress(i / 1000)
            }
        }
    }

    override fun resetTransitionState() {
        // Both lists are cleared before being refilled, so repeated calls do not add duplicates.
        // listOfNotNull drops the optional buttons the layout lacks; a layout with only the four
        // required buttons yields four entries.
        buttonList.clear()
        // Add buttons
        buttonList.addAll(
            listOfNotNull(
                mediaButton1,
                mediaButton2,
                mediaButton3,
                mediaButton4,
                mediaButton5,
                mediaButton6,
                mediaButton7,
                mediaButton8,
                mediaButton9,
                mediaButton10
            )
        )
        // Create button paddings
        buttonPaddings.clear()
        buttonPaddings.addAll(
            listOf(
                smallButtonPadding,
                mediumButtonPadding,
                largeButtonPadding,
                extraButtonPadding
            )
        )
        // The lists are filled before the base class's resetTransitionState runs.
        super.resetTransitionState()
        // The keep-awake preference is applied only when the host is a BaseActivity. Any other
        // host skips this step.
        val baseActivity = activity as? BaseActivity
        if (baseActivity != null) {
            applyScreenSetting(baseActivity, toScreenSetting(PlayerPreferences.keepAwake().value))
        }
    }

    override fun onStopAds() {
        // Stopping only detaches the banner from its container, and only when both exist. The
        // banner object is kept. Destroying it is left to destroyAds.
        val ad = bannerAd
        val container = adContainer
        if (ad != null && container != null) {
            container.removeView(ad)
        }
    }

    override fun onResumeAds() {
        bannerAd?.resume()
    }

    fun updateAdLayout(adHeight: Int) {
        // Sets the play/pause button's height to the given ad height; the other layout parameters
        // are left as they are.
        mediaButtonPlayPause.updateLayoutParams<ViewGroup.LayoutParams> {
            height = adHeight
        }
    }

    override fun setRemainingTime(text: SpannableStringBuilder) {
        totalTimeText.text = text
    }

    override fun setElapsedTime(text: SpannableStringBuilder) {
        // Only the elapsed text is held back during a drag. setRemainingTime above updates the
        // other time text unconditionally.
        if (!isDragging) {
            currentTimeText.text = text
        }
    }

    override fun setDuration(time: Int) {
        // The max is assigned only when it differs, so calls that repeat the same duration leave
        // the seek bar untouched.
        if (seekBar2.max != time) {
            seekBar2.max = time
        }
    }

    override fun pauseAds() {
        bannerAd?.pause()
    }

    override fun destroyAds() {
        bannerAd?.destroy()
        // Clearing the reference after destroy turns later pause, resume and stop calls into
        // no-ops, since they go through bannerAd?.
        setBannerAd(null)
    }

    override fun scrollTo(i: Int) {
        // Uses the value as the metadata view's minimum height; nothing is scrolled.
        metadataView4.minimumHeight = i
    }

    override fun setRange(index: Int, orientation: Int) {
        val imageButton = getView(index) ?: return
        // Orientation 0 shows the repeat icon with tint 0, and 1 shows the same icon with tint 1.
        // Orientation 2 shows repeat-one with tint 1. Any other value returns early and leaves the
        // button unchanged.
        var tint = 1
        val icon = when (orientation) {
            0 -> {
                tint = 0
                R.drawable.ic_repeat_on
            }
            1 -> R.drawable.ic_repeat_on
            2 -> R.drawable.ic_repeat_one_on
            else -> return
        }
        imageButton.setImageResource(icon)
        imageButton.tintedState = tint
    }

    override fun getButtonList(): ArrayList<AestheticTintedImageButton> = buttonList

    /** The vertical paddings of the four button sizes. */
    override fun getButtons(): ArrayList<Float> = buttonPaddings

    /**
     * Falls back to LAYOUT_2's id when there is no presenter or its view model is null.
     */
    override fun getLayoutMode(): Int = presenter?.viewModel?.layoutMode ?: NowPlayingLayout.LAYOUT_2.id

    override fun setArtStyle(artwork: Artwork?, style: PlayingInfoArtStyle) {
        MediaView2.MediaViewHelper.loadArtwork(this, artwork, style)
    }

    /** The playlist position line, shown under the toolbar title. */
    override fun setPlaylistInfo(info: String?) {
        toolbar.subtitle = info
    }

    override fun setDefinition(mediaButtonDefinition: MediaButtonDefinition) {
        MediaButtonView.MediaButtonViewHelpers.bindButton(this, mediaButtonDefinition)
    }

    /** The play/pause button's definition, shown in the given play state. */
    override fun setButtonDefinition(slot: Int, definition: MediaButtonDefinition) {
        MediaButtonView.MediaButtonViewHelpers.applyDefinition(this, slot, definition)
    }

    override fun setPlayState(playState: Int) {
        MediaButtonView.MediaButtonViewHelpers.updatePlayPauseIcon(this, playState)
    }

    /** Stops a running play/pause animation (the screen is no longer shown). */
    override fun invalidate() {
        (mediaButtonPlayPause.drawable as? Animatable)?.stop()
    }

    /** Sends the seek bar's changes to the presenter. */
    override fun applyState(nowPlayingPresenter: NowPlayingPresenter) {
        MediaView2.MediaViewHelper.bindLifecycle(this, nowPlayingPresenter)
    }

    /** Shows the position being dragged to in the title view. */
    override fun setCallback(changeEvent: ChangeEvent) {
        MediaView2.MediaViewHelper.updateText(this, changeEvent)
    }

    override fun configureGestures(context: Context, listener: GestureEventListener, eventSet: Set<String>) {
        GestureHost.GestureHostUtil.configureGestures(this, context, listener, eventSet)
    }

    override fun clearGestures() {
        GestureHost.GestureHostUtil.removeTouchListener(this)
    }

    override fun onPauseAds() {
        bannerAd?.pause()
    }

    override fun refreshAds(fixedWidth: Boolean, size: Size, landscape: Boolean) {
        // Loading is delegated to the ad helper. showAds, by contrast, only changes visibility.
        AdView2.AdHelper.loadBannerAd(this, fixedWidth, size, landscape)
    }

    /** The horizontal padding of the art (wide screens get more). */
    override fun showError(resId: Int) {
        // The argument is used as both the left and the right padding. Top and bottom stay as they
        // are; for example, 48 pads 48 pixels on each side.
        coverView.setPadding(resId, coverView.paddingTop, resId, coverView.paddingBottom)
    }

    /**
     * The qualified super picks PlaybackView's implementation of requestScope rather than one
     * inherited through BaseFragment.
     */
    override fun requestScope(): CompletableSource = super<PlaybackView>.requestScope()
}
