/*
 * Serializable triple with structural equality, a hash folding each component with multiplier 31,
 * and "(first, second, third)" text.
 */
package app.util6

import java.io.Serializable

class Triple<A, B, C>(@JvmField val first: A, @JvmField val second: B, @JvmField val third: C) : Serializable {
  override fun equals(other: Any?) = this === other ||
    other is Triple<*, *, *> && first == other.first && second == other.second && third == other.third
  override fun hashCode() = ((first.hashCode() * 31 + second.hashCode()) * 31) + third.hashCode()
  override fun toString() = "($first, $second, $third)"
}
