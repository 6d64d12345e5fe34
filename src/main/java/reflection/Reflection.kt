package reflection

import java.lang.reflect.Field
import kotlin.reflect.KClass

/** The class's own field [name], made accessible. */
fun KClass<*>.declaredField(name: String): Field = java.getDeclaredField(name).apply { isAccessible = true }
