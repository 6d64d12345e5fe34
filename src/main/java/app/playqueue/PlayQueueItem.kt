package app.playqueue

import permission.PermissionResult

/**
 * A listener waiting in a PendingItemStore for the results of a permission request.
 */
fun interface PlayQueueItem {
    fun onResult(results: List<PermissionResult>)
}
