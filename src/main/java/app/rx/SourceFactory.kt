package app.rx

import android.content.Context
import io.reactivex.rxjava3.core.Single

/** Starts a chain of steps that work on a context. */
object SourceFactory {
    @JvmStatic
    fun forContext(context: Context): Single<Context> = Single.just(context)
}
