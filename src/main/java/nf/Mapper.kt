package nf

/** Maps a value (an Rx function). */
fun interface Mapper<T : Any, R : Any> : io.reactivex.rxjava3.functions.Function<T, R>
