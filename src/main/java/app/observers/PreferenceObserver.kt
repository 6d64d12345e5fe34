package app.observers

import app.mediabutton.MediaButtonListFragment

/**
 * A setting's change, handed to the screen that shows it. Kind 11: a media button's setting
 * changed, so the media button screen builds its buttons again in the edit mode it is in.
 */
class PreferenceObserver(val target: Any, val index: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (index) {
            11 -> {
                val presenter = target as MediaButtonListFragment
                presenter.onEditMode(presenter.presenter.enabled)
            }
        }
        return Unit
    }
}
