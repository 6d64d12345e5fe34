package app.callback3

/**
 * What a screen's enter and exit transitions need: the shared elements, how many readiness calls
 * the postponed enter transition waits for, and the transition resources (null: none).
 */
data class TransitionData(
    val sharedElements: List<SharedElementPair>,
    val transitionCount: Int,
    val sharedEnterRes: Int?,
    val enterRes: Int?,
    val exitRes: Int?
)
