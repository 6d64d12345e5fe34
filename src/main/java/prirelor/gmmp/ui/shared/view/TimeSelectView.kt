package prirelor.gmmp.ui.shared.view

import A1.a_2
import app.functions.Aesthetic
import D1.c_2
import E1.n_2
import E1.y_2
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
        c_2(context, attrs)
        .a(R.attr.pickerColor)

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

    /**
     * Applies the colors here, not on attach, so this must be called for the pickers to be themed.
     */
    fun setTimeRange(currentTime:Int, totalTime: Int) {
        val aesthetic = Aesthetic.get()

        val themeColorFlow =
            aesthetic.attrColorFlow(R.attr.theme_accentColor)

        val themeColor =
            aesthetic.colorFlow(themeColorKey, themeColorFlow)

        // Follow later changes of the theme color until the view is detached
        if (themeColor != null) {
            val colorObserver = LambdaObserver<Int>(Consumer<Int> { setColors(it) }, a_2(), Functions.EMPTY_ACTION, Functions.emptyConsumer())
            n_2.a(themeColor).b(colorObserver)
            y_2.e(colorObserver, this)
        }

        val resolveThemeColor =
            aesthetic.colorOf(themeColorKey)

        setColors(
            color = resolveThemeColor
                ?: aesthetic.f(R.attr.theme_accentColor))

        // For example, current 3725 and total 7384 give hour 1 of max 2, minute 2 and second 5.
        hourPicker.value = currentTime/3600
        hourPicker.maxValue = totalTime/3600

        minutePicker.value = currentTime / 60 % 60
        // The full 0..59 range is offered only when the total reaches an hour. For example, total
        // 754 gives a minute max of 12 and a second max of 59, and total 45 gives 0 and 45.
        minutePicker.maxValue = if (hourPicker.maxValue > 0) 59 else (totalTime/60) % 60

        secondPicker.value = (currentTime % 60)
        secondPicker.maxValue = if (minutePicker.maxValue > 0) 59 else totalTime % 60
    }

    /**
     * Inverse of setTimeRange. For example, 1, 2 and 5 give 3725.
     */
    fun getCurrentTime() =
        (hourPicker.value * 3600 + minutePicker.value * 60 + secondPicker.value)
}
