package app.async.ops

import app.async.Task
import io.reactivex.rxjava3.functions.Function

/** The value of [source] turned by [mapper], on the scheduler the source delivers on. */
class MappedTask<T : Any, R : Any>(source: Task<T>, mapper: Function<in T, out R>) :
    Task<R>(source.single.map(mapper))
