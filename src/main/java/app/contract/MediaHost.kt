package app.contract

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import app.gestures.GestureState
import app.player3.ContextProvider
import app.rx.subjects.LatestValueSubject
import app.ui.base.ScreenHost
import app.widgets.ListItem
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import prirelor.gmmp.ui.shared.view.CrossfadeImageView

/**
 * The mini player as its presenter and gesture handlers see it (MiniPlayerFragment): the views it
 * drives, the drawables of the play/pause morph, the subjects its rows report to, the fragment
 * manager of the screen it sits under, and what the presenter sets on it.
 */
interface MediaHost : ScreenHost, ContextProvider {
    /** The view the swipe and tap gestures are read from. */
    val gestureView: View

    /** The fragment manager of the screen shown above the mini player. */
    val containerFragmentManager: FragmentManager

    val miniPlayerAlbumArt: CrossfadeImageView
    val miniPlayerProgressBar: ProgressBar
    val mediaButtonPlayPause: AestheticTintedImageButton

    val pauseToPlayDrawable: Drawable
    val playToPauseDrawable: Drawable

    /** The tag of the fragment whose menu is shown; empty when none. */
    var menuTag: String

    val primarySubject: LatestValueSubject<Int>
    val secondarySubject: LatestValueSubject<Int>

    /** The extra control buttons, in the order their actions are numbered. */
    val buttons: MutableList<AestheticTintedImageButton>
    val menuItems: MutableList<MenuItem>

    val activityContext: Context

    /** Gesture actions are built with the activity context. */
    override fun getHostContext(): Context = activityContext

    /** The gesture recognizers installed on [gestureView]. */
    var state: GestureState

    val rootView: View

    /** Theme attribute to colour, for the texts of the metadata lines. */
    val textColors: Map<Int, Int>

    /** Sets the texts of metadata line [index]. */
    fun setOptions(index: Int, text: Array<CharSequence>)

    /** Sets the row template the metadata lines are built from. */
    fun setMetadataModel(model: ListItem)

    fun setMetadataText(text: SpannableStringBuilder)

    fun setSecondaryMetadataText(text: SpannableStringBuilder)

    fun hideGestureView()

    fun clearMenuTag()

    /** Shows the playback position [position] (milliseconds). */
    fun updateProgress(position: Int, animate: Boolean)
}
