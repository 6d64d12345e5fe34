/*
 * Stateless value whose instances are all equal, compare as 0, hash to 0 and print "0".
 */
package app.util6

class ZeroLong : Comparable<ZeroLong> {
  override fun compareTo(other: ZeroLong) = Int.MIN_VALUE.compareTo(Int.MIN_VALUE)
  override fun equals(other: Any?) = other is ZeroLong
  override fun hashCode() = 0
  override fun toString() = "0"
}
