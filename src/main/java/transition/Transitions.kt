package transition

import android.view.View

/** A view that moves between two screens in a shared-element transition, under its name. */
class TransitionSharedElement(val container: View, val name: String)

/**
 * The transitions of a screen (resources, 0 for none): how it enters and exits, how its shared
 * elements move, and how it returns.
 */
interface TransitionState {
    fun enterTransition(): Int = 0
    fun exitTransition(): Int = 0
    fun sharedTransition(): Int = 0
    fun returnTransition(): Int = 0
}

/** What a screen asks of the transition to it: shared elements, priority and animations (0: none). */
data class ContainerParams(
    val items: List<TransitionSharedElement>,
    val priority: Int,
    val enterAnim: Int,
    val exitAnim: Int,
    val popAnim: Int
)
