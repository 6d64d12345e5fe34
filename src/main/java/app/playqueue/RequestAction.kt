package app.playqueue

import app.permissions.PermissionsHost
import app.rx.subjects.SimpleSubject
import io.reactivex.rxjava3.functions.Action
import permission.PermissionResult

/**
 * Run when the answers are subscribed to: puts [forwarder] among the host's waiting listeners, so
 * the answers reach [subject].
 */
class RequestAction(
    private val subject: SimpleSubject<List<PermissionResult>>,
    private val host: PermissionsHost,
    private val forwarder: SubjectForwarder
) : Action {
    override fun run() {
        if (!host.items.contains(forwarder)) host.items.add(forwarder)
    }
}
