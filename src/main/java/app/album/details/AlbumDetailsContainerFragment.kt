/*
 * Hosts the album details screen inside a mini-player fragment and always supplies
 * AlbumDetailsFragment as its child. On narrow or automotive devices it uses the superclass layout
 * and leaves the optional placeholder view alone. On wide screens it picks one of two container
 * layouts from a stored layout state. It shows or hides the placeholder from the "album_art"
 * argument and a stored boolean preference, and on tall screens it sets the placeholder's aspect
 * ratio from a dimen resource.
 */
package app.album.details

import app.contract.MiniPlayerFragment
import app.folderbrowser.DefaultPrefsSecond
import autodispose2.autoDispose
import optional.Preference2
import app.media.AppUtils
import app.viewbinding.bindOptionalView
import core.AppContext
import settings.AppPreferences
import app.device.DeviceInfo
import prirelor.gmmp.R
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider as LifecycleUtils

import android.util.TypedValue
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

class AlbumDetailsContainerFragment : MiniPlayerFragment() {

    private val dummyView: View? by bindOptionalView(R.id.dummyView)


    /**
     * Wide, non-automotive screens get fragment_album_container2 when the stored state is 2, and
     * fragment_album_container otherwise.
     */
    override fun getLayoutRes(): Int =
        when {
            !DeviceInfo.isWideScreen -> super.getLayoutRes()
            DeviceInfo.isAutomotive() -> super.getLayoutRes()
            isArtworkLayoutMode() -> R.layout.fragment_album_container2
            else -> R.layout.fragment_album_container
        }

    override fun resetTransitionState() {
        super.resetTransitionState()

        when {
            // These returns leave the whole method, so the aspect-ratio block below never runs on
            // narrow or automotive devices.
            !DeviceInfo.isWideScreen -> return
            DeviceInfo.isAutomotive() -> return
            // With no "album_art" argument the placeholder stays hidden; otherwise it follows the
            // artwork preference through a subscription disposed with the lifecycle.
            arguments?.getString("album_art") == null -> {
                dummyView?.visibility = View.GONE
            }
            else -> {
                val scope = LifecycleUtils.from(lifecycle)
                showArtworkPref.asObservable().autoDispose(scope).subscribe { showArtwork: Boolean ->
                    dummyView?.visibility = if (showArtwork) View.VISIBLE else View.GONE
                }
            }
        }

        // Outside artwork mode, a screen ratio of at least 1.8 (e.g. 2.0) sets the placeholder's
        // ConstraintLayout dimensionRatio; if AppContext.resources is null the ratio becomes
        // "0.0".
        if (!isArtworkLayoutMode() && AppUtils.getAspectRatio(resources) >= 1.8f) {
            dummyView?.let { view ->
                val appResources = AppContext.resources
                val ratio = if (appResources != null) {
                    val dimenValue = TypedValue()
                    appResources.getValue(R.dimen.artwork_compact_aspect_ratio, dimenValue, true)
                    dimenValue.getFloat()
                } else {
                    0f
                }
                // The cast requires a ConstraintLayout parent, otherwise it throws
                // ClassCastException.
                val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.dimensionRatio = ratio.toString()
                // The params are assigned back so the view takes up the changed ratio.
                view.layoutParams = layoutParams
            }
        }
    }

    override fun createChildFragment() = AlbumDetailsFragment()

    companion object {
        /** The fragment's delegated properties, in declaration order (dummyView first). */
        @JvmField
        val DELEGATED_PROPERTIES: Array<kotlin.reflect.KProperty<*>> = arrayOf(AlbumDetailsContainerFragment::dummyView)
    }

    private val albumDetailsState by lazy { DefaultPrefsSecond(1).invoke() as Preference2<Int> }

    private val showArtworkPref = AppPreferences.getInstance().getBoolean("albumDetailsState_showArtwork", true)

    /**
     * True only when the stored state equals 2 and the device is not automotive.
     */
    private fun isArtworkLayoutMode() = (albumDetailsState.value as Number).toInt() == 2 && !DeviceInfo.isAutomotive()
}
