/*
 * Holds either a plain success value or a Failure wrapping an exception in one untyped field.
 * toString and exceptionOrNull tell the two apart by checking for Failure.
 */
package app.util6

import java.io.Serializable

class Result2<T>(@JvmField val value: Any?) : Serializable {
  override fun equals(other: Any?) = other is Result2<*> && value == other.value
  override fun hashCode() = value?.hashCode() ?: 0
  override fun toString() = when (value) {
    is Failure -> value.toString()
    else       -> "Success($value)"
  }

  companion object {
    /**
     * Returns the exception only for a Failure argument; any other value, including a Result2,
     * gives null.
     */
    @JvmStatic
    fun exceptionOrNull(value: Any?) = (value as? Failure)?.exception
  }

  class Failure(
    @JvmField
    val exception: Throwable,
  ) : Serializable {
    override fun equals(other: Any?) = other is Failure && exception == other.exception
    override fun hashCode() = exception.hashCode()
    override fun toString() = "Failure($exception)"
  }
}
