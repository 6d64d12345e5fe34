package app.transition

import app.callback3.SharedElementPair

/** Shared elements saved from a screen, to be put back into its BackstackStore. */
class TransitionState(val sharedElements: List<SharedElementPair>)
