/*
 * Exposes an integer array of indices that implementers may leave null.
 */
package provider

interface IntArraySource {
    val indices: IntArray?
}
