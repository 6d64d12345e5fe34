/*
 * Registers a select timeout clause. When invoked with the clause arguments and the select state,
 * a timeout of zero or less selects at once, while a positive one schedules a TimeoutTrigger
 * through the Delay found in the select's context. The handle from that call is kept on the select
 * state. REGISTER is a shared instance of this registrar.
 */
package app.timeout

import app.coroutine.Delays
import kotlin.jvm.internal.FunctionReferenceImpl

class TimeoutRegistrar(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(clause: Any?, select: Any?, param: Any?) = (clause as TimeoutArgs).run {
        // This cast and the later one throw ClassCastException if select is not the expected
        // select implementation.
        select as SelectState
        // An already expired timeout is selected right away instead of being scheduled
        if (timeoutMillis <= 0L) select.selectImmediately(Unit) else {
            val trigger = TimeoutTrigger(select, this)
            select as SelectStateImpl
            val context = select.context
            select.disposableHandle = Delays.delayOf(context).invokeOnTimeout(timeoutMillis, trigger, context)
        }
        Unit
    }

    companion object {
        val REGISTER = TimeoutRegistrar(
            3, TimeoutArgs::class.java, "register",
            "register(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V", 0
        )
    }
}
