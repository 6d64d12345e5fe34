package app.core

import kotlin.reflect.KClass

/** A key of the service's component registry: the class the component is registered under. */
class ComponentKey(val type: KClass<*>)
