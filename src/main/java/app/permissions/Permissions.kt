package app.permissions

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.pending.PendingItemStore
import app.playqueue.PlayQueueItem
import permission.PermissionResult

/**
 * The headless fragment ("KPermissionsFragment") that asks the system for permissions and hands
 * the answers to its host.
 */
open class PermissionsFragment : Fragment() {
    @JvmField
    var host: PermissionsHost? = null

    /** Asks for [permissions]; the answers go to the host's waiting listeners. */
    fun request(permissions: Array<String>) {
        @Suppress("DEPRECATION")
        requestPermissions(permissions, REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        val results = permissions.mapIndexed { index, permission ->
            when {
                grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED -> PermissionResult.Granted(permission)
                shouldShowRequestPermissionRationale(permission) -> PermissionResult.Denied.ShouldShowRationale(permission)
                else -> PermissionResult.Denied.Permanently(permission)
            }
        }
        host?.deliver(results)
    }

    companion object {
        const val REQUEST_CODE = 23
    }
}

/** The fragment made when none is attached yet. */
class PermissionsFragmentFactory : PermissionsFragment()

/**
 * One permission request: the activity, the permissions and the fragment that asks; listeners
 * that wait for the answers are kept in [items].
 */
class PermissionsHost(
    @JvmField val activity: FragmentActivity,
    @JvmField val permissions: Array<String>,
    @JvmField val fragment: PermissionsFragment
) : PendingItemStore {
    override val items: MutableList<PlayQueueItem> = ArrayList()

    init {
        fragment.host = this
    }

    /** Hands the answers to every waiting listener, once. */
    fun deliver(results: List<PermissionResult>) {
        val waiting = ArrayList(items)
        items.clear()
        for (listener in waiting) listener.onResult(results)
    }
}
