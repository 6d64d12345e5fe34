package app.util4

import com.google.protobuf.CodedOutputStream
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
      // The varint size of value plus first and second; with a size of 4, 2 and 1 give 7.
      return CodedOutputStream.computeUInt32SizeNoTag(value) + first + second
    }

    @JvmStatic
    fun propertyReference(factory: ReflectionFactory?, owner: Class<*>, name: String, signature: String): PropertyReference1Impl {
      return PropertyReference1Impl(owner, name, signature, 0)
    }
  }
}
