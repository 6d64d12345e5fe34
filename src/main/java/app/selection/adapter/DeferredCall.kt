/*
 * Runs one of four deferred actions picked by kind, and casts target and argument to whatever that
 * branch needs, so a mismatched pair fails with a ClassCastException at run time. Kind 0 reopens
 * the search action view and hands it to a SearchViewModel's SearchMenuController. Kind 1 applies
 * a pending state change only while the fragment manager can still take it. Kind 2 resets and
 * reloads a queue holder's player, and any other kind reports an error message on a CastPlayer.
 * SearchViewModel posts kind 0 to the main thread after a short delay.
 */
package app.selection.adapter


import prirelor.gmmp.R
import android.view.Menu
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentManager
import app.billing.BillingCallbacks
import com.zhuinden.simplestack.StateChange as PendingTransaction
import com.jakewharton.rxbinding4.view.actionViewEvents
import app.rx.CallbackLambdaObserver
import app.callbacks.MenuItemCallback
import app.callbacks.SearchTextCallback
import app.cast2.CastPlayer
import app.menu2.FocusListener
import app.menu2.MenuHost
import app.menu2.SearchMenuController
import app.playback.QueueHolder
import app.predicate.AlwaysTruePredicate
import search.SearchViewQueryObservable
import app.helpers.ObservableUtils

class DeferredCall(
  val kind: Int,
  val target: Any?,
  val argument: Any?
) : Runnable {
  override fun run() {
    when (kind) {
      0 -> {
        val presenter = target as SearchViewModel
        val searchMenuController = presenter.findHandler(MenuHost::class, SearchMenuController::class)
        if (searchMenuController != null) {
          val menu = argument as Menu?
          val searchItem = menu!!.findItem(R.id.action_search)
          searchItem.expandActionView()
          val searchView = searchItem.actionView as SearchView?
          val searchParameters = searchMenuController.settings
          // Restores the saved text; the second argument of SearchView.setQuery decides whether
          // the query is also submitted.
          searchView!!.setQuery(searchParameters.query, searchParameters.searchFlag)
          // Both subscriptions are stored on the controller, so the controller owns their
          // disposal.
          searchMenuController.searchDisposable = SearchViewQueryObservable(searchView).subscribeWith(CallbackLambdaObserver(
            SearchTextCallback(1, searchMenuController, searchView),
            ObservableUtils.defaultErrorConsumer()
          ))
          searchMenuController.categoryDisposable = searchItem.actionViewEvents(AlwaysTruePredicate.INSTANCE).subscribeWith(CallbackLambdaObserver(
            MenuItemCallback(searchItem, 5),
            ObservableUtils.defaultErrorConsumer()
          ))
          if (!searchParameters.focused) {
            searchView.clearFocus()
          }
          searchView.setOnQueryTextFocusChangeListener(FocusListener(searchMenuController))
        }
      }
      1 -> {
        val billingClientLifecycle = target as BillingCallbacks
        // The change is dropped, not deferred, if the FragmentManager has already saved its state.
        if (!(billingClientLifecycle.primary as FragmentManager).isStateSaved) {
          billingClientLifecycle.applyFragmentChanges(argument as PendingTransaction)
        }
      }
      2 -> {
        val holder = target as QueueHolder
        holder.player!!.reset()
        holder.player!!.load(argument as ArrayList<*>)
      }
      else -> (target as CastPlayer).reportError(argument as String)
    }
  }
}
