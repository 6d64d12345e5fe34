/*
 * Card view for the limiter effect: one switch enabling two seek bars, attack from a
 * DualRangeItem's lowRange and release from its highRange, each with a value label. bindLimiter
 * sets text, checked state and bar ranges, then subscribes to shared switch and seek bar streams
 * that are also exposed to outside code. The switch stream toggles both bars, and each bar stream
 * rewrites its own label on progress changes. The companion functions hold the same updates as
 * static helpers taking the view. Subscriptions are dropped when the view is detached.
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
import app.settings.items.DualRangeItem
import app.settings.items.RangeItem
import prirelor.gmmp.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import rxutil.subscribeObserver
import com.jakewharton.rxbinding4.widget.checkedChanges
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent
import com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent

class EffectLimiterEntryView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    private val limiterSwitch: SwitchCompat by bindRequiredView(R.id.limiter_switch)
    private val attackSeekBar: SeekBar by bindRequiredView(R.id.continuous_attack_seekbar)
    private val attackTextView: TextView by bindRequiredView(R.id.continuous_attack_text)
    private val releaseSeekBar: SeekBar by bindRequiredView(R.id.continuous_release_seekbar)
    private val releaseTextView: TextView by bindRequiredView(R.id.continuous_release_text)
    lateinit var switchChanges: Observable<Boolean>
    lateinit var attackSeekBarChanges: Observable<SeekBarChangeEvent>
    lateinit var releaseSeekBarChanges: Observable<SeekBarChangeEvent>

    private val subscriptions = CompositeDisposable()

    /**
     * Each call resets progress, max, labels and the bars' enabled state from rangeItem.
     */
    fun bindLimiter(rangeItem: DualRangeItem) {

        // Each call builds fresh streams and adds new subscriptions to the same container. RxBinding
        // keeps one listener per view, so this view and the screen share one subscription of each.
        switchChanges = limiterSwitch.checkedChanges().skipInitialValue().share()
        attackSeekBarChanges = attackSeekBar.changeEvents().skipInitialValue().share()
        releaseSeekBarChanges = releaseSeekBar.changeEvents().skipInitialValue().share()

        limiterSwitch.text = rangeItem.title
        limiterSwitch.isChecked = rangeItem.enabled
        // The streams skip their initial value, so the bars' starting enabled state is applied
        // directly here.
        onEnabledChanged(this, rangeItem.enabled)

        subscriptions.add(subscribeObserver(switchChanges) { enabled ->
            attackSeekBar.isEnabled = enabled
            releaseSeekBar.isEnabled = enabled
        })

        // Seek bar positions count steps above the range offset
        rangeItem.lowRange.run {
            // Integer division truncates: minimum 20, offset 0 and step 10 give progress 2, and
            // maximum 200 gives max 20; a step of zero throws.
            attackSeekBar.progress = (minimum - this.offset) / step
            attackSeekBar.max = (maximum - offset) / step
            // formatValue is given the bar's step index rather than a value in the range's own
            // units.
            attackTextView.text = formatValue(attackSeekBar.progress)

            subscriptions.add(subscribeObserver(attackSeekBarChanges) { changeEvent ->
                if(changeEvent is SeekBarProgressChangeEvent) {
                    attackTextView.text = formatValue(attackSeekBar.progress)
                }
            })
        }

        rangeItem.highRange.run {
            // Same mapping as the attack bar, using highRange's minimum, maximum, offset and step.
            releaseSeekBar.progress = (minimum - offset) / step
            releaseSeekBar.max = (maximum - offset) / step
            releaseTextView.text = formatValue(releaseSeekBar.progress)

            subscriptions.add(subscribeObserver(releaseSeekBarChanges) { changeEvent ->
                if(changeEvent is SeekBarProgressChangeEvent) {
                    releaseTextView.text = formatValue(releaseSeekBar.progress)
                }
            })
        }
    }

    companion object {
        /** The limiter switch changed: both seek bars follow it. */
        @JvmStatic
        fun onEnabledChanged(view: EffectLimiterEntryView, enabled: Boolean): Any {
            view.attackSeekBar.isEnabled = enabled
            view.releaseSeekBar.isEnabled = enabled
            return Unit
        }

        /** The release bar moved: a progress change shows its value in [range]'s (highRange) format. */
        @JvmStatic
        fun applyChange(view: EffectLimiterEntryView, range: RangeItem, change: SeekBarChangeEvent) {
            // Progress is read from the view rather than from the event, as in the label update
            // inside bindLimiter.
            if (change is SeekBarProgressChangeEvent) {
                view.releaseTextView.text = range.formatValue(view.releaseSeekBar.progress)
            }
        }

        /** The attack bar moved: a progress change shows its value in [range]'s (lowRange) format. */
        @JvmStatic
        fun updateAttackText(view: EffectLimiterEntryView, range: RangeItem, change: SeekBarChangeEvent) {
            if (change is SeekBarProgressChangeEvent) {
                view.attackTextView.text = range.formatValue(view.attackSeekBar.progress)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscriptions.run {
            // After dispose, anything later added to the container is disposed at once, so
            // rebinding a detached view leaves its subscriptions inactive.
            clear()
            dispose()
        }
    }
}
