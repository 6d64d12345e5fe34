package app.optional

import app.flow.ColorFlow
import app.flows.ValueSource

/** A value that may be missing, read from [source] and bound to [flow]. */
class OptionalHolder<T>(val source: ValueSource, val flow: ColorFlow) {
    @Suppress("UNCHECKED_CAST")
    val value: T?
        get() = source.value() as T?
}
