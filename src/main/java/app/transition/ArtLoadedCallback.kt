package app.transition

import androidx.fragment.app.Fragment

/**
 * Runs when the artwork of [view] (a fragment) has loaded or failed: its postponed enter
 * transition may start.
 */
class ArtLoadedCallback(private val view: Any) : () -> Unit {
    override fun invoke() {
        (view as? Fragment)?.startPostponedEnterTransition()
    }
}
