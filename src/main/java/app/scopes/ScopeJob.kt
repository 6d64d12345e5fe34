package app.scopes

import kotlin.coroutines.Continuation

/** A coroutine as a job: it is completed with a proposed result once its block returns. */
interface ScopeJob : Continuation<Any?> {
    /**
     * Completes the job with proposedUpdate (a value or a failure). Returns the final state, or
     * ResultUtils.waitingChildren while children still run.
     */
    fun makeCompleting(proposedUpdate: Any?): Any?
}
