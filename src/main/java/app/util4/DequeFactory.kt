package app.util4

import com.google.android.gms.internal.cast.zzwu
import java.util.ArrayDeque
import kotlin.jvm.internal.G_2
import kotlin.jvm.internal.w_2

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
    fun propertyReference(factory: G_2, owner: Class<*>, name: String, signature: String): w_2 {
      return w_2(owner, name, signature)
    }
  }
}
