package util

import permission.PermissionResult

/** Reads a batch of permission results. */
object Results {
    /** True when every permission in [results] was granted (an empty batch counts as granted). */
    @JvmStatic
    fun allSuccessful(results: List<*>): Boolean = results.all { it is PermissionResult.Granted }
}
