/*
 * Adapts one wrapped object to five unrelated callbacks: ad loading, an RxJava Action, a value
 * provider, window insets and crossfade completion. Each override casts target to the type it
 * needs, so an instance serves only the callbacks matching what it wraps, and any other call
 * throws ClassCastException.
 */
package misc

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.event.ProgressBarEvent
import io.reactivex.rxjava3.functions.Action as StreamAction
import com.google.android.gms.ads.nativead.NativeAd
import failures.ProviderException
import prirelor.gmmp.audioengine.AudioPlayer
import prirelor.gmmp.ui.shared.view.StatusBarView
import playback.CrossfadeCompleteCommand
import playback.PlaybackEngine
import progress.ProgressOwner
import providers.ValueProvider
import java.util.Calendar

class AdsCallbackAdapter(private val target: Any) : NativeAd.OnNativeAdLoadedListener, StreamAction, ValueProvider, OnApplyWindowInsetsListener, AudioPlayer.OnCrossfadeCompleteListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Only the top edge of the requested insets is used; the height compared is the target's,
        // while the one changed is the passed view's.
        val top = insets.getInsets(519).top
        // Match the view's height to the top inset
        if ((target as StatusBarView).height != top) {
            val layoutParams = view.layoutParams as ViewGroup.LayoutParams
            layoutParams.height = top
            view.layoutParams = layoutParams
            return insets
        }
        return insets
    }

    override fun provide(): Any {
        // Never returns: the wrapped string becomes the exception's message.
        throw ProviderException(target as String)
    }

    override fun onCrossfadeComplete(player: AudioPlayer) {
        (target as PlaybackEngine).commands.send(CrossfadeCompleteCommand())
    }

    override fun onNativeAdLoaded(ad: NativeAd) {
        val cache = target as NativeAdCache
        // Each item is stamped with the current epoch milliseconds and appended, so the items stay
        // in load order.
        cache.items.addLast(NativeAdCacheItem(Calendar.getInstance().time.time, ad))
    }

    override fun run() {
        val event = ProgressBarEvent(false)

        (target as ProgressOwner).postEvent(event)
    }
}
