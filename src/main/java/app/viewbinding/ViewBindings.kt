package app.viewbinding

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Lazy view lookups by id for activities, fragments, views, view holders and any object that
 * exposes its root view through getView()/getItemView()/getRootView(). A lookup is cached until
 * a LifecycleOwner owner stops (LifecycleLazy), so a fragment whose view is rebuilt finds the new
 * views. A required view that is missing throws IllegalStateException naming the id and property.
 */
object ViewBindings {

    /** Finds the view with [id] under the root view of [owner], or null. */
    @JvmStatic
    fun findView(owner: Any?, id: Int): View? = when (owner) {
        null -> null
        is Activity -> owner.findViewById(id)
        is DialogFragment -> owner.view?.findViewById(id) ?: owner.dialog?.findViewById(id)
        is Fragment -> owner.view?.findViewById(id)
        is android.app.Fragment -> owner.view?.findViewById(id)
        is RecyclerView.ViewHolder -> owner.itemView.findViewById(id)
        is app.nav.host.BaseMainHost -> owner.itemView.findViewById(id)
        is View -> owner.findViewById(id)
        is Dialog -> owner.findViewById(id)
        else -> rootViewOf(owner)?.findViewById(id)
    }

    /** The root view of an owner that is none of the known kinds, read through its getter. */
    private fun rootViewOf(owner: Any): View? {
        for (name in arrayOf("getView", "getItemView", "getRootView", "getContainerView")) {
            val method = owner.javaClass.methods.firstOrNull { it.name == name && it.parameterCount == 0 }
                ?: continue
            val root = runCatching { method.invoke(owner) }.getOrNull()
            if (root is View) return root
        }
        return null
    }

    private fun missing(id: Int, property: KProperty<*>): Nothing =
        throw IllegalStateException("View ID $id for '${property.name}' not found.")

    /** A lookup that throws when the view is missing. */
    internal fun <T, V : View> required(id: Int): LifecycleLazy<T, V> =
        LifecycleLazy { owner: T, property ->
            @Suppress("UNCHECKED_CAST")
            (findView(owner, id) as V?) ?: missing(id, property)
        }

    /** A lookup that gives null when the view is missing. */
    internal fun <T, V : View> optional(id: Int): LifecycleLazy<T, V?> =
        LifecycleLazy { owner: T, _ ->
            @Suppress("UNCHECKED_CAST")
            findView(owner, id) as V?
        }

    @JvmStatic
    fun <V : View> bindView(owner: Any, id: Int): ReadOnlyProperty<Any, V> = required<Any, V>(id).boundTo(owner)

    /** The owner is taken from the property's receiver. */
    @JvmStatic
    fun <V : View> bindView(id: Int): ReadOnlyProperty<Any, V> = required<Any, V>(id).asProperty()

    @JvmStatic
    fun <V : View> bindOptionalView(owner: Any, id: Int): ReadOnlyProperty<Any, V?> = optional<Any, V>(id).boundTo(owner)

    @JvmStatic
    fun <V : View> optionalView(owner: Any, id: Int): ReadOnlyProperty<Any, V?> = optional<Any, V>(id).boundTo(owner)

    @JvmStatic
    fun <V : View> bind(owner: Any, id: Int): ReadOnlyProperty<Any, V> = required<Any, V>(id).boundTo(owner)

    @JvmStatic
    fun <V : View> bindItemView(owner: Any, id: Int): ReadOnlyProperty<Any, V> =
        required<Any, V>(id).boundTo(owner)

    @JvmStatic
    fun <V : View> bindFragmentView(owner: Any, id: Int): ReadOnlyProperty<Any, V> =
        required<Any, V>(id).boundTo(owner)

    @JvmStatic
    fun <V : View> bindHolderView(owner: Any, id: Int): ReadOnlyProperty<Any, V?> =
        optional<Any, V>(id).boundTo(owner)

    /** Reads the lookup against the given owner rather than the property's receiver. */
    private fun <R> LifecycleLazy<Any, R>.boundTo(owner: Any): ReadOnlyProperty<Any, R> =
        ReadOnlyProperty<Any, R> { _, property -> get(owner, property) }
}

internal fun <T, V> LifecycleLazy<T, V>.asProperty(): ReadOnlyProperty<T, V> =
    ReadOnlyProperty { thisRef, property -> get(thisRef, property) }

// Receiver-style lookups: the receiver is the owner whose views are searched.

fun <V : View> Any.bindView(id: Int): ReadOnlyProperty<Any, V> = ViewBindings.required<Any, V>(id).asProperty()

@JvmName("bindViewOf")
fun <V : View> bindView(owner: Any, id: Int): ReadOnlyProperty<Any, V> = ViewBindings.bindView(owner, id)

fun <V : View> Any.bindOptionalView(id: Int): ReadOnlyProperty<Any, V?> = ViewBindings.optional<Any, V>(id).asProperty()

fun <V : View> Any.bindRequiredView(id: Int): ReadOnlyProperty<Any, V> = bindView(id)

fun <V : View> Any.bindRequired(id: Int): ReadOnlyProperty<Any, V> = bindView(id)

fun <V : View> Any.bindOptional(id: Int): ReadOnlyProperty<Any, V?> = bindOptionalView(id)

fun <V : View> Any.bind(id: Int): ReadOnlyProperty<Any, V> = bindView(id)

fun <V : View> Any.viewBind(id: Int): ReadOnlyProperty<Any, V> = bindView(id)

fun <V : View> Any.viewBinding(id: Int): ReadOnlyProperty<Any, V> = bindView(id)

fun <V : View> Any.lazyId(id: Int): ReadOnlyProperty<Any, V> = bindView(id)

fun <V : View> Any.bindItemView(id: Int): ReadOnlyProperty<Any, V> = bindView(id)

fun <V : View> Any.bindOptionalItemView(id: Int): ReadOnlyProperty<Any, V?> = bindOptionalView(id)

fun <V : View> lazyView(owner: Any, id: Int): ReadOnlyProperty<Any, V> = ViewBindings.bindView(owner, id)

/** The lookup itself, read with get(owner, property); cached until the owner stops. */
internal fun <F, V : View> bindFragmentView(id: Int): LifecycleLazy<F, V> = ViewBindings.required(id)

/** The lookup itself, read with get(holder, property); null when the holder's item view lacks it. */
internal fun <H, V : View> bindHolderView(id: Int): LifecycleLazy<H, V?> = ViewBindings.optional(id)
