/*
 * Keeps the on/off flag and numeric setting of each audio effect in a shared EffectStates and
 * rebuilds effect objects from it for the view. setEffectEnabled and setEffectValue write into
 * that state, and each picks the field from the runtime type of the effect definition.
 * pauseBehaviors reads every flag and value back, wraps them in new effect objects and passes each
 * one to the view's setEffect. Nothing reaches the view while it is null. onViewReady adds a help
 * behavior under the MenuBehavior key.
 */
package prirelor.gmmp.ui.effect

import android.content.Context

import e8.MetadataFilter

import app.ui.base.PresenterViewModel as PresenterFactoryBase

import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BaseContainerPresenter

import app.logging.log

import pd.MenuBehavior

import ud.HelpBehavior

import qb.EffectStates
import qb.EffectView

import sb.EffectA
import sb.EffectB
import sb.EffectC
import sb.EffectF
import sb.EffectG
import sb.EffectH
import sb.EffectI
import sb.EffectK
import sb.EffectL
import sb.EffectM

class EffectPresenter(context: Context) : BaseContainerPresenter<EffectView>(context) {
    /**
     * Both setters write into this object, and pauseBehaviors reads all of it back.
     */
    val effectStates = EffectStates()
    override val layoutId = R.layout.frag_effects

    /**
     * The when inside run returns the chosen flag field, and the safe call assigns to it only when
     * a field was found; an EffectG or EffectI definition falls to else, gives null, and leaves
     * the state unchanged.
     */
    fun setEffectEnabled(effectDef: MetadataFilter, enabled: Boolean) {
        effectStates.run {
            when (effectDef) {
                is EffectC -> c2Enabled
                is EffectM -> m2Enabled
                is EffectL -> l2Enabled
                is EffectF -> f2Enabled
                is EffectA -> a2Enabled
                is EffectH -> hEnabled
                is EffectK -> k2Enabled
                is EffectB -> b2Enabled
                else -> null
            }
        }?.value = enabled
    }

    /**
     * Each branch converts the Number to its field's type, so 2.7 sent for EffectC is stored as 2
     * because toInt truncates. Unmatched types change nothing, though the log line has already
     * run.
     */
    fun setEffectValue(effectDef: MetadataFilter, value: Number) {
        log("$effectDef $value")
        effectStates.run {
            when (effectDef) {
                is EffectC -> c2Value.value = value.toInt()
                is EffectM -> m2Value.value = value.toInt()
                is EffectL -> l2Value.value = value.toFloat()
                is EffectG -> gValue.value = value.toInt()
                is EffectI -> iValue.value = value.toInt()
                is EffectK -> k2Value.value = value.toInt()
                is EffectB -> b2Value.value = value.toFloat()
                else -> Unit
            }
        }
    }

    override fun onViewReady() {
        addBehavior(
            MenuBehavior::class, HelpBehavior(
                context,
                "https://audio-help.example/p/help-effects.html",
                false
            )
        )
    }

    /**
     * Runs after the base pause, so the view receives effects built from the latest state; the
     * whole block is skipped while the view is null.
     */
    override fun pauseBehaviors() {
        super.pauseBehaviors()
        view?.apply {
            effectStates.run {
                // The cast needs the flag to hold a Boolean; any other value, null included, makes
                // it throw.
                val b2Enabled = b2Enabled.value as Boolean
                val b2Value = b2Value.value.toFloat()
                setEffect(EffectB(b2Value, b2Enabled))

                val f2Enabled = f2Enabled.value as Boolean
                setEffect(EffectF(f2Enabled))

                val hEnabled = hEnabled.value as Boolean
                val gValue = gValue.value.toInt()
                val iValue = iValue.value.toInt()
                // EffectH combines two values stored separately through EffectG and EffectI in
                // setEffectValue with the hEnabled flag.
                setEffect(EffectH(gValue, iValue, hEnabled))

                val c2enabled = c2Enabled.value as Boolean
                val c2value = c2Value.value.toInt()
                setEffect(EffectC(c2value, c2enabled))

                val eL2Enabled = l2Enabled.value as Boolean
                val eL2Value = l2Value.value.toFloat()
                setEffect(EffectL(eL2Value, eL2Enabled))

                val a2Enabled = a2Enabled.value as Boolean
                setEffect(EffectA(a2Enabled))

                val m2enabled = m2Enabled.value as Boolean
                val m2value = m2Value.value.toInt()
                setEffect(EffectM(m2value, m2enabled))

                val k2enabled = k2Enabled.value as Boolean
                val k2value = k2Value.value.toInt()
                setEffect(EffectK(k2value, k2enabled))
            }
        }
    }

    override fun resumeBehaviors() {
        super.resumeBehaviors()
    }


    class Factory : PresenterFactoryBase<EffectPresenter>()
}
