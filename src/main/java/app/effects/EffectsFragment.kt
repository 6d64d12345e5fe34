/*
 * Builds the effects screen. setupContent fetches or creates the retained EffectsViewModel, points
 * it at this fragment and passes it to attachPresenter. Each item given to attachPresenter
 * inflates one entry view, appends it to effectRoot, binds the item, and subscribes the view's
 * switch and seek-bar streams. Those streams forward changes to the presenter's setEffectFlag and
 * setEffectValue. Limiter items get a view with separate attack and release seek bars, and other
 * items get a seek-bar subscription only when they are AdjustableEffectItem. Subscriptions live in
 * scopeOf(this), and every callback goes through presenter?., so a change that arrives with no
 * presenter is dropped.
 */
package app.effects

import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import app.ui.base.BaseFragment
import app.viewbinding.bind
import app.settings.items.SliderItem as AdjustableEffectItem
import app.settings.items.SettingItem as EffectItem
import effectitems.LimiterAttackItem
import app.settings.items.DualRangeItem as LimiterItem
import effectitems.LimiterReleaseItem
import prirelor.gmmp.R
import prirelor.gmmp.ui.effect.view.EffectEntryView
import prirelor.gmmp.ui.effect.view.EffectLimiterEntryView
import helpers.inflateLayout
import helpers.subscribeWith
import scopes.scopeOf

class EffectsFragment : BaseFragment<EffectsViewModel>(), PresenterHost {

    /**
     * The LinearLayout with id root; entries are stacked in it in the order attachPresenter is
     * called.
     */
    private val effectRoot: LinearLayout by bind(R.id.root)

    /** The screen's presenter (the view model that stores the effect settings). */
    val viewModel: EffectsViewModel?
        get() = presenter

//----------------------------------------------------------------------------------------------------------------------------

    override fun setupContent() {
        // Get our ViewModel
        val viewModel = ViewModelProvider(this)[EffectsViewModel.Factory::class.java]

        // The Factory comes from a ViewModelProvider scoped to this fragment, so its presenter
        // outlives re-creation of the fragment; a new EffectsViewModel is built only the first
        // time, with the application context rather than the activity.
        if (viewModel.presenter == null) {
            viewModel.presenter = EffectsViewModel(
                    requireActivity().applicationContext)
        }

        // This runs on every setup, so a retained presenter is pointed at the current fragment
        // instance.
        viewModel.presenter!!.setView(this)

        attachPresenter(viewModel.presenter)
    }

//----------------------------------------------------------------------------------------------------------------------------

    override fun attachPresenter(item: EffectItem) {
        when (item) {
            is LimiterItem -> {
                // inflateLayout is passed false and the view is added with addView afterwards, so
                // the cast to EffectLimiterEntryView happens before the view joins the layout.
                val view = (effectRoot
                        .inflateLayout(
                            R.layout.effect_limiter_entry, false) as EffectLimiterEntryView)
                        .also { effectRoot.addView(it) }

                // Bind this item to the view
                view.bindLimiter(item)

                // Register view callbacks
                view.switchChanges
                        .subscribeWith(scopeOf(this)) { isChecked ->
                            presenter?.setEffectFlag(item, isChecked)
                        }

                // Attack and release go to their own items, LimiterAttackItem and
                // LimiterReleaseItem, not to the LimiterItem, so the presenter stores them in
                // separate state fields.
                view.attackSeekBarChanges
                        .subscribeWith(scopeOf(this)) { attack ->
                            presenter?.setEffectValue(LimiterAttackItem, attack)
                        }

                view.releaseSeekBarChanges
                        .subscribeWith(scopeOf(this)) { release ->
                            presenter?.setEffectValue(LimiterReleaseItem, release)
                        }
            }

            // Every other entry, with a seek bar only when adjustable
            else -> {
                // This flag decides both the layout that is inflated and whether the seek-bar
                // stream is subscribed below.
                val isAdjustable = item is AdjustableEffectItem

                // Inflate effect entries
                val view = (effectRoot
                        .inflateLayout(
                                if (isAdjustable) {
                                    // Adjustable items get effect_limiter_adjustable_entry and the
                                    // rest get effect_adjustable_entry; both layouts must inflate
                                    // to an EffectEntryView, or the cast fails.
                                    R.layout.effect_limiter_adjustable_entry
                                } else {
                                    R.layout.effect_adjustable_entry
                                },
                                false) as EffectEntryView)
                        .also { effectRoot.addView(it) }

                // Bind this item to the view
                view.bindEffect(item)

                // Register view callbacks
                view.switchChanges
                        .subscribeWith(scopeOf(this)) { isActive ->
                            presenter?.setEffectFlag(item, isActive)
                        }

                // Determine if supports an adjustable level
                if (isAdjustable) {
                    // Only adjustable items forward seek-bar levels, so for the rest the switch is
                    // the only input.
                    view.seekBarChanges
                        .subscribeWith(scopeOf(this)) { level ->
                            presenter?.setEffectValue(item, level)
                        }
                }
            }
        }
    }

//----------------------------------------------------------------------------------------------------------------------------

    companion object {
        /** The screen's delegated properties, in declaration order. */
        @JvmField
        val properties: Array<kotlin.reflect.KProperty<Any?>> = arrayOf(EffectsFragment::effectRoot)
    }
}
