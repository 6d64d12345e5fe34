package app.builders

import android.view.View
import app.channels.SendBlock
import app.views.DescendantsGenerator
import kotlin.coroutines.CoroutineContext

/** The coroutine builders the copied helpers start their blocks with. */
object CoroutineBuilders {
    /** An iterator over what the generator yields, computed as it is read. */
    @JvmStatic
    fun sequenceIterator(generator: DescendantsGenerator): Iterator<View> = generator.asSequence().iterator()

    /** Runs the block in a new coroutine in context, holding the calling thread until it ends. */
    @JvmStatic
    fun runBlocking(context: CoroutineContext, block: SendBlock) {
        kotlinx.coroutines.runBlocking(context) { block.run() }
    }
}
