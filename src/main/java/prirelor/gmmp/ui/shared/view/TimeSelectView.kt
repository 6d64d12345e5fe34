/*
 * Lets the user pick a position in hours, minutes and seconds within a given total length, with
 * all three pickers tinted to a theme color. setTimeRange does two jobs. It sets up the coloring,
 * with one immediate paint plus a subscription to later color changes that is disposed when the
 * view detaches. It also splits the current and total seconds across the pickers, and
 * getCurrentTime joins them back into seconds.
 */
package prirelor.gmmp.ui.shared.view

import app.functions.Aesthetic
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.functions.Functions
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.shawnlin.numberpicker.NumberPicker
import prirelor.gmmp.R
import app.viewbinding.viewBind
import io.reactivex.rxjava3.internal.observers.LambdaObserver

class TimeSelectView (context: Context, attrs: AttributeSet)
    : LinearLayout(context, attrs) {

    private val hourPicker    by viewBind<NumberPicker>(R.id.scountup_pw)
    private val minutePicker  by viewBind<NumberPicker>(R.id.scountdw_pw)
    private val secondPicker  by viewBind<NumberPicker>(R.id.timeselect_seconds_pw)

    private val themeColorKey: String =
        context.obtainStyledAttributes(attrs, intArrayOf(R.attr.pickerColor))
        .let { val key = it.getString(0) ?: ""; it.recycle(); key }

    private fun setColors (
        @ColorInt color : Int
    ) {
        val textPrimary = Aesthetic.get()
            .attrColorFlow(android.R.attr.textColorPrimary)
            .blockingFirst()

        listOf(hourPicker, minutePicker, secondPicker).forEach { picker: NumberPicker ->
            picker.setTextColor(color)
            picker.setDividerColor(color)
            picker.setSelectedTextColor(textPrimary)
            picker.invalidate()
        }
    }

    fun setTimeRange(currentTime:Int, totalTime: Int) {
        val aesthetic = Aesthetic.get()

        val themeColorFlow =
            aesthetic.attrColorFlow(R.attr.theme_accentColor)

        val themeColor =
            aesthetic.colorFlow(themeColorKey, themeColorFlow)

        // Follow later changes of the theme color until the view is detached
        if (themeColor != null) {
            val colorObserver = LambdaObserver<Int>(Consumer<Int> { setColors(it) }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            themeColor.observeOn(AndroidSchedulers.mainThread()).subscribe(colorObserver)
            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: android.view.View) {}
                override fun onViewDetachedFromWindow(v: android.view.View) = colorObserver.dispose()
            })
        }

        // Uses the color stored under the pickerColor key when there is one, otherwise the accent
        // color attribute.
        val resolveThemeColor =
            aesthetic.colorOf(themeColorKey)

        setColors(
            color = resolveThemeColor
                ?: aesthetic.attrColor(R.attr.theme_accentColor))

        // Seconds are split as hours = t/3600, minutes = t/60%60 and seconds = t%60, so 3725 gives
        // 1, 2 and 5.
        hourPicker.value = currentTime/3600
        hourPicker.maxValue = totalTime/3600

        minutePicker.value = currentTime / 60 % 60
        // A lower picker gets the full 0 to 59 range once a higher unit can be nonzero. A
        // 330-second total gives maxima of 0 hours, 5 minutes and 59 seconds, while a 45-second
        // total gives 0, 0 and 45.
        minutePicker.maxValue = if (hourPicker.maxValue > 0) 59 else (totalTime/60) % 60

        secondPicker.value = (currentTime % 60)
        secondPicker.maxValue = if (minutePicker.maxValue > 0) 59 else totalTime % 60
    }

    /**
     * Inverse of the split in setTimeRange: 1, 2 and 5 give 3725 seconds.
     */
    fun getCurrentTime() =
        (hourPicker.value * 3600 + minutePicker.value * 60 + secondPicker.value)
}
