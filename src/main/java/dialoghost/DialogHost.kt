package dialoghost

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

object DialogHost {
    /**
     * Shows a dialog fragment in the activity. Unless allowMultiple is set, a dialog of the same
     * class that is already shown is kept and the new one dropped.
     */
    @JvmStatic
    fun show(activity: FragmentActivity, dialog: Any, allowMultiple: Boolean, ignoreNewConfig: Boolean) {
        val fragment = dialog as? DialogFragment ?: return
        val manager = activity.supportFragmentManager
        val tag = fragment.javaClass.name
        if (!allowMultiple && manager.findFragmentByTag(tag) != null) return
        fragment.show(manager, tag)
    }
}
