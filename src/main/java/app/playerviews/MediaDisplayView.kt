package app.playerviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.SeekBar
import app.player3.ContextProvider
import app.player3.MediaView2
import app.playinginfo.PlayingInfoArtStyle
import art.Artwork
import prirelor.gmmp.ui.shared.view.CrossfadeImageView
import prirelor.gmmp.ui.shared.view.CustomMetadataView

/**
 * A now-playing style view (art, metadata lines, seek bar, media buttons) under the names the
 * media button setup screen (app.mediabutton.PlayerFragment) gives its parts. It is a [MediaView2],
 * so the shared helpers (MediaView2.MediaViewHelper, MediaButtonView.MediaButtonViewHelpers) drive
 * it; the members below answer MediaView2's calls with those parts.
 */
interface MediaDisplayView : MediaView2, ContextProvider {
    /** The cover. */
    val albumArtView: CrossfadeImageView

    val metadataView: CustomMetadataView

    val seekBar: SeekBar

    /** The bar at the top (the toolbar). */
    val toolbarView: View

    /** The scrim over the top of the art, when the layout has one. */
    val imageTopScrim: View?

    /** The icon that turns pause into play (shown while playing). */
    val pauseToPlayDrawable: Drawable

    /** The icon that turns play into pause (shown while stopped or paused). */
    val playToPauseDrawable: Drawable

    /** The vertical padding of a media button, by its size (small, normal, large, extra large). */
    val buttonPaddings: ArrayList<Float>

    fun getTopView(): View

    /** Sets the metadata lines of one line set (the selected metadata model). */
    fun setMetadataLines(index: Int, texts: Array<CharSequence>)

    fun showArtStyle(coverStyle: Artwork?, artStyle: PlayingInfoArtStyle?)

    fun setArtTransitionName(transitionName: String)

    /** The user drags the seek bar. */
    fun getDragging(): Boolean

    /** Whether the view shows the playlist (queue) toggle. */
    fun showsPlaylistToggle(): Boolean

    /** Hands an event from the view to its subscribers. */
    fun onPlayerEvent(event: Any)

    /** Whether swipes on the view change the track. */
    fun canSwipe(): Boolean

    fun getActivityContext(): Context

    /** Shows the play or pause icon for a play state (0 stopped, 1 paused, 2 playing). */
    fun setPlayPauseState(drawableId: Int)

    /** Forgets the bound media buttons (they are bound again from the definitions). */
    fun resetViews()

    override fun getMetadataView4(): CustomMetadataView = metadataView

    override fun getCoverView(): CrossfadeImageView = albumArtView

    /** The view that is shown and hidden with the cover. */
    override fun getContainerView(): View? = imageTopScrim

    override fun getSeekBar2(): SeekBar = seekBar

    override fun isDragging(): Boolean = getDragging()

    override fun setArtStyle(artwork: Artwork?, playingInfoArtStyle: PlayingInfoArtStyle?) = showArtStyle(artwork, playingInfoArtStyle)

    override fun setOptions(selected: Int, options: Array<CharSequence>) = setMetadataLines(selected, options)

    /** This view has no playlist line. */
    override fun setPlaylistInfo(info: String?) {}

    override fun getButtons(): ArrayList<Float> = buttonPaddings

    override fun invalidate() = resetViews()

    override fun getPlayDrawable(): Drawable? = playToPauseDrawable

    override fun getPauseDrawable(): Drawable? = pauseToPlayDrawable

    override fun setPlayState(playState: Int) = setPlayPauseState(playState)

    override fun getHostContext(): Context = getActivityContext()
}
