package app.playqueue

import app.rx.subjects.SimpleSubject
import permission.PermissionResult

/** Waits for the answers of a permission request and passes them into [subject]. */
class SubjectForwarder(private val subject: SimpleSubject<List<PermissionResult>>) : PlayQueueItem {
    override fun onResult(results: List<PermissionResult>) {
        subject.onNext(results)
    }
}
