package app.viewbinding

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import kotlin.reflect.KProperty

// Caches the initializer's result until the owner is stopped (or, for a fragment, its view is rebuilt), then
// recomputes it on the next access.
internal class LifecycleLazy<T, V>(private val initializer: (T, KProperty<*>) -> V) : LifecycleObserver {
    private var registered = false
    /**
     * A sentinel instead of null lets a null result count as cached.
     */
    private var value: Any? = Uninitialized
    /** The fragment view the value was found under. */
    private var lookedUpIn: Any? = null

    fun get(thisRef: T, property: KProperty<*>): V {
        if (!registered) {
            // Only a LifecycleOwner thisRef gets registered; for any other, the cached value is
            // never cleared.
            if (thisRef is LifecycleOwner) {
                thisRef.lifecycle.addObserver(this)
                registered = true
            }
        }
        // A fragment's rebuilt view is searched again, even when no stop came after the last lookup.
        val root = (thisRef as? Fragment)?.view
        if (value == Uninitialized || (root != null && root !== lookedUpIn)) {
            value = initializer(thisRef, property)
            lookedUpIn = root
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
