/*
 * Holds a definitions map and a mutable map of integer values keyed by name. Equality, hashing and
 * toString use only definitions, so two states with different values still compare equal.
 */
package app.gesture

class GestureActionState {
    var definitions: Map<String, Any> = emptyMap()
    val values: MutableMap<String, Int> = mutableMapOf<String, Int>()

    fun getInt(key: String): Int {
        // Throws if the key has no stored value.
        return (values[key] as Number).toInt()
    }

    override fun toString(): String {
        return "GestureActionStateImpl(definitions=$definitions)"
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is GestureActionState) return false
        return definitions == o.definitions
    }

    override fun hashCode(): Int {
        return definitions.hashCode()
    }

    /**
     * Returns true only when the stored value actually changed, so callers can skip work on
     * repeats.
     */
    fun setInt(value: Int, key: String): Boolean {
        val currentValue = values[key]
        val shouldSet =
            currentValue == null || currentValue != value
        if (shouldSet) {
            values[key] = value
            return true
        }
        return false
    }
}
