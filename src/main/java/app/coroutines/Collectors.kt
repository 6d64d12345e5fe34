package app.coroutines

import kotlinx.coroutines.flow.FlowCollector

/** The values a running fold reads (ForEachSuspendLambda). */
typealias ListCollector = Iterable<Any?>

/** Where a running fold emits its results (ForEachSuspendLambda). */
typealias ValueCollector = FlowCollector<Any?>
