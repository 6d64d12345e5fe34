package app.miniplayer

import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.container.MenuLifecycleObserver
import app.gestures.GestureState
import app.media.controls.MediaButtonDefinition
import app.menu.ScrollableView
import app.player3.ContextProvider
import app.widgets.ListItem
import com.afollestad.aesthetic.views.AestheticTintedImageButton

/**
 * The mini player as MiniPlayerController and its gesture and button helpers drive it
 * (BaseMiniPlayerFragment): toolbar and app bar, the child content fragment and its menu, the
 * media buttons with their tint, the progress and times, the metadata lines and the gestures on
 * the player area. It is the ArtworkView its helper presenters drive and the MenuHost of its child
 * content fragment.
 */
interface PlayerController : ScrollableView, ContextProvider, app.player3.ArtworkView, app.container.MenuHost {
    /** The recognizers on the player area. */
    var controller: GestureState

    // Toolbar, app bar and title
    fun getToolbarView(): View
    fun getActionBarView(): View
    val mainStatusBar: View
    fun collapseAppBar()
    fun setTitle(value: String)
    fun getTitle(): String
    fun clearTitle()
    fun setTransitionName(title: String?)

    // The child content fragment and its menu
    fun getLazyFragmentManager(): FragmentManager
    fun registerEventSubscriber(p0: Any)
    fun isEnabled(): Boolean
    fun isBrowsable(): Boolean
    fun showMessage(p0: Int, p1: Array<out CharSequence>)

    // Media buttons
    fun getTintedButtons(): ArrayList<AestheticTintedImageButton>
    fun getPendingTintedButtons(): ArrayList<AestheticTintedImageButton>

    // Progress, times, art and metadata
    fun setProgressValue(progress: Int, animate: Boolean)
    fun getAlbumArtView(): View
    fun populateMetadata(artistData: ListItem)

    // Gestures
    val gestureView: View
    fun hideGestureView()
}
