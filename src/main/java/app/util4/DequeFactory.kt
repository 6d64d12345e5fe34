package app.util4

import com.google.android.gms.internal.cast.zzwu
import java.util.ArrayDeque
import kotlin.jvm.internal.ReflectionFactory
import kotlin.jvm.internal.PropertyReference1Impl

class DequeFactory : InstanceFactory {

  /**
   * Each call returns a new, empty, unshared ArrayDeque.
   */
  override fun create(): Any {
    return ArrayDeque<Any?>()
  }

  companion object {
    @JvmStatic
    fun sizePlus(value: Int, first: Int, second: Int): Int {
      // Example: with zzz(value) = 4, first = 2 and second = 1, the result is 7.
      return zzwu.zzz(value) + first + second
    }

    @JvmStatic
    fun propertyReference(factory: ReflectionFactory, owner: Class<*>, name: String, signature: String): PropertyReference1Impl {
      return PropertyReference1Impl(owner, name, signature, 0)
    }
  }
}
