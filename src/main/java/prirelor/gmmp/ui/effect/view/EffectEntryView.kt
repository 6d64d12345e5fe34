/*
 * Card view for one audio effect setting: a switch and, for slider settings, a seek bar with a
 * value label. bindEffect fills the views from a SettingItem and exposes shared change streams
 * that outside code can subscribe to. The view's own subscriptions keep the label and the slider's
 * enabled state in step with those streams. Those subscriptions live in one container that is
 * cleared and disposed when the view leaves the window.
 */
package prirelor.gmmp.ui.effect.view

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import com.jakewharton.rxbinding4.widget.changeEvents
import app.viewbinding.bindRequiredView
import app.viewbinding.bindOptionalView
import app.settings.items.SettingItem
import app.settings.items.SliderItem
import prirelor.gmmp.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import rxutil.subscribeObserver
import com.jakewharton.rxbinding4.widget.checkedChanges
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent
import com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent

class EffectEntryView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    /**
     * These views are optional, so a layout may lack them; a slider item bound without both of
     * them gets no seek bar setup.
     */
    private val effectSeekBar: SeekBar? by bindOptionalView(R.id.effect_seekbar)
    private val effectSwitch: SwitchCompat by bindRequiredView(R.id.effect_switch)
    private val effectText: TextView? by bindOptionalView(R.id.effect_text)
    lateinit var seekBarChanges: Observable<SeekBarChangeEvent>
    lateinit var switchChanges: Observable<Boolean>

    private val subscriptions = CompositeDisposable()

    fun bindEffect(setting: SettingItem) {

        effectSwitch.text = setting.title
        effectSwitch.isChecked = setting.enabled
        // Always assigned here, while seekBarChanges is only assigned for slider items with both
        // views; reading it otherwise throws. RxBinding keeps one listener per view, so this view
        // and the screen share one subscription of each stream.
        switchChanges = effectSwitch.checkedChanges().skipInitialValue().share()

        if(setting is SliderItem) {
            val effectSeekBar = this.effectSeekBar
            val effectText = this.effectText
            if(effectSeekBar != null && effectText != null) {
                seekBarChanges = effectSeekBar.changeEvents().skipInitialValue().share()
                // Max is set before progress because SeekBar clamps progress to its current max,
                // so a value above the old max would be cut.
                effectSeekBar.max = setting.maxValue
                effectSeekBar.progress = setting.toProgress(setting.baseValue)
                effectText.text = setting.formatValue(effectSeekBar.progress)
                effectSeekBar.isEnabled = setting.enabled

                subscriptions.run {
                    add(
                            subscribeObserver(seekBarChanges) { changeEvent ->
                                if(changeEvent is SeekBarProgressChangeEvent) {
                                    // The label is formatted from the bar's current progress, not
                                    // from the event's fields.
                                    effectText.text = setting.formatValue(effectSeekBar.progress)
                                }
                            })
                    // The slider only responds while the effect is switched on
                    add(subscribeObserver(switchChanges) { enabled -> effectSeekBar.isEnabled = enabled })
                }
            }
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscriptions.run {
            // After dispose the container disposes anything added later, so a bindEffect after
            // detachment leaves its subscriptions inactive.
            clear()
            dispose()
        }
    }

}
