/*
 * Serializable pair with structural equality, a hash of first times 31 plus second, and "(first,
 * second)" text.
 */
package app.util6

import java.io.Serializable

data class Pair2<A, B>(@JvmField val first: A, @JvmField val second: B) : Serializable {
  override fun equals(other: Any?) = this === other ||
    other is Pair2<*, *> && first == other.first && second == other.second
  override fun hashCode() = first.hashCode() * 31 + second.hashCode()
  override fun toString() = "($first, $second)"
}
