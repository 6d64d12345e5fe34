/*
 * Presenter for a screen embedded in a host, which it finds among its handlers as a
 * MenuLifecycleObserver. It forwards saved state and key events to that host and has the host
 * build and clear menu items. It also merges its transition snapshot with that of the host
 * fragment's presenter, so the root waits for both. The host is looked up again on every call, and
 * most actions also need a non-null view.
 */
package app.ui.base

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import androidx.lifecycle.LifecycleOwner
import app.callback3.TransitionData
import app.container.MenuLifecycleObserver

abstract class HostedPresenter<T : ScreenHost>(
    context: Context
) : BasePresenter<T>(context) {

    /**
     * The host's current fragment is located by the tag in its view state, and its arguments
     * receive the same bundle.
     */
    override fun setSavedState(savedState: Bundle) {

        super.setSavedState(savedState)

        val host = findHost()

        if (host != null && view != null) {
            val fragName = host.stateOwner.viewState.fragmentTag
            val frag = host.menuHost.hostFragmentManager.findFragmentByTag(fragName)

            frag?.let {
                if (it is BaseFragment<*>) {
                    it.updateArguments(savedState)
                }
            }
        }
    }

    /**
     * Null when no such handler exists or getHandlers returns null.
     */
    fun findHost(): MenuLifecycleObserver? {
        return getHandlers(MenuLifecycleObserver::class)?.firstOrNull() as? MenuLifecycleObserver
    }


    final override fun dispatchKeyEvent(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        val host = findHost()
        // The host's menu gets the key first; returning true there skips the base handling.
        return if (host != null && host.menuHost.onKeyEvent(keyCode, event)) {
            true
        } else {
            super.dispatchKeyEvent(keyCode, event)
        }
    }

    override fun onStop(lifecycleOwner: LifecycleOwner) {
        super.onStop(lifecycleOwner)

        val host = findHost()

        if (host != null && view != null) {
            // The host's menu is cleared whenever this presenter stops while a view exists.
            host.menuHost.clearMenu()
        }
    }

    /**
     * Because this is true, attachPresenter always turns on the options menu for fragments using
     * this presenter.
     */
    final override fun hasMenuProviders(): Boolean {
        return true
    }

    override fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.createOptionsMenu(menu, inflater)

        val host = findHost()

        if (host != null && view != null) {
            val fragName = host.stateOwner.viewState.fragmentTag
            host.menuHost.onCreateMenu(fragName, inflater, menu)
        }
    }

    override fun pauseObservers() {
        super.pauseObservers()

        findHost()?.let {
            // Registers the host with its own menu host each time observers are paused, which
            // resetTransitionState does on every activity creation.
            it.menuHost.registerObserver(it)
        }
    }

    /**
     * Shared elements are concatenated with this presenter's first, counts are summed and the
     * host's resources win. For example, counts 1 and 2 give 3, so the root waits for three
     * startPostponedEnterTransition calls.
     */
    final override fun buildSnapshot(): TransitionData? {

        val hostPresenter =
            findHost()?.let {
                val fragName = it.stateOwner.viewState.fragmentTag
                val frag = it.menuHost.hostFragmentManager.findFragmentByTag(fragName)

                (frag as? BaseFragment<*>)?.presenter
            }

        val hostData = hostPresenter?.buildSnapshot()
        val presenterData = super.buildSnapshot()

        val newData =
            if (hostData == null) {
                presenterData
            } else if (presenterData == null) {
                hostData
            } else {
                TransitionData(
                    sharedElements = presenterData.sharedElements + hostData.sharedElements,
                    transitionCount = presenterData.transitionCount + hostData.transitionCount,
                    sharedEnterRes = hostData.sharedEnterRes ?: presenterData.sharedEnterRes,
                    enterRes = hostData.enterRes ?: presenterData.enterRes,
                    exitRes = hostData.exitRes ?: presenterData.exitRes
                )
            }

        return newData
    }
}
