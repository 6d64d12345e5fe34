/*
 * Wraps Iterable.iterator as a one-argument function reference, with ITERATOR as a shared
 * instance. Passing anything that is not an Iterable throws ClassCastException.
 */
package app.coroutines

import kotlin.jvm.internal.FunctionReferenceImpl

class IteratorFunction(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
            (p1 as Iterable<*>).iterator()

    companion object {
        @JvmField
        val ITERATOR = IteratorFunction(1, Iterable::class.java, "iterator", "iterator()Ljava/util/Iterator;", 0)
    }
}
