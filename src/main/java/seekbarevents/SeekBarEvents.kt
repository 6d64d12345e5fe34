package seekbarevents

import android.widget.SeekBar
import com.jakewharton.rxbinding4.widget.changes
import io.reactivex.rxjava3.core.Observable

object SeekBarEvents {
    /** The bar's progress, now and at each change (RxBinding). */
    @JvmStatic
    fun changes(seekBar: SeekBar): Observable<Int> = seekBar.changes()
}
