/*
 * Edits a list of metadata text lines: the user adds blank entries with the floating button,
 * filters them and saves. State is built once from the bundle arguments and shared by every
 * behavior attached in onViewAttached, and onRefresh pushes a copy of its entries to the view
 * after each change. Saving joins the entries into one lines model. If it uses any variable from
 * the bundle's forbidden set, an error dialog is posted. Otherwise the parsed model is stored in
 * the format setting, followed by either a fragment-type event or a back navigation.
 */
package prirelor.gmmp.ui.settings.metadataselect.creator

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.simple.SimpleMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.fab.FabBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import c9.StringHelpers
import dc.FragmentTypeEvent
import simple.MetadataState
import pd.FilterMetadataKey
import pd.MenuBehavior
import pd.MenuBehaviorConfig
import contextmenu.ContextMenuBehavior
import app.core.AppResources
import x8.ConfirmDialogEvent
import x8.NavigateBackEvent
import org.greenrobot.eventbus.EventBus
import cd.FabController
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import he.MetadataLinesModel
import uc.DialogOkAction
import uc.MetadataCreatorModel
import uc.MetadataEntry
import ud.UrlBehavior
import zd.MetadataFilterBehavior

class MetadataCreatorPresenter(context: Context, bundle: Bundle?)
	: SimpleMetadataListPresenter(context) {

	override val layoutId get() = R.layout.frag_metadata_creator

	/**
	 * Missing bundle values fall back to an empty filename, an empty forbidden-variable set and a
	 * null fragment type; a null type makes saving navigate back.
	 */
	val state = let {
		val filename = bundle?.getString("metadataSelect_filename", "") ?: ""
		val illegalVariables = bundle?.getStringArray("metadataSelect_illegalVars")?.toSet() ?: setOf()
		val fragmentType = bundle?.getString("fragment_type")

		MetadataCreatorModel(filename, illegalVariables, fragmentType)
	}

	override fun onCreate(lifecycleOwner: LifecycleOwner) {
		// Format slot 1 is set before super.onCreate so it already exists when the base onCreate
		// runs; its single line shows each entry's %nm% token, left-aligned at size 14.
		state.formats[1] = listOf(MetadataLinesModel(8).apply {
			addLine("<align=left><typeface=sans-serif><size=14>%nm%")
		})

		super.onCreate(lifecycleOwner)
	}

	override fun getModel(): MetadataState = state

	/**
	 * Entries live only in state, so there is nothing to re-fetch here; loadData just redraws
	 * them.
	 */
	override fun reloadData() {}

	override fun loadData(lifecycleOwner: LifecycleOwner) {
		onRefresh()
	}

	fun onRefresh() {
		// A fresh mutable copy is handed over so the view's list is separate from state.entries.
		view?.setItems(state.entries.toMutableList())
	}

	override fun onViewAttached() {
		super.onViewAttached()

		view?.apply {
			// Setup UI
			addBehavior(LifecycleBehavior::class, RecyclerBehavior(context,
					this,
					state))

			addBehavior(FilterMetadataKey::class, MetadataFilterBehavior(
					state
			) {
				onRefresh()
			})

			addBehavior(LifecycleBehavior::class, FabBehavior(
					this as FabController,
					{
						state.apply {
							// nextId++ gives the new entry the current id and then advances it, so
							// entries added here get distinct ids; both text fields start empty.
							entries.add(
									MetadataEntry(nextId++, "", "")
							)
						}

						onRefresh()
					},
					null
			))

			// State transition
			addBehavior(LifecycleBehavior::class, TransitionBehavior(
					state
			))

			addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(
					context,
					R.menu.menu_gm_context_metadata_creator
			))

			addBehavior(MenuBehavior::class, MenuBehaviorConfig(
					R.menu.menu_gm_metadata_creator,
					mapOf(
							R.id.menuSave to {
								onSave()
							}
					),
					null)
			)

			addBehavior(MenuBehavior::class, UrlBehavior(
					context,
					"https://docs.example/p/custom-metadata-creator.html",
					false,
					true
			))
		}
	}

	private fun onSave() {
		// Create local model for comparison
		val localModel = MetadataLinesModel(0).apply {
			// map is used only for its side effect: each entry's text becomes one line, in list
			// order.
			state.entries.map {
				addLine(it.text)
			}
		}

		val illegalVarsFound = localModel.findIllegalVars(state.illegalVars)
		val handler = state.fragmentType

		if (illegalVarsFound.isNotEmpty()) {
			val msg = StringHelpers.getString(R.string.illegal_metadata_vars)
			// Sorting fixes the order of the names, e.g. {b, a} shows as "a, b"; the message is
			// formatted with them and then wrapped in the error pattern, which is empty if
			// resources are unavailable.
			val vars = illegalVarsFound.sorted().joinToString()
			val errorPattern = AppResources.resources?.getString(R.string.error_pattern) ?: ""

			EventBus.getDefault().post(
					ConfirmDialogEvent(
							StringHelpers.getString(R.string.error),
							errorPattern.format(msg.format(vars)),
							StringHelpers.getString(R.string.ok),
							DialogOkAction,
							null
					).apply {
						// The dialog is tied to the fragment type from the bundle, which may be
						// null.
						target = handler
					}
			)

			// Returning here leaves the format setting untouched.
			return
		}

		// parsedLines is replaced with a parse of the lines just added, so the saved model carries
		// both raw and parsed forms.
		localModel.parsedLines.apply {
			clear()
			addAll(localModel.parse())
		}

		// The setting is cleared so the new model becomes its only item, then the setting's own
		// apply() is called.
		state.formatSetting.apply {
			clear()
			items.add(localModel)
			apply()
		}

		if (handler != null) {
			EventBus.getDefault().post(
					FragmentTypeEvent(handler)
			)
		}
		else {
			EventBus.getDefault().post(
					NavigateBackEvent()
			)
		}
	}

	class MetadataCreatorPresenterFactory: PresenterFactoryBase<MetadataCreatorPresenter>()
}
