/*
 * BillingCallbacks keeps two untyped slots, primary and secondary, whose meaning depends on the
 * constructor that filled them. Each callback method casts them to the types it needs, so an
 * instance must only be used through the methods that match how it was built, or the cast throws
 * ClassCastException. For the billing path the slots hold a BillingManager and a Boolean callback:
 * a successful setup starts two asynchronous product-detail queries, while a failed setup or a
 * disconnect reports false. applyFragmentChanges turns a navigation state change into a single
 * fragment transaction, and subscribe attaches consumers to an Observable through an AutoDispose
 * converter.
 */
package app.billing

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.Fragment
import app.billing2.BillingManager
import com.google.android.gms.tasks.OnFailureListener as FailureCallback
import java.io.Flushable
import app.media.AppUtils
import com.zhuinden.simplestack.StateChange as NavigationRequest
import app.nav.screens.NavigationEntry
import app.products.ProductsResponseListener
import app.purchase.ProductDetailsHandler
import app.ui.base.BaseFragment
import changelog.ChangeLogUtils
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryProductDetailsParams
import java.io.BufferedInputStream
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.disposables.Disposable
import autodispose2.AutoDisposeConverter
import autodispose2.ObservableSubscribeProxy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import androidx.fragment.app.FragmentTransaction
import prirelor.gmmp.R

class BillingCallbacks : FailureCallback, BillingClientStateListener {
    val primary: Any
    val secondary: Any

    /**
     * Pairs the three ints with evenly spaced float positions 0, 0.5 and 1 held in secondary.
     */
    constructor(red: Int, green: Int, blue: Int) {
        primary = intArrayOf(red, green, blue)
        secondary = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    /**
     * The two-value form uses only the end positions 0 and 1.
     */
    constructor(red: Int, green: Int) {
        primary = intArrayOf(red, green)
        secondary = floatArrayOf(0.0f, 1.0f)
    }

    /**
     * Only this form suits onBillingSetupFinished and onBillingServiceDisconnected: primary gets
     * its connected flag updated and secondary receives the result.
     */
    constructor(configAppReady: BillingManager, updateNotificationLevel: (Boolean) -> Unit) {
        primary = configAppReady
        secondary = updateNotificationLevel
    }

    /**
     * Copies both lists into primitive arrays of the first list's size; fragmentListIndex must be
     * at least that long or indexing throws, and any extra elements are ignored.
     */
    constructor(fragmentDetails: ArrayList<Int>, fragmentListIndex: ArrayList<Float>) {
        val size: Int = fragmentDetails.size
        primary = IntArray(size)
        secondary = FloatArray(size)
        var index: Int = 0
        while (index < size) {
            (primary as IntArray)[index] = fragmentDetails[index]
            (secondary as FloatArray)[index] = fragmentListIndex[index]
            index++
        }
    }

    /**
     * Only this form suits applyFragmentChanges, which casts primary to FragmentManager; secondary
     * is a Handler on the main looper.
     */
    constructor(configurationTab: FragmentManager) {
        primary = configurationTab
        secondary = Handler(Looper.getMainLooper())
    }

    /**
     * The arguments are stored crosswise: the first goes to secondary and the second to primary.
     */
    constructor(autoFinishingPlayer: Any, autoQuitFlag: Any) {
        secondary = autoFinishingPlayer
        primary = autoQuitFlag
    }

    /**
     * Expects a BufferedInputStream in primary and a Flushable in secondary; the stream is closed
     * quietly first, then the flushable is flushed.
     */
    public override fun onFailure(e: Exception) {
        ChangeLogUtils.closeQuietly(primary as BufferedInputStream)
        (secondary as Flushable).flush()
    }

    public fun applyFragmentChanges(request: NavigationRequest) {
        val fragmentManager: FragmentManager = primary as FragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        val fragments: List<Fragment?> = fragmentManager.fragments
        // Walks from the last fragment toward the first, so the first match is the topmost one
        // that is attached, has a view, is not hidden and sits in the content container.
        var index: Int = fragments.size - 1
        // Topmost fragment currently shown in the content container
        var visibleFragment: Fragment? = null
        while (index > -1) {
            val candidate: Fragment? = fragments[index]
            if (candidate != null && candidate.id == R.id.fragment_container && candidate.isAdded && candidate.view != null && !candidate.isDetached && !candidate.isHidden) {
                visibleFragment = candidate
                break
            }
            index--
        }
        val fromEntries: List<NavigationEntry> = request.getPreviousKeys<NavigationEntry>()
        val toEntries: List<NavigationEntry> = request.getNewKeys<NavigationEntry>()
        // A visible fragment that belongs to neither the old nor the new key list is detached, so
        // it does not stay on screen next to the new top.
        if (visibleFragment != null) {
            var found: Boolean = false
            for (entry in fromEntries) {
                if (visibleFragment === fragmentManager.findFragmentByTag(entry.key)) {
                    found = true
                    break
                }
            }
            if (!found) {
                for (entry in toEntries) {
                    if (visibleFragment === fragmentManager.findFragmentByTag(entry.key)) {
                        found = true
                        break
                    }
                }
            }
            if (!found) {
                transaction.detach(visibleFragment)
            }
        }
        val type: Int = request.direction
        // Directions -1, 0 and 1 all get the fade transition; any other value leaves the
        // transition unset.
        if (type == -1 || type == 0 || type == 1) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        }
        for (entry in fromEntries) {
            val fragment: Fragment? = fragmentManager.findFragmentByTag(entry.key)
            if (fragment != null) {
                // Old entries that stay in the new stack or are reusable are only detached, which
                // keeps their instances; all other old fragments are removed outright.
                if (toEntries.contains(entry) || entry.isReusable()) {
                    if (!fragment.isDetached) {
                        transaction.detach(fragment)
                    }
                } else {
                    transaction.remove(fragment)
                }
            }
        }
        for (entry in toEntries) {
            var fragment: Fragment? = fragmentManager.findFragmentByTag(entry.key)
            // Only the top new key is shown; every other new entry that still has an attached
            // fragment is detached in the else branch.
            if (entry == request.topNewKey<NavigationEntry>()) {
                // For direction 1, a single-instance entry drops its existing fragment, so a fresh
                // one is added below.
                if (type == 1 && fragment != null && entry.singleInstance) {
                    transaction.remove(fragment)
                    fragment = null
                }
                if (fragment != null) {
                    val baseFragment: BaseFragment<*> = fragment as BaseFragment<*>
                    // New arguments are pushed into the existing fragment only when they differ
                    // from the ones it already holds.
                    if (entry.getArguments() != baseFragment.arguments) {
                        baseFragment.updateArguments(entry.getArguments())
                    }
                    // A fragment that is already being removed cannot be reattached, so a new
                    // instance replaces it under the same tag.
                    if (baseFragment.isRemoving) {
                        transaction.replace(R.id.fragment_container, entry.toFragment(), entry.key)
                    } else if (baseFragment.isDetached) {
                        transaction.attach(fragment)
                    }
                } else {
                    transaction.add(R.id.fragment_container, entry.toFragment(), entry.key)
                }
            } else if (fragment != null && !fragment.isDetached) {
                transaction.detach(fragment)
            }
        }
        // The commit is allowed even after state has been saved; such a change may then be lost on
        // restore.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Builds a LambdaObserver with an empty completion action and an empty onSubscribe consumer,
     * and returns it so the caller can dispose the scoped subscription.
     */
    public fun subscribe(onNext: Consumer<in Any>, onError: Consumer<in Throwable>): Disposable {
        val scope = secondary as AutoDisposeConverter<Any>
        val upstream: Observable<Any> = primary as Observable<Any>
        val scoped: ObservableSubscribeProxy<Any> = upstream.to(scope)
        val observer: LambdaObserver<Any> = LambdaObserver<Any>(onNext, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        scoped.subscribe(observer)
        return observer
    }

    /**
     * Marks the manager as disconnected and tells the callback false without trying to reconnect.
     */
    public override fun onBillingServiceDisconnected() {
        (primary as BillingManager).connected = false
        (secondary as (Boolean) -> Unit).invoke(false)
    }

    public override fun onBillingSetupFinished(result: BillingResult) {
        val connected: Boolean
        // Response code 0 is the Play Billing OK code; any other code counts as a failed setup.
        if (result.getResponseCode() == 0) {
            connected = true
        } else {
            connected = false
        }
        val billingManager: BillingManager = primary as BillingManager
        billingManager.connected = connected
        val callback: (Boolean) -> Unit = secondary as (Boolean) -> Unit
        if (connected) {
            // The four in-app product ids go into one request; ProductDetailsHandler receives both
            // the manager and the callback.
            val inAppProducts: List<QueryProductDetailsParams.Product> = listOf(
                    "prirelor.gmmp.iap.full_version_unlock", "prirelor.gmmp.iap.support_dev_1", "prirelor.gmmp.iap.support_dev_5", "prirelor.gmmp.iap.remove_ads"
            ).map {
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType("inapp")
                        .build()
            }
            val inAppParams: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(inAppProducts).build()
            val inAppHandler: ProductDetailsHandler = ProductDetailsHandler(billingManager, callback)
            val billingClient = billingManager.billingClient
            billingClient.queryProductDetailsAsync(inAppParams, inAppHandler)
            // The subscription id is queried in its own request with type subs and answered by a
            // separate listener; neither answer's arrival order is fixed.
            val subscriptionProducts: List<QueryProductDetailsParams.Product> = AppUtils.wrapInList("prirelor.gmmp.subscription.remove_ads").map {
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType("subs")
                        .build()
            }
            billingClient.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(subscriptionProducts).build(),
                    ProductsResponseListener(billingManager, callback)
            )
        } else {
            // On failed setup the callback gets false at once, and no product query is made.
            callback.invoke(false)
        }
    }
}
