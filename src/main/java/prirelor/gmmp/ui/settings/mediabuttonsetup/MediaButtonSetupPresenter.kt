/*
 * Runs the media button setup screen. It keeps a MediaButtonState, picks one of two layouts from
 * state.transform(), and registers toolbar, playing-info, button setup, FAB, menu and transition
 * behaviors once the view is ready. Button and FAB definitions live in preference objects.
 * onAttach subscribes to each one, so any saved change calls setEditMode, which rebuilds the
 * button map, redraws through MediaButtonSetupBehavior and updates the FAB. Nested handlers turn
 * clicks into EditDefinitionRequest events posted on the default EventBus. updateDefinition writes
 * an edited definition back into the matching preference.
 */
package prirelor.gmmp.ui.settings.mediabuttonsetup

import actions.PlayerAction
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import pd.MenuBehavior
import buttonconfig.ButtonDefinitions
import buttons.ButtonDefinition
import buttons.MediaButton
import events.EditDefinitionRequest
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.fab.FabBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.PlayingInfoBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import a9.ArtistHelpers
import mediabuttons.DefinitionSaver
import mediabuttons.FabSaver
import mediabuttons.MediaButtonMenuBehavior
import mediabuttons.MediaButtonSetupView
import mediabuttons.MediaButtonState
import metadata.MetadataLinesModel
import app.core.AppResources
import settings.UiSettings
import rx.FlowCollector
import org.greenrobot.eventbus.EventBus

open class MediaButtonSetupPresenter(
    context: Context
) : BasePresenter<MediaButtonSetupView>(context) {

    val state = MediaButtonState(this)

    /**
     * Evaluated on every read, so the layout follows whatever state.transform() returns at that
     * moment.
     */
    override val layoutId
        get() = if (state.transform()) {
            R.layout.frag_now_playing
        } else {
            R.layout.frag_now_playing2
        }

    override fun onViewReady() {
        state.apply {
            metadataState.apply {
                // A fresh MetadataLinesModel replaces any earlier lines. It takes the current
                // metadataFormat value before the buttons are built.
                lines = MetadataLinesModel(0).apply {
                    setFormat(metadataFormat().value, false)
                }
            }
        }

        // The first build takes the editing path and runs before any behavior below is registered.
        rebuildButtons(true)

        view?.apply {
            addBehavior(LifecycleBehavior::class,
                ToolbarBehavior(this@MediaButtonSetupPresenter, this, debugEnabled))

            addBehavior(LifecycleBehavior::class,
                PlayingInfoBehavior(context, this@MediaButtonSetupPresenter, this, state))

            // The handler turns a selected button id into an edit request for that slot.
            addBehavior(LifecycleBehavior::class,
                MediaButtonSetupBehavior(this, state, EditDefinitionHandler(this@MediaButtonSetupPresenter)))

            addBehavior(LifecycleBehavior::class,
                FabBehavior(this, FabClickHandler(this@MediaButtonSetupPresenter), null))

            addBehavior(MenuBehavior::class,
                MediaButtonMenuBehavior(state, EditModeHandler(this@MediaButtonSetupPresenter)))

            addBehavior(LifecycleBehavior::class,
                TransitionBehavior(state))
        }
    }

    override fun onAttach(owner: LifecycleOwner) {
        // There is one subscription per button preference plus one for the FAB preference. Each
        // emission, whatever its string, reruns setEditMode with the current state.editMode, not
        // with a value taken from the event.
        state.buttonPrefs().forEach { definition ->
            FlowCollector.subscribe(androidx.activity.e_2.l(owner, definition)) { _: String ->
                setEditMode(state.editMode)
            }
        }

        FlowCollector.subscribe(androidx.activity.e_2.l(owner, state.fabPref())) { _: String ->
            setEditMode(state.editMode)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // After the base teardown, the button map and list items are emptied so no buttons built
        // against this view remain in state.
        state.buttonSet.apply {
            buttons = emptyMap()
        }
        state.listState.items = listOf()
    }

    override fun pauseBehaviors() {
        super.pauseBehaviors()

        // The compact metadata and button heights apply only when aspectRatio is at least 1.8, the
        // device is not a tablet and debugEnabled is off. A missing resources object gives a
        // height of 0.
        if (aspectRatio >= 1.8f) {
            if (!UiSettings.isTablet() && !debugEnabled) {
                view?.apply {
                    setMetadataMinHeight(AppResources.resources?.getDimension(
                        R.dimen.npMetadataMinHeight2_1)?.toInt() ?: 0)

                    setMediaButtonHeight(AppResources.resources?.getDimension(
                        R.dimen.npMediaButtonHeight2_1)?.toInt() ?: 0)
                }
            }
        }

        // Passing true means the FAB ends up hidden here whenever state.transform() holds.
        updateFab(true)
    }

    fun updateFab(editing: Boolean) {
        when (state.transform()) {
            true -> {
                // The FAB is extended when all buttons are enabled or when its display mode equals
                // 8; otherwise it is collapsed.
                val showFully = state.allButtonsEnabled() || state.fabButton?.displayMode == 8
                // Without a registered FabBehavior, the icon and extension steps are skipped, but
                // visibility is still set below.
                val fabBehavior = findBehavior(LifecycleBehavior::class, FabBehavior::class)
                fabBehavior?.apply {
                    state.fabButton?.also {
                        fab.setIcon(it.iconRes)
                    }

                    fab.setExtended(showFully)
                }

                view?.setFabVisible(!editing)
            }

            // With transform() false, the FAB is left untouched.
            false -> Unit
        }
    }

    fun rebuildButtons(
        editing: Boolean
    ) {
        view?.also {
            state.apply {
                buttonSet.apply {
                    // Both branches end by adding a fixed play-pause entry under R.id.npPlayPause,
                    // and plus overwrites any earlier entry with that key. Editing builds each
                    // button from the preferences, passing its list index as position and keying
                    // it by ButtonDefinitions.idOf(key). If two buttons share an id, toMap keeps
                    // the later one.
                    buttons = when (editing) {
                        true -> buttonPrefs()
                            .mapIndexed { index, definition ->
                                state.createButton(context, definition, index, it)
                            }
                            .map {
                                Pair(
                                    ButtonDefinitions.idOf(it.key),
                                    it)
                            }
                            .toMap()
                            .plus(Pair(
                                R.id.npPlayPause,
                                MediaButton(
                                    R.drawable.ic_gm_pause_to_play_circle_outline,
                                    ArtistHelpers.textFor(9),
                                    PlayerAction(3),
                                    2,
                                    160)))

                        // Outside editing, buttons come from state.loadButtons instead of from the
                        // raw preference list.
                        false -> state.loadButtons(context, it)
                            .plus(Pair(
                                R.id.npPlayPause,
                                MediaButton(
                                    R.drawable.ic_gm_pause_to_play_circle_outline,
                                    ArtistHelpers.textFor(9),
                                    PlayerAction(3),
                                    2,
                                    160)))
                    }
                }

                // The FAB button always uses position 99. Editing builds it from the preference
                // object; otherwise it is built from the parsed preference value.
                fabButton = when (editing) {
                    true -> createButton(context, fabPref(), 99, it)
                    false -> ButtonDefinitions.parse(fabPref().value).toButton(
                        context,
                        99,
                        it)
                }
            }
        }
    }

    /**
     * Order matters here. The map is rebuilt before the behavior redraws from it, and the FAB is
     * updated last from the new fabButton.
     */
    fun setEditMode(editing: Boolean) {
        rebuildButtons(editing)
        findBehavior(LifecycleBehavior::class, MediaButtonSetupBehavior::class)
            ?.updateButtons()
        updateFab(editing)
    }

    class Factory : PresenterFactoryBase<MediaButtonSetupPresenter>()

    class EditDefinitionHandler(
        private val presenter: MediaButtonSetupPresenter
    ) : Function1<Int, Unit> {

        override fun invoke(definitionId: Int) {
            presenter.apply {
                state.apply {
                    // indexFor maps the view id to a slot in buttonPrefs. An index outside the
                    // list posts nothing. The third request argument is true for slots at or after
                    // firstOptionalIndex(), so with a first optional index of 4, slot 5 gives true
                    // and slot 2 gives false.
                    val which = ButtonDefinitions.indexFor(definitionId)
                    val definition = buttonPrefs().getOrNull(which)?.let {
                        ButtonDefinitions.parse(it.value)
                    }

                    if (definition != null) {
                        EventBus
                            .getDefault()
                            .post(
                                EditDefinitionRequest(
                                    definitionId,
                                    definition,
                                    which >= firstOptionalIndex(),
                                    DefinitionSaver(presenter)))
                    }
                }
            }
        }
    }

    class FabClickHandler(
        private val presenter: MediaButtonSetupPresenter
    ) : Function0<Unit> {

        override fun invoke() {
            // The FAB request always carries R.id.npFab, true as its third argument and a FabSaver
            // bound to this presenter.
            ButtonDefinitions.parse(presenter.state.fabPref().value).also { definition ->
                EventBus.getDefault().post(
                    EditDefinitionRequest(
                        R.id.npFab,
                        definition,
                        true,
                        FabSaver(presenter)))
            }
        }
    }

    /**
     * Lets the menu behavior switch editing on or off by calling setEditMode directly.
     */
    class EditModeHandler(private val presenter: MediaButtonSetupPresenter) :
        Function1<Boolean, Unit> {

        override fun invoke(editMode: Boolean) {
            presenter.setEditMode(editMode)
        }
    }

    companion object {

        fun updateDefinition(
            presenter: MediaButtonSetupPresenter,
            resourceId: Int,
            buttonDefinition: ButtonDefinition
        ) {
            presenter.apply {
                state.apply {
                    // The FAB id writes only the FAB preference and skips the slot logic below.
                    if (resourceId == R.id.npFab) {
                        fabPref().apply {
                            value = ArtistHelpers.asValue(buttonDefinition)
                        }
                    } else {
                        val which = ButtonDefinitions.indexFor(resourceId)

                        // Editing an optional slot while not all buttons are enabled resets every optional slot's mode
                        if (which >= firstOptionalIndex() && !allButtonsEnabled()) {
                            // Every slot from firstOptionalIndex() to the end is re-parsed, given
                            // display mode 4 and saved back. This happens before the edited slot
                            // is written below, so the edited slot keeps its new definition.
                            buttonPrefs().subList(firstOptionalIndex(), buttonPrefs().size)
                                .forEach {
                                    ButtonDefinitions.parse(it.value)
                                        .apply {
                                            displayMode = 4
                                            it.value = ArtistHelpers.asValue(this)
                                        }
                                }
                        }

                        // An id that maps outside the list writes nothing. The write goes to a
                        // preference that onAttach subscribed to, and that subscription triggers
                        // the rebuild.
                        buttonPrefs().getOrNull(which)?.also { setting ->
                            setting.value = ArtistHelpers.asValue(buttonDefinition)
                        }
                    }
                }
            }
        }
    }
}
