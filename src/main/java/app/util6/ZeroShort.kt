/*
 * Stateless value: every instance equals the others, compares as 0, hashes to 0 and prints "0".
 */
package app.util6

class ZeroShort : Comparable<ZeroShort> {
  override fun compareTo(other: ZeroShort) = 0.compareTo(0)
  override fun equals(other: Any?) = other is ZeroShort
  override fun hashCode() = 0
  override fun toString() = "0"
}
