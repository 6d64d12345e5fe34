package reactive

import io.reactivex.rxjava3.core.Flowable

/** The reactive streams' shared settings. */
object ReactiveSource {
    /** The default buffer size of the flows (rx2.buffer-size, 128 unless set). */
    @JvmStatic
    val bufferSize: Int
        get() = Flowable.bufferSize()
}
