package media

import app.media.Playable

/** Tells whether two playables are the same track. */
object PlayableMatcher {
    /** Same id, or the same file when either id is missing; false when either is null. */
    @JvmStatic
    fun isSameTrack(first: Playable?, second: Playable?): Boolean {
        if (first == null || second == null) return false
        if (first.id > 0 && second.id > 0) return first.id == second.id
        return first.path == second.path
    }
}
