/*
 * Lets the user choose a sleep duration in hours and minutes, plus whether playback should finish
 * first, and keeps both pickers tinted to a theme color. The color comes from an optional
 * pickerColor attribute key looked up through Aesthetic, with the accent color attribute as the
 * fallback. onAttachedToWindow paints the pickers once and subscribes to later color changes, and
 * a detach listener disposes that subscription.
 */
package prirelor.gmmp.ui.shared.view

import app.functions.Aesthetic
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.functions.Functions
import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import com.shawnlin.numberpicker.NumberPicker
import prirelor.gmmp.R
import app.viewbinding.viewBind
import io.reactivex.rxjava3.internal.observers.LambdaObserver

class SleepTimerView (context: Context, attrs: AttributeSet)
    : ConstraintLayout(context, attrs) {

    private val hourPicker      by viewBind<NumberPicker>(R.id.scountup_pw)
    private val minutePicker    by viewBind<NumberPicker>(R.id.scountdw_pw)
    private val finishPlayingCheckBox  by viewBind<CheckBox>(R.id.behind_tracks_cb)

    /**
     * Read once at construction. A missing attribute gives an empty string, and the typed array is
     * recycled once it has been read.
     */
    private val themeColorKey: String =
        context.obtainStyledAttributes(attrs, intArrayOf(R.attr.pickerColor))
        .let { val key = it.getString(0) ?: ""; it.recycle(); key }

    private fun setColors (
        @ColorInt color : Int
    ) {
        // Blocks the calling thread until the first primary text color arrives, so the selected
        // number is drawn differently from the tinted ones.
        val textPrimary = Aesthetic.get()
            .attrColorFlow(android.R.attr.textColorPrimary)
            .blockingFirst()

        listOf(hourPicker, minutePicker).forEach { picker: NumberPicker ->
            picker.setTextColor(color)
            picker.setDividerColor(color)
            picker.setSelectedTextColor(textPrimary)
            picker.invalidate()
        }
    }

    val finishPlaying
        get() = finishPlayingCheckBox.isChecked

    /**
     * Total minutes; for example, 1 hour and 30 minutes give 90.
     */
    val time
        get()  = hourPicker.value * 60 + minutePicker.value

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val aesthetic = Aesthetic.get()

        val themeColorFlow =
            Aesthetic.get().attrColorFlow(R.attr.theme_accentColor)

        val themeColor =
            aesthetic.colorFlow(themeColorKey, themeColorFlow)

        // Follow later changes of the theme color until the view is detached
        if (themeColor != null) {
            val colorObserver = LambdaObserver<Int>(Consumer<Int> { setColors(it) }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            themeColor.observeOn(AndroidSchedulers.mainThread()).subscribe(colorObserver)
            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: android.view.View) {}
                // Disposing here stops color updates for a detached view. The listener then
                // removes itself, so each attach adds exactly one new listener and one new
                // subscription.
                override fun onViewDetachedFromWindow(v: android.view.View) {
                    colorObserver.dispose()
                    v.removeOnAttachStateChangeListener(this)
                }
            })
        }

        // An explicit key wins when it resolves to a color. If it does not resolve, or no key was
        // given, the accent color attribute is used.
        if (!themeColorKey.isBlank()) {
            val resolveThemeColor =
                aesthetic.colorOf(themeColorKey)

            setColors(
                color = resolveThemeColor
                    ?: aesthetic.attrColor(R.attr.theme_accentColor))
        } else {
            setColors(
                color = aesthetic.attrColor(R.attr.theme_accentColor))
        }
    }

    fun setInitialTime(time: Int) {
        // Inverse of time: 90 puts 30 on the minute picker and 1 on the hour picker.
        this.minutePicker.value = time % 60
        this.hourPicker.value   = time / 60
    }
}
