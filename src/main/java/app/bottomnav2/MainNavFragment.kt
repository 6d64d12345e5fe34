/*
 * Runs the bottom navigation screen together with its mini player, acting as the FragmentHost view
 * for a BottomNavFragment presenter. setupContent fetches or creates that presenter in a
 * ViewModel, binds it to this instance and attaches it. From then on the host methods take in
 * metadata, play state, progress and artwork, and either write them to bound views or hand them to
 * shared helpers. resetTransitionState wires the nav bar's listeners and insets, and navigateTo
 * pushes an entry onto the selected backstack. Gesture calls pass through an inner gesture layer
 * that shares the fragment's stored GestureState.
 */
package app.bottomnav2

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.platform.isAtLeastSdk
import app.gestures.GestureState
import android.text.SpannableStringBuilder as Spans
import app.gesture.GestureEventListener
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonView.MediaButtonViewHelpers
import app.playinginfo.PlayingInfoArtStyle
import art.Artwork
import app.widgets.ListItem as MetadataModel
import app.nav.screens.NavigationEntry
import app.nav.screens.SuffixedPage
import app.navigation.NavItemSelectedListener
import app.rx.subjects.LatestValueSubject
import app.gesture.GestureHost
import app.player3.ArtworkView
import app.ui.base.BaseFragment
import app.util.bindDrawable
import app.viewbinding.bindView
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.google.android.material.bottomnavigation.BottomNavigationView
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.CrossfadeImageView
import prirelor.gmmp.ui.shared.view.CustomMetadataView

open class MainNavFragment : BaseFragment<BottomNavFragment>(), FragmentHost {
  /**
   * childFragmentManager throws when the fragment is not attached, so the first getChildManager
   * call must come after attachment; later calls reuse the cached manager.
   */
  private val lazyChildFragmentManager by lazy { childFragmentManager }

  val bottomNavView: BottomNavigationView by bindView(R.id.bottom_nav)
  private val miniPlayerButton1: AestheticTintedImageButton by bindView(R.id.miniPlayerButton1)
  private val miniPlayerButton3: AestheticTintedImageButton by bindView(R.id.miniPlayerButton3)
  val miniPlayerMetadataView: CustomMetadataView by bindView(R.id.miniplayer_metadata_view)
  val miniPlayerAlbumArt: CrossfadeImageView by bindView(R.id.miniplayer_album_art)

  final override fun getArtView(): CrossfadeImageView = miniPlayerAlbumArt
  private val miniPlayerProgressBar: ProgressBar by bindView(R.id.miniplayer_progress_bar)
  val mediaButtonPlayPause: AestheticTintedImageButton by bindView(R.id.media_button_play_pause)

  final override fun getPlayPauseButton(): AestheticTintedImageButton? = mediaButtonPlayPause

  /**
   * Holds the two mini player buttons; it is refilled in resetTransitionState and handed out by
   * getButtonList.
   */
  private val tintableButtons: ArrayList<AestheticTintedImageButton> = ArrayList()

  private val tintableViews: ArrayList<View> = ArrayList()

  private val pauseToPlayDrawable: Drawable by bindDrawable(R.drawable.ic_pause_to_play)

  private val playToPauseDrawable: Drawable by bindDrawable(R.drawable.ic_play_to_pause)

  /**
   * Handed out as the play/pause click ids by getPlayPauseClickIds; secondaryColors likewise
   * serves getPauseClickIds.
   */
  private val primaryColors = LatestValueSubject<Int>()

  private val secondaryColors = LatestValueSubject<Int>()

  val gestureView: View by bindView(R.id.gesture_layer_art)

  /**
   * Null until setState is called; getState asserts non-null, so reading it first throws.
   */
  private var themeEngine: GestureState? = null

  final override fun getPlayPauseClickIds(): LatestValueSubject<Int> = primaryColors

  /** No per-size paddings: the mini player's buttons keep their own. */
  final override fun getButtons(): ArrayList<Float> = ArrayList()

  /**
   * The root view given to the host is the album art view, not the fragment's layout root.
   */
  final override fun getRootView(): View = miniPlayerAlbumArt

  final override fun setupContent() {
    // Scoped to this fragment's own store, so the presenter kept in it outlives view recreation on
    // configuration change.
    val viewModel = ViewModelProvider(
        viewModelStore,
        defaultViewModelProviderFactory,
        defaultViewModelCreationExtras
    )[BottomNavFragment.Factory::class.java]

    // A presenter is built only when none is stored, using the application context and the
    // fragment arguments; later calls reuse the stored one.
    val current = viewModel.presenter ?: BottomNavFragment(
        requireActivity().applicationContext,
        requireArguments()
    ).also { viewModel.presenter = it }

    // Points the presenter, new or reused, at this fragment instance, so a reused presenter gets
    // the current view rather than the one it was made with.
    current.setView(this)

    attachPresenter(viewModel.presenter)
  }

  final override fun setOptions(i: Int, options: Array<out CharSequence>) {
    miniPlayerMetadataView.setRowText(i, options)
  }

  override fun resetTransitionState() {
    // Cleared first so repeated resets don't add the same buttons twice; both buttons are in the
    // list before the superclass reset runs.
    tintableButtons.clear()
    tintableButtons += miniPlayerButton1
    tintableButtons += miniPlayerButton3

    super.resetTransitionState()

    bottomNavView.setOnItemSelectedListener(NavItemSelectedListener(this))
    // With a reselect listener set, tapping the tab that is already selected lands here and does
    // nothing, instead of reaching NavItemSelectedListener.
    bottomNavView.setOnItemReselectedListener {
    }

    if (isAtLeastSdk(36)) {
      // Pads the bar by the navigation bar insets on left, bottom and right, leaving top padding
      // as it was; a 48 px bottom inset gives 48 px bottom padding. Returning CONSUMED keeps the
      // insets from passing on to the bar's children.
      ViewCompat.setOnApplyWindowInsetsListener(bottomNavView) { view, windowInsets ->
        val navInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())

        view.updatePadding(
            left = navInsets.left,
            bottom = navInsets.bottom,
            right = navInsets.right
        )

        WindowInsetsCompat.CONSUMED
      }
    }
  }

  fun navigateTo(item: NavigationEntry) {
    // Any null along the chain (presenter, its nav fragment, that fragment's presenter, the
    // backstack or the selected stack) makes this a silent no-op. Otherwise the entry goes onto
    // the selected stack, tagged with that stack's key.
    presenter?.run {
      this.findNavFragment()?.presenter
          ?.backstack
          ?.run {
            this.stacks[this.selectedStack]?.goTo(SuffixedPage(item, this.selectedStack!!))
          }
    }
  }

  final override fun getPlayDrawable(): Drawable = pauseToPlayDrawable

  final override fun getHostContext(): Context = requireActivity()

  /**
   * The mini player shows no elapsed or remaining time text, so this method and setElapsedTime
   * ignore their input.
   */
  final override fun setRemainingTime(s: SpannableStringBuilder?) {
  }

  final override fun setPosition(i: Int) {
    // Assigning selectedItemId selects the item and fires the selection listener, so it is done
    // only when the id actually changes.
    if (this.bottomNavView.selectedItemId != i) {
      this.bottomNavView.selectedItemId = i
    }
  }

  final override fun setTheme(metadata: MetadataModel) {
    miniPlayerMetadataView.populateViews(metadata)
  }

  final override fun getState(): GestureState = themeEngine!!

  final override fun getButtonList(): ArrayList<AestheticTintedImageButton> = tintableButtons

  final override fun getProgressBar(): ProgressBar = miniPlayerProgressBar

  final override fun getChildManager(): FragmentManager = lazyChildFragmentManager

  final override fun getSpanMap(): Map<Int, Int> = miniPlayerMetadataView.textColors

  final override fun setPosition(position: Int, animate: Boolean) {
    val bar = getProgressBar()
    // Integer division by 1000 truncates: a position of 61500 gives progress 61, in line with
    // setDuration taking seconds.
    val progress = position / 1000
    // The animating setProgress overload exists only from API 24 (N); older devices get the value
    // set directly, and animate is ignored.
    if (isAtLeastSdk(Build.VERSION_CODES.N)) {
      bar.setProgress(progress, animate)
      return
    }
    bar.progress = progress
  }

  final override fun setState(d: GestureState) {
    // Stores the state that getState returns, for the fragment and its gesture layer alike.
    themeEngine = d
  }

  final override fun getPauseClickIds(): LatestValueSubject<Int> = secondaryColors

  final override fun setElapsedTime(s: SpannableStringBuilder?) {
  }

  final override fun getPauseDrawable(): Drawable = playToPauseDrawable

  /**
   * Button binding, play/pause icon updates, artwork and the progress maximum are all delegated to
   * shared helpers that get this fragment as their host.
   */
  final override fun setDefinition(mediaButtonDefinition: MediaButtonDefinition) {
    MediaButtonViewHelpers.bindButton(this, mediaButtonDefinition)
  }

  final override fun setButtonDefinition(slot: Int, definition: MediaButtonDefinition) {
    MediaButtonViewHelpers.applyDefinition(this, slot, definition)
  }

  final override fun setPlayState(playState: Int) {
    MediaButtonViewHelpers.updatePlayPauseIcon(this, playState)
  }

  /**
   * Nothing is redrawn here; invalidate and setPlaylistInfo have no effect on this view.
   */
  final override fun invalidate() {
  }

  final override fun setArtStyle(artwork: Artwork?, playingInfoArtStyle: PlayingInfoArtStyle) {
    ArtworkView.ArtworkHelper.loadArtwork(this, artwork, playingInfoArtStyle)
  }

  final override fun setDuration(seconds: Int) {
    ArtworkView.ArtworkHelper.updateProgressMax(this, seconds)
  }

  final override fun setPlaylistInfo(info: String?) {
  }

  /** The gesture layer over the art: the mini player's gestures are recognised on it. */
  private val gestureLayer = object : GestureHost {
    override fun configureGestures(context: Context, listener: GestureEventListener, eventSet: Set<String>) =
      GestureHost.GestureHostUtil.configureGestures(this, context, listener, eventSet)

    // getState and setState route back to the fragment, so the layer and the fragment share one
    // stored state.
    override fun getState(): GestureState = this@MainNavFragment.getState()

    override fun getView(): View = gestureView

    override fun setState(state: GestureState) = this@MainNavFragment.setState(state)

    override fun clearGestures() = GestureHost.GestureHostUtil.removeTouchListener(this)
  }

  /**
   * Gesture set-up and removal go through gestureLayer, whose view is gestureView.
   */
  final override fun configureGestures(context: Context, listener: GestureEventListener, eventSet: Set<String>) {
    gestureLayer.configureGestures(context, listener, eventSet)
  }

  final override fun clearGestures() {
    gestureLayer.clearGestures()
  }
}
