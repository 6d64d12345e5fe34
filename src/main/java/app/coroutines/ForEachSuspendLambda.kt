/*
 * Runs a running fold over the source. It emits the initial pair first, then each intermediate
 * result of operation(accumulator, item), so n items give n + 1 emissions. For initial a and items
 * x and y, it emits a, op(a, x), op(op(a, x), y).
 */
package app.coroutines

import app.util6.Pair2

class ForEachSuspendLambda(
  val initial: Pair2<*, *>, val source: ListCollector,
  val operation: (Any?, Any?) -> Any?
) {
   suspend fun invoke(collector: ValueCollector) {
    var accumulator: Any? = initial
    collector.emit(accumulator)
    val iterator = source.iterator()
    while (iterator.hasNext()) {
      // Each result becomes the new accumulator before it is emitted.
      accumulator.let { operation.invoke(it, iterator.next()) }.also { accumulator = it }.let { collector.emit(it) }
    }
  }
}
