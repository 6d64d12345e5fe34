package app.albumdetail

import app.functions.ActionCallback

/**
 * An action of the album artist details screen run later (the floating button's tap). [kind]
 * selects it; [target] is the screen's presenter. Kind 1: shuffle the album artist's tracks.
 */
class ActionReference(private val target: Any, private val kind: Int) : ActionCallback<Unit> {
    override fun invoke() {
        when (kind) {
            1 -> (target as AlbumDetailFragment).onShuffle()
        }
    }
}
