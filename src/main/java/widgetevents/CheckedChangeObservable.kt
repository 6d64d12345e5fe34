package widgetevents

import android.widget.CompoundButton
import com.jakewharton.rxbinding4.widget.checkedChanges
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

/** The button's checked state, now and at each change (RxBinding). */
class CheckedChangeObservable(private val view: CompoundButton) : Observable<Boolean>() {
    override fun subscribeActual(observer: Observer<in Boolean>) {
        view.checkedChanges().subscribe(observer)
    }
}
