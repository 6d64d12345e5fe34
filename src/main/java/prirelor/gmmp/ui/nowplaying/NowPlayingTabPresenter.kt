/*
 * Presenter for the now-playing tab: it builds a NowPlayingViewModel, attaches menu and lifecycle
 * behaviors once an ISeekBarView is ready, and replays the play/pause button animation. The view
 * model's busy and pendingRestart flags are shared by the event handlers. A sticky
 * PageSelectedEvent for NowPlayingPage restarts the animation at once when the view model is
 * active, or defers it by setting pendingRestart. A later MenuEvent consumes that deferral.
 * onPause and pauseBehaviors clear busy so the next page selection can restart again.
 * pauseBehaviors also hides the toolbar and resets the seek bar container's top margin.
 */
package prirelor.gmmp.ui.nowplaying

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import a9.ArtistHelpers
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.gesture.GestureBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.mediabutton.MediaButtonBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.PlayingInfoBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.seekbar.SeekBarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import he.MetadataLinesModel
import ic.ISeekBarView
import ic.NowPlayingMenuBehavior
import ic.NowPlayingState
import ic.NowPlayingViewModel
import be.ToolbarBehavior
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pd.MenuBehavior
import v5.AppResources
import x8.MenuEvent
import x8.PageSelectedEvent
import x8.ThemeManager
import y8.MenuTinter

open class NowPlayingTabPresenter(context: Context) : NowPlayingPresenter(context) {

    final override val state: NowPlayingState = NowPlayingViewModel(this)

    final override val layoutId: Int = R.layout.frag_now_playing2

    /**
     * The cast cannot fail, because state is final and is always initialised with a
     * NowPlayingViewModel.
     */
    private val viewModel
        get() = state as NowPlayingViewModel

    final override fun onViewReady() {
        with(viewModel) {
            // Runs before the view check, so the single title line is set even when no behaviors
            // get attached.
            metadataHolder.metadataLines = MetadataLinesModel(0).apply {
                addLine(title.value, false)
            }

            // Without an ISeekBarView the method returns here and no behaviors are registered.
            val view = view as? ISeekBarView ?: return

            val appContext = context.applicationContext

            // Two behaviors share the MenuBehavior key, and the toolbar one gets the application
            // context rather than the presenter's context.
            addBehavior(MenuBehavior::class, ToolbarBehavior(appContext, this))

            addBehavior(MenuBehavior::class, NowPlayingMenuBehavior(
                    context, R.menu.menu_gm_now_playing2, this))

            addBehavior(LifecycleBehavior::class, SeekBarBehavior(view, this@NowPlayingTabPresenter))

            addBehavior(LifecycleBehavior::class, PlayingInfoBehavior(context, this@NowPlayingTabPresenter, view, this))

            addBehavior(LifecycleBehavior::class, MediaButtonBehavior(view, this))

            // The flag is read once, at view-ready time; toggling it later does not add or remove
            // the gesture behavior here.
            if (gesturesEnabled.value) {
                addBehavior(LifecycleBehavior::class,
                        GestureBehavior(context, view, this))
            }

            addBehavior(LifecycleBehavior::class,
                    TransitionBehavior(this))
        }
    }

    final override fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.createOptionsMenu(menu, inflater)

        MenuTinter.tint(menu)
        // The whole menu is tinted first, then the customize item is tinted against the
        // menuNpLayout item.
        MenuTinter.tintItem(ArtistHelpers.menuItem(R.id.menuCustomize), menu, R.id.menuNpLayout)
    }

    /**
     * Starting and immediately stopping the drawable resets its animation, and re-setting it on
     * the button shows it again. The pause drawable is used when ThemeManager.mode is 2, and the
     * play drawable otherwise.
     */
    fun restartAnimation() {
        val view = view as? ISeekBarView ?: return

        if (ThemeManager.mode == 2) {
            val drawable = view.animatedPauseDrawable as AnimatedVectorDrawableCompat
            drawable.start()
            drawable.stop()
            view.playPauseButton.setImageDrawable(view.animatedPauseDrawable)
        } else {
            val drawable = view.animatedPlayDrawable as AnimatedVectorDrawableCompat
            drawable.start()
            drawable.stop()
            view.playPauseButton.setImageDrawable(view.animatedPlayDrawable)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(menuEvent: MenuEvent) {
        with(viewModel) {
            // Ignored while busy, so a restart already done for this page is not repeated on every
            // menu event.
            if (!busy && isActive) {
                val view = view as? ISeekBarView

                if (view != null) {
                    val mode = ThemeManager.mode

                    // Other modes leave the button untouched
                    if (mode == 0 || mode == 1 || mode == 2) {
                        val newDrawable = if (mode == 2) {
                            pauseDrawable
                        } else {
                            playDrawable
                        }

                        val playPauseButton = view.playPauseButton

                        val tint = playPauseButton.tintedStateColor

                        // Both drawables get the button's current tint, not just the one shown, so
                        // a later play/pause swap keeps a matching colour.
                        ArtistHelpers.applyTint(playDrawable, tint)
                        ArtistHelpers.applyTint(pauseDrawable, tint)

                        playPauseButton.setImageDrawable(newDrawable)
                    }
                }

                // Replays a restart deferred by the page-selected handler while the view model was
                // inactive. busy then blocks further restarts until a pause clears it.
                if (pendingRestart) {
                    busy = true
                    pendingRestart = false

                    restartAnimation()
                }
            }
        }
    }

    final override fun onPause(lifecycleOwner: LifecycleOwner) {
        with(viewModel) {
            // Clearing busy lets the next page selection or menu event restart the animation.
            busy = false
        }
    }

    final override fun pauseBehaviors() {
        super.pauseBehaviors()

        (view as? ISeekBarView)?.toolbarView?.visibility = View.GONE

        // In debug mode the seek bar keeps its current margins.
        if (!debugEnabled) {
            when (val view = view) {
                is ISeekBarView -> {
                    val seekBarContainer = view.seekBarContainer

                    if (seekBarContainer != null) {
                        val resources: Resources? = AppResources.resources
                        val topMargin = if (resources != null) {
                            // The top margin scales 16 by the horizontal dpi over the default
                            // density. For example, an xdpi of 320 gives 320 / 160 * 16 = 32,
                            // which is passed to dpToPx. With no resources the margin is 0.
                            AppResources.dpToPx(resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT * 16)
                        } else {
                            0
                        }

                        // The left, right and bottom margins are read back unchanged, falling back
                        // to 0, so only the top margin actually changes.
                        val leftMargin = (seekBarContainer
                                .layoutParams as? ViewGroup.MarginLayoutParams)
                                ?.leftMargin ?: 0

                        val rightMargin = (seekBarContainer
                                .layoutParams as? ViewGroup.MarginLayoutParams)
                                ?.rightMargin ?: 0

                        val bottomMargin = (seekBarContainer
                                .layoutParams as? ViewGroup.MarginLayoutParams)
                                ?.bottomMargin ?: 0

                        (seekBarContainer.layoutParams as ViewGroup.MarginLayoutParams).run {
                            this.leftMargin = leftMargin
                            this.topMargin = topMargin
                            this.rightMargin = rightMargin
                            this.bottomMargin = bottomMargin

                            // Reassigning layoutParams makes the view request a new layout with
                            // the changed margin.
                            seekBarContainer.layoutParams = this
                        }
                    }
                }
            }
        }

        with(viewModel) {
            busy = false
        }
    }

    /**
     * Being sticky, the last page selection is delivered as soon as the presenter registers, not
     * only on later changes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(pageSelectedEvent: PageSelectedEvent) = with(viewModel) {
        if (!busy) {
            if (pageSelectedEvent.page.pageClass == NowPlayingPage::class) {
                if (isActive) {
                    restartAnimation()

                    busy = true
                } else {
                    // Deferred until a MenuEvent arrives while the view model is active.
                    pendingRestart = true
                }
            }
        }
    }
}
