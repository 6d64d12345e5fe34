/*
 * Keeps the effects screen's settings in an EffectsState and updates them from view events.
 * setEffectFlag and setEffectValue pick the state field by the item's runtime type. The
 * SeekBarChangeEvent overload turns a raw seek-bar position into a value before handing it to the
 * Number overload. When observers pause and a view is set, one item per effect is rebuilt from the
 * current state and sent to the view's attachPresenter. onViewSet registers a help menu whose Help
 * item dispatches an OpenUrlEvent to UrlHandler.
 */
package app.effects

import actions.OpenUrlEvent
import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.menu2.MenuHost
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import browser.UrlHandler
import app.settings.items.DecibelSliderItem
import app.settings.items.SettingItem as EffectItem
import app.settings.items.IntegerPercentSliderItem
import app.settings.items.IntegerSliderItem
import effectitems.LimiterAttackItem
import app.settings.items.DualRangeItem as LimiterItem
import effectitems.LimiterReleaseItem
import app.settings.items.PercentSliderItem
import app.settings.items.HeaderItem as SettingItem
import app.settings.items.PercentOffsetSliderItem as SliderItem
import app.settings.items.TitleOnlyToggleItem
import prirelor.gmmp.R
import app.logging.logDebug

/**
 * Created once per retained Factory in EffectsFragment.setupContent, and it receives the fragment
 * through setView; view is null until one is set.
 */
class EffectsViewModel(context: Context) : BasePresenter<PresenterHost>(context) {

//----------------------------------------------------------------------------------------------------------------------------

    val state = EffectsState()

//----------------------------------------------------------------------------------------------------------------------------

    override val layoutResId: Int = R.layout.effects_fragment_main

    /**
     * The first matching is-branch wins, so if one item type extends another, the more specific
     * type must stay above it. An item that matches no branch leaves flagState null, and the safe
     * call below then writes nothing.
     */
    fun setEffectFlag(item: EffectItem, isEnabled: Boolean) {
        val flagState = when (item) {
            is IntegerSliderItem -> {
                state.integerSliderEnabled
            }
            is IntegerPercentSliderItem -> {
                state.integerPercentEnabled
            }
            is PercentSliderItem -> {
                state.percentSliderEnabled
            }
            is TitleOnlyToggleItem -> {
                state.toggleEnabled
            }
            is SettingItem -> {
                state.settingEnabled
            }
            is LimiterItem -> {
                state.limiterEnabled
            }
            is DecibelSliderItem -> {
                state.decibelEnabled
            }
            is SliderItem -> {
                state.sliderEnabled
            }
            else -> {
                null
            }
        }

        flagState?.value = isEnabled
    }

    /**
     * Integer-valued items take value.toInt(), which truncates (12.7 becomes 12), while
     * PercentSliderItem and SliderItem keep a Float. Limiter attack and release are separate items
     * here, whereas setEffectFlag handles the LimiterItem as a whole. The when has no else branch,
     * so any type not listed is logged and then ignored.
     */
    fun setEffectValue(item: EffectItem, value: Number) {
        logDebug("$item $value")

        when (item) {
            is IntegerSliderItem -> {
                state.integerSliderValue.value = value.toInt()
            }
            is IntegerPercentSliderItem -> {
                state.integerPercentValue.value = value.toInt()
            }
            is PercentSliderItem -> {
                state.percentSliderValue.value = value.toFloat()
            }
            is LimiterAttackItem -> {
                state.limiterAttack.value = value.toInt()
            }
            is LimiterReleaseItem -> {
                state.limiterRelease.value = value.toInt()
            }
            is DecibelSliderItem -> {
                state.decibelValue.value = value.toInt()
            }
            is SliderItem -> {
                state.sliderValue.value = value.toFloat()
            }
        }
    }

//----------------------------------------------------------------------------------------------------------------------------

    /**
     * A seek bar of an effect moved: the position is turned into the effect's value (the limiter's
     * attack and release are milliseconds) and stored like setEffectValue(item, value).
     */
    fun setEffectValue(item: EffectItem, event: com.jakewharton.rxbinding4.widget.SeekBarChangeEvent) {
        // Worked examples: an attack progress of 20 gives 20 * 5 = 100, and a release progress of
        // 30 gives 30 * 10 + 200 = 500, so a release progress of 0 still yields 200. Types other
        // than the three listed are ignored.
        val progress = event.view.progress
        when (item) {
            is LimiterAttackItem -> setEffectValue(item, progress * 5)
            is LimiterReleaseItem -> setEffectValue(item, progress * 10 + 200)
            is app.settings.items.SliderItem -> setEffectValue(item, item.fromProgress(progress))
            else -> Unit
        }
    }

    fun onHelpSelected() {
        // The event carries this presenter's context and is dispatched to UrlHandler.
        dispatch(UrlHandler::class, OpenUrlEvent(context, "https://docs.example/p/help-effects.html", false))
    }

    /** The page's options menu: its Help item opens the effects help. */
    override fun onViewSet() {
        registerItem<MenuHost>(object : MenuHost {
            override fun isSearchEnabled() = true
            override fun destroy() {}
            override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
                inflater.inflate(R.menu.activity_menu_help, menu)
                return true
            }
            // Returns true only for menuHelp and calls onHelpSelected only in that case; every
            // other id is reported as not handled.
            override fun onItemSelected(item: MenuItem, itemId: Int): Boolean =
                (itemId == R.id.menuHelp).also { if (it) onHelpSelected() }
        })
    }

    override fun pauseObservers() {
        // super runs first. Then, only while a view is set, each effect is rebuilt from state and
        // sent to the view, which creates one entry per call in this order.
        super.pauseObservers()

        view?.run {
            val sliderEnabled = state.sliderEnabled.value
            // Constructor argument order differs by type: SliderItem, PercentSliderItem and
            // LimiterItem take their values first and the enabled flag last, while
            // IntegerSliderItem, IntegerPercentSliderItem and DecibelSliderItem take the flag
            // first.
            attachPresenter(SliderItem(
                    state.sliderValue.value, sliderEnabled))
            attachPresenter(TitleOnlyToggleItem(
                    state.toggleEnabled.value))
            val limiterEnabled = state.limiterEnabled.value
            attachPresenter(LimiterItem(
                    state.limiterAttack.value, state.limiterRelease.value, limiterEnabled))
            attachPresenter(IntegerSliderItem(
                    state.integerSliderEnabled.value, state.integerSliderValue.value))
            val percentSliderEnabled = state.percentSliderEnabled.value
            attachPresenter(PercentSliderItem(
                    state.percentSliderValue.value, percentSliderEnabled))
            attachPresenter(SettingItem(
                    state.settingEnabled.value))
            attachPresenter(IntegerPercentSliderItem(
                    state.integerPercentEnabled.value, state.integerPercentValue.value))
            attachPresenter(DecibelSliderItem(
                    state.decibelEnabled.value, state.decibelValue.value))
        }
    }

//----------------------------------------------------------------------------------------------------------------------------

    class Factory : PresenterViewModel<EffectsViewModel>()

}
