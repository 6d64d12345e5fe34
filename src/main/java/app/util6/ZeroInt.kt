/*
 * Stateless value: all instances are equal, compare as 0, hash to 0 and print "0".
 */
package app.util6

class ZeroInt : Comparable<ZeroInt> {
  override fun compareTo(other: ZeroInt) = 0.compareTo(0)
  override fun equals(other: Any?) = other is ZeroInt
  override fun hashCode() = 0
  override fun toString() = "0"
}
