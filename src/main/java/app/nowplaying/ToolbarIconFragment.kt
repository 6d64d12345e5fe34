/*
 * Presents the compact now-playing controller, with a CompactPlayingMenu as its view model and
 * shared state. The state's layoutType picks one of two controller layouts. Once the view is set,
 * it registers the cast, menu, seek bar, playing-info, media-session, optional gesture and
 * backstack helpers, then refreshes. EventBus playback and progress events swap the play/pause
 * drawable. The state's hasPendingUpdate and isLoaded flags tie the two handlers together: a
 * playback update that arrives in the background is applied by the next foreground progress event,
 * and resume or pause clears the pending flag so the next event redraws.
 */
package app.nowplaying

import prirelor.gmmp.R
import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.LifecycleOwner
import app.backstack.BackstackStore
import app.cast.CastMenuPresenter
import core.AppContext
import app.dispatch4.SeekBarBinder
import app.event.PlaybackEvent
import app.event.ProgressEvent
import app.event.SeekPosition
import app.gesture.GestureBinder
import app.helpers.MenuHelper
import app.media.AppUtils
import app.media.controls.MediaButtonView
import app.media.controls.MediaSessionPresenter
import app.menu.ScrollableView
import app.menu2.MenuHost
import app.player3.MediaView2
import app.playinginfo.PlayingInfoPresenter
import app.util.MathUtils
import app.viewmodel.BaseAdViewModel
import app.widgets.ListItem
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ToolbarIconFragment(context: Context) : NowPlayingPresenter(context) {
    
    /**
     * Created in init with this presenter as its owner, backs viewModel, and is passed to most
     * registered helpers.
     */
    val settingsState: CompactPlayingMenu
    
    override val viewModel: NowPlayingState
        get() = settingsState
    
    /**
     * Any layoutType other than the LAYOUT_3 id, including unknown values, falls back to
     * controller layout 2.
     */
    override val layoutResId: Int
        get() = if (settingsState.layoutType == NowPlayingLayout.LAYOUT_3.id) {
            R.layout.view_nowplaying_controller_3
        } else {
            R.layout.view_nowplaying_controller_2
        }
    
    init {
        settingsState = CompactPlayingMenu(this)
    }
    
    override fun onViewSet() {
        val state = settingsState
        
        val metadataProp = NowPlayingBase.mediaButtonProperties[10]
        val metadataValue: String = state.currentMetadataModel.resolve(metadataProp).value as String
        
        // Seeded before the view null check, so the metadata line is filled even when no view is
        // attached.
        state.playingInfoState.playingInfoMetadataLines = ListItem(0).apply {
            setValue(metadataValue, false)
        }
        
        // Registering helpers needs the view, so without one it stops after seeding the metadata
        // line.
        val view = view ?: return
        val appContext = context
        
        // Two menu helpers are registered under the MenuHost key, and the view helpers under the
        // BaseAdViewModel key.
        registerItem(MenuHost::class, CastMenuPresenter(appContext.applicationContext, state))
        registerItem(MenuHost::class, 
            NowPlayingMenuController(appContext, R.menu.compact_player, state))
        registerItem(BaseAdViewModel::class, SeekBarBinder(view, this))
        registerItem(BaseAdViewModel::class, PlayingInfoPresenter(appContext, this, view, state))
        registerItem(BaseAdViewModel::class, MediaSessionPresenter(view, state))
        
        // The gesture helper is added only when the feature preference holds true.
        if (state.featurePreference.value.value as Boolean) {
            registerItem(BaseAdViewModel::class, GestureBinder(appContext, view, state))
        }
        
        registerItem(BaseAdViewModel::class, BackstackStore(state))
        // Called last, once every helper is registered.
        refreshPlayerState2()
    }
    
    override fun onResume(owner: LifecycleOwner) {
        // Clearing the flag lets the next playback or progress event redraw the button.
        settingsState.hasPendingUpdate = false
    }
    
    override fun pauseObservers() {
        // Hides the toolbar when the view is a ScrollableView, and when inactive resets the
        // cover's top margin.
        super.pauseObservers()
        (view as? ScrollableView)?.toolbar?.visibility = View.GONE
        
        if (!isActive) {
            val mediaView = view as? MediaView2
            val coverView = mediaView?.coverView
            
            if (coverView != null) {
                // Stays 0 when AppContext.resources is null.
                var topMargin = 0
                
                // 16dp top margin, derived from the horizontal density
                AppContext.resources?.let { context ->
                    topMargin = MathUtils.roundToInt(context.displayMetrics.xdpi.div(160.0f).times(16))
                }
                
                // Example: xdpi 320 gives 320 / 160 * 16 = 32 px. The left, right and bottom
                // margins keep their current values, read as 0 when the params are not
                // MarginLayoutParams.
                val params = coverView.layoutParams
                val leftMargin = (params as? MarginLayoutParams)?.leftMargin ?: 0
                val rightMargin = (params as? MarginLayoutParams)?.rightMargin ?: 0
                val bottomMargin = (params as? MarginLayoutParams)?.bottomMargin ?: 0
                
                val marginParams = params as MarginLayoutParams
                marginParams.leftMargin = leftMargin
                marginParams.topMargin = topMargin
                marginParams.rightMargin = rightMargin
                marginParams.bottomMargin = bottomMargin
                
                // Reassigning layoutParams makes the cover view pick up the new margins.
                coverView.layoutParams = params
            }
        }
        
        // Cleared so the first event after coming back redraws the icon.
        settingsState.hasPendingUpdate = false
    }
    
    override fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.createOptionsMenu(menu, inflater)
        // Merges duplicate submenus first, then removes switch_layout_3 from switch_group under
        // menu_switch_layout, so that layout is not offered here.
        MenuHelper.mergeDuplicateSubMenus(menu)
        val path = listOf(R.id.menu_switch_layout, R.id.switch_group)
        MenuHelper.removeItemAtPath(path, menu, R.id.switch_layout_3)
    }
    
    /**
     * Does nothing unless the view is a MediaButtonView with both drawables present. Position 2
     * shows the pause drawable and any other position shows play; the chosen Animatable is started
     * and at once stopped before it is set.
     */
    fun updateToolbarIcon() {
        val view = view as? MediaButtonView ?: return
        val pauseDrawable = view.pauseDrawable
        val playDrawable = view.playDrawable
        
        if (pauseDrawable != null && playDrawable != null) {
            when (SeekPosition.position) {
                2 -> {
                    (pauseDrawable as Animatable).let {
                        it.start()
                        it.stop()
                    }
                    
                    // For position 2 the drawable is set only when the button is an
                    // AppCompatImageButton.
                    val button = view.playPauseButton as? AppCompatImageButton
                    if (button != null) {
                        button.setImageDrawable(pauseDrawable)
                    }
                }
                else -> {
                    (view.playDrawable as Animatable).let {
                        it.start()
                        it.stop()
                    }
                    
                    view.playPauseButton?.setImageDrawable(playDrawable)
                }
            }
        }
    }
    
    /**
     * Sticky, so the last posted PlaybackEvent is also delivered on registration. Only events
     * whose source type is NowPlayingViewModelHost count, and only while no update is pending; in
     * the background it marks isLoaded instead.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: PlaybackEvent) {
        val state = settingsState
        if (!state.hasPendingUpdate && event.source.type == NowPlayingViewModelHost::class) {
            if (isInForeground()) {
                updateToolbarIcon()
                state.hasPendingUpdate = true
            } else {
                state.isLoaded = true
            }
        }
    }
    
    /**
     * Skipped while an update is pending or in the background. Positions 0 and 1 pick leftIcon, 2
     * picks rightIcon, and other positions change nothing. Both icons get the button's current
     * tint before the chosen one is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: ProgressEvent) {
        val state = settingsState
        
        if (!state.hasPendingUpdate && isInForeground()) {
            val view = view as? MediaButtonView
            
            if (view != null) {
                val position = SeekPosition.position
                if (position == 0 || position == 1 || position == 2) {
                    val iconResId: Drawable? = when (position) {
                        0, 1 -> state.leftIcon
                        else -> state.rightIcon
                    }
                    
                    val button = view.playPauseButton as? AestheticTintedImageButton
                    if (button != null) {
                        val tintColor = button.getTintedStateColor()
                        AppUtils.tint(state.leftIcon, tintColor)
                        AppUtils.tint(state.rightIcon, tintColor)
                        button.setImageDrawable(iconResId)
                    }
                }
            }
            
            // Applies a playback update deferred while in the background: isLoaded is consumed and
            // hasPendingUpdate set, so later events skip until resume or pause clears it.
            if (state.isLoaded) {
                state.isLoaded = false
                state.hasPendingUpdate = true
                updateToolbarIcon()
            }
        }
    }
}
