/*
 * Holds one target object whose type depends on kind, and each method casts target to the type it
 * needs, so calling a method meant for another kind fails with ClassCastException. Kind 2 builds a
 * main-looper Handler for posting and removing runnables. Kind 3 builds an insertion-ordered map
 * from n_2 to t_2 entries. With kind 0, apply expects a GMDatabase. The callbacks b and a resume a
 * CancellableContinuation target.
 */
package app.library2

import io.reactivex.rxjava3.functions.Function
import kotlinx.coroutines.CancellableContinuation
import R.h_2
import android.os.Build
import android.os.Handler
import android.os.Looper
import prirelor.gmmp.data.database.GMDatabase
import app.helpers.SortComparator
import app.util5.t_2
import query.QueryBuilder
import query.QueryParams
import t1.n_2
import app.annotations2.d_2
import app.annotations2.f_2
import app.annotations2.z_2
import java.lang.reflect.InvocationTargetException

class HandlerDispatcher : Function<Any, Any>, f_2<Any> {
    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    constructor(kind: Int) {
        this.kind = kind
        // Kind 2 gets a Handler, kind 3 an empty map, and any other kind takes whatever db.f_2()
        // returns.
        if (kind != 2) {
            target = if (kind != 3) {
                db.f_2()
            } else {
                LinkedHashMap<n_2, t_2>()
            }
        } else {
            val mainLooper = Looper.getMainLooper()
            // Asynchronous handler on the main looper
            val handler: Handler = if (Build.VERSION.SDK_INT >= 28) {
                h_2.a(mainLooper)
            } else {
                // Below API 28 the three-argument constructor is reached by reflection, passing
                // true for the asynchronous flag; if it cannot be found or accessed, a plain
                // Handler is used instead.
                try {
                    Handler::class.java
                        .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
                        .newInstance(mainLooper, null, true)
                } catch (e: IllegalAccessException) {
                    Handler(mainLooper)
                } catch (e: InstantiationException) {
                    Handler(mainLooper)
                } catch (e: NoSuchMethodException) {
                    Handler(mainLooper)
                } catch (e: InvocationTargetException) {
                    // The constructor's own exception arrives wrapped, so runtime exceptions and
                    // errors are rethrown unchanged and anything else is wrapped in
                    // RuntimeException.
                    val cause = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    }
                    if (cause is Error) {
                        throw cause
                    }
                    throw RuntimeException(cause)
                }
            }
            target = handler
        }
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * A successful call resumes the waiting coroutine with the whole response object.
     */
    override fun b(call: d_2<Any>, response: z_2<Any>) {
        (target as CancellableContinuation<Any?>).resumeWith(Result.success(response))
    }

    override fun a(call: d_2<Any>, e: Throwable) {
        (target as CancellableContinuation<Any?>).resumeWith(Result.failure(e))
    }

    /**
     * Any nonzero kind just reads a.value from a p2.e_2 target; kind 0 runs the playlist query
     * built from the params and returns a new sorted list.
     */
    override fun apply(input: Any): Any {
        if (kind != 0) {
            return (target as p2.e_2).a.value
        }
        val params = input as QueryParams
        val dao = (this.target as GMDatabase).getQueueDao()
        val list = dao.queryPlaylists(QueryBuilder.playlistFileQuery(params))
        return list.sortedWith(SortComparator(1))
    }

    fun removeCallbacks(runnable: Runnable?) {
        (this.target as Handler).removeCallbacks(runnable)
    }

    /**
     * filterKeys copies the matches into a new map first, so removing them from the live map while
     * iterating the copy is allowed; the removed values come back in insertion order.
     */
    fun removeByName(name: String): List<t_2> =
        (target as LinkedHashMap<n_2, t_2>).let { db ->
            db.filterKeys { it.a == name }.also {
                it.forEach { (k, _) -> db.remove(k) }
            }.values.toList()
        }

    fun removeEntry(id: n_2): t_2? =
        (target as LinkedHashMap<n_2, t_2>).remove(id)

    /**
     * The delay j is in milliseconds, as Handler.postDelayed takes it.
     */
    fun postDelayed(runnable: Runnable?, j: Long) {
        (this.target as Handler).postDelayed(runnable, j)
    }

    fun getOrCreateEntry(id: n_2): t_2 {
        val db = target as LinkedHashMap<n_2, t_2>
        // The first request for an id creates and stores t_2(id); later requests return that same
        // instance.
        return db.getOrPut(id) { t_2(id) }
    }
}
