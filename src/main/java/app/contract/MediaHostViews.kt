/*
 * Adapts the mini player host to the interfaces that the shared player, button, gesture and menu
 * code drives, so that code can treat it like any full player view. Plain getters and setters pass
 * straight through to host members. Button binding, gesture setup and menu handling go to static
 * helper objects, which are handed this adapter and read the host's views back through its
 * getters. The host is cast to DestroyObservableOwner when the adapter is built and to Fragment
 * when art loads, so it must be both or the casts throw ClassCastException.
 */
package app.contract

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.callback3.InvokeCallback
import app.container.MenuHost
import app.container.MenuHost.MenuHostDefaults
import app.container.MenuLifecycleObserver
import app.gesture.GestureEventListener
import app.gesture.GestureHost
import app.gesture.GestureHost.GestureHostUtil
import app.gestures.GestureState
import app.lifecycle.DestroyObservableOwner
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonView
import app.media.controls.MediaButtonView.MediaButtonViewHelpers
import app.player3.ArtworkView
import app.player3.ContextProvider
import app.playinginfo.PlayingInfoArtStyle
import app.rx.subjects.LatestValueSubject
import app.transition.ArtLoadedCallback
import app.ui.base.ScreenHost
import app.widgets.ListItem
import art.Artwork
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import prirelor.gmmp.ui.shared.view.CrossfadeImageView

/**
 * The mini player ([MediaHost]) as the player helpers see a player view: the art, progress and
 * metadata lines (PlayingInfoView), the media buttons (MediaButtonView), the gesture area
 * (GestureHost) and the menu of the child content fragment (MenuHost). Every call goes to [host];
 * the adapter keeps no state of its own.
 */
class MediaHostViews(val host: MediaHost) : ArtworkView, MenuHost, ContextProvider, ScreenHost by host,
    DestroyObservableOwner by (host as DestroyObservableOwner) {

    override fun startPostponedEnterTransition() = host.startPostponedEnterTransition()

    override fun getHostContext(): Context = host.activityContext

    // PlayingInfoView

    override fun getRootView(): View = host.rootView

    override fun getSpanMap(): Map<Int, Int> = host.textColors

    /** Without art the postponed enter transition starts at once; otherwise when the art is loaded. */
    override fun setArtStyle(artwork: Artwork?, playingInfoArtStyle: PlayingInfoArtStyle) {
        // The early return means Glide is never asked to load a null model, and the old art does
        // not stay on screen.
        if (artwork == null) {
            host.miniPlayerAlbumArt.clearImages()
            host.startPostponedEnterTransition()
            return
        }
        // Glide ties the request to the host fragment's lifecycle, so the load is dropped when
        // that fragment is destroyed; only the decoded resource is cached on disk.
        val request = Glide.with(host as Fragment)
            .load(artwork.glideModel())
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
            .listener(InvokeCallback(ArtLoadedCallback(host)))
        host.miniPlayerAlbumArt.loadInto(request)
    }

    /** The progress bar counts seconds; its maximum is set only when it changes. */
    override fun setDuration(seconds: Int) {
        val bar = host.miniPlayerProgressBar
        // The maximum is left alone when the duration is sent again unchanged; a 245-second track
        // sets it to 245 once, and later calls with 245 do nothing.
        if (bar.max != seconds) {
            bar.max = seconds
        }
    }

    /** The mini player shows no elapsed or remaining time. */
    override fun setElapsedTime(text: SpannableStringBuilder) {}

    override fun setRemainingTime(text: SpannableStringBuilder) {}

    /**
     * The spread copies the out-projected array into the Array<CharSequence> type the host takes.
     */
    override fun setOptions(selected: Int, options: Array<out CharSequence>) =
        host.setOptions(selected, arrayOf(*options))

    /**
     * The mini player has no place for playlist info, so the value is dropped.
     */
    override fun setPlaylistInfo(info: String?) {}

    /**
     * The scheduled flag becomes the animate argument of the host's progress update.
     */
    override fun setPosition(position: Int, scheduled: Boolean) = host.updateProgress(position, scheduled)

    /**
     * The theme's list item serves as the template for the metadata rows.
     */
    override fun setTheme(listItem: ListItem) = host.setMetadataModel(listItem)

    // ArtworkView

    override fun getProgressBar(): ProgressBar = host.miniPlayerProgressBar

    override fun getArtView(): CrossfadeImageView = host.miniPlayerAlbumArt

    // MediaButtonView

    override fun setDefinition(mediaButtonDefinition: MediaButtonDefinition) =
        MediaButtonViewHelpers.bindButton(this, mediaButtonDefinition)

    /**
     * Play/pause clicks are reported to the host's primary subject, and pause clicks to its
     * secondary subject.
     */
    override fun getPlayPauseClickIds(): LatestValueSubject<Int> = host.primarySubject

    override fun getPauseClickIds(): LatestValueSubject<Int> = host.secondarySubject

    /** The mini player's buttons have no per-size padding. */
    override fun getButtons(): ArrayList<Float> = ArrayList()

    override fun invalidate() = MediaButtonViewHelpers.clearButtons(this)

    /**
     * The morph that animates from pause to play serves as the play drawable, and the reverse
     * morph as the pause drawable.
     */
    override fun getPlayDrawable(): Drawable = host.pauseToPlayDrawable

    override fun getPauseDrawable(): Drawable = host.playToPauseDrawable

    override fun getPlayPauseButton(): AestheticTintedImageButton = host.mediaButtonPlayPause

    override fun setButtonDefinition(slot: Int, definition: MediaButtonDefinition) =
        MediaButtonViewHelpers.applyDefinition(this, slot, definition)

    override fun setPlayState(playState: Int) = MediaButtonViewHelpers.updatePlayPauseIcon(this, playState)

    /**
     * When host.buttons already is an ArrayList it is returned as is, so helpers that change the
     * list change the host's list. Otherwise they get a copy, and their changes do not reach the
     * host.
     */
    override fun getButtonList(): ArrayList<AestheticTintedImageButton> =
        host.buttons as? ArrayList<AestheticTintedImageButton> ?: ArrayList(host.buttons)

    // GestureHost

    override fun configureGestures(context: Context, listener: GestureEventListener, eventSet: Set<String>) =
        GestureHostUtil.configureGestures(this, context, listener, eventSet)

    override fun getState(): GestureState = host.state

    override fun setState(state: GestureState) {
        host.state = state
    }

    override fun getView(): View = host.gestureView

    override fun clearGestures() = GestureHostUtil.removeTouchListener(this)

    // MenuHost

    override fun getHostFragmentManager(): FragmentManager = host.containerFragmentManager

    override fun getCurrentFragment(): Fragment? = MenuHostDefaults.findFragment(this)

    override fun getFragmentTag(): String = host.menuTag

    /**
     * Only the tag is recorded here; inflating the menu and dispatching its items happen later, in
     * onCreateMenu and onMenuItemSelected, which are given the tag again.
     */
    override fun prepareMenu(tag: String) {
        host.menuTag = tag
    }

    override fun clearMenu() = host.clearMenuTag()

    override fun onMenuItemSelected(tag: String, item: MenuItem): Boolean =
        MenuHostDefaults.dispatchMenuItem(this, tag, item)

    override fun onCreateMenu(tag: String, menuInflater: MenuInflater, menu: Menu) =
        MenuHostDefaults.inflateMenu(this, tag, menuInflater, menu)

    override fun registerObserver(menuLifecycleObserver: MenuLifecycleObserver) =
        MenuHostDefaults.registerLifecycleObservers(this, menuLifecycleObserver)

    override fun onKeyEvent(keyCode: Int, keyEvent: KeyEvent): Boolean =
        MenuHostDefaults.dispatchKeyEvent(this, keyCode, keyEvent)
}
