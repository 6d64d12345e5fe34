/*
 * Drives a smart playlist editor screen: it keeps a list of rules (linked playlists, track rules
 * and nested track groups) in a FennoNiaView state object and pushes each change to the view.
 * attachLifecycle fills the per-mode line layouts and restores a saved playlist before onStart
 * reads them, and onStart subscribes to tab position changes. Edits go through addRule,
 * deleteSmartRule or the linked-playlist callbacks; each one sets state.dirty and calls
 * observeRules again to redraw. savePlaylist runs from onStop and writes the playlist only while
 * dirty and valid, while linkedPaths maps rule indices to linked playlist paths and must be kept
 * in step with the rule list.
 */
package prirelor.gmmp.ui.smart.editor

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import pd.FilterMetadataKey
import pd.MenuBehavior
import behaviors.MenuBehaviorConfig
import com.afollestad.materialdialogs.MaterialDialog
import contextmenu.ContextMenuBehavior
import dialogs.EditRuleRequest
import dialogs.SelectPlaylistRequest
import events.SmartEditorEvent
import filters.FileFilter
import prirelor.gmmp.R
import prirelor.gmmp.data.playlist.smart.FilterState
import prirelor.gmmp.data.playlist.smart.PlaylistLink
import prirelor.gmmp.data.playlist.smart.SmartRuleBase
import prirelor.gmmp.data.playlist.smart.TrackGroup
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.fab.FabBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import prirelor.gmmp.ui.shared.view.scrollfab.ScrollFabBehavior
import help.HelpLinkBehavior
import helpers.showError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import metadata.MetadataLinesModel
import navigation.Navigator
import org.greenrobot.eventbus.EventBus
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import rules.SmartRuleBehavior
import fennonia.AddRuleCallback
import fennonia.EditRuleCallback
import fennonia.GroupRegistry
import fennonia.FennoNiaUi
import fennonia.FennoNiaView
import fennonia.SmartPlaylistSettings
import storage.folder
import util.name
import util.observeInScope
import util.sortPlaylists
import util.subscribeSafely
import viewmode.ViewModeBehavior
import viewmode.ViewModes
import java.io.File
import java.util.UUID

open class FennoNiaPresenter(
    context: Context,
    val initialState: Bundle?
) : BasePresenter<FennoNiaUi>(context) {

    open val state: FennoNiaView = FennoNiaView()

    override val layoutId: Int get() = R.layout.frag_smart_editor

    /**
     * Re-highlights the tab at the current drag-source position, and only when a line layout is
     * registered for that position.
     */
    private fun refreshCurrentTab() {

        val preTabIndex = state.dragSource.currentPosition().value

        view?.apply {
            state.linesByMode[preTabIndex]?.let {
                highlightTab(preTabIndex, it)
            }
        }

    }

    /**
     * The saved file path is loaded only when the filter has no linked file yet, so a filter that
     * already has one is never reloaded. The rest of the block rebuilds the presenter-side state
     * from the loaded playlist.
     */
    open fun restoreState(state: Bundle?) {
        state?.let {
            val playlistFileKey = state.getString("fennoNiaState_playlistFileKey", "")
            if (!playlistFileKey.isNullOrBlank()) {
                this.state.filter.apply {
                    if (linkedFile == null) {
                        load(File(playlistFileKey))
                        // Keys are rule indices. Each linked entry stores "path|name", so the part
                        // before the first "|" is the path, the same format editLinkedPlaylist and
                        // addLinkedPlaylist build.
                        this@FennoNiaPresenter.state.linkedPaths.putAll(tracks.mapIndexedNotNull { index, playlistEntry ->
                            if (playlistEntry.isLinked) {
                                index to (playlistEntry as PlaylistLink).link.split("|").first()
                            } else null
                        })
                        // Rule ids are renumbered from zero, and nextId takes the last id so
                        // addRule continues the sequence: with three rules the ids are 0, 1 and 2,
                        // nextId is 2 and the next added rule gets 3. With no rules nextId is 0
                        // and the first added rule gets 1.
                        this@FennoNiaPresenter.state.rules.forEachIndexed { i, r -> r.id = i.toLong() }
                        this@FennoNiaPresenter.state.nextId =
                            this@FennoNiaPresenter.state.rules.lastOrNull()?.id
                                ?: 0L
                    }
                }
            }
        }
    }

    override fun attachLifecycle(lifecycleOwner: LifecycleOwner) {
        super.attachLifecycle(lifecycleOwner)

        // Setup custom lines by mode...
        val customLines = listOf(MetadataLinesModel(0).apply {
            addLine("<align=left><typeface=sans-serif><size=16>%nm%")
        })
        // Every view mode gets the same single-line layout list. onStart's non-null lookup depends
        // on this running first.
        ViewModes.ALL.forEach { state.linesByMode.put(it, customLines) }

        // Restoring comes after the layouts are set, so the rules and linked paths exist before
        // onStart subscribes and draws.
        restoreState(initialState)
    }

    override fun onStart(owner: LifecycleOwner) {
        // The subscriptions below use this scope, so they end at the lifecycle event matching
        // start rather than living past the visible period.
        val viewScope = AndroidLifecycleScopeProvider.from(owner.lifecycle)

        state.apply {
            dragSource.positions().observeInScope(viewScope).subscribeSafely {
                refreshCurrentTab()
            }

            dragSource.currentPosition().observeInScope(viewScope).subscribeSafely {
                refreshCurrentTab()
            }

            view?.apply {
                showTab(
                    dragSource.currentPosition().value,
                    linesByMode[dragSource.currentPosition().value]!!
                )
            }
        }

        observeRules(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Saving on every stop keeps edits from being lost when the screen leaves the foreground.
        // savePlaylist itself skips the write when nothing changed.
        savePlaylist()
    }

    override fun pauseBehaviors() {
        super.pauseBehaviors()

        view?.apply {
            showPlaylistEntryRules(state.playlistEntries)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()

        view?.apply {
            addBehavior(
                MenuBehavior::class,
                ViewModeBehavior(
                    R.menu.menu_gm_shared_view_mode_without_context,
                    state
                )
            )

            // The menu maps its item ids directly to presenter methods: the link item opens the
            // playlist picker and the group item creates and opens a new subgroup.
            addBehavior(
                MenuBehavior::class,
                MenuBehaviorConfig(
                    R.menu.menu_gm_smart_editor,
                    mapOf(
                        R.id.menuLink to this@FennoNiaPresenter::showNewLinkDialog,
                        R.id.menuGroup to this@FennoNiaPresenter::createNewGroup
                    ),
                    null
                )
            )

            addBehavior(LifecycleBehavior::class, RecyclerBehavior(context, this, state))

            addBehavior(
                FilterMetadataKey::class,
                SmartRuleBehavior(
                    this@FennoNiaPresenter::deleteSmartRule,
                    this@FennoNiaPresenter::showEditRule
                )
            )

            addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(context, R.menu.menu_gm_context_smart_editor))

            // The FAB posts an add request with an empty link and the next free index, rules.size.
            // The AddRuleCallback is given this presenter.
            addBehavior(LifecycleBehavior::class, FabBehavior(this, {
                EventBus.getDefault().post(
                    EditRuleRequest(
                        PlaylistLink(),
                        state.rules.size,
                        AddRuleCallback(this@FennoNiaPresenter)
                    )
                )
            }, null))

            addBehavior(LifecycleBehavior::class, TransitionBehavior(state))

            addBehavior(
                MenuBehavior::class,
                HelpLinkBehavior(
                    context,
                    "https://docs.example/p/help-smart-playlist-editor.html",
                    false
                )
            )

        }

    }

    private fun showNewLinkDialog() {
        showLinkedPlaylistDialog(false)
    }

    /**
     * The new group is registered under a fresh random UUID, added as a rule (which marks the
     * state dirty and redraws), and then opened by navigating with that UUID in the event bundle.
     */
    private fun createNewGroup() {
        val subgroupUUID = UUID.randomUUID().toString()

        // Create the subgroup
        val subgroup = TrackGroup()
        GroupRegistry.groups.put(subgroupUUID, subgroup)

        state.rules.size

        // Add the subgroup to the rules
        addRule(subgroup)

        // Navigate into the subgroup
        val event = SmartEditorEvent(subgroupUUID)
        event.bundle.putString("fennoNiaState_subGroupUUID", subgroupUUID)
        Navigator.navigate(event)
    }

    /**
     * The index is stored first because editLinkedPlaylist later writes its replacement at
     * selectedRuleIndex.
     */
    private fun showEditRule(smartRule: SmartRuleBase, index: Int) {

        state.selectedRuleIndex = index

        if (smartRule is PlaylistLink) {

            // Show the dialog for linked playlists
            if (smartRule.isLinked) {
                showLinkedPlaylistDialog(true)
            } else {
                EventBus.getDefault().post(
                    EditRuleRequest(
                        smartRule,
                        index,
                        EditRuleCallback(this)
                    )
                )
            }

        } else if (smartRule is TrackGroup) {

            // Show subgroup

            val subGroupUUID = UUID.randomUUID().toString()
            // An existing group is registered under a new UUID each time it is opened. The
            // playlist path is passed under the same key restoreState reads.
            GroupRegistry.groups.put(subGroupUUID, smartRule)

            val event = SmartEditorEvent(subGroupUUID)
            event.bundle.putString("fennoNiaState_subGroupUUID", subGroupUUID)
            event.bundle.putString(
                "fennoNiaState_playlistFileKey",
                state.filter.linkedFile?.absolutePath
            )
            Navigator.navigate(event)

        }
    }

    /**
     * Indices at or past the end are ignored.
     */
    private fun deleteSmartRule(index: Int) {
        state.apply {
            if (index < rules.size) {
                rules.removeAt(index)
                linkedPaths.remove(index)
                // Keys above the removed index move down by one, in ascending order, so each
                // target slot is free before it is filled. For example, with links at {1, 3} and
                // index 1 deleted, key 1 is dropped and key 3 moves to 2. The key list is copied
                // by filter before the map is changed.
                linkedPaths.keys.filterIsInstance<Int>().filter { it > index }.sorted().forEach { k ->
                    linkedPaths.remove(k)?.let { linkedPaths[k - 1] = it }
                }
                dirty = true
            }
        }
        lifecycleOwner?.let { observeRules(it) }
    }

    class Factory : PresenterFactoryBase<FennoNiaPresenter>()

    /**
     * Ids come from the pre-incremented nextId, so each added rule gets an id one higher than the
     * previous highest.
     */
    fun addRule(rule: SmartRuleBase) {
        state.apply {
            rule.id = ++nextId
            rules.add(rule)
            dirty = true
        }
        lifecycleOwner?.let { observeRules(it) }
    }

    @SuppressLint("CheckResult")
    fun observeRules(owner: LifecycleOwner) {
        // A copy of the rule list is sent, so later edits to state.rules do not change what this
        // emission draws. The subscription is disposed on pause.
        Single.just(state.rules.toList())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_PAUSE))
            .subscribe { rules ->
                view?.apply {
                    // The FAB's scroll behavior is turned off while there are rules and turned
                    // back on when the list is empty. Every cast is optional, so a missing FAB or
                    // a different layout behavior is skipped silently.
                    if (rules.isNotEmpty()) {
                        (getBehavior(LifecycleBehavior::class, FabBehavior::class) as FabBehavior?)
                            ?.fabController?.getView()
                            ?.layoutParams
                            ?.let { it as? CoordinatorLayout.LayoutParams }
                            ?.behavior
                            ?.let { it as? ScrollFabBehavior }
                            ?.apply {
                                isScrollEnabled = false
                            }
                    } else {
                        (getBehavior(LifecycleBehavior::class, FabBehavior::class) as FabBehavior?)
                            ?.fabController?.getView()
                            ?.layoutParams
                            ?.let { it as? CoordinatorLayout.LayoutParams }
                            ?.behavior
                            ?.let { it as? ScrollFabBehavior }
                            ?.apply {
                                isScrollEnabled = true
                            }
                    }
                    setRules(rules)
                }
            }
    }

    /**
     * replaceMode picks the callback: true replaces the selected rule, false appends a new link.
     * Nothing is shown when no lifecycle owner is attached.
     */
    fun showLinkedPlaylistDialog(replaceMode: Boolean) {
        val callback = if (replaceMode) this::editLinkedPlaylist else this::addLinkedPlaylist
        lifecycleOwner?.let { owner ->

            Single.just(File(folder(5)))
                .subscribeOn(Schedulers.io())
                .map { folder ->
                    // Saved playlists other than this one and the ones already linked
                    val playlists = folder.listFiles(FileFilter("spl"))?.let { files ->
                        sortPlaylists(10, files
                            .filter {
                                (it.absolutePath != state.filter.linkedFile?.absolutePath) && (it.absolutePath !in state.linkedPaths.values)
                            }
                            .map { FilterState().apply { load(it) } }, false)
                    } ?: emptyList()
                    // Names are listed in the same order as playlists, so the index the dialog
                    // returns selects the matching entry in state.playlists.
                    val names = playlists.map {
                        it.name
                    }
                    playlists to names
                }
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_PAUSE))
                .subscribe { (savedPlaylists, names) ->
                    state.playlists = savedPlaylists
                    // state.playlists is assigned before the request is posted, so the callbacks
                    // index into this filtered list.
                    EventBus.getDefault().post(
                        SelectPlaylistRequest(getString(R.string.link_playlist), names, callback)
                    )
                }

        }
    }

    /**
     * A playlist without a linked file is ignored. Otherwise the rule at selectedRuleIndex is
     * replaced by a new link, and its path is recorded under the same index.
     */
    private fun editLinkedPlaylist(dialog: MaterialDialog, index: Int, text: CharSequence) {
        val linkedPlaylist = state.playlists[index]
        linkedPlaylist.linkedFile?.let {
            val selectedRuleIndex = state.selectedRuleIndex
            val playlistLink = PlaylistLink(-1, link = "${it.absolutePath}|${linkedPlaylist.name}")
            state.rules[selectedRuleIndex] = playlistLink
            state.dirty = true
            lifecycleOwner?.let { owner -> observeRules(owner) }
            state.linkedPaths.put(selectedRuleIndex, it.absolutePath)
        }
    }

    private fun addLinkedPlaylist(dialog: MaterialDialog, index: Int, text: CharSequence) {
        val linkedPlaylist = state.playlists[index]
        linkedPlaylist.linkedFile?.let {
            // The path is stored at rules.size before addRule appends, so the key matches the
            // index the new rule takes.
            state.linkedPaths.put(state.rules.size, it.absolutePath)
            addRule(PlaylistLink(-1, link = "${it.absolutePath}|${linkedPlaylist.name}"))
        }
    }

    open fun savePlaylist() {
        state.apply {
            if (!dirty) {
                // An expanded TrackGroup forces a save even when nothing else marked the state
                // dirty.
                val anyExpanded = rules.any {
                    if (it is TrackGroup && it.expanded) true else false
                }
                if (anyExpanded) {
                    dirty = true
                }
            }

            // When validation fails dirty stays set, so a later save attempt tries again. An empty
            // rule list clears dirty without writing anything.
            if (dirty && isValidRules()) {
                filter.let { filterState ->
                    if (rules.size > 0) {
                        // Without a linked file, or when saving to it fails, save to a new file
                        if (filterState.linkedFile?.let { filterState.save(it) } != true) {
                            // The fallback file goes into the playlist folder and is named from
                            // the playlist's name with an ".spl" extension.
                            val playlistFile = File(
                                folder(5),
                                "${filterState.name.name()}.spl"
                            )
                            filterState.save(playlistFile)
                        }
                    }
                }
                dirty = false
            }
        }
    }

    open fun updatePlaylistSettings(settings: SmartPlaylistSettings) {
        state.filter.let {
            // dirty is set only when at least one setting differs, so reapplying unchanged
            // settings does not force a save.
            if (it.name != settings.name || it.limitMode != settings.limitMode || it.limit != settings.limit ||
                it.isLimited != settings.isLimited || it.isSorted != settings.isSorted || it.sortMode != settings.sortMode
            ) {
                it.name = settings.name
                it.limitMode = settings.limitMode
                it.limit = settings.limit
                it.isLimited = settings.isLimited
                it.isSorted = settings.isSorted
                it.sortMode = settings.sortMode
                state.dirty = true
            }
        }
    }

    fun isValidRules(): Boolean {
        // An empty track list passes, because all over no elements is true. On failure the user is
        // shown an error.
        if (state.filter.tracks.all {
                it.isValid(context)
            }
        ) return true

        showError(this, "Smart playlist is invalid.  Cannot save")

        return false
    }

}
