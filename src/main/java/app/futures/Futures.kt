package app.futures

import app.tasks2.ListenableTask
import app.tasks2.TaskFuture

/** A result that arrives later. */
typealias ResultFuture<T> = ListenableTask<T>

/** A future whose result is handed on to the next step (see Task.then). */
typealias ChainedFuture = app.tasks2.Task<*>
