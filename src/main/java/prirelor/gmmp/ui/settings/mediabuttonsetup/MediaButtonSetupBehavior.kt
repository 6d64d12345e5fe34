/*
 * Connects a media button setup view to its button state. onBind forwards button selection events
 * to an edit callback, and updateButtons redraws every button from the current button set. The
 * constructor stores its arguments under the wider MediaButtonView, ButtonSetProvider and (Int) ->
 * Unit types. The presenter calls updateButtons after it rebuilds the button map. The
 * definitions-changed hook reuses it, and the reset hook clears the view's selection.
 */
package prirelor.gmmp.ui.settings.mediabuttonsetup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import buttons.ButtonSetProvider
import buttons.MediaButtonView
import events.ButtonStyles
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import k9.EventBusSubscriber
import mediabuttons.MediaButtonSetupView
import mediabuttons.MediaButtonState
import rx.FlowCollector
import org.greenrobot.eventbus.EventBus

class MediaButtonSetupBehavior(
    presenter: MediaButtonSetupView,
    state: MediaButtonState,
    onEditDefinition: MediaButtonSetupPresenter.EditDefinitionHandler
) : LifecycleBehavior(), EventBusSubscriber {
    val presenter: MediaButtonView = presenter
    val state: ButtonSetProvider = state
    val onEditDefinition: (Int) -> Unit = onEditDefinition

    override fun onBind(owner: LifecycleOwner) {
        val selections = presenter.selectionEvents()
        // The scope provider is tied to the owner's ON_DESTROY event and is applied to the
        // selection stream before subscribing.
        val disposer = a6.f_2.j(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY))
        FlowCollector.subscribe(disposer.b(selections)) { id: Int ->
            // Selecting the already selected button does not open the editor
            if (id != state.getCurrentButtonSet().selectedId) {
                onEditDefinition(id)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
    }

    /**
     * A button set whose buttons map is null draws nothing. The entry whose id equals selectedId
     * gets the selected style and every other entry gets the plain binding. For example, with
     * selectedId 5 and ids 3 and 5, only 5 is styled as selected.
     */
    fun updateButtons() {
        state
            .getCurrentButtonSet()
            .let { buttonSet ->
                buttonSet
                    .buttons
                    ?.forEach { (id, definition) ->
                        when (id) {
                            buttonSet.selectedId -> {
                                presenter.bindSelected(
                                    ButtonStyles.selected(),
                                    definition)
                            }

                            else -> presenter.bindButton(definition)
                        }
                    }
            }
    }

    override fun onDefinitionsChanged() {
        updateButtons()
    }

    override fun onReset() {
        presenter.clearSelection()
    }
}
