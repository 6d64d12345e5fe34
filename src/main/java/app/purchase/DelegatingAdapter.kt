package app.purchase

import androidx.concurrent.futures.CallbackToFutureAdapter
import app.billing2.BillingManager
import app.bridge.ResumeOnCompletion
import app.cast2.AudioPlayerController
import app.cast2.GameErrorEvent
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlinx.coroutines.Deferred
import prirelor.gmmp.audioengine.AudioPlayer

/**
 * Hands a callback on to the object it was made for: a player error to the local player's
 * controller, the store's purchase updates to the BillingManager, and a coroutine's outcome to a
 * future's completer.
 */
class DelegatingAdapter(private val target: Any) :
    AudioPlayer.OnErrorListener, PurchasesUpdatedListener, CallbackToFutureAdapter.Resolver<Any?> {

    override fun onError(player: AudioPlayer, error: Int) {
        (target as AudioPlayerController).eventSubject.onNext(GameErrorEvent(error))
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        (target as BillingManager).onPurchasesUpdated(result, purchases)
    }

    @Suppress("UNCHECKED_CAST")
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        val deferred = target as Deferred<Any?>
        deferred.invokeOnCompletion(ResumeOnCompletion(completer, deferred))
        return "Deferred.asListenableFuture"
    }
}
