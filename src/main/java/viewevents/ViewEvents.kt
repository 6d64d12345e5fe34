/*
 * Gives Java code a static call for a view's click stream.
 */
package viewevents

import android.view.View
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.Observable

object ViewEvents {
    /** The view's clicks (RxBinding). */
    @JvmStatic
    fun clicks(view: View): Observable<Unit> = view.clicks()
}
