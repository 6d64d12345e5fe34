/*
 * Base fragment that hands layout, key events and the options menu to an attached presenter, and
 * coordinates postponed enter transitions across nested fragments. Only a root fragment (no
 * parent) postpones its enter transition, and only while the transition preference is on.
 * refreshContent installs the presenter's TransitionData snapshot, and
 * startPostponedEnterTransition counts calls until they reach its transitionCount. Child fragments
 * forward both calls up to the root. destroyTrigger completes in onDestroyView and is replaced in
 * resetTransitionState, so each view lifecycle has its own subject.
 */
package app.ui.base

import android.os.Bundle
import android.util.Size
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.app.SharedElementCallback
import androidx.transition.TransitionInflater
import app.callback3.TransitionData
import app.container.MenuHost
import app.helpers.LogTagged
import app.player3.OptionsMenuProvider
import preferences.BooleanPreference
import app.rx.subjects.MulticastSubject
import app.util.safeRun
import app.logging.logDebug
import io.reactivex.rxjava3.core.Observable
import app.lifecycle.DestroyObservableOwner
import app.ui.fragment.FragmentBase

abstract class BaseFragment<T : BasePresenter<*>> :
    FragmentBase(),
    DestroyObservableOwner,
    LogTagged,
    ScreenHost,
    OptionsMenuProvider {

    /**
     * Set by attachPresenter and null until then; the delegating methods fall back to false or do
     * nothing when it is null, except getLayoutRes.
     */
    var presenter: T? = null

    private var fragmentView: View? = null

    /**
     * Counts startPostponedEnterTransition calls at the root since the last reset, compared
     * against transitionData.transitionCount.
     */
    private var enterTransitionCount = 0
    /**
     * Last snapshot applied by refreshContent; an equal new snapshot is skipped, and while this is
     * null the root ignores startPostponedEnterTransition.
     */
    private var transitionData: TransitionData? = null

    /**
     * Replaced only after it completed without error, so an errored subject stays in place across
     * resets.
     */
    final override var destroyTrigger: MulticastSubject = MulticastSubject()
        private set

    /**
     * Defaults to true, so transitions run unless the preference has been turned off.
     */
    private val transitionAnimationsSetting = BooleanPreference(
        "uiSettings_transitionAnimations",
        true
    )


    private var enableTransitions by transitionAnimationsSetting

    final override val destroyObservable: Observable<Unit>
        get() = destroyTrigger.toObservable()

    final override fun getMenuInflater(): MenuInflater {
        return requireActivity().menuInflater
    }

    /**
     * Whole display size in pixels from the display metrics, not the size of this fragment's view.
     */
    final override fun getScreenSize(): Size {
        return Size(
            resources.displayMetrics.widthPixels,
            resources.displayMetrics.heightPixels
        )
    }

    open fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return presenter?.dispatchKeyEvent(keyCode, event) ?: false
    }

    /**
     * Walks up through parents, casting each to BaseFragment, which throws if an ancestor is
     * another fragment type. At the root it calls this class's override, so the call is counted
     * rather than starting the transition directly.
     */
    fun startRootPostponedTransition() {

        parentFragment?.let {
            (it as BaseFragment<*>).startRootPostponedTransition()
        } ?: startPostponedEnterTransition()
    }


    override fun getLayoutRes(): Int {
        // Throws a NullPointerException if no presenter is attached or it has no layout id.
        return presenter?.layoutResId!!
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        logDebug("Fragment created: $this")
        super.onCreate(savedInstanceState)
        setupContent()
    }

    abstract fun setupContent()

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return safeRun {
            fragmentView = super.onCreateView(inflater, container, savedInstanceState)
            fragmentView
        }
    }

    final override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        if (parentFragment == null && enableTransitions) {
            postponeEnterTransition()
        }
    }

    /**
     * Clearing transitionData before refreshContent makes the != check pass, so the new snapshot
     * is applied even if it equals the old one.
     */
    open fun resetTransitionState() {

        if (destroyTrigger.done.get() && destroyTrigger.error == null) {
            destroyTrigger = MulticastSubject()
        }

        enterTransitionCount = 0
        transitionData = null

        // Paired with resumeObservers in onDestroyView.
        presenter?.pauseObservers()

        if (parentFragment == null) {
            if (enableTransitions) {
                refreshContent()
            }
        }
    }

    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        resetTransitionState()
    }


    final override fun refreshContent() {
        if (enableTransitions) {

            // A child delegates to a BaseFragment parent so that only the root installs
            // transitions.
            if (parentFragment != null) {
                (parentFragment as? BaseFragment<*>)?.refreshContent()
            } else {
                presenter
                    ?.buildSnapshot()
                    ?.let {
                        // An equal snapshot changes nothing and starts no transition here.
                        if (it != transitionData) {
                            with(it) {
                                // The shared-element enter transition is only replaced when a
                                // resource is given, while enter and exit are set to null when
                                // absent, which clears earlier ones.
                                sharedEnterRes?.let {
                                    setSharedElementEnterTransition(
                                        TransitionInflater.from(requireContext())
                                            .inflateTransition(it)
                                    )
                                }

                                setEnterTransition(
                                    enterRes?.let {
                                        TransitionInflater.from(requireContext())
                                            .inflateTransition(it)
                                    }
                                )

                                setExitTransition(
                                    exitRes?.let {
                                        TransitionInflater.from(requireContext())
                                            .inflateTransition(it)
                                    }
                                )
                            }


                            // The snapshot is rebuilt when the framework maps shared elements, so
                            // the views reflect the presenter at that moment; entries overwrite
                            // any view already mapped under the same transition name.
                            val cb
                                    = object : SharedElementCallback() {
                                override fun onMapSharedElements(
                                    names: MutableList<String>?,
                                    sharedElements: MutableMap<String, View>?
                                ) {
                                    presenter
                                        ?.buildSnapshot()
                                        ?.sharedElements
                                        ?.forEach {
                                            sharedElements?.put(it.transitionName, it.view)
                                        }
                                }
                            }

                            setEnterSharedElementCallback(cb)
                            setExitSharedElementCallback(cb)


                            // nothing else will start the postponed transition when there is none to wait for
                            if (it.transitionCount == 0) {
                                super.startPostponedEnterTransition()
                            }
                            // Stored only after the transitions are installed, so later calls
                            // count against this snapshot.
                            transitionData = it
                        }
                    } ?: super.startPostponedEnterTransition()
            }
        }
    }

    /**
     * Completing destroyTrigger ends destroyObservable for current subscribers; the next
     * resetTransitionState supplies a fresh subject.
     */
    override fun onDestroyView() {

        super.onDestroyView()

        presenter?.resumeObservers()

        destroyTrigger.onComplete()
        fragmentView = null
        transitionData = null
    }


    fun attachPresenter(presenter: T) {

        this.presenter = presenter

        lifecycle.addObserver(presenter)
        // Whether the fragment shows a menu is decided by the presenter at attach time.
        setHasOptionsMenu(presenter.hasMenuProviders())
    }


    final override fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        presenter?.createOptionsMenu(menu, inflater)
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return presenter?.onMenuItemSelected(item) ?: false
    }


    /**
     * New keys overwrite existing ones when arguments already exist. Bundle does not override
     * equals, so only the same instance counts as equal and any other bundle is pushed to the
     * presenter.
     */
    open fun updateArguments(args: Bundle) {

        if (arguments != null) {
            arguments?.putAll(args)
        } else {
            arguments = args
        }

        presenter?.let {
            if (it.savedState != args) {
                it.setSavedState(args)
            }
        }
    }


    /**
     * Children and fragments with transitions disabled never postpone.
     */
    final override fun postponeEnterTransition() {
        if (parentFragment == null) {
            if (enableTransitions) {
                super.postponeEnterTransition()
            }
        }
    }


    /**
     * For example, with transitionCount 3 the third call starts the transition and a fourth does
     * nothing, since 4 is not 3.
     */
    final override fun startPostponedEnterTransition() {

        parentFragment?.let {
            // a menu host with a tag only passes on the transition of its current child
            if (it !is MenuHost
                || it.fragmentTag == ""
                || it.currentFragment == this
            ) {
                (it as BaseFragment<*>).startRootPostponedTransition()
            }
        } ?: transitionData?.let {

            enterTransitionCount++

            if (enterTransitionCount == it.transitionCount) {
                super.startPostponedEnterTransition()
            }
        }
    }
}
