package app.encoder

import app.writer.WriteContext
import app.writer.WriteTarget

/** Writes what it holds to a target. */
interface Encoder {
    fun writeTo(context: WriteContext, writer: WriteTarget)
}
