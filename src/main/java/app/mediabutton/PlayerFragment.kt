/*
 * Drives the now-playing screen as a fragment that implements ControlCallbacks, exposing its
 * toolbar, artwork, metadata rows, seek bar, time labels, optional FAB, up to ten media buttons
 * and a play/pause button to its presenter and to the static helpers that do most of the binding.
 * setupContent fetches or creates the presenter, which is retained in a ViewModel factory, and
 * attaches it. resetTransitionState then rebuilds the button list and the padding list before the
 * base reset runs. The private seeking flag, toggled through setDragging, stops position and
 * elapsed-time updates from reaching the views while it is set.
 */
package app.mediabutton

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import app.actions.ResourceUtils
import art.Artwork as CoverStyle
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent as ChangeEvent
import app.functions.ActionCallback
import app.events.EventSubscriber
import app.dispatch2.FabHost.FabHostUtil
import app.menu.ScrollableView
import app.layout.AdaptiveLayoutPicker
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonView.MediaButtonViewHelpers
import app.nowplaying.NowPlayingLayout
import app.nowplaying.NowPlayingPresenter as PlayingInfo
import app.nowplaying.FabLongPressedCallback
import app.player3.MediaView2.MediaViewHelper
import app.playinginfo.PlayingInfoArtStyle
import app.rx.subjects.LatestValueSubject
import app.device.DeviceInfo
import app.ui.base.BaseFragment
import app.ui.base.BasePresenter
import helpers.createSecondCache as bindDimension
import app.util.bindDrawable
import app.viewbinding.ViewBindings
import app.widgets.ListItem
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.CrossfadeImageView
import prirelor.gmmp.ui.shared.view.CustomMetadataView

class PlayerFragment : BaseFragment<MediaButtonListFragment>(), ControlCallbacks {
    /**
     * Optional binding, so the FAB may be absent from the current layout and this property then
     * yields null.
     */
    override val floatingActionButton: FloatingActionButton? by ViewBindings.bindOptionalView(this, R.id.fab)
    override val albumArtView: CrossfadeImageView by ViewBindings.bindView(this, R.id.art);
    override fun getSpanMap(): Map<Int, Int>
        = metadataView.textColors

    override fun setFabIconRes(resId: Int) {
        FabHostUtil.setFabIcon(this, resId);
    }

    override fun setFabVisible(visible: Boolean) {
        FabHostUtil.setVisible(this, !visible);
    }

    override val toolbarView: View
        get() = toolbar

    override fun getTopView(): View {
        return toolbar
    }

    override val metadataView: CustomMetadataView by ViewBindings.bindView(this, R.id.metadata_view)

    override fun setMetadataMinimumHeight(height: Int) {
        metadataView.setMinimumHeight(height);
    }

    override fun setMetadataLines(index: Int, texts: Array<CharSequence>) {
        metadataView.setRowText(index, texts);
    }

    /**
     * Optional; setShuffleEnabled does nothing when this layout is missing.
     */
    private val constraintLayout: ConstraintLayout? by ViewBindings.bindOptionalView(this, R.id.constraint_layout);
    override val seekBar: SeekBar by ViewBindings.bindView(this, R.id.seekbar)

    override val toolbar: Toolbar by ViewBindings.bindView(this, R.id.toolbar);

    override fun setRemainingTime(remainingTime: SpannableStringBuilder) {
        this.totalTimeText.setText(remainingTime);
    }
    override fun showArtStyle(coverStyle: CoverStyle?, artStyle: PlayingInfoArtStyle?) {
        MediaViewHelper.loadArtwork(this, coverStyle, artStyle);
    }

    override fun getRootView(): View
        = this.albumArtView;

    override fun getBackgroundView(): CrossfadeImageView?
        = artBackground;

    override val pauseToPlayDrawable: Drawable by bindDrawable(R.drawable.avd_physics_switch_to_play_icon);

    override val playToPauseDrawable: Drawable by bindDrawable(R.drawable.avd_physics_pause_icon);

    /**
     * Filled by resetTransitionState with four dimensions, in the order small, normal, large and
     * xxlarge.
     */
    override val buttonPaddings: ArrayList<Float> = ArrayList<Float>();

    override val imageTopScrim: View? by ViewBindings.bindOptionalView(this, R.id.image_top_scrim);
    private val artBackground: CrossfadeImageView? by ViewBindings.bindOptionalView(this, R.id.art_background);

    override fun setCallback(callback: ChangeEvent) {
        MediaViewHelper.updateText(this, callback);
    }

    override fun setArtTransitionName(transitionName: String) {
        ViewCompat.setTransitionName(this.albumArtView, transitionName);
    }

    override fun getTitleView(): TextView
        = currentTimeText

    override fun getDragging(): Boolean {
        return this.seeking;
    }

    override fun setDragging(dragging: Boolean) {
        this.seeking = dragging;
    }

    /**
     * Converts milliseconds to whole seconds by integer division, so 61500 ms becomes 61. Nothing
     * changes while the user is dragging, so playback does not pull the thumb away.
     */
    override fun setPosition(ms: Int, animate: Boolean) {
        val seconds = ms / 1000;
        if (!getDragging()) {
            val bar: ProgressBar = this.seekBar;
            // The overload of setProgress that takes an animate flag exists only from API 24, so
            // older devices use the plain setter.
            if (ResourceUtils.isAtLeastSdk(24)) {
                bar.setProgress(seconds, animate);
                return;
            }
            bar.setProgress(seconds);
        }
    }

    override fun animateFabWith(action: ActionCallback<*>?, ev: FabLongPressedCallback?) {
        // The cast changes only the static type; generic arguments are erased, so the same
        // callback object is passed on.
        FabHostUtil.transitionFab(this, action as ActionCallback<Unit>?, ev);
    }

    override fun showsPlaylistToggle(): Boolean {
        return false;
    }

    override fun setTheme(theme: ListItem?) {
        this.metadataView.populateViews(theme);
    }

    override fun applyState(state: PlayingInfo) {
        MediaViewHelper.bindLifecycle(this, state)
    }

    override fun onPlayerEvent(event: Any) {
        EventSubscriber.EventSubscriberRegistry.dispatch(event);
    }

    override fun getFab(): FloatingActionButton?
        = floatingActionButton;

    /**
     * Needs both the constraint layout and the FAB. It edits a copy of the layout's current
     * constraints and applies it back, so constraints on other views are kept.
     */
    override fun setShuffleEnabled(enabled: Boolean) {
        val layout = this.constraintLayout;
        val fab = this.fab;
        if (layout != null && fab != null) {
            val constraintSet = ConstraintSet();
            constraintSet.clone(layout);
            // When enabled, the FAB's top anchor is removed with clear.
            if (enabled) {
                constraintSet.clear(R.id.fab, ConstraintSet.TOP);
            } else {
                // resets one side of the FAB's constraints directly on the set
                val constraints = constraintSet.knownIds;
                // Otherwise the top fields are reset directly, and only if the cloned set knows
                // the FAB. -1 is ConstraintSet.UNSET for both top anchors, and the gone margin is
                // set to Int.MIN_VALUE.
                if (constraints.contains(R.id.fab)) {
                    val constraint = constraintSet.getConstraint(R.id.fab);
                    if (constraint != null) {
                        val layoutParams = constraint.layout
                        layoutParams.topToBottom = -1
                        layoutParams.topToTop = -1;
                        layoutParams.topMargin = 0;
                        layoutParams.goneTopMargin = -2147483648;
                    }
                }
            }

            // The bottom anchor is removed in both branches before the set is applied to the
            // layout.
            constraintSet.clear(R.id.fab, ConstraintSet.BOTTOM);
            constraintSet.applyTo(layout);
        }
    }

    override fun canSwipe(): Boolean {
        return false;
    }

    override fun setElapsedTime(elapsedTime: SpannableStringBuilder) {
        // Playback updates are dropped while dragging, the same as in setPosition.
        if (!getDragging()) {
            this.currentTimeText.setText(elapsedTime);
        }
    }

    override fun getActivityContext(): Context {
        return requireActivity()
    }

    /**
     * Returns durationSubject. Each subject is created once per fragment, so every call returns
     * the same instance.
     */
    override fun getPauseClickIds(): LatestValueSubject<Int> {
        return durationSubject
    }

    override fun getPlayPauseButton(): AestheticTintedImageButton {
        return mediaButtonPlayPause
    }

    override fun getPlayPauseClickIds(): LatestValueSubject<Int> {
        return positionSubject;
    }

    override fun attachMenuHost(presenter: BasePresenter<*>, animate: Boolean, popped: Boolean) {
        super.attachMenuHost(presenter, animate, popped);
    }

    override fun setPlayPauseState(drawableId: Int) {
        MediaButtonViewHelpers.updatePlayPauseIcon(this, drawableId);
    }

    override fun resetViews() {
        MediaButtonViewHelpers.clearButtons(this);
    }

    /**
     * Assigning the layout params back is what makes the view pick up the new height, rather than
     * only changing the params object.
     */
    override fun setPlayPauseButtonHeight(height: Int) {
        val view = getPlayPauseButton();
        val layoutParams = getPlayPauseButton().getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    override fun setDuration(ms: Int) {
        // setMax is called only when the value changes, which avoids redundant updates on every
        // call.
        if (this.seekBar.getMax() != ms) {
            this.seekBar.setMax(ms)
        }
    }

    override fun setDefinition(id: MediaButtonDefinition) {
        MediaButtonViewHelpers.bindButton(this, id);
    }

    override fun setButtonDefinition(index: Int, definition: MediaButtonDefinition) {
        MediaButtonViewHelpers.applyDefinition(this, index, definition);
    }

    /**
     * Read and written only through getDragging and setDragging, and it gates setPosition and
     * setElapsedTime.
     */
    private var seeking: Boolean = false;
    /**
     * Rebuilt on every resetTransitionState, so its contents follow whichever optional buttons the
     * current layout contains.
     */
    private val buttons: ArrayList<AestheticTintedImageButton> = ArrayList<AestheticTintedImageButton>();
    override fun getButtonList(): ArrayList<AestheticTintedImageButton> = buttons

    private val currentTimeText: TextView by ViewBindings.bindView(this, R.id.current_time)
    private val totalTimeText: TextView by ViewBindings.bindView(this, R.id.total_time)

    override fun getLayoutMode(): Int
        {
            val presenter = this.presenter;
            // Reads the layout mode from the attached presenter's own presenter property. Before
            // any presenter is attached it falls back to the id of NowPlayingLayout.LAYOUT_2.
            return if (presenter != null) presenter.presenter.getLayoutMode() else NowPlayingLayout.LAYOUT_2.id
        }

    override fun setupContent() {
        // Uses the same retained-factory pattern as the container fragment.
        // DeviceInfo.useAdaptiveLayout is consulted only when no presenter is stored yet, so a
        // retained presenter keeps its type.
        val factory = ViewModelProvider(this).get(MediaButtonListFragment.Factory::class.java);
        var presenter = factory.presenter;
        if (presenter == null) {
            presenter = if (DeviceInfo.useAdaptiveLayout()) AdaptiveLayoutPicker(this.requireActivity().getApplicationContext()) else MediaButtonListFragment(this.requireActivity().getApplicationContext());
            factory.presenter = presenter;
        }

        presenter.setView(this);
        this.attachPresenter(presenter);
    }

    override fun resetTransitionState() {
        // Cleared first so repeated resets do not add duplicates. The buttons are then added in
        // order 1 to 10, and any optional ones missing from the layout are skipped. A layout with
        // buttons 1 to 4 and 9 gives a list of five, with button 9 at index 4.
        this.buttons.clear();
        listOfNotNull(this.mediaButton1, this.mediaButton2, this.mediaButton3,
                this.mediaButton4, this.mediaButton5,
                this.mediaButton6, this.mediaButton7, this.mediaButton8,
                this.mediaButton9, this.mediaButton10)
                .forEach { buttons.add(it) }

        // Cleared for the same reason, so the list always holds exactly four values, indexed 0 to
        // 3 from small to xxlarge.
        this.buttonPaddings.clear();
        this.buttonPaddings.addAll(listOf(smallButtonPadding, mediumButtonPadding, largeButtonPadding, extraButtonPadding))

        this.toolbar.title = ResourceUtils.getString(R.string.target_player);

        // Runs last, so the base reset already sees the filled button and padding lists and the
        // toolbar title.
        super.resetTransitionState();
    }

    /**
     * Buttons 5 to 10 are optional bindings, while 1 to 4 and play/pause must be present in the
     * layout.
     */
    private val mediaButton10: AestheticTintedImageButton?
            by ViewBindings.bindOptionalView(this, R.id.media_button_10)
    private val mediaButton2: AestheticTintedImageButton
            by ViewBindings.bindView(this, R.id.media_button_2)
    private val mediaButton3: AestheticTintedImageButton
            by ViewBindings.bindView(this, R.id.media_button_3)
    private val mediaButton4: AestheticTintedImageButton
            by ViewBindings.bindView(this, R.id.media_button_4)
    private val mediaButton5: AestheticTintedImageButton?
            by ViewBindings.bindOptionalView(this, R.id.media_button_5)
    private val mediaButton6: AestheticTintedImageButton?
            by ViewBindings.bindOptionalView(this, R.id.media_button_6)
    private val mediaButton7: AestheticTintedImageButton?
            by ViewBindings.bindOptionalView(this, R.id.media_button_7)
    private val mediaButton8: AestheticTintedImageButton?
            by ViewBindings.bindOptionalView(this, R.id.media_button_8)
    private val mediaButton9: AestheticTintedImageButton?
            by ViewBindings.bindOptionalView(this, R.id.media_button_9)
    private val positionSubject: LatestValueSubject<Int> = LatestValueSubject<Int>()
    private val durationSubject: LatestValueSubject<Int> = LatestValueSubject<Int>()
    private val mediaButton1: AestheticTintedImageButton
            by ViewBindings.bindView(this, R.id.media_button_1)
    /**
     * Each padding dimension is resolved through bindDimension on first read, which here happens
     * in resetTransitionState.
     */
    private val smallButtonPadding: Float by bindDimension(R.dimen.internal_padding_small);
    private val mediumButtonPadding: Float by bindDimension(R.dimen.internal_padding_normal);
    private val largeButtonPadding: Float by bindDimension(R.dimen.internal_padding_large);
    private val extraButtonPadding: Float by bindDimension(R.dimen.internal_padding_xxlarge);

    private val mediaButtonPlayPause: AestheticTintedImageButton
            by ViewBindings.bindView(this, R.id.media_button_play_pause)
}
