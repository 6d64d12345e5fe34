package prirelor.gmmp.playback.service

import android.content.Context
import app.playback.LifecycleCallbacks
import kotlin.reflect.KClass

/**
 * The music service's components, in registration order and by class. A component that follows
 * the service lifecycle (LifecycleCallbacks) is created when it is registered; the service starts,
 * stops and destroys the registered ones in order.
 */
class ComponentRegistry {
    @JvmField
    var items: MutableList<Any> = ArrayList()

    @JvmField
    var itemsByType: MutableMap<KClass<*>, Any> = LinkedHashMap()

    /** The components that follow the service lifecycle. */
    val lifecycleCallbacks: List<LifecycleCallbacks>
        get() = items.filterIsInstance<LifecycleCallbacks>()

    fun register(context: Context, component: Any) {
        (component as? LifecycleCallbacks)?.onCreate(context)
        items.add(component)
        itemsByType[component::class] = component
    }

    /** The component registered under the class, or null. */
    fun get(type: KClass<*>): Any? = itemsByType[type]
}
