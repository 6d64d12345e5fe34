package callbacks

import app.functions.Callback
import prirelor.gmmp.ui.shared.view.MetadataTextView

/**
 * A callback of a view's colour or state flow; [kind] says what the view does.
 * 8: a metadata text view applies its theme colours again.
 */
class ViewCallback(private val target: Any, private val kind: Int) : Callback {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            8 -> (target as MetadataTextView).update()
        }
        return Unit
    }
}
