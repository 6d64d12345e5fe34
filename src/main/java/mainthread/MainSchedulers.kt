/*
 * Exposes Android's main-thread Rx scheduler under two names, main() and mainThread(), both
 * calling AndroidSchedulers.mainThread().
 */
package mainthread

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler

/** The main thread's Rx scheduler. */
object MainSchedulers {
    @JvmStatic
    fun main(): Scheduler = AndroidSchedulers.mainThread()

    @JvmStatic
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()
}
