/*
 * Presents and edits a smart playlist's rules, kept in a shared FennoNiaState. Lifecycle hooks
 * drive it: onCreate fills every view-mode page with a default row format and restores a saved
 * playlist file, initialize registers menus, actions and the floating button, onStart subscribes
 * to view-mode changes and shows the current page, and onStop writes the playlist back. Edits set
 * the loaded flag, which saveIfChanged treats as its dirty marker, then republish a snapshot of
 * the rule list through observeRules. Linked-playlist rules are picked from a dialog of other .spl
 * files, and their paths are tracked by rule index in selections.
 */
package app.fennonia

import app.ui.menu2.ActionHandler
import app.ui.menu2.PositionMenuAction
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.backstack.BackstackStore
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import app.viewmodel.BaseAdViewModel
import com.afollestad.materialdialogs.MaterialDialog
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import app.util.ExtensionFilter
import logging.LogUtils
import contextmenu.ContextMenuBehavior as ItemContextMenu
import app.event.ShowListDialogEvent
import app.event.ShowSmartRuleDialogEvent
import app.dispatch2.FabShowAction
import prirelor.gmmp.R
import app.smartplaylist.FieldRule
import app.smartplaylist.GroupRule
import app.smartplaylist.SmartPlaylist
import app.smartplaylist.ConfigElement as SmartRuleBase
import app.grid.GridRefresher
import app.ui.menu.HelpMenuProvider
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.menu2.MenuBinding
import app.menu2.MenuHost
import app.events.EventSubscriber.EventSubscriberRegistry
import org.greenrobot.eventbus.EventBus
import app.nav.screens.FennoNiaScreen
import app.storage.MediaPaths
import app.storage.StorageLocation
import util.bindToScope
import util.sortItems
import util.subscribeSafely
import util.toSafeFileName
import app.preferences.ViewModeMenuCallback
import app.preferences.ViewModeTables
import app.widgets.ListItem
import java.io.File
import java.util.UUID

open class SmartPlaylistEditor(
    context: Context,
    val savedState2: Bundle?
) : BasePresenter<FennoNiaView>(context) {

    open val editorState = FennoNiaState()
    override val layoutResId: Int = R.layout.smart_playlist_editor

    /**
     * Stamps the rule with the next counter value, appends it, marks the state dirty and
     * republishes the list only when a lifecycle owner is attached; e.g. with lastUpdate at 4 the
     * rule gets value 5.
     */
    fun addRule(rule: SmartRuleBase) {
        editorState.lastUpdate += 1
        rule.value = editorState.lastUpdate

        editorState.items.add(rule)
        editorState.loaded = true

        lifecycleOwner?.let {
            observeRules(it)
        }
    }

    /**
     * A missing key reads as "", so only a non-blank saved path is used, and it is loaded only
     * while the model has no file yet, so a second restore does not reload. For each enabled rule,
     * the text before the first "|" is stored in selections under that rule's index.
     */
    open fun restoreState(bundle: Bundle?) {
        bundle?.getString("fennoNiaState_playlistFileKey", "")?.let { path ->
            if (path.isNotBlank()) {
                val smartPlaylist = editorState.pageModel
                if (smartPlaylist.file == null) {
                    smartPlaylist.load(File(path))
                    smartPlaylist.rules
                        .withIndex()
                        .filter { it.value.isEnabled }
                        .map { (i, rule) ->
                            // linked playlist rules hold "path|name"; keep the path
                            val linkedPlaylist = (rule as FieldRule).value.split("|").first()
                            i to linkedPlaylist
                        }.toMap().let { editorState.selections.putAll(it as Map<Any?, Any?>) }

                    // Renumbers the rules by position so the next addRule continues after them;
                    // e.g. three items get values 0, 1, 2 and lastUpdate becomes 2, while an empty
                    // list gives 0.
                    editorState.items.forEachIndexed { i, rule ->
                        rule.value = i.toLong()
                    }

                    editorState.lastUpdate = editorState.items.lastOrNull()?.value ?: 0L
                }
            }
        }
    }

    /**
     * Copies the list first so later edits do not alter the emitted snapshot; the view receives it
     * on the main thread, the current page is then refreshed, and the subscription is disposed at
     * ON_PAUSE.
     */
    fun observeRules(owner: LifecycleOwner) {
        Single.just(editorState.items.toList())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_PAUSE)))
            .subscribe { rules -> view?.submitItems(rules); refreshGroup() }
    }

    /**
     * Hands the view the row formats stored for the current view mode; with no view or no entry
     * for that mode nothing happens. The mode value is cast to Int, so it must hold an Int.
     */
    fun refreshGroup() {
        val currentPage = editorState.viewModePrefs.viewMode.value as Int
        view?.let { fennoNiaView ->
            editorState.itemsByPage[currentPage]?.let { rules ->
                fennoNiaView.replaceItems(currentPage, rules)
            }
        }
    }

    /**
     * A GroupRule with pending changes forces a save even when loaded is false. Saving happens
     * only when validateRules passes; otherwise loaded stays true so a later call tries again. An
     * empty rule list writes nothing but still clears the flag.
     */
    open fun saveIfChanged() {
        editorState.run {
            val playlistHasGroups =
                items.any { it is GroupRule && it.hasChanges }

            if (playlistHasGroups) {
                loaded = true
            }

            if (loaded) {
                if (validateRules()) {
                    val smartPlaylist = pageModel
                    val thisFile = smartPlaylist.file

                    if (items.size > 0) {
                        // With no file, or when saving to the existing file returns false, the
                        // playlist is written to the smart-playlist directory as its sanitized
                        // name plus ".spl".
                        if (thisFile == null || !smartPlaylist.save(thisFile)) {
                            val defaultSaveFile = MediaPaths.pathFor(StorageLocation.SMART)
                            val playlistFileName = toSafeFileName(smartPlaylist.name).plus(".spl")

                            smartPlaylist.save(File(defaultSaveFile, playlistFileName))
                        }
                    }

                    loaded = false
                }
            }
        }
    }

    final override fun pauseObservers() {
        super.pauseObservers()

        // Each time observers pause, the view receives a snapshot of the state's config.
        view?.applyConfig(editorState.snapshotConfig())
    }

    /**
     * Lists .spl files in the smart-playlist directory on an IO thread, skipping the playlist
     * being edited and any already linked, loads and sorts them, then on the main thread stores
     * them in pageList and posts a list dialog. The chosen index looks up pageList, so pageList
     * and the shown names must stay in the same order. isEdit decides whether the choice replaces
     * the current rule or adds one; nothing runs without a lifecycle owner, and a null listing
     * yields an empty dialog.
     */
    fun showLinkedPlaylistDialog(isEdit: Boolean) {
        val buttonCallback: (MaterialDialog, Int, CharSequence) -> Unit = if (isEdit) {
            ::editLinkedPlaylist
        } else {
            ::addLinkedPlaylist
        }

        this.lifecycleOwner?.let { lifecycleOwner ->
            Single.just(
                File(MediaPaths.pathFor(StorageLocation.SMART))
            ).subscribeOn(Schedulers.io())
                .map { directory ->
                    directory.listFiles(ExtensionFilter().apply {
                        extensions = arrayOf("spl")
                    })?.let { files ->
                        files.filter { plsFile ->
                            plsFile.absolutePath != editorState.pageModel.file?.absolutePath && !editorState.selections.values.contains(
                                plsFile.absolutePath)
                        }.map { splFile ->
                            SmartPlaylist().apply {
                                load(splFile)
                            }
                        }.let { sortItems(10, it, false) }.let {
                            // Pairs the sorted playlists with their names in matching order.
                            it to it.map { it.name }
                        }
                    } ?: (emptyList<SmartPlaylist>() to listOf())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_PAUSE)))
                .subscribe { (smPl, smPlNames) ->
                    editorState.pageList = smPl
                    EventBus.getDefault().post(ShowListDialogEvent(context.getString(R.string.smart_playlist),
                        smPlNames, buttonCallback))
                }
        }
    }

    /**
     * Replaces the rule at currentPage, set earlier by showEditRule, with a link rule holding
     * "path|name", records its path in selections under that index and republishes; a chosen
     * playlist without a file is ignored.
     */
    private fun editLinkedPlaylist(dialog: MaterialDialog, index: Int, string: CharSequence): Unit {
        val smartPlaylistSpl = editorState.pageList[index]

        smartPlaylistSpl.file?.let { splFile ->
            val currentPage = editorState.currentPage
            val fieldRule = FieldRule(
                -1, 0, "${splFile.absolutePath}|${smartPlaylistSpl.name}")

            editorState.run {
                items[currentPage] = fieldRule
                loaded = true
            }

            lifecycleOwner?.let(::observeRules)

            editorState.selections[currentPage] = splFile.absolutePath
        }
    }

    private fun addLinkedPlaylist(dialog: MaterialDialog, index: Int, string: CharSequence): Unit {
        val smartPlaylistSpl = editorState.pageList[index]

        smartPlaylistSpl.file?.let { splFile ->
            editorState.selections[editorState.items.size] = splFile.absolutePath

            addRule(FieldRule(-1, 0,
                "${splFile.absolutePath}|${smartPlaylistSpl.name}"))
        }
    }

    /**
     * Copies the header options onto the playlist and marks it dirty only when the name or any of
     * the five properties differ, so an unchanged header never triggers a save.
     */
    open fun applyPlaylistOptions(options: FennoNiaHeaderInfo) {
        val playlist = editorState.pageModel

        var namesSame: Boolean =
            (playlist.name == options.name)

        val propsUnchanged = listOf(
            options.isMatchAll == playlist.matchAll,
            options.groupByField == playlist.groupBy,
            options.isAscending == playlist.ascending,
            options.order == playlist.order,
            options.limit == playlist.limit)
            .all { it }

        if (!namesSame || !propsUnchanged) {
            playlist.run {
                name = options.name
                limit = options.limit
                order = options.order
                ascending = options.isAscending
                matchAll = options.isMatchAll
                groupBy = options.groupByField
            }

            editorState.loaded = true
        }
    }

    /**
     * Returns true only when every rule of the loaded playlist model reports isAvailable for this
     * context; an empty rule list passes, and any failure is logged.
     */
    fun validateRules(): Boolean {
        val context1 = context
        val playlist = editorState.pageModel

        playlist.rules.all { it.isAvailable(context1) }.let { allRulesPass ->
            if (!allRulesPass) {
                LogUtils.warn(this, "Smart playlist is invalid.  Cannot save")
                return false
            }
        }
        return true
    }

    /**
     * Refreshes the current page whenever the view-mode prefs or the mode itself change, with both
     * subscriptions bound to this owner's lifecycle scope, then inserts the current mode's rows
     * into the view and publishes the rule list.
     */
    final override fun onStart(owner: LifecycleOwner) {
        val scope = AndroidLifecycleScopeProvider.from(owner.lifecycle)
        editorState.run {
            val currentRuleGroup = viewModePrefs

            currentRuleGroup.changes
                .bindToScope(scope)
                .subscribeSafely { refreshGroup() }

            currentRuleGroup.viewMode.asObservable()
                .bindToScope(scope)
                .subscribeSafely { refreshGroup() }

            view?.insertItems(currentRuleGroup.viewMode.value as Int,
                itemsByPage[currentRuleGroup.viewMode.value as Int])
        }

        observeRules(owner)
    }

    final override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)

        // Saving here writes pending edits whenever the screen stops.
        saveIfChanged()
    }

    final override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        // Every view-mode page shares one list holding a single left-aligned, size 16, sans-serif
        // row format; restoreState runs afterwards, so saved rules load once the pages exist.
        listOf(ListItem(0).apply {
            setFormat("<align=left><typeface=sans-serif><size=16>%nm%")
        }).let { initializer ->
            ViewModeTables.allModes.forEach { mode ->
                editorState.itemsByPage[mode] = initializer
            }
        }

        restoreState(savedState2)
    }

    /**
     * Registration happens only when a view is attached: menus, the grid refresher, position-based
     * edit and delete actions, the item context menu, the floating add button, backstack storage
     * and help.
     */
    final override fun initialize() {
        val context = context
        super.initialize()

        view?.let { view ->
            registerItem(MenuHost::class,
                ViewModeMenuCallback(R.menu.menu_view_mode,
                    editorState))

            registerItem(MenuHost::class,
                MenuBinding(R.menu.smart_editor_menu,
                    mapOf(R.id.menu_add_smart_playlist to { showLinkedPlaylistDialog(false) },
                        R.id.menu_new_group to { createNewGroup() }), null))

            registerItem(BaseAdViewModel::class,
                GridRefresher(context, view, editorState))

            registerItem(ActionHandler::class,
                PositionMenuAction(::showEditRule, ::deleteSmartRule))

            registerItem(ItemContextMenu::class,
                ItemContextMenu(this.context, menuRes = R.menu.smart_editor_menu_item))

            registerItem(BaseAdViewModel::class,
                FabShowAction(view, {
                    // The add dialog starts from a blank FieldRule at position -1, and its result
                    // is appended through AddRuleAction.
                    EventBus.getDefault().post(ShowSmartRuleDialogEvent(FieldRule(), -1, AddRuleAction(this)))
                }, null))

            registerItem(BaseAdViewModel::class,
                BackstackStore(editorState))

            registerItem(MenuHost::class,
                HelpMenuProvider(context, "https://docs.example/p/help-smart-playlist-editor.html",
                    false))
        }
    }

    /**
     * Stores a new empty GroupRule in FragmentRegistry under a random UUID, appends it as a rule,
     * then opens a sub-editor screen carrying that UUID so it can reach the same group object.
     */
    private fun createNewGroup() {
        val groupRuleUUID = UUID.randomUUID().toString()
        GroupRule().also { emptySubGroup ->
            FragmentRegistry.registry[groupRuleUUID] = emptySubGroup
            editorState.items.size.also { newFieldIndex ->
                addRule(emptySubGroup)
                FennoNiaScreen(groupRuleUUID).apply {
                    arguments.putString("fennoNiaState_subGroupUUID", groupRuleUUID)
                    EventSubscriberRegistry.open(this)
                }
            }
        }
    }

    /**
     * Records the position in currentPage for editLinkedPlaylist. Enabled field rules are handled
     * as linked playlists and reopen the picker, other field rules open the rule dialog with a
     * no-op callback, and groups are registered under a fresh UUID and opened in a sub-editor
     * along with the playlist's file path.
     */
    private fun showEditRule(rule: SmartRuleBase, i: Int): Unit {
        editorState.currentPage = i
        when (rule) {
            is FieldRule -> {
                if (rule.isEnabled()) {
                    showLinkedPlaylistDialog(true)
                } else {
                    ShowSmartRuleDialogEvent(rule, i) { _, _ -> }.let(EventBus.getDefault()::post)
                }
            }
            is GroupRule -> {
                val groupRuleUUID = UUID.randomUUID().toString()

                FragmentRegistry.registry[groupRuleUUID] = rule

                with(FennoNiaScreen(groupRuleUUID)) {
                    arguments.putString("fennoNiaState_subGroupUUID", groupRuleUUID)
                    arguments.putString("fennoNiaState_playlistFileKey",
                        editorState.pageModel.file?.absolutePath)

                    EventSubscriberRegistry.open(this)
                }
            }
        }
    }

    /**
     * Removes the rule and its selection, then shifts each later selection key down by one in
     * ascending order so keys keep matching rule indices; e.g. deleting 1 from keys {0, 2, 3}
     * gives {0, 1, 2}. An out-of-range index changes nothing, though the list is still
     * republished.
     */
    private fun deleteSmartRule(i: Int): Unit {
        editorState.run {
            if (i < items.size) {
                items.removeAt(i)
                selections.remove(i)
                selections.keys.filterIsInstance<Int>().filter { it > i }.sorted().forEach { k ->
                    selections.remove(k)?.let { selections[k - 1] = it }
                }
                loaded = true
            }
        }
        lifecycleOwner?.let(::observeRules)
    }

    class Factory : PresenterViewModel<SmartPlaylistEditor>()
}
