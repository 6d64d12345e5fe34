/*
 * Generic data wrapper holding one value that may be null.
 */
package optional

data class Optional<T>(val value: T?)
