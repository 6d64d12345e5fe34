/*
 * Owns the multi-stack state and does the fragment work that the state changer asks for. The
 * fragment attaches the MultiBackstack here and sets args.navSettings. Its primary must be a
 * FragmentManager and its secondary a Handler, or the casts in performTransition and
 * updateArguments fail. Lifecycle hooks reattach the state changer to the selected stack only and
 * detach every stack when observers are unbound.
 */
package app.backstack2

import android.content.Context
import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.FragmentManager
import android.view.KeyEvent
import androidx.lifecycle.LifecycleOwner
import app.nav.screens.NavigationEntry
import app.ui.base.BaseFragment
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import prirelor.gmmp.R
import com.zhuinden.simplestack.StateChange

class BackstackPresenter(context: Context, arguments: Bundle) : BasePresenter<BackstackHost>(context), FragmentStateChanger.Callbacks {

    /**
     * Set by BackstackFragment.onCreate and null until then, so each use here is null-safe.
     */
    var backstack: MultiBackstack? = null
    val args = BackstackState(arguments)

    override val layoutResId: Int
        get() {
            return R.layout.multistack_backstack
        }

    override fun dispatchKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        // let the page shown in the stack container handle the key first
        val page = view?.fragment?.findFragmentById(R.id.fragment_container) as? BaseFragment<*>
        // A null result, from no page or a page giving no answer, falls through to the default
        // handling; a true or false from the page is returned as is.
        val handled = page?.handleKeyDown(keyCode, event)
        if (handled != null) return handled
        return super.dispatchKeyEvent(keyCode, event)
    }

    override fun subscribeObservers(owner: LifecycleOwner) {
        // Only the selected stack gets its state changer back; the others stay detached so they do
        // not drive the UI.
        backstack?.let { multiBackstack ->
            multiBackstack.stacks.forEach { (key, stack) ->
                if (key == multiBackstack.selectedStack) stack.reattachStateChanger()
                else stack.detachStateChanger()
            }
        }
    }

    override fun unbindObservers(owner: LifecycleOwner) {
        backstack?.stacks?.forEach { (_, backstack) ->
            backstack.detachStateChanger()
        }
    }

    override fun updateArguments(newPage: NavigationEntry) {
        val fm = args.navSettings.primary as FragmentManager
        // Same-key navigation reuses the fragment tagged with the page key; if no such fragment
        // exists yet, nothing is updated.
        val oldPage = fm.findFragmentByTag(newPage.key) as BaseFragment<*>?
        if (oldPage != null && newPage.arguments != oldPage.arguments)
            oldPage.updateArguments(newPage.arguments)
    }

    override fun performTransition(request: StateChange) {
        with(args.navSettings) {
            // Pending transactions are flushed first so the new change applies to a settled
            // fragment manager.
            try {
                (primary as FragmentManager).executePendingTransactions()
            } catch (e: IllegalStateException) {
                // executePendingTransactions throws IllegalStateException when it cannot run now,
                // such as inside another transaction. The change is then posted to the handler to
                // run later, or dropped if the manager is already destroyed.
                if (!(primary as FragmentManager).isDestroyed) (secondary as Handler).post { applyFragmentChanges(request) }
                return
            }

            applyFragmentChanges(request)
        }
    }

    class Holder : PresenterViewModel<BackstackPresenter>()
}
