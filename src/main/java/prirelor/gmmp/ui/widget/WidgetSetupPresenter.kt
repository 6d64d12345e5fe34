/*
 * Runs the setup screen for one home-screen widget instance. It copies the sticky now-playing
 * events into the shared WidgetConfigState, draws a preview through the view and lets the user
 * reassign control buttons through a choice dialog. On save it stores the config under this
 * widget's id and posts an update event for the matching provider. Every method reads and writes
 * state, so a dialog choice shows in the preview at once and is written out only when onSave runs.
 */
package prirelor.gmmp.ui.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color

import com.afollestad.materialdialogs.MaterialDialog

import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior

import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.WidgetBinding

import app.core.AppResources

import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.WidgetSize

import x8.ActionDialogRequest
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.TrackChangeEvent
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.WidgetProvider

import ye.WidgetConfigState
import ye.WidgetSetupView

import a9.ArtistHelpers
import df.WidgetItem
import app.widget.WidgetUpdateEvent
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import prefs.SettingsStore
import prirelor.gmmp.widgets.Widget2x1Provider
import prirelor.gmmp.widgets.Widget2x2Provider
import prirelor.gmmp.widgets.Widget4x1Provider
import prirelor.gmmp.widgets.Widget4x2Provider
import prirelor.gmmp.widgets.Widget4x4Provider
import prirelor.gmmp.widgets.WidgetResize4x1Provider
import org.greenrobot.eventbus.EventBus
import pd.MenuBehavior
import pd.MenuBehaviorConfig

class WidgetSetupPresenter(context: Context) : BasePresenter<WidgetSetupView>(context) {

    // region Presenter

    override val layoutId = R.layout.act_widget_setup

    /**
     * Seeds state from the latest sticky TrackChangeEvent. If none has been posted, the binding,
     * art and package values stay as they were, and the preview is drawn from those.
     */
    override fun pauseBehaviors() {
        super.pauseBehaviors()

        val trackDetails = EventBus.getDefault().getStickyEvent(TrackChangeEvent::class.java)?.trackDetails
        if (trackDetails != null) {
            // showProgress comes from a separate sticky WidgetProvider event and is null when that
            // event has not been posted.
            state.widgetBinding = WidgetBinding(trackDetails, EventBus.getDefault()
                    .getStickyEvent(WidgetProvider::class.java)?.showProgress, 0, 0)
            val artUri = trackDetails.artUri
            // Art size is only built when an art URI exists, so tracks without art leave artSize
            // null.
            state.artSize = if (artUri != null) WidgetSize(artUri, trackDetails.artId) else null
            state.packageName = trackDetails.packageName
        }

        view?.apply {
            // The cancel result with the widget id is set first, so leaving without saving reports
            // RESULT_CANCELED to the widget host. onSave later replaces it with RESULT_OK.
            setResult(Activity.RESULT_CANCELED, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, state.appWidgetId))

            setupViews()
            updateView()
        }
    }

    override fun onViewReady() {
        view?.apply {
            addBehavior(LifecycleBehavior::class, ToolbarBehavior(this@WidgetSetupPresenter, this))

            // The save menu item is routed to onSave, which is the only place the config is
            // persisted.
            val menuBehaviorConfig = MenuBehaviorConfig(R.menu.menu_gm_widget_setup,
                    mapOf(R.id.menuSave to ::onSave), null)

            addBehavior(MenuBehavior::class, menuBehaviorConfig)
        }
    }

    // endregion

    val state = WidgetConfigState()

    // region Internal

    private fun onSave() {
        val editor = SettingsStore.settings.edit()

        // Clearing before addAll makes size an exact copy of sizeSettings, so repeated saves do
        // not pile up entries.
        state.widgetConfig.layout.let {

            // Update size based on settings.
            it.size.clear()
            it.size.addAll(it.sizeSettings)
        }

        // The preference key embeds the widget id, so each placed widget keeps its own serialized
        // config.
        editor.putString("widget_config_${state.appWidgetId}", ArtistHelpers.serializeConfig(state.widgetConfig))

        editor.apply()
        editor.apply()

        view?.apply {
            setResult(Activity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, state.appWidgetId))

            // Any layout not listed here, including the 4x4 one, falls through to
            // Widget4x4Provider.
            val widgetProviderClass = when (state.layoutId) {
                R.layout.widget_2x1_layout -> Widget2x1Provider::class
                R.layout.widget_2x2_layout -> Widget2x2Provider::class
                R.layout.widget_4x1_layout -> Widget4x1Provider::class
                R.layout.widget_4x2_layout -> Widget4x2Provider::class
                R.layout.widget_4x1_resize_layout -> WidgetResize4x1Provider::class
                else -> Widget4x4Provider::class
            }

            // The update event names only this widget id, so other instances of the same provider
            // are not redrawn by it.
            EventBus.getDefault().post(WidgetUpdateEvent(widgetProviderClass, listOf(state.appWidgetId)))
            finish()
        }
    }

    fun updateView() {
        view?.apply {
            state.apply {
                setTitle(label)

                // The 2x1 and 2x2 layouts get a 0.5 ratio. All others, including 4x1 and 4x2, get
                // 1.
                val aspectRatio =
                        if (layoutId == R.layout.widget_2x1_layout || layoutId == R.layout.widget_2x2_layout)
                            0.5f else 1f

                // 4x1 and its resizable form map to "H,4:1", 4x2 and 2x1 map to "H,2:1", and
                // anything else maps to "H,1:1".
                val aspectRatioString =
                        if (layoutId == R.layout.widget_4x1_layout || layoutId == R.layout.widget_4x1_resize_layout)
                            "H,4:1" else
                            if (layoutId == R.layout.widget_4x2_layout || layoutId == R.layout.widget_2x1_layout)
                                "H,2:1" else
                                "H,1:1"

                setAspect(aspectRatio, aspectRatioString)

                setPreviewBackground(widgetConfig.layout,
                        widgetBinding,
                        primaryText(),
                        secondaryText())

                setPreviewArt(artSize,
                        packageName,
                        widgetConfig.artStyle,
                        placeholderArt())

                setPreviewStyle(widgetConfig.bgColorSetting)

                updateButtons()

                // Takes the top byte of the ARGB background color. The mask is needed because shr
                // keeps the sign: 0xFF000000 shifts to -1, and masking turns it into 255. Likewise
                // 0x80FFFFFF gives 128.
                setColors((widgetConfig.bgColorSetting shr 24).and(0xFF),
                        widgetConfig.bgColorSettingBoolean)

                showProgressBar()
            }
        }
    }

    fun updateButtons() {
        val buttons = listOf(R.id.widgetControlButton1,
                R.id.widgetControlButton2,
                R.id.widgetControlButton3,
                R.id.widgetControlButton4,
                R.id.widgetControlButton5)

        // zip stops at the shorter list. Settings beyond five are ignored, and with fewer settings
        // the remaining buttons get no item.
        val pairs = state.widgetConfig.actionSettings.zip(buttons)

        val buttonItems = ArrayList<WidgetItem>(pairs.size)
        for ((actionItem, buttonId) in pairs) {
            // Icons are black when bgColorSettingBoolean is true and white otherwise, matching
            // setColors above.
            val iconSetting = if (state.widgetConfig.bgColorSettingBoolean) Color.BLACK else Color.WHITE

            // Actions -2 and -1 carry their own value instead of a mapped icon
            val widgetItem =
                    when (actionItem) {
                        -2 -> WidgetItem(buttonId, actionItem, actionItem,
                                iconSetting, 8)

                        -1 -> WidgetItem(buttonId, actionItem, actionItem,
                                iconSetting, 4)

                        else -> WidgetItem(buttonId, ArtistHelpers.getActionIcon(actionItem), actionItem,
                                iconSetting)
                    }

            buttonItems.add(widgetItem)
        }

        view?.setButtons(buttonItems)
    }

    fun showActionDialog(pos: Int) {
        // A pos missing from actionIndexById falls back to index 0, so the choice would be written
        // into the first action slot.
        val actionIndex = state.actionIndexById[pos] ?: 0

        val currentActionSetting =
                state.widgetConfig.actionSettings[actionIndex]

        // Non-numeric entries become 0. A null resources object yields an empty list, and then
        // indexOf gives -1, as it does when the current setting is not among the values.
        val intArray =
                (AppResources.resources?.getStringArray(R.array.pref_widget_action_values) ?: emptyArray())
                    .map { it.toIntOrNull() ?: 0 }
        val checkedIndex = intArray.indexOf(currentActionSetting)

        view?.showDialog(
                ActionDialogRequest(getString(R.string.action),
                        state.widgetActions.toList(),
                        checkedIndex) { _: MaterialDialog, index: Int, _: CharSequence ->

                            val actionItem = Integer.parseInt(
                                    (AppResources.resources?.getStringArray(R.array.pref_widget_action_values)
                                            ?: emptyArray())[index])

                            val iconSetting =
                                    if (state.widgetConfig.bgColorSettingBoolean) Color.BLACK else Color.WHITE

                            // This mirrors the mapping in updateButtons, with pos passed where
                            // updateButtons passes a button id.
                            val widgetItem =
                                    when (actionItem) {
                                        -2 -> WidgetItem(pos, actionItem, actionItem,
                                                iconSetting, 8)

                                        -1 -> WidgetItem(pos, actionItem,
                                                actionItem, iconSetting, 4)

                                        else -> WidgetItem(pos, ArtistHelpers.getActionIcon(actionItem), actionItem,
                                                iconSetting)
                                    }

                            // Writing back into actionSettings is what lets a later onSave persist
                            // the choice. Only this one button is redrawn, not the whole preview.
                            state.widgetConfig.actionSettings[actionIndex] = actionItem

                            view?.updateButton(widgetItem)
                        }
        )
    }

    // endregion

    class PresenterFactory : PresenterFactoryBase<WidgetSetupPresenter>()
}
