/*
 * Calls Throwable.addSuppressed through reflection. The nested lookup object searches Throwable's
 * public methods once, in its initializer, and stores the match in a static field that every
 * addSuppressed call reads. When no matching method is found, the field stays null and
 * addSuppressed does nothing.
 */
package app.compat3

import java.lang.reflect.Method

internal open class ThrowableCompat {

    open fun addSuppressed(receiver: Throwable, suppressed: Throwable) {
        val addSuppressedMethod = AddSuppressedLookup.addSuppressedMethod
        addSuppressedMethod?.invoke(receiver, suppressed)
    }

    object AddSuppressedLookup {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            var method: Method? = null
            val methods = Throwable::class.java.methods
            for (m in methods) {
                if (m.name == "addSuppressed") {
                    val parameterTypes = m.parameterTypes
                    // Only the overload with exactly one Throwable parameter is accepted, and the
                    // first match ends the scan.
                    if (parameterTypes.size == 1 && parameterTypes[0] == Throwable::class.java) {
                        method = m
                        break
                    }
                }
            }
            addSuppressedMethod = method
            // Also scans for getSuppressed; the result is not kept.
            for (m in methods) {
                if (m.name == "getSuppressed") {
                    break
                }
            }
        }
    }
}
