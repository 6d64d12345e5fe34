package app.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.list.ListItem

/**
 * The base of the lifecycle behaviours that a screen registers under this key class (menu updaters,
 * gesture binders, ad placements, playing-info presenters ...). Added as an observer of the
 * screen's lifecycle, it turns each lifecycle event into the hooks below, which do nothing unless
 * a subclass overrides them:
 * create: bindLifecycle, onAttach; start: onStart(), onShow; resume: loadAds (also when a subclass takes over
 * the start event, as MenuUpdater does), onResumeOwner, onRefresh; pause: onPauseOwner; stop: onStopOwner;
 * destroy: releaseMetadata, destroy.
 */
abstract class BaseAdViewModel : DefaultLifecycleObserver, ListItem {

    /** The lifecycle this behaviour observes, known from its create event on. */
    private var owner: LifecycleOwner? = null

    /** Whether the screen is started (between its start and stop events). */
    fun isStarted(): Boolean = owner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true

    override fun onCreate(owner: LifecycleOwner) {
        this.owner = owner
        bindLifecycle(owner)
        onAttach(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        onStart()
        onShow()
    }

    override fun onResume(owner: LifecycleOwner) {
        loadAds()
        onResumeOwner(owner)
        onRefresh(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        onPauseOwner(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        onStopOwner(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        releaseMetadata()
        destroy()
    }

    /** Set-up on each resume of the screen, once its views exist (menus, ads). */
    open fun loadAds() {}

    open fun bindLifecycle(owner: LifecycleOwner) {}

    open fun onAttach(owner: LifecycleOwner) {}

    /** Runs on every start. */
    open fun onStart() {}

    /** Runs on every start, after onStart(). */
    open fun onShow() {}

    open fun onResumeOwner(owner: LifecycleOwner) {}

    open fun onRefresh(owner: LifecycleOwner) {}

    open fun onPauseOwner(owner: LifecycleOwner) {}

    open fun onStopOwner(owner: LifecycleOwner) {}

    /** Releases what the behaviour holds when the screen is destroyed. */
    open fun releaseMetadata() {}

    override fun destroy() {}

    // Hooks that the screen calls directly on the behaviours it looks up by class.

    /**
     * The presenter's view was attached (BasePresenter.pauseObservers): grid behaviours lay it out, the
     * playing-info behaviour builds the view's metadata rows (releaseMetadata) and the media-button
     * behaviours bind the view's buttons (Refreshable.refresh; the setup screen's onUpdate), the seek
     * bar behaviour follows the view's seek bar (perform).
     */
    open fun onPause() { applyState(); onContextChanged(); releaseMetadata(); if (this is app.player3.Refreshable) refresh(); onUpdate(); perform() }

    /** The presenter's view was released (BasePresenter.resumeObservers). */
    open fun onResume() {}

    open fun refresh() {}

    open fun onUpdate() {}

    open fun applyState() {}

    open fun resetLayout() {}

    open fun onLayoutReset() {}

    open fun onContextChanged() {}

    open fun apply() {}

    open fun bind() {}

    open fun execute() {}

    open fun perform() {}
}
