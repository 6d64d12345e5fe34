/*
 * Hosts several independent navigation stacks inside one fragment. Their state lives in a
 * presenter held by a ViewModel, so it outlives configuration changes. setupContent must run
 * before the body of onCreate can find the presenter. onCreate then builds or reuses the
 * MultiBackstack, restores it from saved state and gives it a FragmentStateChanger that routes
 * changes back to the presenter. onSaveInstanceState and onCreate share the key "multiBackstack_"
 * plus the host id, and onDestroy flushes pending state changes before finalizing scopes on a
 * finishing activity.
 */
package app.backstack2

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.billing.BillingCallbacks
import app.nav.screens.EffectsPagerContainerScreen
import app.nav.screens.LibraryBottomNavScreen
import app.nav.screens.NavigationEntry
import app.nav.screens.QueuePage
import app.nav.screens.SearchPage
import app.ui.base.BaseFragment
import com.zhuinden.statebundle.StateBundle

class BackstackFragment : BaseFragment<BackstackPresenter>(), BackstackHost {

    companion object {
        val INITIAL_STATE = 0
    }

    /**
     * Child fragment manager, returned by getFragment and so the manager the presenter's
     * transitions run against.
     */
    private val stackFragmentManager by lazy { childFragmentManager }

    private val viewModel: BackstackPresenter?
        get() = presenter

    override fun setupContent() {
        // After recreation the holder still has the presenter, so it is reused; only the first
        // creation builds one, from the application context rather than the activity.
        val holder = ViewModelProvider(this)[BackstackPresenter.Holder::class.java]
        val presenter = holder.presenter ?: BackstackPresenter(requireActivity().applicationContext, requireArguments()).also {
            holder.presenter = it
        }
        presenter.setView(this)
        attachPresenter(presenter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val presenter = viewModel ?: return
        presenter.view?.let {
            // An existing backstack is kept as is; a new one gets one stack per host id, and the
            // first id registered becomes the selected stack.
            val backstack = presenter.backstack ?: MultiBackstack().apply {
                presenter.args.hostIds.associateWith { id ->
                    val screen: NavigationEntry = when (id) {
                        "queue" -> QueuePage()
                        "effects" -> EffectsPagerContainerScreen()
                        "search" -> SearchPage()
                        "settings" -> presenter.args.settings ?: LibraryBottomNavScreen()
                        else -> LibraryBottomNavScreen()
                    }
                    register(id, screen)
                }

                // Restoring comes after every stack is registered, because fromBundle only fills
                // stacks that already exist.
                savedInstanceState?.getParcelable<StateBundle>("multiBackstack_" + presenter.args.hostId)?.let {
                    fromBundle(it)
                }
            }

            presenter.backstack = backstack

            presenter.args.navSettings = BillingCallbacks(it.fragment)
            backstack.attachHost(FragmentStateChanger(presenter))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.backstack?.stacks?.forEach { (_, backstack) ->
            backstack.executePendingStateChange()
        }

        // Scopes are finalized only when the activity is really finishing, not on a configuration
        // change where the presenter and its stacks survive.
        if (activity?.isFinishing == true) {
            viewModel?.backstack?.stacks?.forEach { (_, backstack) ->
                backstack.finalizeScopes()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel?.let {
            // With no backstack yet, null is stored under the key, and onCreate then keeps the
            // freshly registered stacks.
            outState.putParcelable("multiBackstack_" + it.args.hostId, it.backstack?.toBundle())
        }
    }

    override fun getFragment(): FragmentManager = stackFragmentManager
}
