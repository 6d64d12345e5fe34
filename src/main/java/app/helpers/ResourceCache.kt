package app.helpers

import kotlin.reflect.KProperty

/**
 * A property delegate that resolves its value once, on first read, from the owner (a fragment,
 * a view holder ...) and keeps it: resolver is called with the owner and the property.
 */
class ResourceCache<T>(private val resolver: Function2<Any?, Any?, Any?>) {
    private var value: Any? = null
    private var resolved = false

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (!resolved) {
            value = resolver.invoke(thisRef, property)
            resolved = true
        }
        return value as T
    }
}
