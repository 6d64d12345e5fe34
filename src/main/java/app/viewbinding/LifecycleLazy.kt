package app.viewbinding

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import kotlin.reflect.KProperty

// Caches the initializer's result until the owner is stopped, then recomputes it on the next access.
internal class LifecycleLazy<T, V>(private val initializer: (T, KProperty<*>) -> V) : LifecycleObserver {
    private var registered = false
    /**
     * A sentinel instead of null lets a null result count as cached.
     */
    private var value: Any? = Uninitialized

    fun get(thisRef: T, property: KProperty<*>): V {
        if (!registered) {
            // Only a LifecycleOwner thisRef gets registered; for any other, the cached value is
            // never cleared.
            if (thisRef is LifecycleOwner) {
                thisRef.lifecycle.addObserver(this)
                registered = true
            }
        }
        if (value == Uninitialized) {
            value = initializer(thisRef, property)
        }
        return value as V
    }

    operator fun getValue(thisRef: T, property: KProperty<*>): V = get(thisRef, property)

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun destroy() {
        value = Uninitialized
    }

    object Uninitialized
}
