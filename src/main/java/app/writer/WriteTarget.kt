package app.writer

/** A store that hands what it holds to another target. */
fun interface WriteTarget {
    fun accept(target: WriteTarget)
}
